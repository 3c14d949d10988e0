/*
 * Screen for starting a new group chat. Tapping add opens ContactSelectActivity with request 0. An
 * OK result there opens ContactConfirmActivity with request 1, and an OK result from that screen
 * supplies the chosen members and shows a name dialog. The dialog's OK button checks the name and
 * runs CreateGroupTask in the background. On creation the screen also queries stored groups,
 * starts SyncGroupsTask and clears the shared ContactApplication.Selector, which is cleared again
 * on destroy.
 */
package com.cmcc.jx.ict.contact.im;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.jx.ict.contact.BaseActivity;
import com.cmcc.jx.ict.contact.ContactApplication;
import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.contact.ContactConfirmActivity;
import com.cmcc.jx.ict.contact.contact.ContactSelectActivity;
import com.cmcc.jx.ict.contact.provider.ProviderHandler;

import java.util.HashMap;

/**
 * 新建群聊
 */
public class IMGroupActivity extends BaseActivity implements OnClickListener{

    private ListView listView ;
    GroupListAdapter adapter ;

    /**
     * Member map taken from the confirm screen's "list" extra; it is replaced on each request-1
     * result.
     */
    HashMap<String, String> selectedMembers = new HashMap<String, String>() ;
    Dialog dialog ;
    EditText groupNameInput ;

    private void initViews() {
        listView = (ListView) findViewById(R.id.list_group) ;
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.add).setOnClickListener(this);
        listView.setOnItemClickListener(new GroupItemClickListener(this));
        adapter = new GroupListAdapter(this, this, null) ;
        listView.setAdapter(adapter) ;
    }

    boolean ready = true ;

    @TargetApi(11)
    private void createGroup() {
        String groupName = groupNameInput.getText().toString() ;
        // Blank or whitespace-only names are refused with a toast, and no task is started.
        if(groupName.trim().equals("")){
            Toast.makeText(getApplicationContext(), "输入群组名称!", Toast.LENGTH_LONG).show();
        }else {
            // Disabling OK stops repeated taps from starting more than one create task.
            // CreateGroupTask enables it again when it reports the result.
            dialog.findViewById(R.id.ok).setEnabled(false);
            CreateGroupTask createGroupTask = new CreateGroupTask(this, groupName) ;
            // From API 11, plain execute runs AsyncTasks one at a time on a single thread. The
            // thread pool lets this task run alongside others, such as SyncGroupsTask.
            if(Build.VERSION.SDK_INT >= 11){
                createGroupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR) ;
            }else{
                createGroupTask.execute() ;
            }
        }
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as a cancel, leave all state unchanged.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 0:
				startActivityForResult(new Intent(this, ContactConfirmActivity.class), 1) ;
				break;
			case 1:
				selectedMembers = (HashMap<String, String>)data.getSerializableExtra("list") ;
				// The dialog and its listeners are built once and reused on later results, so
				// groupNameInput keeps any text typed earlier.
				if(dialog == null){
					dialog = new Dialog(this, R.style.MyDialog) ;
					dialog.setContentView(R.layout.layout_edittext);
					dialog.setCancelable(true);
					((TextView)dialog.findViewById(R.id.title)).setText("群组名称") ;
					dialog.findViewById(R.id.cancle).setOnClickListener(this);
					dialog.findViewById(R.id.ok).setOnClickListener(this);
					groupNameInput = (EditText) dialog.findViewById(R.id.edittext) ;
					groupNameInput.setHint("请输入群组名称") ;
				}
				dialog.show() ;
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.add:
			startActivityForResult(new Intent(this, ContactSelectActivity.class), 0);
			break;
		case R.id.cancle:
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss() ;
			}
			break;
		case R.id.ok:
			createGroup() ;
			break;
		}
	}

    @TargetApi(11)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_im_newgroup) ;
		initViews() ;
		new ProviderHandler(new GroupQueryHandler(this, getContentResolver())).asyncQueryGroup() ;
		SyncGroupsTask syncGroupsTask = new SyncGroupsTask(this) ;
        if(Build.VERSION.SDK_INT >= 11){
            syncGroupsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR) ;
        }else{
            syncGroupsTask.execute() ;
        }
        // Empties the shared Selector before the user picks members on this screen.
        ContactApplication.Selector.clear();
	}

	@Override
	protected void onDestroy() {
		// Clears the shared Selector again so this screen's picks do not carry over to the next
		// screen that uses it.
		ContactApplication.Selector.clear() ;
		super.onDestroy();
	}

}
