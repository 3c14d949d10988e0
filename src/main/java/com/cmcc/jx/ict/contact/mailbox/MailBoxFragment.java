/*
 * Shows the mailbox screen. When a saved password exists, it hides the login form and connects at
 * once; otherwise it only prefills the email address. connectMailBox stores the address and
 * queries stored mail through ProviderHandler. It then runs LoginTask against an IMAP host derived
 * from the address's domain and reports the result to LoginStatusHandler. Pull-to-refresh and
 * load-more each run a FetchMailTask, and each first cancels the other's unfinished task. A local
 * "mail account change" broadcast goes to ResetFormReceiver, which is registered in onCreateView
 * and unregistered in onDestroy.
 */
package com.cmcc.jx.ict.contact.mailbox;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cmcc.jx.ict.contact.ContactConfig;
import com.cmcc.jx.ict.contact.ContactContants;
import com.cmcc.jx.ict.contact.ContactConfig.User;
import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.provider.Mail;
import com.cmcc.jx.ict.contact.provider.ProviderHandler;
import com.cmcc.jx.ict.contact.widget.XListView;
import com.cmcc.jx.ict.contact.widget.XListView.IXListViewListener;

public class MailBoxFragment extends Fragment implements IXListViewListener {
    MailCursorAdapter mailAdapter;
    EditText emailInput;
    EditText passwordInput;
    XListView mailList;
    LinearLayout loginLayout;
    LinearLayout mailLayout;
    String emailAddress = "";
    /**
     * The starting UID for load-more. It starts empty, and the code here only reads it.
     */
    String oldestUid = "";
    /**
     * Both task references are kept so that onRefresh, onLoadMore and onDestroy can cancel a task
     * that is still running.
     */
    private FetchMailTask refreshTask = null;
    private FetchMailTask loadMoreTask;
    private ProviderHandler providerHandler;
    /**
     * Created once with the fragment, so the same instance that gets registered is the one
     * unregistered.
     */
    private BroadcastReceiver accountReceiver = new ResetFormReceiver(this);
    ImageView clearButton;

    public interface onLoginListener {
        void Login();

    }

    private void initViews(View parent) {
        emailInput = (EditText) parent.findViewById(R.id.email_input);
        passwordInput = (EditText) parent.findViewById(R.id.password_input);
        View refreshView = parent.findViewById(R.id.refresh);
        refreshView.setOnClickListener(new RefreshClickListener(this));
        loginLayout = (LinearLayout) parent.findViewById(R.id.mail_form);
        mailLayout = (LinearLayout) parent.findViewById(R.id.re_login);

        mailList = (XListView) parent.findViewById(R.id.mail_list);
        mailList.setXListViewListener(this);
        mailList.setPullLoadEnable(false);
        mailList.setOnItemClickListener(new MailItemClickListener(this));

        mailAdapter = new MailCursorAdapter(this, null);
        mailList.setAdapter(mailAdapter);
        clearButton = (ImageView) parent.findViewById(R.id.email_clear);
        clearButton.setOnClickListener(new WriteMailClickListener(this));
        ((EditText) parent.findViewById(R.id.mail_search)).addTextChangedListener(
                new EmailTextWatcher(this));
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void connectMailBox(String email, String password){
        // The field is set before the stored-mail query and login start, so code that reads
        // emailAddress sees the account being connected.
        emailAddress = email;
        providerHandler.asyncQueryMailBox(emailAddress, 1);
        String server = ContactContants.server("imap." + email.substring(email.indexOf("@") + 1));
        LoginTask loginTask = new LoginTask(this, server, email, password, "imap");
        loginTask.setListener(new LoginStatusHandler(this));
        // From Honeycomb on, AsyncTask.execute runs tasks one at a time, so the thread pool lets
        // login run alongside other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
            loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            loginTask.execute();
    }

    /**
     * Returns true if the Mail provider holds at least one row with this messageid; a null cursor
     * counts as not stored. The finally block closes the cursor even on the early return.
     */
    boolean isMessageStored(String messageId) {
        Cursor cursor = null;
        try {
            cursor = getActivity().getContentResolver().query(Mail.CONTENT_URI,
                    null, "messageid=?",
                    new String[]{messageId}, null);
            if (cursor != null)
                if (cursor.moveToNext())
                    return true;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View parent = inflater.inflate(R.layout.activity_mailbox,
                container, false);
        initViews(parent);
        // This must come after initViews and before connectMailBox, which uses providerHandler
        // right away.
        providerHandler = new ProviderHandler(new MailQueryHandler(this,
                getActivity().getContentResolver()));

        // An empty saved password means no automatic login, so the login form stays visible.
        if (!User.getEmailPassword().equals("")) {

            mailLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
            connectMailBox(User.getEmail(), User.getEmailPassword());
        }else{
            // 未保存密码时只填入邮箱账号
            emailInput.setText(User.getEmail());
        }
        // 监听邮箱账号变更
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(accountReceiver,
                new IntentFilter("mail account change"));
        return parent;
    }

    @Override
    public void onDestroy() {
        // cancel(true) also interrupts a task whose work is already running, so no fetch result
        // arrives after the fragment is gone.
        if (refreshTask != null && refreshTask.getStatus() != AsyncTask.Status.FINISHED)
            refreshTask.cancel(true);
        if (loadMoreTask != null && loadMoreTask.getStatus() != AsyncTask.Status.FINISHED)
            loadMoreTask.cancel(true);
        if (accountReceiver != null)
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(accountReceiver);
        super.onDestroy();
    }

    /**
     * Whitespace-only input counts as empty, but the untrimmed text is what gets passed to
     * connectMailBox. The toast is skipped when the fragment is not attached to an activity.
     */
    final void attemptLogin() {
        String current_emailAddress = emailInput.getText().toString();
        String current_password = passwordInput.getText().toString();
        if (current_emailAddress.trim().equals("") || current_password.trim().equals("")) {
        	if (getActivity() != null) {
        		Toast.makeText(getActivity(), "请输入您的邮箱账号与密码！", Toast.LENGTH_LONG).show();
        	}
        	
        } else {
            connectMailBox(current_emailAddress, current_password);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onLoadMore() {
        // A running refresh is cancelled before paging, and the new task starts from oldestUid
        // with the flag false.
        if (refreshTask != null && refreshTask.getStatus() != AsyncTask.Status.FINISHED)
            refreshTask.cancel(true);
        loadMoreTask = new FetchMailTask(this, oldestUid, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            loadMoreTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            loadMoreTask.execute();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onRefresh() {
        if (loadMoreTask != null && loadMoreTask.getStatus() != AsyncTask.Status.FINISHED)
            loadMoreTask.cancel(true);
        // Refresh starts from the most recent stored UID with the flag true, after stopping any
        // unfinished load-more.
        refreshTask = new FetchMailTask(this, ContactConfig.Mail.getRecentlyUID(), true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            refreshTask.execute();
    }

}
