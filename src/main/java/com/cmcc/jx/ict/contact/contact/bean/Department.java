/*
 * Department record. company_id and p_department_id place it within its company and under its
 * parent department.
 */
package com.cmcc.jx.ict.contact.contact.bean;

/**
 * A department of the directory, as the server sends it and as the browser's crumbs use it.
 */
public class Department {
	private String id;
	private String name;
	private String company_id;
	private String order_id;
	private String p_department_id;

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

	public String getCompany_id() {
		return company_id;
	}

	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}

	public String getOrder_id() {
		return order_id;
	}

	public String getP_department_id() {
		return p_department_id;
	}
}
