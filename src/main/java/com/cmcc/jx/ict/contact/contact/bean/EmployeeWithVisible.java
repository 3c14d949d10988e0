/*
 * Membership of the signed-in user in one company or department. It carries the user's details
 * there, a locked flag and the visibility rules that apply.
 */
package com.cmcc.jx.ict.contact.contact.bean;

import java.util.List;

/**
 * One company/department membership of the signed-in user with its visibility rules.
 */
public class EmployeeWithVisible {
	private String company_id;
	private String company_name;
	private String locked;
	private String department_id;
	private String e_type;
	private String name;
	private String mobile_no;
	private String password;
	private String email;
	private List<ContactVisible> visibleList;

	public String getCompany_id() {
		return company_id;
	}

	public String getCompany_name() {
		return company_name;
	}

	public String getLocked() {
		return locked;
	}

	public String getDepartment_id() {
		return department_id;
	}

	public String getE_type() {
		return e_type;
	}

	public String getName() {
		return name;
	}

	public String getMobile_no() {
		return mobile_no;
	}

	public String getPassword() {
		return password;
	}

	public String getEmail() {
		return email;
	}

	public List<ContactVisible> getVisibleList() {
		return visibleList;
	}
}
