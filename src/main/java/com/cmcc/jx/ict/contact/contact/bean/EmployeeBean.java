/*
 * Server reply holding employees and a version string.
 */
package com.cmcc.jx.ict.contact.contact.bean;

import java.util.List;

/**
 * One page of a company's employees and the employee version.
 */
public class EmployeeBean {
	private List<Employee> employeeList;
	private String employeeVersion;

	public List<Employee> getEmployeeList() {
		return employeeList;
	}

	public String getEmployeeVersion() {
		return employeeVersion;
	}
}
