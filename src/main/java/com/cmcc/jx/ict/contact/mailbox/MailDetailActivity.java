/*
 * Shows one mail: subject, date, sender, recipient and copy chips, the HTML body in a web view,
 * and its attachments. onCreate binds the views, takes the mail from the intent or from saved
 * state, fills the header, sets the mail's status column to 3 in the provider, loads the body and,
 * only for mails with attachments, starts an asynchronous attachment query. Clicks switch between
 * the summary and detail headers, open a reply popup that starts MailSendActivity with a reply
 * mode, or start an AttachmentLoader download, which onDestroy cancels. AttachAdapter turns
 * attachment cursor rows into list items.
 */
package com.cmcc.jx.ict.contact.mailbox;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.jx.ict.contact.BaseActivity;
import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.mailbox.bean.MailEntity;
import com.cmcc.jx.ict.contact.provider.Mail;
import com.cmcc.jx.ict.contact.provider.ProviderHandler;
import com.cmcc.jx.ict.contact.widget.AutoWrapLinearLayout;
import com.cmcc.jx.ict.contact.widget.ListViewForScrollView;
import com.cmcc.jx.ict.contact.widget.WebViewForScrollView;

import java.text.SimpleDateFormat;
import java.util.Date;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.cmcc.jx.ict.contact.util.Utility;

