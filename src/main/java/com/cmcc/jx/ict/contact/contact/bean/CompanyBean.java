/*
 * Register or login reply: a result code and message, plus one entry per company membership.
 */
package com.cmcc.jx.ict.contact.contact.bean;

import java.util.List;

/**
 * The answer to register and login: a result and the user's memberships.
 */
public class CompanyBean {
	private String result_code;
	private String result_msg;
	private List<EmployeeWithVisible> employeeList;

	public String getResult_code() {
		return result_code;
	}

	public String getResult_msg() {
		return result_msg;
	}

	public List<EmployeeWithVisible> getEmployeeList() {
		return employeeList;
	}
}
