/*
 * Server reply listing a company's departments, together with a version string.
 */
package com.cmcc.jx.ict.contact.contact.bean;

import java.util.List;

/**
 * All departments of a company and the department version.
 */
public class DepartmentBean {
	private List<Department> departmentList;
	private String departmentVersion;

	public List<Department> getDepartmentList() {
		return departmentList;
	}

	public String getDepartmentVersion() {
		return departmentVersion;
	}
}
