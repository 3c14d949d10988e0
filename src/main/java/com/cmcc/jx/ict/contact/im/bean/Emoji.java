/*
 * Holds one emoji's drawable id together with its "[#n]" text code.
 */
package com.cmcc.jx.ict.contact.im.bean;

/**
 * An emoji: its drawable and the text code ("[#n]") that stands for it in a message.
 */
public class Emoji {
	/**
	 * EmojiItemClickListener treats -1 as the backspace cell rather than an emoji.
	 */
	private final int drableId;
	private final String code;

	public Emoji(int drableId, String code) {
		this.drableId = drableId;
		this.code = code;
	}

	public int getDrableId() {
		return drableId;
	}

	public String getCode() {
		return code;
	}
}
