/*
 * Group entity holding id, name, description, mute and public flags, a member limit and a member
 * list. Equality and hashing use only groupId. The member list is created on the first add and
 * stays null until then; getMembersCount and getMembersString treat a null list as zero members
 * and an empty string.
 */
package com.selrilin.sdk.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组实体类
 *
 */
public class CMGroup {

	private String groupId;//房间号ID
	private String groupName;//房间名称
	
	private List<CMMember> memberList;
	private boolean isMute;
	private String groupDesc;
	private boolean isPublic = false; // 默认false
	private String chairMan = null;  // 发起者
	private int maxNumbers = 100; // 默认100
	
	public CMGroup() {
	}

	public CMGroup(String roomId, String roomName, boolean isMute) {
		this.groupId = roomId;
		this.groupName = roomName;
		this.isMute = isMute;
	}

	public CMGroup(String roomId, String roomName){
		this.groupId = roomId;
		this.groupName = roomName;

	}

	/**
	 * Creates the list lazily; after setMembers(null), the next add starts a new list.
	 */
	public void addMember(CMMember member) {
		if(memberList == null){
			memberList = new ArrayList<CMMember>();
		}
		
		memberList.add(member);
	}

	public void addMembers(List<CMMember> members) {
		// Null or empty input is ignored, and each member goes through addMember, so duplicates
		// are kept.
		if (members != null && members.size() >= 1) {
			for (CMMember member : members) {
				addMember(member);
			}
		}
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		if (getClass() != o.getClass())
			return false;
		CMGroup other = (CMGroup) o;
		if (this.groupId == null) {
			if (other.groupId != null)
				return false;
		} else if (!this.groupId.equals(other.groupId))
			return false;
		return true;
	}

	public String getGroupDesc() {
		return groupDesc;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public int getMaxNumbers() {
		return maxNumbers;
	}

	/**
	 * Returns the stored list itself, or null if no member was ever added, so changes to it change
	 * the group.
	 */
	public List<CMMember> getMembers() {
		return memberList;
	}
	
	/**
	 * 成员人数
	 * @return
	 */
	public int getMembersCount(){
		return memberList == null ? 0 : memberList.size();
	}
	
	/**
	 * 连接成员名字，通过自定义的分隔符分隔
	 * @param separator 分隔符
	 * @return
	 */
	public String getMembersString(String separator){
		if(memberList != null && memberList.size() > 0){
			StringBuilder builder = new StringBuilder();
			for (CMMember cmMember : memberList) {
				// These two member ids are shown with fixed names instead of their nicknames;
				// every other member uses getMemberNick, and a null nickname appends the text
				// null.
				if (cmMember.getMemberId().equals("default_user_1")) {
					builder.append("小小");
					
				} else if(cmMember.getMemberId().equals("default_user_2")){
					builder.append("溪溪");
				}else{
					builder.append(cmMember.getMemberNick());
				}
				
				builder.append(separator);
			}
			// Drops the final separator, e.g. members A and B with ", " give "A, B".
			builder.setLength(builder.length() - separator.length());
			return builder.toString();
		}else{
			return "";
		}
	}
	
	@Override
	public int hashCode() {
		int prime = 31;
		int result = 1;
		result = prime * result
				+ ((this.groupId == null) ? 0 : this.groupId.hashCode());
		return result;
	}

	public boolean isMute() {
		return isMute;
	}

	public boolean isPublic() {
		return isPublic;
	}

	public void removeMember(CMMember member) {
		if (memberList != null) {
			// Removal uses CMMember.equals, so the first member with the same memberId is removed,
			// whatever its nickname.
			memberList.remove(member);
		}
	}

	public void setGroupDesc(String subject) {
		this.groupDesc = subject;
	}

	public void setGroupId(String roomId) {
		this.groupId = roomId;
	}

	public void setGroupName(String roomName) {
		this.groupName = roomName;
	}

	public void setMaxNumbers(int maxNumbers) {
		this.maxNumbers = maxNumbers;
	}

	public void setMembers(List<CMMember> members) {
		// Stores the caller's list without copying, so later addMember calls append to that same
		// list.
		this.memberList = members;
	}

	public void setMute(boolean isMute) {
		this.isMute = isMute;
	}

	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}
}
