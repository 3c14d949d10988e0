/*
 * Settings screen for one group chat, identified by the address extra. That address is also passed
 * wherever a group id is expected: member queries, exit and message deletion. onCreate restores
 * address and name, starts provider queries for the block state and the members, and loads members
 * in a background task. Contacts picked through ContactSelectActivity fill the shared
 * ContactApplication.Selector. onActivityResult then splits that selection: existing members are
 * reported in a toast, and new ones are shown for confirmation and held in pendingMembers until
 * InviteMembersTask runs.
 */
package com.cmcc.jx.ict.contact.im;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.cmcc.jx.ict.contact.BaseActivity;
import com.cmcc.jx.ict.contact.ContactApplication;
import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.contact.ContactSelectActivity;
import com.cmcc.jx.ict.contact.contact.bean.SimpleEmployee;
import com.cmcc.jx.ict.contact.provider.ProviderHandler;
import com.cmcc.jx.ict.contact.widget.AutoWrapLinearLayout;

import java.util.HashMap;

/**
 * 群聊设置界面
 */
public class IMMutliChatSettingsActivity extends BaseActivity implements OnClickListener {

    View selectedView = null;
    /**
     * Both dialogs are created on first use and then kept for the activity's lifetime.
     */
    Dialog renameDialog, addMemberDialog;
    private EditText nameInput;
    String address;
    String name;
    /**
     * Current group members; isMember reads it and onDestroy closes it.
     */
    Cursor memberCursor = null ;
    ProviderHandler providerHandler;
    ProgressDialog progressDialog;
    AutoWrapLinearLayout memberContainer;

