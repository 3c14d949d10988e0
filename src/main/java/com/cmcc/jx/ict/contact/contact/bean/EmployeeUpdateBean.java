/*
 * Employee change list with a declared size and the version the server returns.
 */
package com.cmcc.jx.ict.contact.contact.bean;

import java.util.List;

/**
 * The employee changes since the client's version; updateSize is how many the list should hold.
 */
public class EmployeeUpdateBean {
	private List<EmployeeUpdate> updateList;
	/**
	 * Count the server states, kept apart from updateList's actual size.
	 */
	private int updateSize;
	private String returnVersion;

	public List<EmployeeUpdate> getUpdateList() {
		return updateList;
	}

	public int getUpdateSize() {
		return updateSize;
	}

	public String getReturnVersion() {
		return returnVersion;
	}
}
