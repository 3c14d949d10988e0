/*
 * One change entry: an action code and the employee it applies to.
 */
package com.cmcc.jx.ict.contact.contact.bean;

/**
 * One change since a version: actionType A (add), M (modify) or D (delete).
 */
public class EmployeeUpdate {
	private String actionType;
	private Employee employee;

	public String getActionType() {
		return actionType;
	}

	public Employee getEmployee() {
		return employee;
	}
}
