/*
 * Fills two tabs, read and unread, from a paged server list. requestPage queues a Volley request.
 * The response listener parses the page on a worker thread, and ReadListHandler brings the result
 * back to onPage on the UI thread. onPage either requests the next page or stops, and then
 * redraws. show copies the chosen list into the adapter's own list and updates both tab counts.
 */
package com.cmcc.jx.ict.contact.im.notice;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.cmcc.jx.ict.contact.BaseActivity;
import com.cmcc.jx.ict.contact.ContactApplication;
import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.util.URLHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Who has read notice "id" and who hasn't: two tabs over one list, filled page by page (100 rows
 * each) from the server's read list. ReadListRunnable parses a page off the UI thread into
 * readUsers and unreadUsers ("name<department>") and reports to handler; the page number travels
 * as its type, and the next page is asked for until a page says isStop.
 */
public class NewsReadListActivity extends BaseActivity {

	/**
	 * Sent as page_size; the server decides how many rows a page really holds.
	 */
	static final int PAGE_SIZE = 100;

	/**
	 * Synchronized because the parsing thread appends to these lists while the UI thread reads
	 * them in show.
	 */
	final List<String> readUsers = Collections.synchronizedList(new ArrayList<String>());
	final List<String> unreadUsers = Collections.synchronizedList(new ArrayList<String>());
	final Handler handler = new ReadListHandler(this);

	/**
	 * The adapter's backing list. show refills it from a copy of the chosen list, so the adapter
	 * never iterates the shared lists directly.
	 */
	private final List<String> shown = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private Button readTab;
	private Button unreadTab;
	private TextView hintView;
	private boolean showRead = true;
	String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_read_list);
		id = getIntent().getStringExtra("id");
		findViewById(R.id.head_btn_back).setOnClickListener(new BackClickListener(this));
		readTab = (Button) findViewById(R.id.btn_read_list_read);
		unreadTab = (Button) findViewById(R.id.btn_read_list_unread);
		readTab.setOnClickListener(new ReadTabClickListener(this, true));
		unreadTab.setOnClickListener(new ReadTabClickListener(this, false));
		hintView = (TextView) findViewById(R.id.tv_read_list_hint);
		adapter = new ArrayAdapter<String>(this, R.layout.item_read_user, shown);
		((ListView) findViewById(R.id.lv_read_list)).setAdapter(adapter);
		// Draws the empty tabs as "已读(0)" and "未读(0)" before the first page arrives.
		show();
		requestPage(1);
	}

	void requestPage(int page) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "getNewsReadList");
		params.put("id", id);
		params.put("page_no", String.valueOf(page));
		params.put("page_size", String.valueOf(PAGE_SIZE));
		ContactApplication.getRequestQueue().add(new StringRequest(
				URLHandler.getRequest(URLHandler.URL_NEWS_READ_LIST, params),
				new ReadListResponseListener(this, page), new ReadListErrorListener(this)));
	}

	/** A parsed page, as ReadListRunnable reports it. */
	void onPage(Bundle data) {
		// Any result code other than "0", including a missing one, stops paging and shows the
		// server's message, or a default when that is empty.
		if (!"0".equals(data.getString("resultCode"))) {
			String message = data.getString("resultMsg");
			onFailed(message == null || message.length() == 0 ? "加载失败" : message);
			return;
		}
		// A missing isStop counts as true, so paging ends rather than looping.
		if (data.getBoolean("isStop", true)) {
			hintView.setVisibility(View.GONE);
		} else {
			// The page number comes back as the string "type", so "3" asks for page 4.
			requestPage(Integer.parseInt(data.getString("type")) + 1);
		}
		show();
	}

	void onFailed(String message) {
		// Leaves paging stopped, since no further page is requested after a failure.
		hintView.setText(message);
		hintView.setVisibility(View.VISIBLE);
	}

	void showTab(boolean read) {
		// Only switches which list is copied; no request is made.
		showRead = read;
		show();
	}

	private void show() {
		readTab.setText("已读(" + readUsers.size() + ")");
		unreadTab.setText("未读(" + unreadUsers.size() + ")");
		readTab.setSelected(showRead);
		unreadTab.setSelected(!showRead);
		shown.clear();
		shown.addAll(showRead ? readUsers : unreadUsers);
		adapter.notifyDataSetChanged();
	}
}
