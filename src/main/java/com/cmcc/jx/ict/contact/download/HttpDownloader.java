/*
 * Downloads a URL to a file through a temporary ".part" file. The real name therefore appears only
 * once the whole body has been written.
 */
package com.cmcc.jx.ict.contact.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file over HTTP into a folder (received voice messages).
 */
public class HttpDownloader {

	/**
	 * Saves url as dirPath/fileName: 0 when downloaded, 1 when the file is there already, -1 when
	 * the download failed (nothing is left behind then).
	 */
	public int downFile(String url, String dirPath, String fileName) {
		File file = new File(dirPath, fileName);
		// A file already present is kept without contacting the server, even if it is incomplete
		// or stale.
		if (file.exists()) {
			return 1;
		}
		File part = new File(dirPath, fileName + ".part");
		HttpURLConnection connection = null;
		try {
			file.getParentFile().mkdirs();
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Waits 10 s to connect and 20 s between reads before an IOException ends the download
			// with -1.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return -1;
			}
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
			}
			// Renaming into place is the last step. A failed rename returns -1.
			return part.renameTo(file) ? 0 : -1;
		} catch (IOException e) {
			return -1;
		} finally {
			// Runs on every path. After a successful rename it finds no file; otherwise it removes
			// the partial data.
			part.delete();
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
