/*
 * Holds a contact's display name, phone number and user name. Identity rests on the user name
 * alone: equals and hashCode ignore name and phone, so two contacts sharing a user name count as
 * one in sets and maps.
 */
package com.selrilin.sdk.entity;

/**
 * 联系人实体类
 *
 */
public class CMContact {
	
	private String name;
	
	private String phoneNumber;
	
	private String userName;

	public CMContact() {
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		if (getClass() != o.getClass())
			return false;
		CMContact other = (CMContact) o;
		if (this.userName == null) {
			if (other.userName != null)
				return false;
		} else if (!this.userName.equals(other.userName))
			return false;
		return true;
	}

	public String getName() {
		// Falls back to the user name when no name is set or the name is empty.
		return (name == null || name.isEmpty()) ? userName : name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}


	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	public int hashCode() {
		int prime = 31;
		int result = 1;
		result = prime * result
				+ ((this.userName == null) ? 0 : this.userName.hashCode());
		return result;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

}
