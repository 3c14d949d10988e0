/*
 * Group member with an id and a nickname, both set only by the constructor since there are no
 * setters. equals and hashCode use only memberId, so CMGroup.removeMember matches members by id
 * and ignores the nickname.
 */
package com.selrilin.sdk.entity;

/**
 * 群成员实体类
 *
 */
public class CMMember {
	private String memberId;
	private String memberNick;
	public static final String MEMBERNICK = "memberNick";
	public static final String MEMBERID = "memberId";

	public CMMember(String memberId, String memberNick) {
		this.memberId = memberId;
		this.memberNick = memberNick;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null) {
			return false;
		}
		if (getClass() != o.getClass()) {
			return false;
		}
		CMMember other = (CMMember) o;
		if (this.memberId == null) {
			if (other.memberId != null){
				return false;
			}
		} else if (!this.memberId.equals(other.memberId)) {
			return false;
		}
		return true;
	}

	public String getMemberId() {
		return memberId;
	}

	public String getMemberNick() {
		return memberNick;
	}

	@Override
	public int hashCode() {
		int prime = 31;
		int result = 1;
		return prime * result
				+ ((this.memberId == null) ? 0 : this.memberId.hashCode());
	}

}