public class MailDetailActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView subjectView, dateView, senderView, toView;
	
	private AutoWrapLinearLayout toLayout, ccLayout;
	
	private LinearLayout summaryLayout, detailsLayout, ccContainer;
	
	RelativeLayout attachLayout;
	
	ListViewForScrollView attachListView;
	
	private WebViewForScrollView webView;
	
	private AttachmentLoader attachLoader;
	
	MailEntity mail;
	
	private PopupWindow menuPopup;
	
	// Display name from an address such as "Name<user@host>" or "<user@host>"
	private String extractName(String full) {
		int index = full.indexOf("<");
		int atIndex = full.indexOf("@");
		// An address with no @ (a local account, or none) ends at its closing bracket.
		if(atIndex==-1) {
			atIndex = full.endsWith(">") ? full.length() - 1 : full.length();
		}
		// A leading "<" means there is no display name, so the local part of the address is used.
		if(index==0) {
			return full.substring(1, atIndex);
		}
		if(atIndex>index&&index!=-1){
			return full.substring(0, index);
		}
		return full.substring(0, atIndex);
	}
	
	/**
	 * Adds one chip per address to the layout and returns the names joined by "、" for the summary
	 * line. Splitting on ">," removes the closing bracket from every entry but the last, so
	 * "A<a@x>,B<b@y>" gives "A<a@x" and "B<b@y>", both of which extractName reads as A and B. An
	 * empty list still yields one entry, which gives one empty chip.
	 */
	private String addRecipientViews(String list, AutoWrapLinearLayout layout) {
		String[] datas = list.split(">,");
		String res = "";
		for(int i=0; i<datas.length; ++i) {
			String name = extractName(datas[i]);
			TextView view = new TextView(this);
			view.setTextColor(Color.parseColor("#333333"));
			view.setTextSize(14);
			view.setGravity(Gravity.CENTER);
			view.setBackgroundResource(R.drawable.bg_mail_receiver);
			view.setText(name);
			view.setSingleLine(true);
			res = res + name;
			if(i!=datas.length-1) {
				res = res + "、";
			}
			layout.addView(view);
		}
		return res;
	}
	
	private void bindViews() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.reply).setOnClickListener(this);
		findViewById(R.id.showDetails).setOnClickListener(this);
		findViewById(R.id.showSummary).setOnClickListener(this);
		findViewById(R.id.download).setOnClickListener(this);
		
		webView = (WebViewForScrollView)findViewById(R.id.webView);
		
		subjectView = (TextView)findViewById(R.id.subject);
		
		dateView = (TextView)findViewById(R.id.date);
		senderView = (TextView)findViewById(R.id.sender);
		
		toLayout = (AutoWrapLinearLayout)findViewById(R.id.toList);
		toView = (TextView)findViewById(R.id.to);
		
		ccLayout = (AutoWrapLinearLayout)findViewById(R.id.ccList);
		
		summaryLayout = (LinearLayout)findViewById(R.id.summaryLayout);
		detailsLayout = (LinearLayout)findViewById(R.id.detailsLayout);
		ccContainer = (LinearLayout)findViewById(R.id.ccContainer);
		
		attachLayout = (RelativeLayout)findViewById(R.id.attachLayout);
		attachListView = (ListViewForScrollView)findViewById(R.id.attachList);
	}
	
	private void showRecipients(String sender, String to) {
		// Builds the one-line summary as "sender发送至" followed by the joined recipient names.
		String recipient = sender + "发送至";
		recipient = recipient + addRecipientViews(to, toLayout);
		toView.setText(recipient);
		// Hiding the detail header makes the summary header show first; the showDetails and
		// showSummary clicks switch between them.
		detailsLayout.setVisibility(View.GONE);
	}
	
	private void setupWebView() {
		// Loads placeholder content. onCreate later replaces it with the mail body.
		webView.loadDataWithBaseURL(null, "html", "text/html", "utf-8", null);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.setWebViewClient(new DetailWebViewClient(this));
	}
	
	private PopupWindow getMenuPopup() {
		// The popup is built only once and then reused, so its reply buttons get their listeners
		// only once.
		if (menuPopup == null) {
			View view = getLayoutInflater().inflate(R.layout.layout_popup_mail_detail, null);
			menuPopup = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// A background drawable together with setOutsideTouchable lets a touch outside the
			// popup close it.
			menuPopup.setBackgroundDrawable(new BitmapDrawable());
			menuPopup.setOutsideTouchable(true);
			menuPopup.setFocusable(true);
			view.findViewById(R.id.replyChoiceSingle).setOnClickListener(this);
			view.findViewById(R.id.replyChoiceAll).setOnClickListener(this);
			view.findViewById(R.id.replyChoiceForward).setOnClickListener(this);
		}
		return menuPopup;
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.reply:
			getMenuPopup().showAsDropDown(v);
			break;
		case R.id.showDetails:
			summaryLayout.setVisibility(View.GONE);
			detailsLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.showSummary:
			summaryLayout.setVisibility(View.VISIBLE);
			detailsLayout.setVisibility(View.GONE);
			break;
		case R.id.download:
			// The download button stays hidden and the progress indicator stays visible for as
			// long as the activity lives; nothing here restores them.
			v.setVisibility(View.GONE);
			findViewById(R.id.loadProgress).setVisibility(View.VISIBLE);
			attachLoader = new AttachmentLoader(this, mail.getId());
			// From Honeycomb on, execute() runs tasks one after another, so the thread pool lets
			// the download run alongside other AsyncTasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				attachLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				attachLoader.execute();
			}
			break;
		// The three reply choices exist only inside the popup view, so menuPopup is already
		// created when they are clicked and dismiss() is safe to call.
		case R.id.replyChoiceSingle:
			Intent single = new Intent(this, MailSendActivity.class);
			single.putExtra("mail", mail);
			single.putExtra("reply", "single");
			startActivity(single);
			menuPopup.dismiss();
			break;
		case R.id.replyChoiceAll:
			Intent all = new Intent(this, MailSendActivity.class);
			all.putExtra("mail", mail);
			all.putExtra("reply", "all");
			startActivity(all);
			menuPopup.dismiss();
			break;
		case R.id.replyChoiceForward:
			Intent forward = new Intent(this, MailSendActivity.class);
			forward.putExtra("mail", mail);
			// The reply mode strings are passed to MailSendActivity exactly as written here.
			forward.putExtra("reply", "forword");
			startActivity(forward);
			menuPopup.dismiss();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail_detail);
		// The fields must be bound before the mail data below fills them.
		bindViews();
		setupWebView();
		// After the activity is recreated, the mail comes from the bundle that onSaveInstanceState
		// wrote under the same "mail" key.
		if(savedInstanceState==null) {
			mail = getIntent().getParcelableExtra("mail");			
		}else {
			mail = savedInstanceState.getParcelable("mail");
		}
			
		subjectView.setText(mail.getSubject());
		dateView.setText(new SimpleDateFormat("yyyy年MM月dd日  HH:mm").format(new Date(mail.getDate())));
		String sender = extractName(mail.getFrom());
		senderView.setText(sender);
		showRecipients(sender, mail.getTo());
		// Copy recipients get chips only. With no copy list, the whole copy row is hidden.
		if(!TextUtils.isEmpty(mail.getCc())) {
			addRecipientViews(mail.getCc(), ccLayout);
		}else {
			ccContainer.setVisibility(View.GONE);
		}
		ContentValues values = new ContentValues();
		values.put("status", 3);
		// Marks the stored row whose messageid equals this mail's id, so the status change
		// persists in the provider.
		getContentResolver().update(Mail.CONTENT_URI, values, "messageid=?", new String[]{mail.getId()});
		webView.loadDataWithBaseURL("http://", mail.getContent(), "text/html", "utf-8", null);
		if(!mail.isHasAttach()) {
			attachLayout.setVisibility(View.GONE);
		}else {
			// The attachment rows are fetched off the UI thread, and AttachQueryHandler receives
			// the result.
			new ProviderHandler(new AttachQueryHandler(this, getContentResolver())).asyncQueryMailAttachByMessageID(mail.getId());
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stops a running download once the activity is destroyed; cancel(true) also interrupts
		// the worker thread.
		if(attachLoader!=null&&!attachLoader.isCancelled()) {
			attachLoader.cancel(true);
		}
		super.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("mail", mail);
		super.onSaveInstanceState(outState);
	}
	

	/**
	 * Shows attachment rows from a cursor that has path, attachmentname and attachmentsize
	 * columns.
	 */
	static class AttachAdapter extends CursorAdapter {
	
		final MailDetailActivity activity;
	
		private LayoutInflater inflater;
	
		private IconHelper iconHelper;
	
		public AttachAdapter(MailDetailActivity activity, Context context, Cursor cursor) {
			super(context, cursor);
			this.activity = activity;
			inflater = activity.getLayoutInflater();
			iconHelper = new IconHelper(context);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ViewHolder holder;
			// A view being reused already carries its holder, so findViewById runs only once per
			// item view.
			if(view.getTag()==null) {
				holder = new ViewHolder(this);
				holder.title = (TextView)view.findViewById(R.id.attachTitle);
				holder.size = (TextView)view.findViewById(R.id.attachSize);
				holder.icon = (ImageView)view.findViewById(R.id.attachIcon);
				holder.download = (ImageView)view.findViewById(R.id.attachDownload);
				holder.textLayout = (LinearLayout)view.findViewById(R.id.attachText);
				view.setTag(holder);
			}else {
				holder = (ViewHolder)view.getTag();
			}
			// The listener is replaced on every bind because a reused view may now show a
			// different row and therefore a different path.
			holder.textLayout.setOnClickListener(new AttachClickListener(this, cursor.getString(cursor.getColumnIndex("path"))));
			holder.title.setText(cursor.getString(cursor.getColumnIndex("attachmentname")));
			// Utility formats the size as text from the byte count stored in the row.
			holder.size.setText(Utility.getFileSize(cursor.getLong(cursor.getColumnIndex("attachmentsize"))));
			iconHelper.displayFileIcon(holder.icon, cursor.getString(cursor.getColumnIndex("path")),
					cursor.getInt(cursor.getColumnIndex("attachmentsize")));
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// attachToRoot is false because the list adds the returned view itself.
			return inflater.inflate(R.layout.item_attach_detail, parent, false);
		}

		/**
		 * Holds an item's child views so that bindView can find them without another lookup.
		 */
		public static final class ViewHolder {
	
			public ImageView icon, download;
	
			public TextView title, size;
	
			public LinearLayout textLayout;
	
			final AttachAdapter owner;
	
			public ViewHolder(AttachAdapter owner) {
				this.owner= owner;
			}

		}

	}
}
