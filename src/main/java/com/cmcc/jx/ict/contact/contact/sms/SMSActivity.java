/*
 * Runs the compose-SMS screen. Recipients gather in the shared static Selector.mSelectedEmployees
 * map: from the contact picker, from a typed number, or from a picked suggestion committed by
 * touching the grid. The grid shows them through SelectedEmployeeAdapter. Send passes the body and
 * that map to Device.sendTo, and SmsSendCallback reports progress into a progress dialog. The map
 * is cleared when the screen is created and when it is destroyed, so each visit starts with no
 * recipients; helper classes reach back into this activity's package-private fields.
 */
package com.cmcc.jx.ict.contact.contact.sms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;

import com.cmcc.jx.ict.contact.BaseActivity;
import com.cmcc.jx.ict.contact.ContactApplication.Selector;
import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.contact.ContactSelectActivity;
import com.cmcc.jx.ict.contact.contact.bean.SimpleEmployee;
import com.cmcc.jx.ict.contact.util.Util.Device;
import com.cmcc.jx.ict.contact.widget.CommonProgressDialog;

public class SMSActivity extends BaseActivity implements OnClickListener,
        OnFocusChangeListener {

    private GridView mGrid;

    SelectedEmployeeAdapter mAdapter;
    
    CommonProgressDialog mProgressDialog = null;
    /**
     * The suggestion last picked in the contact box; ContactItemClickListener sets it, and
     * SmsInputTouchListener consumes or replaces it.
     */
    SimpleEmployee mEmployeeHasChoose = null;

    private void initViews() {
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnSend).setOnClickListener(this);
        findViewById(R.id.relBtnAdd).setOnClickListener(this);

        mGrid = (GridView) findViewById(R.id.gridSelected);
        mAdapter = new SelectedEmployeeAdapter(this);
        mGrid.setAdapter(mAdapter);
        // Touching the grid is what commits the text in the contact box as a recipient.
        mGrid.setOnTouchListener(new SmsInputTouchListener(this));

        ((EditText)findViewById(R.id.editTextSMSBody)).addTextChangedListener(new SmsTextWatcher(this));
        
        findViewById(R.id.editTextContact).setOnFocusChangeListener(this);

        // Starts with no cursor; setThreshold(1) below makes the box query suggestions from the
        // first typed character.
        ContactSuggestAdapter adapter = new ContactSuggestAdapter(this, this, null);
        ((AutoCompleteTextView)findViewById(R.id.editTextContact)).setAdapter(adapter);
        ((AutoCompleteTextView)findViewById(R.id.editTextContact)).setThreshold(1);
        ((AutoCompleteTextView)findViewById(R.id.editTextContact)).setOnItemClickListener(new ContactItemClickListener(this));

    }

    /**
     * Checks a typed number against every recipient's mobile and short number. Entries added by
     * typing have both set to the typed text, so typing the same number again is caught.
     */
    final boolean isAlreadySelected(String number) {
        boolean result = false;

        for (String key : Selector.mSelectedEmployees.keySet()) {
            SimpleEmployee emp = Selector.mSelectedEmployees.get(key);
            if (emp.getMobile_no().equals(number)
                    || emp.getShort_no().equals(number)) {
                result = true;
                break;
            }
        }
        return result;
    }

    private void sendMessage() {
        String msgBody = ((EditText)findViewById(R.id.editTextSMSBody)).getText().toString();
        
        // Nothing is sent without recipients; the send button (SmsTextWatcher) is on only while
        // the body has text.
        if (Selector.mSelectedEmployees==null || Selector.mSelectedEmployees.size()==0) {
            return;
        }
        
        // Built once and reused; it is non-cancelable, so it stays up until SmsSendCallback
        // dismisses it.
        if (mProgressDialog==null) {
            mProgressDialog = new CommonProgressDialog(this);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(false);
        }

        mProgressDialog.show();
        
        //监听短信发送状态
        Device.sendTo(getApplicationContext(), msgBody, Selector.mSelectedEmployees, new SmsSendCallback(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Redraws the grid from the shared map, which may have changed while the picker ran;
            // other result codes leave the grid as it is.
            mAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnBack:
            this.finish();
            break;
        case R.id.btnSend:
            sendMessage();
            break;
        case R.id.relBtnAdd:
            Intent intent = new Intent(this, ContactSelectActivity.class);
            startActivityForResult(intent, 0);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms);
        initViews();
        Selector.clear();
    }

    @Override
    protected void onDestroy() {
        Selector.clear();
        super.onDestroy();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focusing the contact box wipes whatever text was left in it.
        if (hasFocus) {
            switch (v.getId()) {
                case R.id.editTextContact:
                    ((AutoCompleteTextView)v).setText("");
                    break;
                default:
                    break;
            }
        }
    }

}
