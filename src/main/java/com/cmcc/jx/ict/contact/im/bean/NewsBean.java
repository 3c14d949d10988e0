/*
 * Holds the two fields of a pushed notice, filled by JSON parsing.
 */
package com.cmcc.jx.ict.contact.im.bean;

/**
 * A notice as a push carries it (JSON, read by push.MessageReceiver): content is the notice page's
 * path under http://<server>:8080/contacts/, id the notice's id.
 */
public class NewsBean {
	public String content;
	public String id;
}
