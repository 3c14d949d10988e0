/*
 * Plain holder for one mail attachment's identifiers, name, local path and size; the attachment
 * loader copies name, path and size into provider rows.
 */
package com.cmcc.jx.ict.contact.mailbox.bean;

public class AttachEntity {
	
	/**
	 * Unset id and size start at -1 and strings at empty, so no getter returns null until a setter
	 * is given null.
	 */
	public AttachEntity(){
		id = -1;
		setUuid("");
		setMailId("");
		name = "";
		localPath = "";
		size = -1;
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	private int id;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	private String uuid;

	public String getMailId() {
		return mailId;
	}

	public void setMailId(String mailId) {
		this.mailId = mailId;
	}

	private String mailId;
	private String name;

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	private long size;

	/**
	 * Two entities are equal when their names match, whatever their ids, paths or sizes.
	 */
	@Override
	public boolean equals(Object o){
		boolean result = false;
		if(o != null){
			if(this == o)
				return true;
			if(o instanceof AttachEntity)
				result = ((AttachEntity)o).name.equals(this.name);
		}
		return result;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	private String localPath;
}
