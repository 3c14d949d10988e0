/*
 * Process-wide singleton that builds the Volley requests for the "User" endpoint and queues them:
 * registration, password setup, SMS check code and two kinds of login. Each method fills a
 * parameter map in which the mobile number, password and check code are DES3-encrypted and then
 * Base64-encoded. URLHandler.getRequest turns the map into a URL, and the StringRequest goes onto
 * the application's shared queue. Results reach the caller through per-request listener classes,
 * which hand successful responses to AuthSyncTask.
 */
package com.cmcc.jx.ict.contact.auth;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.cmcc.jx.ict.contact.ContactApplication;
import com.cmcc.jx.ict.contact.util.Base64;
import com.cmcc.jx.ict.contact.util.Des3;
import com.cmcc.jx.ict.contact.util.URLHandler;

import java.util.HashMap;

public class AuthUtil
{
 private static AuthUtil instance;
  /**
   * Set only by the first getInstance call.
   */
  static Context context;

    public static AuthUtil getInstance(Context context)
     {
     // Only the first call's context is stored; later calls return the same instance and ignore
     // their argument.
     if (instance == null)
   {
     AuthUtil.context = context;
            instance = new AuthUtil();
       }
    return instance;
  }

   @TargetApi(Build.VERSION_CODES.HONEYCOMB)
   public void addPassword(String mobile, String password,
   String checkCode, String imei, String imsi, onAuthListener listener)
    {
        // Same method name and parameters as register; only the listener classes differ.
        HashMap params = new HashMap();
     params.put("method", "regist_phone_new");
             params.put("mobile_no", Base64.encode(Des3.encryptMode(mobile.getBytes())));
         params.put("password", Base64.encode(Des3.encryptMode(password.getBytes())));
          params.put("check_code", Base64.encode(Des3.encryptMode(checkCode.getBytes())));
                params.put("imei", imei);
              params.put("imsi", imsi);
      StringRequest request = new
     StringRequest(URLHandler.getRequest("User", params), new
    AddPasswordListener(this, listener), new
   AddPasswordErrorListener(this, listener));
          // The first timeout is 20 s, with up to 3 retries. Because the backoff multiplier is 1,
          // each retry doubles the timeout: 20, 40, 80, then 160 s across four attempts.
          request.setRetryPolicy(new DefaultRetryPolicy(20000,
         3, 1.0F));
       ContactApplication.getRequestQueue().add(request);
     }

     public void getMessageAuthenticationCode(String mobile, Response.Listener<String> listener, Response.ErrorListener errorListener)
   {
       HashMap params = new HashMap();
      params.put("method", "getCheckCode_new");
       params.put("mobile_no",
      Base64.encode(Des3.encryptMode(mobile.getBytes())));
        // No retry policy is set, so Volley's default applies.
        StringRequest request = new
         StringRequest(URLHandler.getRequest("User", params), listener, errorListener);
          ContactApplication.getRequestQueue().
          add(request);
          }

          @TargetApi(Build.VERSION_CODES.HONEYCOMB)
       public void login(String mobile, String password,
        String model, String version, String osVersion, boolean
    forceFull, onAuthListener listener)
    {
      // The mobile number and password are encrypted; model, version and os_version go as plain
      // values.
      HashMap params = new HashMap();
         params.put("method", "login_password_new");
         params.put("mobile_no",
      Base64.encode(Des3.encryptMode(mobile.getBytes())));
         params.put("password",
         Base64.encode(Des3.encryptMode(password.getBytes())));
         params.put("model", model);
          params.put("version", version);
          params.put("os_version", osVersion);
         StringRequest request = new
         StringRequest(URLHandler.getRequest("User", params), new LoginPasswordListener(this, forceFull, listener), new
        LoginPasswordErrorListener(this, listener));
     request.setRetryPolicy(new DefaultRetryPolicy(20000,
        3, 1.0F));
     ContactApplication.getRequestQueue().add(request);
      }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void login(String mobile, String imei,
   String imsi, String model, String version,
     String osVersion, onAuthListener listener)
          {
           // The mobile number is sent unencrypted, unlike in the password-based methods.
           HashMap params = new HashMap();
            params.put("method", "login");
            params.put("mobile_no", mobile);
              params.put("imei", imei);
           // Falls back to the IMEI when no IMSI is available
           params.put("imsi", imsi != null ? imsi : imei);
           params.put("model", model);
         params.put("version", version);
         params.put("os_version", osVersion);
       StringRequest request = new
      StringRequest(URLHandler.getRequest("User", params), new
      LoginListener(this, listener), new
       LoginErrorListener(this, listener));
       request.setRetryPolicy(new DefaultRetryPolicy(20000,
        3, 1.0F));
        ContactApplication.getRequestQueue().add(request);
       }

         @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void register(String mobile, String password,
   String checkCode, String imei, String imsi, onAuthListener listener)
      {
         HashMap params = new HashMap();
          params.put("method", "regist_phone_new");
          params.put("mobile_no", Base64.encode(Des3.encryptMode(mobile.getBytes())));
         params.put("password", Base64.encode(Des3.encryptMode(password.getBytes())));
        params.put("check_code", Base64.encode(Des3.encryptMode(checkCode.getBytes())));
        params.put("imei", imei);
          params.put("imsi", imsi);
         StringRequest request = new
         StringRequest(URLHandler.getRequest("User", params), new RegisterListener(this, listener), new
        RegisterErrorListener(this, listener));
 request.setRetryPolicy(new DefaultRetryPolicy(20000,
      3, 1.0F));
   ContactApplication.getRequestQueue().add(request);
 }

  /**
   * Implemented by AuthLoginActivity and AuthAccountActivity; each request's error listener
   * reports through onError.
   */
  public abstract interface onAuthListener
  {
    public abstract void onError(String message);

    public abstract void onLogin();

    public abstract void onLoginFailded(String message);

    public abstract void onRegist();
  }
}
