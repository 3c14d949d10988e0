/*
 * Employee record as parsed from the server. Every field is a String, including order_id, so any
 * numeric order must be parsed by the caller.
 */
package com.cmcc.jx.ict.contact.contact.bean;

/**
 * One employee as the directory server sends it; short_no is "" when there is none.
 */
public class Employee {
	private String id;
	private String company_id;
	private String department_id;
	private String department_name;
	private String order_id;
	private String name;
	private String mobile_no;
	private String short_no;
	private String tele_no;
	private String email;
	/**
	 * Position or title text.
	 */
	private String e_position;
	/**
	 * Mobile number in its display form, kept apart from mobile_no.
	 */
	private String mobile_no_display;
	private String e_type;

	public String getId() {
		return id;
	}

	public String getCompany_id() {
		return company_id;
	}

	public String getDepartment_id() {
		return department_id;
	}

	public String getDepartment_name() {
		return department_name;
	}

	public String getOrder_id() {
		return order_id;
	}

	public String getName() {
		return name;
	}

	public String getMobile_no() {
		return mobile_no;
	}

	public String getShort_no() {
		return short_no;
	}

	public String getTele_no() {
		return tele_no;
	}

	public String getEmail() {
		return email;
	}

	public String getE_position() {
		return e_position;
	}

	public String getMobile_no_display() {
		return mobile_no_display;
	}

	public String getE_type() {
		return e_type;
	}
}
