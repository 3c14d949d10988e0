/*
 * Helpers for copying, unpacking, deleting and reading files on local storage. Every copy,
 * including each unzip variant, goes through copyFile(InputStream, File, byte[]), which first
 * replaces the target with an empty file via deleteAndCreate and then streams bytes into it. The
 * three unzip methods each pick entries differently, and each passes the entry's path through
 * isInsideDir before writing. Most methods report failure by returning false or null rather than
 * throwing.
 */
package com.cmcc.jx.ict.contact.util;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class FileUtility {

	/**
	 * Only word characters (ASCII letters, digits, underscore) and the listed punctuation are
	 * allowed, so a path with a space such as "my file.txt" does not match.
	 */
	private static final Pattern safeFilenamePattern = Pattern.compile("[\\w%+,./=_-]+");

	public static boolean isSame(String file1, String file2) {

		return true;
	}

	/**
	 * A null stream counts as success; false only when the descriptor sync throws.
	 */
	private static boolean sync(FileOutputStream fos) {
		if (fos != null) {
			try {
				fos.getFD().sync();
			} catch (IOException e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Opens src and hands it to the stream overload with a default buffer; an IOException while
	 * opening or closing src leaves the result false.
	 */
	public static boolean copyFile(File src, File dst) {
		boolean isSuccess = false;

		if (src != null && dst != null) {
			try {
				InputStream in = new FileInputStream(src);
				try {
					isSuccess = copyFile(in, dst, null);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				// ignore, isSuccess is false
			}
		}

		return isSuccess;
	}

	/**
	 * deleteAndCreate removes any existing dst and creates its parent directories; a null result
	 * means the empty target could not be made.
	 */
	public static boolean copyFile(InputStream in, File dst, byte[] buffer) {
		boolean isSuccess = false;
		if (in == null)
			return false;
		File out = FileUtility.deleteAndCreate(dst);
		if (out == null)
			return false;
		if (buffer == null) {
			buffer = new byte[4096];
		}
		try {
			FileOutputStream fos = new FileOutputStream(out);
			try {
				int count;
				// read returns -1 only at end of stream, so the loop runs until the input is
				// exhausted.
				while ((count = in.read(buffer)) >= 0) {
					fos.write(buffer, 0, count);
				}
				isSuccess = true;
			} catch (IOException e) {
				// ignore, the copy failed
			} finally {
				// Flush, sync and close run even after a failed read; the sync result is not
				// checked.
				fos.flush();
				sync(fos);
				fos.close();
			}
		} catch (IOException e) {
			// opening, flushing or closing the output failed
			isSuccess = false;
		}
		return isSuccess;
	}

	public static boolean chgrp2sd(String path, int groupid) {
		boolean isSuccess = false;
		try {
			// The argument groupid + ".sdcard_rw" names the owner and group together. True means
			// only that the process started, since its exit status is never read.
			Runtime.getRuntime().exec(new String[] { "chown", groupid + ".sdcard_rw", path });
			isSuccess = true;
		} catch (Exception e) {
			isSuccess = false;
		}

		return isSuccess;
	}

	public static boolean chmod(String path, int mod) {

		boolean isSuccess = false;
		try {
			// String.valueOf writes mod in decimal, so 755 is passed as "755", while a Java octal
			// literal 0755 would arrive as "493".
			Runtime.getRuntime().exec(new String[] { "chmod", String.valueOf(mod), path });
			isSuccess = true;
		} catch (Exception e) {
			isSuccess = false;
		}

		return isSuccess;
	}

	/**
	 * Moves by copying and then deleting the source, so a false result after a successful copy
	 * leaves both files in place.
	 */
	public static boolean moveFile(String source, String destination) {

		boolean flag = false;
		if ((source == null) || (source.length() == 0) || (destination == null) || (destination.length() == 0)) {
			return flag;
		}
        
		File file = new File(source);
		flag = FileUtility.copyFile(file, new File(destination));
		if (flag) {
			flag = file.delete();
		}
		return flag;

	}

	public static boolean renameFile(String source, String destination) {

		boolean flag = false;
		if ((source == null) || (source.length() == 0) || (destination == null) || (destination.length() == 0)) {
			return flag;
		}
		return flag;

	}

	public static boolean renameFile(String directory, String fileTo, String fileFrom) {

		boolean flag = false;
		if ((directory == null) || (directory.length() == 0) || (fileTo == null) || (fileTo.length() == 0) || (fileFrom == null) || (fileFrom.length() == 0)) {
			return flag;
		}
		return flag;

	}

	/**
	 * Extracts only entries whose last path part starts with one of the prefixes; for example, the
	 * prefix "lib" matches "x/libfoo.so". An empty prefix list returns an empty list.
	 */
	public static List unzip(String zipFile, String unzipDir, String... exclusiveValues) throws IOException {
		List<File> ns = new ArrayList<File>();
		if (TextUtils.isEmpty(zipFile) || TextUtils.isEmpty(unzipDir) || exclusiveValues == null || exclusiveValues.length == 0 || !new File(zipFile).exists()) {
			return ns;
		}
		byte[] buffer = new byte[4096];
		ZipFile zip = new ZipFile(zipFile);
		try {
			for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				String name = entry.getName();
				boolean hasExclusive = false;
				for (String exclusiveValue : exclusiveValues) {
					if (FileUtility.getFileName(name).startsWith(exclusiveValue)) {
						hasExclusive = true;
					}
				}
				if (hasExclusive) {
					File file = new File(unzipDir, name);
					// Entries that resolve outside unzipDir, such as "../a.txt", are skipped.
					if (!isInsideDir(unzipDir, file)) {
						continue;
					}
					InputStream in = zip.getInputStream(entry);
					boolean copied = copyFile(in, file, buffer);
					in.close();
					// A failed copy deletes the partly written file, so only complete files are
					// returned.
					if (!copied) {
						file.delete();
					} else {
						ns.add(file);
					}
				}
			}
		} finally {
			zip.close();
		}
		return ns;
	}

	/**
	 * Extracts every entry by reading the archive as one stream; for each entry, ZipInputStream
	 * reports end of stream at the entry's end, so copyFile stops there.
	 */
	public static void unzip(String zipFile, String unzipDir) throws IOException {
		if (TextUtils.isEmpty(zipFile)) {
			return;
		}
		File zip = new File(zipFile);
		if (!zip.exists()) {
			return;
		}
		byte[] buffer = new byte[4096];
		FileInputStream fis = new FileInputStream(zip);
		BufferedInputStream bis = new BufferedInputStream(fis);
		ZipInputStream zis = new ZipInputStream(bis);
		ZipEntry entry;
		while ((entry = zis.getNextEntry()) != null) {
			String name = entry.getName();
			File file = new File(unzipDir, name);
			if (!isInsideDir(unzipDir, file)) {
				continue;
			}
			if (entry.isDirectory()) {
				file.mkdirs();
				continue;
			}
			if (!copyFile(zis, file, buffer)) {
				file.delete();
			}
		}
		// Closing the zip stream also closes the buffered and file streams under it.
		zis.close();
		return;
	}

	public static File unzip(String zipFile, String unzipDir, String entryDir) throws IOException {
		File out = null;
		if (!TextUtils.isEmpty(zipFile) && !TextUtils.isEmpty(unzipDir) && !TextUtils.isEmpty(entryDir)) {
			File zip = new File(zipFile);
			if (zip.exists()) {
				byte[] buffer = new byte[4096];
				ZipFile zf = new ZipFile(zipFile);
				try {
					for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries.hasMoreElements();) {
						ZipEntry entry = entries.nextElement();
						String name = entry.getName();
						// The prefix test ignores case, so entryDir "Assets/" matches
						// "assets/icon.png".
						if (name.toLowerCase().startsWith(entryDir.toLowerCase())) {
							File file = new File(unzipDir, name);
							if (!isInsideDir(unzipDir, file)) {
								continue;
							}
							InputStream in = zf.getInputStream(entry);
							boolean copied = copyFile(in, file, buffer);
							in.close();
							if (!copied) {
								file.delete();
							}
							// the first matching entry is returned even if extracting it failed
							out = file;
							break;
						}
					}
				} finally {
					zf.close();
				}
			}
		}
		return out;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links. The trailing separator keeps a base of
	 * "/data/out" from accepting "/data/outside/x".
	 */
	private static boolean isInsideDir(String dir, File file) throws IOException {
		String base = new File(dir, ".").getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * If an existing file cannot be deleted, createNewFile returns false and the result is null.
	 */
	public static File deleteAndCreate(File file) {
		File out = null;
		if (file != null) {
			if (file.exists()) {
				file.delete();
			} else {
				File parent = file.getParentFile();
				if (parent != null) {
					parent.mkdirs();
				}
			}
			boolean create = false;
			try {
				create = file.createNewFile();
			} catch (IOException ioe) {
				create = false;
			}
			if (create) {
				out = file;
			}
		}
		return out;
	}

	/**
	 * The same as the File overload, but it takes a path string; an empty or null name returns
	 * null.
	 */
	public static File deleteAndCreate(String fileName) {
		File out = null;
		if (!TextUtils.isEmpty(fileName)) {
			File file = new File(fileName);
			if (file.exists()) {
				file.delete();
			} else {
				File parent = file.getParentFile();
				if (parent != null) {
					parent.mkdirs();
				}
			}
			boolean create = false;
			try {
				create = file.createNewFile();
			} catch (IOException ioe) {
				create = false;
			}
			if (create) {
				out = file;
			}
		}
		return out;
	}

	/**
	 * Deletes children depth-first and stops at the first failure, leaving later entries in place.
	 */
	public static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	public static boolean deleteFile(String fileName) {
		boolean isSucess = false;
		if (!TextUtils.isEmpty(fileName)) {
			isSucess = deleteFile(new File(fileName));
		}
		return isSucess;
	}

	/**
	 * A missing file counts as deleted; a null file returns false.
	 */
	public static boolean deleteFile(File file) {
		boolean isSucess = false;
		if (file != null) {
			if (!file.exists()) {
				isSucess = true;
			} else {
				isSucess = file.delete();
			}
		}
		return isSucess;
	}

	public static boolean isFilenameSafe(File file) {
		return safeFilenamePattern.matcher(file.getPath()).matches();
	}

	/**
	 * maxLength chooses the mode: positive keeps the first maxLength bytes and appends the
	 * ellipsis when cut; negative keeps the last -maxLength bytes and prefixes the ellipsis; zero
	 * reads the whole file. Bytes are decoded with the platform default charset.
	 */
	public static String readTextFile(File file, int maxLength, String ellipsis) throws IOException {
		InputStream input = new FileInputStream(file);
		try {
			long size = file.length();
			if ((maxLength > 0) || ((size > 0L) && (maxLength == 0))) {
				// The limit shrinks to the file size when the file is smaller; for example, size
				// 10 and maxLength 100 give maxLength 10 and an 11-byte buffer.
				if ((size > 0L) && ((maxLength == 0) || (size < maxLength))) {
					maxLength = (int) size;
				}
				// The one extra byte shows truncation: reading maxLength+1 bytes means the file
				// was longer.
				byte[] data = new byte[maxLength + 1];
				int length = input.read(data);
				if (length <= 0) {
					return "";
				}
				if (length <= maxLength) {
					return new String(data, 0, length);
				}
				if (ellipsis == null) {
					return new String(data, 0, maxLength);
				}
				return new String(data, 0, maxLength) + ellipsis;
			}
			// Two blocks of -maxLength bytes swap roles: array2 holds the last full block, and a
			// short read shifts it left and appends the new bytes. For -4 on a 10-byte file, reads
			// give 0-3, then 4-7, then 8-9; array2 becomes bytes 6-9, and rolled adds the
			// ellipsis.
			if (maxLength < 0) {
				byte[] array1 = null;
				byte[] array2 = null;
				boolean rolled = false;
				while (true) {
					if (array1 != null) {
						rolled = true;
					}
					if (array1 == null) {
						array1 = new byte[-maxLength];
					}
					int length = input.read(array1);
					// A 4-byte file with limit -4 ends here on the second read with array2 full
					// and rolled false, so no ellipsis is added.
					if (length != array1.length) {
						if ((array2 == null) && (length <= 0)) {
							return "";
						}
						if (array2 == null) {
							return new String(array1, 0, length);
						}
						if (length > 0) {
							rolled = true;
							System.arraycopy(array2, length, array2, 0, array2.length - length);
							System.arraycopy(array1, 0, array2, array2.length - length, length);
						}
						if ((ellipsis != null) && (rolled)) {
							return ellipsis + new String(array2);
						}
						return new String(array2);
					}
					byte[] temp = array2;
					array2 = array1;
					array1 = temp;
				}
			}
			// Reached when maxLength is 0 and the size is 0. Reading 1024-byte chunks stops at the
			// first short read.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] data = new byte[1024];
			int count;
			do {
				count = input.read(data);
				if (count > 0) {
					baos.write(data, 0, count);
				}
			} while (count == data.length);
			return baos.toString();
		} finally {
			if (input != null) {
				input.close();
			}
		}
	}

	/**
	 * Returns the text after the last '/' or, if there is none, after the last '\'. A separator at
	 * index 0 keeps the name unchanged, so "/a.txt" stays "/a.txt".
	 */
	public static String getFileName(String fileName) {
		String n = fileName;
		if (!TextUtils.isEmpty(n)) {
			int i = n.lastIndexOf("/");
			if (i < 0) {
				i = n.lastIndexOf("\\");
			}
			if (i > 0) {
				n = n.substring(i + 1);
			}
		}
		return n;
	}
}
