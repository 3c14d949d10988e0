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
  static Context context;

    public static AuthUtil getInstance(Context paramContext)
     {
     if (instance == null)
   {
     context = paramContext;
            instance = new AuthUtil();
       }
    return instance;
  }

   @TargetApi(Build.VERSION_CODES.HONEYCOMB)
   public void addPassword(String mobile, String password,
   String checkCode, String imei, String imsi, onAuthListener paramOnAuthListener)
    {
        HashMap localHashMap = new HashMap();
     localHashMap.put("method", "regist_phone_new");
             localHashMap.put("mobile_no", Base64.encode(Des3.encryptMode(mobile.getBytes())));
         localHashMap.put("password", Base64.encode(Des3.encryptMode(password.getBytes())));
          localHashMap.put("check_code", Base64.encode(Des3.encryptMode(checkCode.getBytes())));
                localHashMap.put("imei", imei);
              localHashMap.put("imsi", imsi);
      StringRequest localStringRequest = new
     StringRequest(URLHandler.getRequest("User", localHashMap), new
    AddPasswordListener(this, paramOnAuthListener), new
   AddPasswordErrorListener(this, paramOnAuthListener));
          localStringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
         3, 1.0F));
       ContactApplication.getRequestQueue().add(localStringRequest);
     }

     public void getMessageAuthenticationCode(String mobile, Response.Listener<String> paramListener, Response.ErrorListener paramErrorListener)
   {
       HashMap localHashMap = new HashMap();
      localHashMap.put("method", "getCheckCode_new");
       localHashMap.put("mobile_no",
      Base64.encode(Des3.encryptMode(mobile.getBytes())));
        StringRequest localStringRequest = new
         StringRequest(URLHandler.getRequest("User", localHashMap), paramListener, paramErrorListener);
          ContactApplication.getRequestQueue().
          add(localStringRequest);
          }

          @TargetApi(Build.VERSION_CODES.HONEYCOMB)
       public void login(String mobile, String password,
        String model, String version, String osVersion, boolean
    forceFull, onAuthListener paramOnAuthListener)
    {
      HashMap localHashMap = new HashMap();
         localHashMap.put("method", "login_password_new");
         localHashMap.put("mobile_no",
      Base64.encode(Des3.encryptMode(mobile.getBytes())));
         localHashMap.put("password",
         Base64.encode(Des3.encryptMode(password.getBytes())));
         localHashMap.put("model", model);
          localHashMap.put("version", version);
          localHashMap.put("os_version", osVersion);
         StringRequest localStringRequest = new
         StringRequest(URLHandler.getRequest("User", localHashMap), new LoginPasswordListener(this, forceFull, paramOnAuthListener), new
        LoginPasswordErrorListener(this, paramOnAuthListener));
     localStringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
        3, 1.0F));
     ContactApplication.getRequestQueue().add(localStringRequest);
      }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void login(String mobile, String imei,
   String imsi, String model, String version,
     String osVersion, onAuthListener paramOnAuthListener)
          {
           HashMap localHashMap = new HashMap();
            localHashMap.put("method", "login");
            localHashMap.put("mobile_no", mobile);
              localHashMap.put("imei", imei);
           // Falls back to the IMEI when no IMSI is available
           localHashMap.put("imsi", imsi != null ? imsi : imei);
           localHashMap.put("model", model);
         localHashMap.put("version", version);
         localHashMap.put("os_version", osVersion);
       StringRequest localStringRequest = new
      StringRequest(URLHandler.getRequest("User", localHashMap), new
      LoginListener(this, paramOnAuthListener), new
       LoginErrorListener(this, paramOnAuthListener));
       localStringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
        3, 1.0F));
        ContactApplication.getRequestQueue().add(localStringRequest);
       }

         @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void register(String mobile, String password,
   String checkCode, String imei, String imsi, onAuthListener paramOnAuthListener)
      {
         HashMap localHashMap = new HashMap();
          localHashMap.put("method", "regist_phone_new");
          localHashMap.put("mobile_no", Base64.encode(Des3.encryptMode(mobile.getBytes())));
         localHashMap.put("password", Base64.encode(Des3.encryptMode(password.getBytes())));
        localHashMap.put("check_code", Base64.encode(Des3.encryptMode(checkCode.getBytes())));
        localHashMap.put("imei", imei);
          localHashMap.put("imsi", imsi);
         StringRequest localStringRequest = new
         StringRequest(URLHandler.getRequest("User", localHashMap), new RegisterListener(this, paramOnAuthListener), new
        RegisterErrorListener(this, paramOnAuthListener));
 localStringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
      3, 1.0F));
   ContactApplication.getRequestQueue().add(localStringRequest);
 }

  public abstract interface onAuthListener
  {
    public abstract void onError(String paramString);

    public abstract void onLogin();

    public abstract void onLoginFailded(String paramString);

    public abstract void onRegist();
  }
}
