/*
 * Gson leaves a field null when the JSON lacks it. ClientUpdate checks only result_code before
 * reading the others.
 */
package com.cmcc.jx.ict.contact.update;

/**
 * The answer of User?method=getClientVersion (see ClientUpdate); Gson fills the fields by name.
 * file_url is relative to ContactContants.CONTACT_URL.
 */
class ClientVersion {
	String result_code;
	String result_msg;
	String version_name;
	String file_url;
	String content;
}
