/*
 * Lists the members of one group in a ListView backed by a SimpleCursorAdapter. onCreate creates
 * the adapter with no cursor and starts an asynchronous query by group id. GroupMemberQueryHandler
 * later gives the adapter its cursor. A tap on a row is handled by OpenMemberDetailListener.
 */
package com.cmcc.jx.ict.contact.im;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.cmcc.jx.ict.contact.BaseActivity;
import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.provider.ProviderHandler;

/**
 * 群成员列表：extra "address" 为群 id。成员行来自 groupMember 表（LoadGroupMembersTask 从服务器同步），
 * 按 lastname_py 排序；点一行打开 GroupMemberDetailActivity。
 */
public class GroupMemberActivity extends BaseActivity {

	/** Given the member cursor by GroupMemberQueryHandler. */
	SimpleCursorAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_member);
		String address = getIntent().getStringExtra("address");
		findViewById(R.id.back).setOnClickListener(new FinishOnClickListener(this));
		ListView listView = (ListView) findViewById(R.id.list_group_member);
		// The "name" column goes to member_name and "id" to member_mobile. Flags 0 means no
		// auto-requery. Like any CursorAdapter, it needs an "_id" column in the cursor.
		adapter = new SimpleCursorAdapter(this, R.layout.listview_item_group_member, null,
				new String[] { "name", "id" }, new int[] { R.id.member_name, R.id.member_mobile }, 0);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OpenMemberDetailListener(this));
		// The query runs in the background, so the list stays empty until the handler delivers the
		// cursor.
		new ProviderHandler(new GroupMemberQueryHandler(this, getContentResolver())).asyncQueryGroupMembersByGroupID(address);
	}
}
