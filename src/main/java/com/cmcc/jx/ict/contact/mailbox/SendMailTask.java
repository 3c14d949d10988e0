/*
 * Sends the composed mail in the background and reports the result on the compose screen. The
 * constructor captures the subject, body and stored credentials and shows the progress bar.
 * onPreExecute adds a progress dialog, and doInBackground builds a SenderMessage with host,
 * account, the TO and CC selections from ContactApplication.Selector, the body and the attachment
 * paths, then passes it to MailSender. onPostExecute hides both progress indicators and closes the
 * activity on success. When activity.mailEntity is set, the body has a quoted header block of the
 * earlier mail attached.
 */
package com.cmcc.jx.ict.contact.mailbox;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.cmcc.jx.ict.contact.ContactApplication;
import com.cmcc.jx.ict.contact.ContactConfig.User;
import com.cmcc.jx.ict.contact.ContactContants;
import com.cmcc.jx.ict.contact.contact.bean.SimpleEmployee;
import com.cmcc.jx.ict.contact.mailbox.bean.SenderMessage;
import com.cmcc.jx.ict.contact.util.Util;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

class SendMailTask extends AsyncTask<String, Integer, Boolean> {
	final MailSendActivity activity;
	String userEmail;
	String userPassword;
	String subject;
	String content;

	ProgressDialog progressDialog;

