/*
 * Holds a result code and a result message as two public string fields.
 */
package com.cmcc.jx.ict.contact.more.bean;

public class FeedBack {
	public String result_code;
	public String result_msg;
}
