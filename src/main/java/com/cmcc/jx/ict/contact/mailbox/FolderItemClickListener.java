/*
 * Handles taps in the OpenFoldDialog list. It rebuilds the tapped row's full path from currentPath
 * and the row name. It then moves up to the parent, moves down into a subfolder, or, in file mode,
 * hands the tapped file to the callback and closes the dialog. Every move updates
 * owner.currentPath and then calls owner.refreshList, which rebuilds owner.fileList, the same list
 * this class indexes by the tapped position.
 */
package com.cmcc.jx.ict.contact.mailbox;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

class FolderItemClickListener implements AdapterView.OnItemClickListener {
	final OpenFoldDialog owner;
	private final boolean	selectFiles;
	private final Dialog	dialog;

	FolderItemClickListener(OpenFoldDialog owner, boolean selectFiles, Dialog dialog) {
		this.owner = owner;
		this.selectFiles = selectFiles;
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int which,
			long id) {
		// The position indexes owner.fileList, which refreshList fills in the same order as the
		// adapter rows.
		String name = (String) owner.fileList.get(which).get("name");
		String path = owner.currentPath;

		// 检查path是否结尾有"/"
		if (!path.endsWith("/")) {
			// The separator is added only when it is missing. A currentPath of "/" with name
			// "sdcard" gives "/sdcard", and "/sdcard" with name "Download" gives
			// "/sdcard/Download".
			path += "/";
		}
		path += name;

		// 当前是根目录或 ".."
		if (name.equals(owner.sRoot) || name.equals(OpenFoldDialog.sParent)) {
			// Going up uses the parent of currentPath itself, not the joined path.
			// "/sdcard/Download" becomes "/sdcard".
			File parentFile = new File(owner.currentPath);
			path = parentFile.getParent();
			if (path != null) {
				owner.currentPath = path;
			} else {
				// getParent returns null when currentPath has no parent, such as "/", so browsing
				// falls back to the configured root.
				owner.currentPath = owner.sRoot;
			}
			owner.refreshList();
		}
		// 子文件夹
		else {
			File sub = new File(path);
			// isDirectory is false for paths that do not exist, so a stale row falls through to
			// the file branch.
			if (sub.isDirectory()) {
				owner.currentPath = path;
				owner.refreshList();
			} else {
				// 直接选择文件
				if (selectFiles && sub.isFile()) {
					// The dialog is dismissed before the callback runs. Without a callback the tap
					// is ignored, but the method still returns without a refresh.
					if (owner.callback != null) {
						dialog.dismiss();
						owner.callback.doPathDir(path);
					}
					return;
				}
				// A tap on something that is neither a folder nor a selectable file only re-lists
				// the current folder, which drops rows that have disappeared.
				owner.refreshList();
			}
		}

	}
}
