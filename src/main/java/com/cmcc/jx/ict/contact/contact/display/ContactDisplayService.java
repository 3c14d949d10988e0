/*
 * Runs the floating caller-info window. Each start command carries a ContactPhoneState; a ringing
 * or outgoing number triggers an asynchronous employee lookup, and DisplayQueryHandler calls back
 * into showView with the filled detail. The window is built once in onCreate and reused from call
 * to call, and an idle state removes it and stops the service. The shared detail object links
 * these steps: onStart seeds its number, the query handler fills it, and dismissView clears it to
 * null. Dragging moves the window and stores its position in ContactConfig for the next call.
 */
package com.cmcc.jx.ict.contact.contact.display;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.cmcc.jx.ict.contact.ContactConfig;
import com.cmcc.jx.ict.contact.ContactContants;
import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.provider.ProviderHandler;
import com.cmcc.jx.ict.contact.util.Utility;

/**
 * 通讯录来电显示服务
 * 
 */
public class ContactDisplayService extends Service implements
        OnTouchListener {

    private WindowManager windowManager = null;

    private LayoutParams layoutParams = null;

    private View popupView;
    private TextView nameView;
    private TextView mobileView;
    private TextView shortNumView;
    private TextView postView;
    private TextView departmentView;

    /**
     * downX and downY are the touch point inside the popup at ACTION_DOWN; rawX and rawY are the
     * finger's screen position.
     */
    private float downX = 0;
    private float downY = 0;
    private float rawX = 0;
    private float rawY = 0;

    ProviderHandler providerHandler;
    /**
     * Shared with DisplayQueryHandler and null after dismissView, so onStart and onQueryComplete
     * recreate it before use.
     */
    ContactDisplayDetail detail;


    @Override
    public void onCreate() {
        super.onCreate();
        createWindow();
        detail = new ContactDisplayDetail();
        providerHandler = new ProviderHandler(new DisplayQueryHandler(this, getContentResolver()));
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onStart(Intent intent, int startId) {
        ContactPhoneState state = new ContactPhoneState();
        // A start without the phonestate extra has nothing to act on, so the service stops itself.
        if (intent == null || intent.getExtras() == null) {
            stopSelf();
            return;
        }
        if (intent.getExtras().containsKey("phonestate")) {
            state = intent.getParcelableExtra("phonestate");
        } else {
            stopSelf();
            return;
        }
        switch (state.getState()) {
            case TelephonyManager.CALL_STATE_IDLE:
                dismissView();
                stopSelf();
                break;

            // This is the outgoing-call marker set by ContactDisplayReceiver; after the pause it
            // falls through to the ringing branch and runs the same lookup.
            case -1:
                // 去电时先等待1.5秒再查询
                try {
                    Thread.currentThread();
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // fall through
            case TelephonyManager.CALL_STATE_RINGING:
                if (state.getPhonenum() != null) {
                    if (detail == null) {
                        detail = new ContactDisplayDetail();
                    }
                    // The number is kept with any +86 prefix so that, if no employee matches,
                    // DisplayQueryHandler can run the junk-mark lookup on it.
                    detail.setNumber(state.getPhonenum());
                    // 电话号码可能存在+86
                    providerHandler.asyncQueryEmployeeDetailByNumber(state.getPhonenum()
                            .replace("+86", ""));
                }
                break;
            default:
                break;
        }
        super.onStart(intent, startId);
    }


    private void createWindow() {
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new LayoutParams();
        // A system alert window floats over the call screen; the flags show it on the lock screen
        // and let touches outside it reach the windows below.
        layoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL |
                LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                LayoutParams.FLAG_TURN_SCREEN_ON |
                LayoutParams.FLAG_DISMISS_KEYGUARD;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Starts at the position saved by the last drag in moveWindow.
        layoutParams.x = ContactConfig.CallerDisplay.getWindowParamsX();
        layoutParams.y = ContactConfig.CallerDisplay.getWindowParamsY();
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        popupView = View.inflate(this, R.layout.activity_caller_display, null);
        popupView.setOnTouchListener(this);
        popupView.findViewById(R.id.activity_detail_close).setOnClickListener(new CloseClickListener(this));

        nameView = (TextView) popupView.findViewById(R.id.activity_detail_name);
        mobileView = (TextView) popupView.findViewById(R.id.activity_detail_mobile);
        shortNumView = (TextView) popupView.findViewById(R.id.activity_detail_short);
        postView = (TextView) popupView.findViewById(R.id.activity_detail_post);
        departmentView = (TextView) popupView.findViewById(R.id.activity_detail_department);
    }


    private void moveWindow() {
        if (detail != null) {
            // Keeps the finger on the same spot of the popup: a touch 30 px into the view with the
            // finger at raw x 230 puts the window's left edge at 200.
            layoutParams.x = (int) (rawX - downX);
            layoutParams.y = (int) (rawY - downY);
            // Only a company popup has been added to the window manager, so only that type is laid
            // out again; the position is saved either way.
            switch (detail.getType()) {
                case ContactDisplayDetail.TYPE_COMPANY:
                    windowManager.updateViewLayout(popupView, layoutParams);
                    break;
            }
            ContactConfig.CallerDisplay.setWindowParamsX(layoutParams.x);
            ContactConfig.CallerDisplay.setWindowParamsY(layoutParams.y);
        }
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        rawX = motionEvent.getRawX();
        // rawY has the status bar height taken off before moveWindow turns it into layoutParams.y.
        rawY = motionEvent.getRawY() - Utility.getStatusBarHeight(getApplicationContext());
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = motionEvent.getX();
                downY = motionEvent.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveWindow();
                break;
            case MotionEvent.ACTION_UP:
                moveWindow();
                downX = 0;
                downY = 0;
                break;
        }
        // Returning true consumes the gesture, so the MOVE and UP events keep arriving.
        return true;
    }


    final void showView() {
        // Only company matches get a window; a black result fills the detail but shows nothing
        // here.
        switch (detail.getType()) {
            case ContactDisplayDetail.TYPE_COMPANY:
                bindDetail();
                try {
                    // addView on a view that is already added throws, so a second result for the
                    // same call refreshes the layout instead; any failure is dropped.
                    if (detail.isUpdate()) {
                        windowManager.updateViewLayout(popupView, layoutParams);
                    } else {
                        windowManager.addView(popupView, layoutParams);
                    }
                } catch (Exception e) {
                }
                break;
            case ContactDisplayDetail.TYPE_BLACK:
                break;
        }
    }


    private void bindDetail() {
        nameView.setText(detail.getName());
        // The window is reused from call to call, so every row is shown or hidden each time.
        show(mobileView, ContactConfig.CallerDisplay.IsMobileShowEnable() ? detail.getMobileNum() : "");
        // The short-number row is hidden when it is disabled in settings or when it equals
        // ContactContants.DEFAULT_SHORT.
        show(shortNumView, ContactConfig.CallerDisplay.IsShortShowEnable()
                && !detail.getShortNum().equals(ContactContants.DEFAULT_SHORT) ? detail.getShortNum() : "");
        show(postView, detail.getPost());
        departmentView.setText(detail.getDepartment());
    }


    /**
     * Shows the text in the row, or hides the row when there is none.
     */
    private static void show(TextView row, String text) {
        row.setText(text);
        row.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }


    /**
     * Removes the window only for a company detail, then clears detail so the next call starts
     * fresh; with no detail, nothing is removed.
     */
    final void dismissView() {
        if (detail != null) {
            if (windowManager != null) {
                switch (detail.getType()) {
                    case ContactDisplayDetail.TYPE_COMPANY:
                        try {
                            windowManager.removeView(popupView);
                        } catch (Exception e) {
                        }
                        break;
                }
                detail = null;
            }
        }

    }
}
