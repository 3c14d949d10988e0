/*
 * Turns a file path into a view intent for whatever app handles its type. Callers must check for
 * null before starting the intent.
 */
package com.cmcc.jx.ict.contact.mailbox;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.net.URLConnection;

/**
 * Builds the intent that opens a saved file with another app.
 */
public class FileOpenSelect {

	/**
	 * ACTION_VIEW of the file with the MIME type of its extension, or any type when the extension
	 * is unknown, so that every app is offered; null when the file is missing.
	 */
	public static Intent openFile(Context context, String path) {
		// A null path is mapped to an empty name, so the isFile check below fails for it too and
		// null input also returns null.
		File file = new File(path == null ? "" : path);
		if (!file.isFile()) {
			return null;
		}
		// The type comes from the name alone, for example a name ending .txt gives text/plain. The
		// file's contents are not read.
		String type = URLConnection.guessContentTypeFromName(file.getName());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		return intent;
	}
}
