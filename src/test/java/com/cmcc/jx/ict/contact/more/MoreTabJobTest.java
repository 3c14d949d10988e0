package com.cmcc.jx.ict.contact.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cmcc.jx.ict.contact.ContactConfig;
import com.cmcc.jx.ict.contact.Drive;
import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.auth.AuthUtil;
import com.cmcc.jx.ict.contact.desktop.DesktopMainActivity;
import com.cmcc.jx.ict.contact.util.Util;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.SmsGateway;

/**
 * Job J21: the More tab of the main screen after sign-in, and the screens its rows open (J22 to
 * J26 go on from those in MoreTabTest).
 */
@RunWith(RobolectricTestRunner.class)
public class MoreTabJobTest {

    @BeforeClass
    public static void backend() throws Exception {
        Drive.backend();
    }

    /**
     * Signs in as the login screen's button does (the login screen itself joins the build with the
     * launcher) and opens the main screen, as the login screen then does.
     */
    static Activity desktop(String mobile, String password) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        boolean[] in = {false};
        String[] failed = {null};
        AuthUtil.getInstance(app).login(mobile, password, Util.Device.getModel(), Util.getAppVersionName(app),
                Util.Device.getVersion(), !mobile.equals(ContactConfig.User.getMobile()), new AuthUtil.onAuthListener() {
                    public void onError(String message) {
                        failed[0] = message;
                    }

                    public void onLogin() {
                        in[0] = true;
                    }

                    public void onLoginFailded(String message) {
                        failed[0] = message;
                    }

                    public void onRegist() {
                    }
                });
        Drive.until(() -> in[0] || failed[0] != null, 20000);
        assertNull(failed[0]);
        return Drive.open(DesktopMainActivity.class, new Intent(app, DesktopMainActivity.class));
    }

    static TextView view(Activity screen, int id) {
        return (TextView) screen.findViewById(id);
    }

    static TextView view(Dialog dialog, int id) {
        return (TextView) dialog.findViewById(id);
    }

    @Test
    public void j21ProfileSmsPriorityPasswordAndTheRows() throws Exception {
        Activity desktop = desktop("13800000002", "123456");
        desktop.findViewById(R.id.tab_more).performClick();
        Drive.settle();
        List<String> texts = Drive.texts(desktop.findViewById(R.id.more_me_layout).getRootView());
        assertTrue(texts.toString(), texts.containsAll(List.of("王芳", "13800000002", "集团短号优先")));

        desktop.findViewById(R.id.more_sms_priority_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.priority_mobile).performClick();
        assertEquals("手机长号优先", view(desktop, R.id.more_sms_priority_value).getText().toString());
        assertEquals(0, ContactConfig.SMS.getPriority());

        // As after signing in to an account without a logon password: the toggle sets one up.
        ContactConfig.Auth.setLogonEnable(false);
        ToggleButton toggle = (ToggleButton) desktop.findViewById(R.id.more_logon_toggle);
        toggle.performClick();
        Dialog password = ShadowDialog.getLatestDialog();
        TextView code = view(password, R.id.dialog_logon_password_code_button);
        code.performClick();
        Drive.until(() -> SmsGateway.codeFor("13800000002") != null && code.getText().toString().endsWith("秒后重新获取"), 10000);
        assertFalse(code.isEnabled());
        view(password, R.id.dialog_logon_password_auth_input).setText(SmsGateway.codeFor("13800000002"));
        view(password, R.id.dialog_logon_password_input).setText("123456");
        view(password, R.id.det_logon_password_confirm_input).setText("12345");
        password.findViewById(R.id.dialog_logon_password_ok_button).performClick();
        assertEquals("2次输入的密码不一致!", ShadowToast.getTextOfLatestToast());
        view(password, R.id.det_logon_password_confirm_input).setText("123456");
        password.findViewById(R.id.dialog_logon_password_ok_button).performClick();
        Drive.until(() -> !password.isShowing(), 20000);
        assertTrue(ContactConfig.Auth.isLogonEnabled());
        assertFalse(toggle.isChecked() || ContactConfig.Auth.isLogon());

        // With a password, turning logon protection on asks for it.
        toggle.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        view(confirm, R.id.det_logon_password_input).setText("654321");
        confirm.findViewById(R.id.dialog_logon_password_confirm_ok_button).performClick();
        assertEquals("您的密码不正确...", ShadowToast.getTextOfLatestToast());
        assertFalse(toggle.isChecked());
        view(confirm, R.id.det_logon_password_input).setText("123456");
        confirm.findViewById(R.id.dialog_logon_password_confirm_ok_button).performClick();
        assertTrue(toggle.isChecked() && ContactConfig.Auth.isLogon());
        toggle.performClick();
        assertFalse(ContactConfig.Auth.isLogon());

        // Each row opens its screen; the account row leaves this account for the register screen.
        int[] rows = {R.id.more_me_layout, R.id.more_caller_display_layout, R.id.more_data_sync_layout,
                R.id.more_mail_layout, R.id.more_share_layout, R.id.more_about_us_layout, R.id.more_restriction_layout};
        String[] screens = {"AppCategoryActivity", "CallerDisplaySettingsActivity", "DataSyncSettingsActivity",
                "MailSettingsActivity", "ShareActivity", "AboutUsActivity", "AuthAccountActivity"};
        for (int i = 0; i < rows.length; i++) {
            desktop.findViewById(rows[i]).performClick();
            assertEquals(screens[i], Drive.next(desktop).getClass().getSimpleName());
        }
    }
}
