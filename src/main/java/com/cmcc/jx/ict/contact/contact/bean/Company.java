package com.cmcc.jx.ict.contact.contact.bean;

/**
 * A company picked in the contact selector.
 */
public class Company {
	private String company_id;

	public String getCompany_id() {
		return company_id;
	}

	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}
}
