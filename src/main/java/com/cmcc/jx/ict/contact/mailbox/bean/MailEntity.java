/*
 * Carries one mail between screens as a Parcelable. writeToParcel and the private Parcel
 * constructor, reached through CREATOR, must use the same field order, because a Parcel stores
 * values without names. The getters and setters only store and return the fields: nothing is
 * checked or derived.
 */
package com.cmcc.jx.ict.contact.mailbox.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One stored mail as the list hands it to the detail and compose screens (extra "mail"): id is
 * the Message-ID, uid the IMAP UID, from/to/cc the "name<address>" lists of the mail table, date
 * the sent time in milliseconds.
 */
public class MailEntity implements Parcelable {

	private String id;
	private String uid;
	private String from;
	private String to;
	private String cc;
	private String content;
	private String subject;
	private long date;
	private boolean hasAttach;

	public MailEntity() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes: the seven strings from id to subject, then
	 * the long date, then the attachment flag. A new field must go at the same position in both
	 * methods.
	 */
	private MailEntity(Parcel in) {
		id = in.readString();
		uid = in.readString();
		from = in.readString();
		to = in.readString();
		cc = in.readString();
		content = in.readString();
		subject = in.readString();
		date = in.readLong();
		// The flag travels as the int 1 or 0, and only 1 reads back as true.
		hasAttach = in.readInt() == 1;
	}

	/**
	 * The Parcelable contract needs this static CREATOR. The receiving screen's Parcel calls
	 * createFromParcel to rebuild the mail.
	 */
	public static final Parcelable.Creator<MailEntity> CREATOR = new Parcelable.Creator<MailEntity>() {
		@Override
		public MailEntity createFromParcel(Parcel in) {
			return new MailEntity(in);
		}

		@Override
		public MailEntity[] newArray(int size) {
			return new MailEntity[size];
		}
	};

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(uid);
		out.writeString(from);
		out.writeString(to);
		out.writeString(cc);
		out.writeString(content);
		out.writeString(subject);
		out.writeLong(date);
		out.writeInt(hasAttach ? 1 : 0);
	}

	@Override
	public int describeContents() {
		// 0 because none of the fields is a file descriptor.
		return 0;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getCc() {
		return cc;
	}

	public void setCc(String cc) {
		this.cc = cc;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public boolean isHasAttach() {
		return hasAttach;
	}

	public void setHasAttach(boolean hasAttach) {
		this.hasAttach = hasAttach;
	}
}
