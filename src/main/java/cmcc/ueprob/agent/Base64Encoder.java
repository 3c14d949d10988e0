/*
 * Encodes the text's UTF-8 bytes as one unwrapped Base64 line; for example "hi" gives "aGk=".
 */
package cmcc.ueprob.agent;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Base64 of a text's UTF-8 bytes, on one line.
 */
class Base64Encoder {
	private final String text;

	Base64Encoder(String text) {
		this.text = text;
	}

	String processString() {
		return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
	}
}
