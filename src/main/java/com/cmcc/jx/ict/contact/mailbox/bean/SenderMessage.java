/*
 * Settings holder filled through setters before a send. getProperties turns host, port and the
 * validate flag into javax.mail session properties, while the login, addresses, body and
 * attachment paths are read through their getters. The array setters store the caller's array
 * itself, so later changes to that array show through the getters.
 */
package com.cmcc.jx.ict.contact.mailbox.bean;

import java.util.Properties;

/**
 * What MailSender needs to send one mail over SMTP: server and port, whether to log in and with
 * what, the addresses, subject and content (plain text when textType is set, HTML otherwise) and
 * the paths of the files to attach.
 */
public class SenderMessage {

	private String host;
	/**
	 * The port, kept as text, which getProperties passes unchanged as mail.smtp.port.
	 */
	private String prot;
	private boolean validate;
	private String userName;
	private String password;
	private String from;
	private String[] to;
	private String[] cc;
	private String subject;
	private String content;
	private boolean textType;
	private String[] attachFileNames;

	/** The SMTP session properties: host, port and whether to authenticate. */
	public Properties getProperties() {
		// Built anew on each call, so an earlier Properties object does not see later setter
		// changes.
		Properties p = new Properties();
		// Properties is a Hashtable, so put throws NullPointerException while host or prot is
		// still null. Set both before calling.
		p.put("mail.smtp.host", host);
		p.put("mail.smtp.port", prot);
		// Written as the text "true" or "false" rather than a Boolean, since javax.mail reads
		// property values as strings.
		p.put("mail.smtp.auth", validate ? "true" : "false");
		return p;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getProt() {
		return prot;
	}

	public void setProt(String prot) {
		this.prot = prot;
	}

	public boolean isValidate() {
		return validate;
	}

	public void setValidate(boolean validate) {
		this.validate = validate;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String[] getTo() {
		return to;
	}

	public void setTo(String[] to) {
		this.to = to;
	}

	public String[] getCc() {
		return cc;
	}

	public void setCc(String[] cc) {
		this.cc = cc;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isTextType() {
		return textType;
	}

	public void setTextType(boolean textType) {
		this.textType = textType;
	}

	public String[] getAttachFileNames() {
		return attachFileNames;
	}

	public void setAttachFileNames(String[] attachFileNames) {
		this.attachFileNames = attachFileNames;
	}
}
