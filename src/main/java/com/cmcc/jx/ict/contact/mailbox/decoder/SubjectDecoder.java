/*
 * Static helper with one entry point. unfoldAndDecode scans for encoded words and copies the text
 * between them. It tries each word first with its own charset, then with the charset that
 * messageCharset reads from the message's Content-Type. decode turns any failure into null, so the
 * scan never throws.
 */
package com.cmcc.jx.ict.contact.mailbox.decoder;

import javax.mail.Message;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeUtility;

/**
 * Decodes header text with RFC 2047 encoded words ("=?charset?B|Q?text?=").
 */
public final class SubjectDecoder {

	private SubjectDecoder() {
	}

	/**
	 * Removes the line breaks of folded header lines, then decodes every encoded word. Blanks
	 * between two encoded words are dropped, other text stays. A word in GB2312 is read as GBK,
	 * which many mailers write under that name. A word in a charset Java lacks is read in the
	 * charset of the message's Content-Type; a word that still can't be read stays as it is.
	 */
	public static String unfoldAndDecode(String text, Message message) {
		if (text == null) {
			return null;
		}
		String s = text.replace("\r", "").replace("\n", "");
		StringBuilder out = new StringBuilder();
		int pos = 0;
		boolean afterWord = false;
		// Each pass handles one word: begin is at "=?", charsetEnd is at the next '?', and end is
		// at the "?=" found from charsetEnd + 3. The + 3 skips "?Q?", so in =?GBK?Q?=41?= the "?="
		// inside "?Q?=41" is not taken as the end.
		while (true) {
			int begin = s.indexOf("=?", pos);
			int charsetEnd = begin < 0 ? -1 : s.indexOf('?', begin + 2);
			int end = charsetEnd < 0 ? -1 : s.indexOf("?=", charsetEnd + 3);
			// No complete word is left, and the remaining text is appended after the loop.
			if (end < 0) {
				break;
			}
			String between = s.substring(pos, begin);
			// For example, "Re: =?A?B?x?= =?A?B?y?=" keeps "Re: " but joins the two decoded words
			// without the blank between them.
			if (!afterWord || between.trim().length() > 0) {
				out.append(between);
			}
			String charset = s.substring(begin + 2, charsetEnd);
			String rest = s.substring(charsetEnd, end + 2);
			String decoded = decode(charset.equalsIgnoreCase("gb2312") ? "GBK" : charset, rest);
			if (decoded == null) {
				// Second try with the message charset. When that charset cannot be found,
				// messageCharset returns null and decode returns null at once.
				decoded = decode(messageCharset(message), rest);
			}
			// A word left undecoded clears afterWord, so the blank that follows it is kept.
			afterWord = decoded != null;
			out.append(afterWord ? decoded : s.substring(begin, end + 2));
			pos = end + 2;
		}
		return out.append(s.substring(pos)).toString();
	}

	/** rest is the word after its charset: "?B?...?=". Null when it can't be decoded. */
	private static String decode(String charset, String rest) {
		if (charset == null) {
			return null;
		}
		try {
			return MimeUtility.decodeWord("=?" + charset + rest);
		} catch (Exception e) {
			// ParseException, UnsupportedEncodingException or an illegal charset name
			return null;
		}
	}

	private static String messageCharset(Message message) {
		try {
			// Any exception, including from a null or malformed Content-Type, gives null, and so
			// does a type that has no charset parameter.
			return new ContentType(message.getContentType()).getParameter("charset");
		} catch (Exception e) {
			return null;
		}
	}
}