	private void initViews() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.group_setting).setOnClickListener(this);
		findViewById(R.id.stick_on_top).setOnClickListener(this);
		findViewById(R.id.group_quit).setOnClickListener(this);
		findViewById(R.id.add).setOnClickListener(this);
		findViewById(R.id.members_more).setOnClickListener(this);
		findViewById(R.id.group_manager).setOnClickListener(this);
		memberLayout = (LinearLayout) findViewById(R.id.photo_layout);
	}

	private LinearLayout memberLayout;

	/**
	 * Fills the avatar strip with up to four members, starting at the cursor's current row, which
	 * must be a valid row. Each box gets the next of four background icons and an abbreviated
	 * name. The label shows the full row count followed by 人.
	 */
	void showMemberAvatars(Cursor cursor) {
		int[] avatars = { R.drawable.sns_icon_1, R.drawable.sns_icon_2,
				R.drawable.sns_icon_3, R.drawable.sns_icon_4 };
		((TextView) findViewById(R.id.members_count)).setText(new StringBuilder(String.valueOf(cursor.getCount())).append("人").toString());
		memberLayout.removeAllViews() ;
		int i = 0 ;
		// The loop stops after four boxes even when the cursor has more rows. For a six-row cursor
		// the label reads 6人, but only four boxes appear.
		do {
			View view = getLayoutInflater().inflate(R.layout.layout_name_box,
					null);
			TextView textView = (TextView) view.findViewById(R.id.name);
			textView.setBackgroundResource(avatars[i]);
			textView.setText(abbreviateName(cursor.getString(cursor.getColumnIndex("name"))));
			memberLayout.addView(view);

			i++;
		} while (cursor.moveToNext() && i < 4);
	}

	/**
	 * Scans memberCursor from its first row, comparing the id column with the given number. The
	 * cursor is left on the matching row, or past the end when nothing matches.
	 */
	private boolean isMember(String number) {
		memberCursor.moveToFirst() ;
		do{
			if(memberCursor.getString(memberCursor.getColumnIndex("id")).equals(number)){
				return true ;
			}
		}while(memberCursor.moveToNext()) ;
		return false;
	}

	/**
	 * Keeps only the last two characters of longer names; for example, ABCD becomes CD. Names of
	 * two characters or fewer come back unchanged.
	 */
	private String abbreviateName(String name) {
		if (name.length() > 2) {
			return name.substring(name.length() - 2, name.length());
		} else {
			return name;
		}
	}

	@TargetApi(11)
    private void renameGroup() {
	    String newName = nameInput.getText().toString() ;
	    // Blank names get a toast; any other name is passed to RenameGroupTask.
	    if(newName.trim().equals("")){
            Toast.makeText(getApplicationContext(), "请输入新的群组名称", Toast.LENGTH_LONG).show();
	    }else{
            RenameGroupTask renameGroupTask = new RenameGroupTask(this, newName) ;
            if(Build.VERSION.SDK_INT >= 11){
                renameGroupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR) ;
            }else{
                renameGroupTask.execute() ;
            }
	    }
	}

    @TargetApi(11)
    private void quitGroup(String groupId) {
        ExitGroupTask exitGroupTask = new ExitGroupTask(this, groupId) ;
        if(Build.VERSION.SDK_INT >= 11){
            exitGroupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR) ;
        }else{
            exitGroupTask.execute() ;
        }
	}

	/**
	 * Runs for every result, whatever its request or result code, and acts only when the shared
	 * Selector holds at least one employee.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if(ContactApplication.Selector.mSelectedEmployees.size() != 0){
	        if(addMemberDialog == null){
	            addMemberDialog = new Dialog(this, R.style.MyDialog) ;
	            addMemberDialog.setContentView(R.layout.layout_dialog_content);
	            addMemberDialog.setCancelable(true);
	            ((TextView)addMemberDialog.findViewById(R.id.title)).setText("确定添加这些成员吗？") ;
	            addMemberDialog.findViewById(R.id.dialog_cancel).setOnClickListener(this);
	            addMemberDialog.findViewById(R.id.dialog_ok).setOnClickListener(this);
	            memberContainer = (AutoWrapLinearLayout) addMemberDialog.findViewById(R.id.container) ;
	        }
	        // Each pass rebuilds the dialog contents and pendingMembers from scratch, so entries
	        // from an earlier pass do not linger.
	        memberContainer.removeAllViews() ;
	        if(pendingMembers == null){
	            pendingMembers = new HashMap<String, String>() ;
	        }else{
	            pendingMembers.clear() ;
	        }
    	    String toastText = "" ;
    	    for (String id : ContactApplication.Selector.mSelectedEmployees.keySet()) {
    	    	SimpleEmployee employee = ContactApplication.Selector.mSelectedEmployees.get(id) ;
    	        // Membership is matched by mobile number against memberCursor's id column.
    	        // Existing members are only named in the toast, joined with 、, so two matches A
    	        // and B give A、B已经存在该组中.
    	        if(isMember(employee.getMobile_no())){
    	            if(toastText.equals("")){
    	                toastText = new StringBuilder(toastText).append(employee.getName()).toString() ;
    	            }else{
    	                toastText = new StringBuilder(toastText).append("、").append(employee.getName()).toString() ;
    	            }
    	        }else{
        		    View view = getLayoutInflater().inflate(R.layout.layout_name_box_add, null);
        		    TextView nameView = (TextView) view.findViewById(R.id.group_owner);
        		    View deleteView = view.findViewById(R.id.delete) ;
        		    // The delete button gets a RemoveSelectedEmployeeListener bound to this box,
        		    // and the box's tag holds the employee id.
        		    deleteView.setOnClickListener(new RemoveSelectedEmployeeListener(this, view)) ;
        		    nameView.setText(employee.getName());
        		    view.setTag(employee.getId()) ;
        		    view.setOnClickListener(new ItemSelectListener(this)) ;
        			// Each new box goes before the current last child, so the first box added
        			// stays at the end. Adding A, B and C in that order gives B, C, A.
        			memberContainer.addView(view, memberContainer.getChildCount() > 0 ? memberContainer.getChildCount() - 1 : 0) ;
        			// pendingMembers is keyed by mobile number, so two selections that share a
        			// number leave one entry, holding the later name.
        			pendingMembers.put(employee.getMobile_no(), employee.getName()) ;
    	        }
            }
    	    if(!toastText.equals("")){
                Toast.makeText(getApplicationContext(), new StringBuilder(toastText).append("已经存在该组中").toString(), Toast.LENGTH_LONG).show();
    	    }
    			if(!pendingMembers.isEmpty()){
    			    addMemberDialog.show() ;
    			}
	    }
		super.onActivityResult(requestCode, resultCode, data);
	}

	@TargetApi(11)
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.add:
			// onActivityResult does not check request code 200; it reads the selection from the
			// shared Selector.
			startActivityForResult(new Intent(this, ContactSelectActivity.class), 200)  ;
			break;
		case R.id.members_more:
			startActivity(new Intent(this, GroupMemberActivity.class).putExtra("address", address));
			break;
		case R.id.group_manager:
			if (renameDialog == null) {
				renameDialog = new Dialog(this, R.style.MyDialog);
				renameDialog.setContentView(R.layout.layout_edittext);
				renameDialog.setCancelable(true);
				((TextView)renameDialog.findViewById(R.id.title)).setText("群组名称") ;
				renameDialog.findViewById(R.id.cancle).setOnClickListener(this);
				renameDialog.findViewById(R.id.ok).setOnClickListener(this);
				nameInput = (EditText) renameDialog.findViewById(R.id.edittext);
				nameInput.setHint("请输入群组名称") ;
			}
			renameDialog.show();
			break;
		case R.id.cancle:
		    if(renameDialog != null && renameDialog.isShowing()){
		        renameDialog.dismiss() ;
		    }
			break;
		// ok and cancle belong to the rename dialog, while dialog_ok and dialog_cancel belong to
		// the add-member dialog.
		case R.id.ok:
		    renameGroup() ;
			break;
		case R.id.dialog_cancel:
		    if(addMemberDialog != null && addMemberDialog.isShowing()){
		        addMemberDialog.dismiss() ;
		    }
			break;
		case R.id.dialog_ok:
	    	// An empty pending map only shows a toast; otherwise InviteMembersTask runs, on the
	    	// thread pool from API 11.
	    	if(pendingMembers.isEmpty()){
	    		Toast.makeText(getApplicationContext(), "选择添加的成员", Toast.LENGTH_LONG).show();
	    	}else {
	    		InviteMembersTask inviteNewMembersTask = new InviteMembersTask(this) ;
	    		if(Build.VERSION.SDK_INT >= 11){
	    			inviteNewMembersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR) ;
	    		}else{
	    			inviteNewMembersTask.execute() ;
	    		}
	    	}
			break;
		case R.id.stick_on_top:
			// The toggle's new checked state decides whether a block entry for this address is
			// inserted or deleted.
			if (((ToggleButton) v).isChecked()) {
				providerHandler.asyncInsertIntoBlockByAddress(address);
			} else {
				providerHandler.asyncDeleteBlockByAddress(address);
			}
			break;
		case R.id.group_quit:
			quitGroup(address) ;
            break ;
		case R.id.group_setting:
			// 删除该群聊的聊天记录
			progressDialog = ProgressDialog.show(this, "", "正在删除");
			progressDialog.setCancelable(true);
			providerHandler.asyncDeleteChatMessageByAddress(address);
			break;
		}
	}

	@TargetApi(11)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_im_group_settings);
		initViews();
        providerHandler = new ProviderHandler(new SettingsQueryHandler(this, getContentResolver())) ;
        // A fresh start reads address and name from the intent extras when they are present. A
        // recreated activity takes them from the values saved in onSaveInstanceState.
        if (savedInstanceState == null) {
			if (getIntent().getExtras() != null
					&& getIntent().getExtras().containsKey("address")) {
				address = getIntent().getStringExtra("address");
			}
			if (getIntent().getExtras() != null
					&& getIntent().getExtras().containsKey("name")) {
				name = getIntent().getStringExtra("name");
			}
		} else {
			address = savedInstanceState.getString("address");
			name = savedInstanceState.getString("name");
		}
		// Both queries and the name label depend on address and name, so they come after the
		// restore.
		providerHandler.asyncQueryIsBlockedByAddress(address);
		providerHandler.asyncQueryGroupMembersByGroupID(address);
		((TextView) findViewById(R.id.group_name_textView)).setText(name);
		LoadGroupMembersTask loadGroupMembersTask = new LoadGroupMembersTask(this) ;
        if(Build.VERSION.SDK_INT >= 11){
            loadGroupMembersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR) ;
        }else{
            loadGroupMembersTask.execute() ;
        }
	    // The shared Selector is emptied so that onActivityResult sees only contacts picked from
	    // this screen.
	    ContactApplication.Selector.clear();
	}

    @Override
	protected void onDestroy() {
		if(memberCursor != null && !memberCursor.isClosed()){
			memberCursor.close() ;
		}
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putString("address", address);
		savedInstanceState.putString("name", name);
		super.onSaveInstanceState(savedInstanceState);
	}

	HashMap<String, String> pendingMembers = null ;// 待添加进群组的成员号码与名称
}
