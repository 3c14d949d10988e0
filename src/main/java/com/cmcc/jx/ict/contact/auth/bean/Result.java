/*
 * Server reply with a result code and message; code "0" means success.
 */
package com.cmcc.jx.ict.contact.auth.bean;

/**
 * A server's answer: result_code "0" is success, otherwise result_msg says why.
 */
public class Result {
	private String result_code;
	private String result_msg;

	public String getResult_code() {
		return result_code;
	}

	public String getResult_msg() {
		return result_msg;
	}
}