	public SendMailTask(MailSendActivity activity, String subject,
			String content) {
		this.activity = activity;
		this.subject = subject;
		this.content = content;

		// The credentials are read once, when the task is created, so later changes to the stored
		// account do not affect this send.
		userEmail = User.getEmail();
		userPassword = User.getEmailPassword();

		// The constructor runs on the caller's thread, which must be the UI thread because it
		// touches a view.
		activity.progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Splits on commas, runs each part through activity.extractName, and joins the results with
	 * ";". "a,b" becomes extractName("a") + ";" + extractName("b"). The separator is skipped while
	 * the result is still empty, so an empty first name adds no leading ";".
	 */
	private String encodeAddresses(String addresses) {
		String[] address = addresses.split(",");
		String encoded = "";
		for (int i = 0; i < address.length; i++) {
			if (encoded.equals("")) {
				encoded += activity.extractName(address[i]);
			} else {
				encoded += (";" + activity.extractName(address[i]));
			}
		}
		return encoded;
	}

	/**
	 * Returns one local path per attachment, in list order.
	 */
	private String[] getAttachPaths() {
		String[] paths = new String[activity.attachments.size()];
		for (int i = 0; i < activity.attachments.size(); i++) {
			paths[i] = activity.attachments.get(i).getLocalPath();
		}
		return paths;
	}

	/**
	 * The array is sized to the map and filled in the map's key iteration order. Recipients
	 * therefore go out in HashMap order, not the order they were picked.
	 */
	private String[] getEmails(HashMap<String, SimpleEmployee> simpleEmployees) {
		String[] recipients = new String[simpleEmployees.size()];
		int pos = 0;
		Collection<String> collection = simpleEmployees.keySet();
		Iterator<String> iterator = collection.iterator();
		while (iterator.hasNext()) {
			SimpleEmployee employee = simpleEmployees.get(iterator
					.next());
			recipients[pos] = employee.getEmail();
			pos++;
		}
		return recipients;
	}

	protected Boolean sendMail(String... str) {
		SenderMessage message = new SenderMessage();
		message.setHost(ContactContants.server("smtp."
				+ userEmail.substring(userEmail.indexOf("@") + 1)));
		// The port is given as the string "25", and setValidate(true) is set together with the
		// user name and password below.
		message.setProt("25");
		message.setValidate(true);

		message.setUserName(userEmail);
		message.setPassword(userPassword);
		message.setFrom(userEmail);

		message.setTo(getEmails(ContactApplication.Selector.TO.mSelectedEmployees));
		// CC is set only when someone was selected, so an empty CC list never reaches the message.
		if (ContactApplication.Selector.CC.mSelectedEmployees.size() != 0) {
			message.setCc(getEmails(ContactApplication.Selector.CC.mSelectedEmployees));
		}

		message.setSubject(subject);

		// A set mailEntity means this mail answers or passes on an earlier one. The new text is
		// wrapped with an HTML header block showing sender, time, recipients, optional CC and
		// subject.
		if (activity.mailEntity != null) {
			content = content
					+ "<br/><br/><br/>"
					+ " <font style=\"color:#000000;font-weight:600;font-size:14px;\">----邮件原文----</font><br/>"
					+ "<div style=\"background-color:#EFEFEF;\">"
					+ "<font style=\"color:#000000;font-weight:600;font-size:14px;\">发件人："
					+ "</font>"
					+ "<font style=\"color:#0099cc;font-weight:500;font-size:12px;\">"
					+ activity.extractName(activity.mailEntity.getFrom())
					+ "</font><br/>"
					+ "<font style=\"color:#000000;font-weight:600;font-size:14px;\">发送时间："
					+ "</font>"
					+ "<font style=\"color:#0099cc;font-weight:500;font-size:12px;\">"
					+ new SimpleDateFormat("yyyy年MM月dd HH:mm")
							.format(activity.mailEntity.getDate())
					+ "</font><br/>"
					+ "<font style=\"color:#000000;font-weight:600;font-size:14px;\">收件人："
					+ "</font>"
					+ "<font style=\"color:#0099cc;font-weight:500;font-size:12px;\">"
					+ encodeAddresses(activity.mailEntity.getTo())
					+ "</font><br/> "
					+ (TextUtils.isEmpty(activity.mailEntity.getCc()) ? ""
							: ("<font style=\"color:#000000;font-weight:600;font-size:16px;\">抄送："
									+ "</font>"
									+ "<font style=\"color:#0099cc;font-weight:500;font-size:14px;\">"
									+ encodeAddresses(activity.mailEntity.getCc())
									+ "</font><br/>"))
					+ "<font style=\"color:#000000;font-weight:600;font-size:14px;\">主题："
					+ "</font>"
					+ "<font style=\"color:#0099cc;font-weight:500;font-size:14px;\">"
					+ activity.mailEntity.getSubject() + "</font>"
					+ "</div>" + "<br/>";
			// Util.getAppendHtml joins the original body with the new content, and the HTML form
			// needs the text-type flag set to false.
			message.setContent(Util.getAppendHtml(activity.mailEntity.getContent(),
					content));
			message.setTextType(false);
		} else {
			// Without an earlier mail, the content is sent as is, with the text-type flag set to
			// true.
			message.setContent(content);
			message.setTextType(true);
		}

		// Attachments set the flag to false, which overrides the plain case above.
		if (activity.attachments.size() != 0) {
			message.setAttachFileNames(getAttachPaths());
			message.setTextType(false);
		}

		MailSender mailSender = new MailSender();

		try {
			// Only UnsupportedEncodingException is caught and turned into false. Any other failure
			// leaves the method as an exception.
			if (mailSender.sendTextMail(message)) {
				return true;
			} else {
				return false;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Hides both progress indicators before the toast. The dialog is dismissed only if the user
	 * has not already closed it.
	 */
	protected void onSendResult(Boolean result) {
		activity.progressBar.setVisibility(View.GONE);

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		// On success the compose activity is finished. On failure it stays open so the mail can be
		// sent again.
		if (result) {
			Toast.makeText(activity.getApplicationContext(), "邮件发送成功！",
					Toast.LENGTH_LONG).show();
			activity.finish();
		} else {
			Toast.makeText(activity.getApplicationContext(), "邮件发送失败！",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Moves the bar to the first value given and ignores any further values.
	 */
	protected void onProgress(Integer... progress) {
		activity.progressBar.setProgress(progress[0]);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return sendMail(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onSendResult(result);
	}

	@Override
	protected void onPreExecute() {
		// Closing this cancelable dialog only hides it. The task has no cancel hook here and keeps
		// sending.
		progressDialog = ProgressDialog.show(activity, "", "邮件发送中，请稍后");
		progressDialog.setCancelable(true);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		onProgress(values);
	}
}
