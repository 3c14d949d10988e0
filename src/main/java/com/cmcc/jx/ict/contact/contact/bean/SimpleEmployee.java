/*
 * Picked recipient holding an id, a name, mobile and short numbers and an email.
 * ContactSelectAdapter builds it from a cursor row.
 */
package com.cmcc.jx.ict.contact.contact.bean;

/**
 * A picked recipient: id, name and numbers.
 */
public class SimpleEmployee {
	private String id;
	private String name;
	private String mobile_no;
	private String short_no;
	private String email;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile_no() {
		return mobile_no;
	}

	public void setMobile_no(String mobile_no) {
		this.mobile_no = mobile_no;
	}

	public String getShort_no() {
		return short_no;
	}

	public void setShort_no(String short_no) {
		this.short_no = short_no;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
