/*
 * Update flags for departments and employees, held as "true" or "false" strings.
 */
package com.cmcc.jx.ict.contact.contact.bean;

/**
 * Whether departments and employees changed since the client's versions ("true"/"false").
 */
public class VersionBean {
	private String isDepartmentUpdate;
	private String isEmployeeUpdate;

	public String getIsDepartmentUpdate() {
		return isDepartmentUpdate;
	}

	public String getIsEmployeeUpdate() {
		return isEmployeeUpdate;
	}
}
