/*
 * Opens a downloaded attachment when its row is tapped: if the file exists, FileOpenSelect builds
 * a viewing intent for the path and the detail activity starts it.
 */
package com.cmcc.jx.ict.contact.mailbox;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import java.io.File;

class AttachClickListener implements View.OnClickListener{
	
	final MailDetailActivity.AttachAdapter adapter;
	String filePath;
	
	public AttachClickListener(MailDetailActivity.AttachAdapter attachAdapter,String filePath){
		this.adapter	= attachAdapter	;
		this.filePath=filePath;
	}

	@Override
	public void onClick(View v) {
		File file=new File(filePath);
		// A missing file does nothing at all; a null intent, or a startActivity call that throws,
		// shows a toast instead.
		if(file.exists()){
			Intent intent = FileOpenSelect.openFile(adapter.activity,filePath);
			if  (intent== null ){
				Toast.makeText(adapter.activity.getApplicationContext(), "文件不存在", Toast.LENGTH_SHORT).show();
			}else{
				try {
					adapter.activity.startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(adapter.activity.getApplicationContext(), "未检测到打开该文件的应用", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
}
