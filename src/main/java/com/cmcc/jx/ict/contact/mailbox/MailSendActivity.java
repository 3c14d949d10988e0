/*
 * Composes and sends a mail. Recipients live as SimpleEmployee maps in the shared
 * ContactApplication.Selector.TO and CC holders, and each one is shown as a chip in an
 * AutoWrapLinearLayout whose last child stays fixed at the end. onCreate clears every selection,
 * binds the views and, when a "mail" extra is present, shows its cleaned HTML and fills in a reply
 * or forward. The contact picker works through Selector's top-level maps: they are seeded before
 * startActivityForResult, then copied back and cleared in onActivityResult. Attachments from the
 * camera, the gallery or a folder browser go into the attachments list, and send validates the
 * input before starting SendMailTask.
 */
package com.cmcc.jx.ict.contact.mailbox;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.jx.ict.contact.BaseActivity;
import com.cmcc.jx.ict.contact.ContactApplication;
import com.cmcc.jx.ict.contact.ContactConfig;
import com.cmcc.jx.ict.contact.ContactContants;
import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.contact.ContactSelectActivity;
import com.cmcc.jx.ict.contact.contact.bean.SimpleEmployee;
import com.cmcc.jx.ict.contact.mailbox.bean.AttachEntity;
import com.cmcc.jx.ict.contact.mailbox.bean.MailEntity;
import com.cmcc.jx.ict.contact.provider.ProviderHandler;
import com.cmcc.jx.ict.contact.util.Util;
import com.cmcc.jx.ict.contact.widget.AutoWrapLinearLayout;
import com.cmcc.jx.ict.contact.widget.EmailEditText;
import com.cmcc.jx.ict.contact.widget.ListViewForScrollView;
import com.cmcc.jx.ict.contact.widget.WebViewForScrollView;

