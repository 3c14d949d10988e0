/*
 * Visibility rule pairing a source department and e_type with the department and e_type it may
 * see.
 */
package com.cmcc.jx.ict.contact.contact.bean;

/**
 * A visibility rule: who (department_id, e_type) sees what (to_department_id, to_e_type).
 */
public class ContactVisible {
	private String department_id;
	private String e_type;
	private String to_department_id;
	private String to_e_type;

	public String getDepartment_id() {
		return department_id;
	}

	public String getE_type() {
		return e_type;
	}

	public String getTo_department_id() {
		return to_department_id;
	}

	public String getTo_e_type() {
		return to_e_type;
	}
}
