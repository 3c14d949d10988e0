package com.cmcc.jx.ict.contact.auth;

import android.annotation.TargetApi;
import android.content.Context;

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

   @TargetApi(11)
   public void addPassword(String paramString1, String paramString2,
   String paramString3, String paramString4, String paramString5, onAuthListener paramOnAuthListener)
    {
        HashMap localHashMap = new HashMap();
     localHashMap.put("method", "regist_phone_new");
             localHashMap.put("mobile_no", Base64.encode(Des3.encryptMode(paramString1.getBytes())));
         localHashMap.put("password", Base64.encode(Des3.encryptMode(paramString2.getBytes())));
          localHashMap.put("check_code", Base64.encode(Des3.encryptMode(paramString3.getBytes())));
                localHashMap.put("imei", paramString4);
              localHashMap.put("imsi", paramString5);
      StringRequest localStringRequest = new
     StringRequest(URLHandler.getRequest("User", localHashMap), new
    AddPasswordListener(this, paramOnAuthListener), new
   AddPasswordErrorListener(this, paramOnAuthListener));
          localStringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
         3, 1.0F));
       ContactApplication.getRequestQueue().add(localStringRequest);
     }

     public void getMessageAuthenticationCode(String paramString, Response.Listener<String> paramListener, Response.ErrorListener paramErrorListener)
   {
       HashMap localHashMap = new HashMap();
      localHashMap.put("method", "getCheckCode_new");
       localHashMap.put("mobile_no",
      Base64.encode(Des3.encryptMode(paramString.getBytes())));
        StringRequest localStringRequest = new
         StringRequest(URLHandler.getRequest("User", localHashMap), paramListener, paramErrorListener);
          ContactApplication.getRequestQueue().
          add(localStringRequest);
          }

          @TargetApi(11)
       public void login(String paramString1, String paramString2,
        String paramString3, String paramString4, String paramString5, boolean
    paramBoolean, onAuthListener paramOnAuthListener)
    {
      HashMap localHashMap = new HashMap();
         localHashMap.put("method", "login_password_new");
         localHashMap.put("mobile_no",
      Base64.encode(Des3.encryptMode(paramString1.getBytes())));
         localHashMap.put("password",
         Base64.encode(Des3.encryptMode(paramString2.getBytes())));
         localHashMap.put("model", paramString3);
          localHashMap.put("version", paramString4);
          localHashMap.put("os_version", paramString5);
         StringRequest localStringRequest = new
         StringRequest(URLHandler.getRequest("User", localHashMap), new LoginPasswordListener(this, paramBoolean, paramOnAuthListener), new
        LoginPasswordErrorListener(this, paramOnAuthListener));
     localStringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
        3, 1.0F));
     ContactApplication.getRequestQueue().add(localStringRequest);
      }

        @TargetApi(11)
    public void login(String paramString1, String paramString2,
   String paramString3, String paramString5, String paramString6,
     String paramString4, onAuthListener paramOnAuthListener)
          {
           HashMap localHashMap = new HashMap();
            localHashMap.put("method", "login");
            localHashMap.put("mobile_no", paramString1);
              localHashMap.put("imei", paramString2);
           // Falls back to the IMEI when no IMSI is available
           localHashMap.put("imsi", paramString3 != null ? paramString3 : paramString2);
           localHashMap.put("model", paramString5);
         localHashMap.put("version", paramString6);
         localHashMap.put("os_version", paramString4);
       StringRequest localStringRequest = new
      StringRequest(URLHandler.getRequest("User", localHashMap), new
      LoginListener(this, paramOnAuthListener), new
       LoginErrorListener(this, paramOnAuthListener));
       localStringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
        3, 1.0F));
        ContactApplication.getRequestQueue().add(localStringRequest);
       }

         @TargetApi(11)
        public void register(String paramString1, String paramString2,
   String paramString3, String paramString4, String paramString5, onAuthListener paramOnAuthListener)
      {
         HashMap localHashMap = new HashMap();
          localHashMap.put("method", "regist_phone_new");
          localHashMap.put("mobile_no", Base64.encode(Des3.encryptMode(paramString1.getBytes())));
         localHashMap.put("password", Base64.encode(Des3.encryptMode(paramString2.getBytes())));
        localHashMap.put("check_code", Base64.encode(Des3.encryptMode(paramString3.getBytes())));
        localHashMap.put("imei", paramString4);
          localHashMap.put("imsi", paramString5);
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