import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MailSendActivity extends BaseActivity implements View.OnClickListener {
	
	private Dialog attachDialog;

	private EmailEditText toInput;
	
	private EmailEditText ccInput;
	
	private EditText bodyInput;
	
	private EditText subjectInput;
	
	private AttachmentAdapter attachAdapter;
	
	private ListViewForScrollView attachListView;
	
	LinearLayout attachContainer;
	
	TextView attachCountText;
	
	AutoWrapLinearLayout toLayout;
	
	AutoWrapLinearLayout ccLayout;

	private WebViewForScrollView webView;

	/**
	 * Target file for the camera capture; it is set just before request 2 is launched and read
	 * when that result arrives.
	 */
	private String photoPath;

    MailEntity mailEntity;
	
	ProgressBar progressBar;
	
	/**
	 * refreshAttachments reports this list's size and notifies attachAdapter after each addition.
	 */
	List<AttachEntity> attachments = new ArrayList<AttachEntity>();
	
	View selectedView = null;
	
	/**
	 * Returns the display part of an address string, with single quotes stripped; callers must
	 * pass a non-null string.
	 */
	final String extractName(String str) {
		int begin = str.indexOf("<");
		int end = str.indexOf("@");
		// An address with no @ (a local account, or none) ends at its closing bracket.
		if(end == -1) {
			end = str.endsWith(">") ? str.length() - 1 : str.length();
		}
		String name = begin == 0 ? str.substring(1, end) :
				(end > begin && begin != -1) ? str.substring(0, begin) : str.substring(0, end);
		name = name.replace("'", "");
		return name;
	}
	
	/**
	 * Runs only for a mail flagged as having attachments; the query by message id is asynchronous,
	 * and AttachPathQueryHandler receives the rows.
	 */
	private void loadAttachments() {
		if(mailEntity == null || !mailEntity.isHasAttach()) {
			return;
		}
		ProviderHandler handler = new ProviderHandler(new AttachPathQueryHandler(this, getContentResolver()));
		handler.asyncQueryMailAttachByMessageID(mailEntity.getId());
	}
	
	/**
	 * The sender is always put into the TO map, keyed by its address. For type "all", every To and
	 * Cc address except the user's own is added and both layouts are rebuilt from the maps. Any
	 * other type adds only the sender's chip directly, without a rebuild.
	 */
	private void fillReply(final MailEntity mailEntity, String type) {
		SimpleEmployee simpleEmployee = new SimpleEmployee();
		String email = extractAddress(mailEntity.getFrom());
		simpleEmployee.setEmail(email);
		String name = extractName(mailEntity.getFrom());
		simpleEmployee.setName(name);
		simpleEmployee.setId(email);
		ContactApplication.Selector.TO.mSelectedEmployees.put(extractAddress(mailEntity.getFrom()), simpleEmployee);
		if(type.equals("all")) {
			if(!TextUtils.isEmpty(mailEntity.getTo())) {
				// Splitting on ">," leaves every piece but the last without its closing bracket;
				// extractAddress tolerates that. For example, "A <a@x>,B <b@x>" splits into "A
				// <a@x" and "B <b@x>", which give "a@x" and "b@x".
				String[] tos = mailEntity.getTo().split(">,");
				for(int i = 0; i < tos.length; i++) {
					if(!extractAddress(tos[i]).equals(ContactConfig.User.getEmail())) {
						SimpleEmployee recipient = new SimpleEmployee();
						recipient.setEmail(extractAddress(tos[i]));
						recipient.setName(extractName(tos[i]));
						recipient.setId(recipient.getEmail());
						ContactApplication.Selector.TO.mSelectedEmployees.put(recipient.getEmail(), recipient);
					}
				}
				refreshRecipients(toLayout, ContactApplication.Selector.TO.mSelectedEmployees);
			}
			if(!TextUtils.isEmpty(mailEntity.getCc())) {
				String[] ccs = mailEntity.getCc().split(">,");
				for(int i = 0; i < ccs.length; i++) {
					if(!extractAddress(ccs[i]).equals(ContactConfig.User.getEmail())) {
						SimpleEmployee recipient = new SimpleEmployee();
						recipient.setEmail(extractAddress(ccs[i]));
						recipient.setName(extractName(ccs[i]));
						recipient.setId(recipient.getEmail());
						ContactApplication.Selector.CC.mSelectedEmployees.put(recipient.getEmail(), recipient);
					}
				}
				refreshRecipients(ccLayout, ContactApplication.Selector.CC.mSelectedEmployees);
			}
		} else {
			View view = getLayoutInflater().inflate(R.layout.recipient, null);
			TextView textView = (TextView) view.findViewById(R.id.recipient_name);
			ImageView close = (ImageView) view.findViewById(R.id.recipient_close);
			close.setOnClickListener(new RemoveRecipientListener(MailSendActivity.this, view, 0));
			textView.setText(simpleEmployee.getName());
			view.setTag(email);
			view.setOnClickListener(new SelectItemListener(MailSendActivity.this));
			// Inserts the chip just before the fixed last child, or at 0 when the layout is empty.
			toLayout.addView(view, (toLayout.getChildCount() > 0) ? (toLayout.getChildCount() - 1) : 0);
		}
	}
	
	/**
	 * Rebuilds the chips from the map: it drops every child except the last, then re-adds one chip
	 * per entry that has a non-empty email. Map iteration order decides the chip order.
	 */
	private void refreshRecipients(AutoWrapLinearLayout layout, HashMap<String, SimpleEmployee> all) {
		layout.removeViews(0, layout.getChildCount()-1);
		Iterator<String> iterator = all.keySet().iterator();
		while(iterator.hasNext()) {
			String key = iterator.next();
			SimpleEmployee e = all.get(key);
			if(TextUtils.isEmpty(e.getEmail())) {
				continue;
			}
			View view = getLayoutInflater().inflate(R.layout.recipient, null);
			TextView textView = (TextView) view.findViewById(R.id.recipient_name);
			ImageView close = (ImageView) view.findViewById(R.id.recipient_close);
			textView.setText(e.getName());
			close.setOnClickListener(new RemoveRecipientListener(MailSendActivity.this, view, 0));
			// The tag is the employee id; removeLastRecipient uses it as the map key, which
			// matches here wherever the id was set to the email.
			view.setTag(e.getId());
			view.setOnClickListener(new SelectItemListener(this));
			layout.addView(view, (layout.getChildCount() > 0) ? (layout.getChildCount() - 1) : 0);
		}
	}
	
	/**
	 * Replaces the contents of to with the entries of from. Only references are copied, and the
	 * keys are snapshotted before the copy starts.
	 */
	private void copyMap(HashMap from, HashMap to) {
		to.clear();
		Object[] keys = from.keySet().toArray();
		for(int i = 0; i < keys.length; i++) {
			to.put(keys[i], from.get(keys[i]));
		}
	}
	
	private String extractAddress(String str) {
		int start = str.indexOf("<");
		// "<addr>", or a bare address with no brackets
		if(start <= 0) {
			String addr = str.replace("<", "").replace(">", "");
			return addr;
		}
		String addr = str.substring(start).replace("<", "").replace(">", "");
		return addr;
	}
	
	private void bindViews() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.send).setOnClickListener(this);
		findViewById(R.id.to_add).setOnClickListener(this);
		findViewById(R.id.cc_add).setOnClickListener(this);
		findViewById(R.id.attach_add).setOnClickListener(this);
		toInput = (EmailEditText) findViewById(R.id.to_input);
		toLayout = (AutoWrapLinearLayout) findViewById(R.id.to_layout);
		toInput.setOnFocusChangeListener(new ToRecipientFocusListener(this));
		toInput.setOnKeyListener(new ToRecipientKeyListener(this));
		ccInput = (EmailEditText) findViewById(R.id.cc_input);
		ccLayout = (AutoWrapLinearLayout) findViewById(R.id.cc_layout);
		ccInput.setOnFocusChangeListener(new CcRecipientFocusListener(this));
		ccInput.setOnKeyListener(new CcRecipientKeyListener(this));
		subjectInput = (EditText) findViewById(R.id.subject);
		bodyInput = (EditText) findViewById(R.id.body);
		progressBar = (ProgressBar) findViewById(R.id.progress_circular);
		webView = (WebViewForScrollView) findViewById(R.id.mail_content);
		// The body field takes the initial focus instead of the recipient inputs.
		bodyInput.requestFocus();
		attachContainer = (LinearLayout) findViewById(R.id.attach_container);
		attachCountText = (TextView) findViewById(R.id.attach_count);
		attachListView = (ListViewForScrollView) findViewById(R.id.attach_list);
		attachAdapter = new AttachmentAdapter(this);
		attachListView.setAdapter(attachAdapter);
	}

	/**
	 * Removes the chip just before the fixed last child, together with its map entry keyed by the
	 * chip's tag. When only that last child remains, nothing happens. The method always returns
	 * false.
	 */
	final boolean removeLastRecipient(AutoWrapLinearLayout layout, HashMap<String, SimpleEmployee> all) {
		if(layout.getChildCount() > 1) {
			View last = layout.getChildAt(layout.getChildCount() - 2);
			String tag = (String) last.getTag();
			all.remove(tag);
			layout.removeView(last);
		}
		return false;
	}
	
	final AttachEntity createAttach(String path) {
		AttachEntity attach = new AttachEntity();
		attach.setLocalPath(path);
		File file = new File(path);
		attach.setName(file.getName());
		// File.length() is 0 for a path that does not exist, so a missing file shows a zero size
		// rather than failing.
		attach.setSize(file.length());
		return attach;
	}
	
	private void setupWebView() {
		// Loads a minimal placeholder document; onCreate replaces it when the incoming mail has
		// content.
		webView.loadDataWithBaseURL(null, "html", "text/html", "utf-8", null);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.setWebViewClient(new MailWebViewClient(this));
	}
	
	final void refreshAttachments() {
		// The container stays hidden until the first attachment is added.
		if(attachContainer.getVisibility() == View.GONE) {
			attachContainer.setVisibility(View.VISIBLE);
		}
		attachCountText.setText("附件:共" + attachments.size() + "个");
		attachAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Sending requires at least one TO employee and a subject that is not blank; an empty body is
	 * accepted. Each failed check shows a toast instead.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void sendMail() {
		String subject = subjectInput.getText().toString();
		String body = bodyInput.getText().toString();
		if(ContactApplication.Selector.TO.mSelectedEmployees.size() == 0) {
			Toast.makeText(getApplicationContext(), "请选择收件人!", Toast.LENGTH_LONG).show();
		} else if (subject.trim().equals("")) {
			Toast.makeText(getApplicationContext(), "请输入邮件主题!", Toast.LENGTH_LONG).show();
		} else {
	        SendMailTask task = new SendMailTask(this, subject, body);
	        // From HONEYCOMB on, plain execute() runs tasks one at a time, so the thread pool
	        // keeps this send from waiting behind other AsyncTasks.
	        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.HONEYCOMB){  
	            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); 
	        }else{   
	        	task.execute();  
	        }
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
                // The picker's result sits in Selector's top-level maps; it replaces the TO
                // selection before those shared maps are cleared.
                copyMap(ContactApplication.Selector.mSelectedCompanys, ContactApplication.Selector.TO.mSelectedCompanys);
                copyMap(ContactApplication.Selector.mSelectedDepartments, ContactApplication.Selector.TO.mSelectedDepartments);
                copyMap(ContactApplication.Selector.mSelectedEmployees, ContactApplication.Selector.TO.mSelectedEmployees);
                /**
                 * 清空Application中共享的选择数据
                 */
                ContactApplication.Selector.clear();
                refreshRecipients(toLayout, ContactApplication.Selector.TO.mSelectedEmployees);
				break;
			case 1:
                copyMap(ContactApplication.Selector.mSelectedCompanys, ContactApplication.Selector.CC.mSelectedCompanys);
                copyMap(ContactApplication.Selector.mSelectedDepartments, ContactApplication.Selector.CC.mSelectedDepartments);
                copyMap(ContactApplication.Selector.mSelectedEmployees, ContactApplication.Selector.CC.mSelectedEmployees);
                ContactApplication.Selector.clear();
                refreshRecipients(ccLayout, ContactApplication.Selector.CC.mSelectedEmployees);
				break;
			case 2:
				attachments.add(createAttach(photoPath));
				refreshAttachments();
				break;
			case 3:
				if (data != null) {
					Uri uri = data.getData();
					if(uri != null) {
						// Resolves the picked content URI to a file path through the DATA column
						// of the first row; if no row comes back, nothing is added.
						Cursor cursor = managedQuery(uri,
								new String[] { MediaStore.Images.Media.DATA }, null, null,
								null);
						if (cursor.moveToNext()) {
							String absolutePath = cursor
									.getString(cursor
											.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
							attachments.add(createAttach(absolutePath));
							refreshAttachments();
						}
					}
					break;
				}
				// A gallery result with no intent data leaves without calling
				// super.onActivityResult.
				return;
			default:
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
		case R.id.send:
			sendMail();
			break;
		case R.id.to_add:
			// Seeds the picker's shared maps with the current TO selection so it opens with those
			// entries already chosen.
			copyMap(ContactApplication.Selector.TO.mSelectedCompanys, ContactApplication.Selector.mSelectedCompanys);
            copyMap(ContactApplication.Selector.TO.mSelectedDepartments, ContactApplication.Selector.mSelectedDepartments);
            copyMap(ContactApplication.Selector.TO.mSelectedEmployees, ContactApplication.Selector.mSelectedEmployees);
            startActivityForResult(new Intent(this, ContactSelectActivity.class), 0);
			break;
		case R.id.cc_add:
			copyMap(ContactApplication.Selector.CC.mSelectedCompanys, ContactApplication.Selector.mSelectedCompanys);
            copyMap(ContactApplication.Selector.CC.mSelectedDepartments, ContactApplication.Selector.mSelectedDepartments);
            copyMap(ContactApplication.Selector.CC.mSelectedEmployees, ContactApplication.Selector.mSelectedEmployees);
            startActivityForResult(new Intent(this, ContactSelectActivity.class), 1);
			break;
		case R.id.attach_add:
			// The dialog is built once and reused; its four buttons route back into this onClick.
			if(attachDialog == null) {
				attachDialog = new Dialog(this, R.style.dialog);
				attachDialog.setContentView(R.layout.dialog_attach_add);
				attachDialog.setCancelable(true);
				attachDialog.findViewById(R.id.attach_from_camera).setOnClickListener(this);
				attachDialog.findViewById(R.id.attach_from_picture).setOnClickListener(this);
				attachDialog.findViewById(R.id.attach_from_file).setOnClickListener(this);
				attachDialog.findViewById(R.id.attach_cancel).setOnClickListener(this);
			}
			attachDialog.show();
			break;
		case R.id.attach_cancel:
			attachDialog.dismiss();
			break;
		case R.id.attach_from_camera:
			// The file name comes from Util.getDate() under PIC_PATH, and the directory is created
			// first so the camera app can write to it.
			photoPath = (ContactContants.PIC_PATH + Util.getDate() + ".jpg");
			File fileDir = new File(ContactContants.PIC_PATH);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}

			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
					photoPath)));
			startActivityForResult(intent, 2);
			attachDialog.dismiss();
			break;
		case R.id.attach_from_picture:
			Intent pickIntent = new Intent(Intent.ACTION_PICK);
			pickIntent.setType("image/*");
			startActivityForResult(pickIntent, 3);
			attachDialog.dismiss();
			break;
		case R.id.attach_from_file:
			View view = getLayoutInflater().inflate(R.layout.dialog_prompt, null);
			AttachPathCallback callback = new AttachPathCallback(MailSendActivity.this);
			// Opens a folder browser rooted at "/"; the chosen path is handed to
			// AttachPathCallback.
			OpenFoldDialog openfoldDialog = new OpenFoldDialog(MailSendActivity.this, view, callback, "/");
			openfoldDialog.createDialog("请选择保存的文件夹", true);
			attachDialog.dismiss();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		setContentView(R.layout.activity_mail_send);
        /**
		 * 清空Application中共享的选择数据
		 */
        ContactApplication.Selector.clear();
        // TO and CC are reached statically and so keep entries from any earlier compose screen;
        // both are emptied before the views are filled.
        ContactApplication.Selector.TO.clear();
        ContactApplication.Selector.CC.clear();
		bindViews();
		setupWebView();
		if(intent.getExtras() != null && intent.getExtras().containsKey("mail")) {
			mailEntity = intent.getParcelableExtra("mail");
			if(!TextUtils.isEmpty(mailEntity.getContent())) {
				webView.setVisibility(View.VISIBLE);
				webView.loadDataWithBaseURL("http://", Jsoup.clean(mailEntity.getContent(), Whitelist.relaxed()), "text/html", "utf-8", null);
				View placeholder = findViewById(R.id.placehodler);
				placeholder.setVisibility(View.VISIBLE);
			}
			if(intent.getExtras().containsKey("reply")) {
				String type = intent.getStringExtra("reply");
				// Only the exact string "forword" is treated as a forward: it keeps the subject
				// and loads the attachments. Every other reply type fills the recipients and
				// prefixes "Re:".
				if(type.equals("forword")) {
					loadAttachments();
					subjectInput.setText(mailEntity.getSubject());
				} else {
					fillReply(mailEntity, type);
					subjectInput.setText("Re:" + mailEntity.getSubject());
				}
			}
		}
		// The extra key "eamil" is matched exactly as spelled. It adds one TO recipient whose name
		// is empty when no "name" extra is present.
		if(intent.getExtras() != null && intent.getExtras().containsKey("eamil")) {
			String email = intent.getStringExtra("eamil");
			String name = "";
			if(intent.getExtras().containsKey("name")) {
				name = intent.getStringExtra("name");
			}
			if(!TextUtils.isEmpty(email)) {
				SimpleEmployee simpleEmployee = new SimpleEmployee();
				simpleEmployee.setEmail(email);
				simpleEmployee.setName(name);
				simpleEmployee.setId(simpleEmployee.getEmail());
				ContactApplication.Selector.TO.mSelectedEmployees.put(simpleEmployee.getEmail(), simpleEmployee);
				refreshRecipients(toLayout, ContactApplication.Selector.TO.mSelectedEmployees);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		/**
		 * 清空Application中共享的选择数据
		 */
        ContactApplication.Selector.clear();
        // Clearing here keeps these static selections from carrying over to the next screen that
        // uses them.
        ContactApplication.Selector.TO.clear();
        ContactApplication.Selector.CC.clear();
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The camera may outlive this activity: the photo's path comes back with the new one.
		outState.putString("photoPath", photoPath);
		super.onSaveInstanceState(outState);
	}

	@Override 
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putParcelable("mail", mailEntity);
		// Restores photoPath so that a request-2 result delivered after recreation still finds its
		// file.
		photoPath = savedInstanceState.getString("photoPath");
		super.onRestoreInstanceState(savedInstanceState);
	}
}
