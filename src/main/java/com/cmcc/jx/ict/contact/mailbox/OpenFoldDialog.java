/*
 * Shows an AlertDialog that browses the file system from a given root. The list lists subfolders,
 * and also files when asked, and the chosen path is reported through GetDialogCallback.
 * createDialog stores the mode, builds the dialog around the supplied layout, fills the list with
 * refreshList and attaches FolderItemClickListener. That listener moves currentPath up or down and
 * calls refreshList again. In folder mode, ConfirmPathListener hands currentPath to the callback;
 * in file mode, a tap on a file does. currentPath, fileList and callback are package-visible so
 * those listeners can read and change them directly.
 */
package com.cmcc.jx.ict.contact.mailbox;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.jx.ict.contact.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OpenFoldDialog
{
	public static final String	sEmpty 			= "";
	public static final String	sFolder			= ".";
	public static final String	sParent			= "..";
	public  static String		tag				= "OpenFileDialog";
	/**
	 * The constructor replaces this with its root argument. No ".." row is shown while currentPath
	 * equals it.
	 */
	public String				sRoot			= "/";

	/**
	 * Rows for the list adapter, each a map with "name" and "img" keys. FolderItemClickListener
	 * reads it by tapped position, so its order must match what refreshList gave the adapter.
	 */
	List<Map<String, Object>>	fileList		= null;
	/**
	 * The folder being listed. It starts at the root, and FolderItemClickListener changes it
	 * before each refresh.
	 */
	String currentPath;
	
	private Context				context			= null;
	private View				layout			= null;
	private ListView			listView		= null;
	private TextView			pathText		= null;
	private Map<String, Integer>iconMap 		= null;
	
	
	/**
	 * Set by createDialog. When false, only folders are listed and the dialog gets confirm and
	 * cancel buttons.
	 */
	private boolean				showFiles		= false; 
	GetDialogCallback callback;
	
	public interface GetDialogCallback {
		void doPathDir(String dir);
	}
	
	public OpenFoldDialog(Context context, View layout, GetDialogCallback callback, String root)
	{
		this.context = context;
		this.layout = layout;
		this.callback = callback;
		this.sRoot = root;
		this.currentPath = this.sRoot;
		
		this.iconMap = new HashMap<String, Integer>();
		// Icons are keyed by the root path and the ".." and "." markers. Folder rows use the "."
		// key.
		iconMap.put(this.sRoot, R.drawable.file_browser_root);
		iconMap.put(sParent, R.drawable.file_browser_parent);
		iconMap.put(sFolder, R.drawable.file_browser_folder);
		
	    // The list and the path label are looked up in the supplied layout, so that layout must
	    // contain views with these ids.
	    this.listView = (ListView)this.layout.findViewById(R.id.list);
		this.pathText = (TextView)this.layout.findViewById(R.id.path);
	}
	
	/**
	 * Rebuilds the rows for currentPath and sets a new adapter on the list. It returns the number
	 * of raw entries, or -1 when the folder cannot be listed.
	 */
	final int refreshList()
	{
		File path = null;
		File[]	files = null;
		try {
			path = new File(currentPath);
			files = path.listFiles();
		} catch (Exception e) {
		}
		
		// listFiles returns null for a path that is not a readable folder. In that case a toast is
		// shown and the earlier rows stay on screen.
		if (files == null)
		{
			Toast.makeText(context, "No rights to access!", Toast.LENGTH_SHORT).show();
			return -1;
		}
		
		// The same list object is reused, so FolderItemClickListener keeps reading the current
		// rows.
		if (this.fileList != null) {
			this.fileList.clear();
		} else {
			this.fileList = new ArrayList<Map<String, Object>>();
		}
		
		List<Map<String, Object>> folderList = new ArrayList<Map<String, Object>>();
		// This local list holds plain files and hides the field of the same name. Only
		// this.fileList reaches the adapter.
		List<Map<String, Object>> fileList = new ArrayList<Map<String, Object>>();
		
		Map<String, Object> map;
		// ".." always comes first, except at the root.
		if (!currentPath.equals(sRoot)) {
			map = new HashMap<String, Object>();
			map.put("name", sParent);
			map.put("img", getIconResId(sParent));
			this.fileList.add(map);
		}
		
		for (File f : files)
		{
			if (f.isDirectory()) {
				// A subfolder is shown only if it can be listed, so unreadable folders never
				// become rows.
				if (f.listFiles() != null)
				{
					map = new HashMap<String, Object>();
					map.put("name", f.getName());
					map.put("img", getIconResId(sFolder));
					folderList.add(map);
				}
			} else if (showFiles && f.isFile()) {
				map = new HashMap<String, Object>();
				map.put("name", f.getName());
				// Files always use one fixed icon and do not go through the icon map.
				map.put("img", R.drawable.file_browser_file);
				fileList.add(map);
			}
		}
		// Folders come before files. Within each group the order is whatever listFiles returned.
		this.fileList.addAll(folderList);
		if (showFiles) {
			this.fileList.addAll(fileList);
		}
		
		SimpleAdapter simpleAdapter = new SimpleAdapter(this.context, this.fileList, R.layout.file_browser_item, 
				new String[]
						{
							"img", "name"
				         }, 
				new int[]
				         {
							R.id.img, R.id.name
						 }
			);
		this.listView.setAdapter(simpleAdapter);
		this.pathText.setText(currentPath);

        // This is the raw entry count, not the row count. A folder with 3 subfolders (one
        // unreadable) and 2 files, in folder mode away from the root, gives 3 rows (".." and 2
        // folders) but returns 5.
        return files.length;
	}
	
	/**
	 * 获取对应的图标资源，找不到时使用空键对应的图标
	 */
	private int getIconResId(String fileEnding)
	{
		// Falls back to 0 when the map has no entry for the key. The ".." and "." lookups hit
		// entries put in by the constructor.
		int resId = 0;

		if (this.iconMap != null)
		{
			if (this.iconMap.containsKey(fileEnding))
				resId = this.iconMap.get(fileEnding);
			else if (this.iconMap.containsKey(sEmpty))
				resId = this.iconMap.get(sEmpty);
		}
		return resId;
	}

	public void createDialog(String title, boolean showFiles)
	{
		// The mode must be stored before refreshList runs, because refreshList reads it.
		this.showFiles = showFiles;
		AlertDialog.Builder dialog = new AlertDialog.Builder(this.context);
		
        dialog.setView(this.layout);
        this.listView = (ListView)this.layout.findViewById(R.id.list);
        
        dialog.setTitle(title);
        
        // 直接选择文件夹
        if (!showFiles)
        {
			// Only folder mode gets buttons. The positive button reports currentPath, and the
			// negative button relies on AlertDialog closing itself.
			dialog.setPositiveButton("\u7ead\ue1bc\u757e", new ConfirmPathListener(this));
			dialog.setNegativeButton("\u9359\u6828\u79f7", new CancelListener(this));
        }
        
        Dialog dlg = dialog.create();

        // The list is filled before the dialog is shown, and after the dialog is created.
        this.refreshList();
        // The listener gets the created dialog so that picking a file can dismiss it.
        this.listView.setOnItemClickListener(new FolderItemClickListener(this, showFiles, dlg));
        dlg.show();
	}
}
