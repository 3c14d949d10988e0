/*
 * Chat list tab: a ListView of conversations with a notice header row on top, filled by an async
 * query through ProviderHandler and ChatQueryHandler. A local broadcast with the action rec new
 * notice reaches NoticeReceiver until onDestroy unregisters it. onResume shows the header's notice
 * icon only when Guide reports a new notice.
 */
package com.cmcc.jx.ict.contact.im;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.cmcc.jx.ict.contact.ContactConfig.Guide;
import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.provider.ProviderHandler;

public class IMFragment extends Fragment {

	ChatListAdapter chatAdapter;
	private ListView listView;
	ImageView noticeImage;
	private BroadcastReceiver noticeReceiver = new NoticeReceiver(this);

	private void initViews(View v) {
		listView = (ListView) v.findViewById(R.id.lv_im_chat_message_list);
		// The header is added before setAdapter, which older Android versions require for header
		// views, and it takes list position 0, so item positions seen by the click listener
		// include it.
		View header = getActivity().getLayoutInflater().inflate(R.layout.chat_item_news, null);
		noticeImage = (ImageView) header.findViewById(R.id.iv_chat_item_news_icon);
		listView.addHeaderView(header);
		header.setOnClickListener(new NewsClickListener(this));

		chatAdapter = new ChatListAdapter(this, null);
		listView.setAdapter(chatAdapter);
		EditText chatSearch = (EditText) v.findViewById(R.id.et_chat_search);
		chatSearch.addTextChangedListener(new SearchTextWatcher(this));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_chat_list, container, false);
		initViews(view);
		listView.setOnItemClickListener(new ChatItemClickListener(this));
		ProviderHandler handler = new ProviderHandler(new ChatQueryHandler(this, getActivity().getContentResolver()));
		handler.asyncQueryChatMessages();
		// Registered through LocalBroadcastManager, so only broadcasts sent inside this app reach
		// the receiver.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(noticeReceiver, new IntentFilter("rec new notice"));
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Recomputed on every resume, so the icon follows Guide's flag each time the tab comes
		// back.
		noticeImage.setVisibility(Guide.isHasNewNotice() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onDestroy() {
		if (noticeReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(noticeReceiver);
		}
		super.onDestroy();
	}
}
