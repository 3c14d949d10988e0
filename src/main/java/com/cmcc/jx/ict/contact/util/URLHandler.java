/*
 * Builds request URLs for a contacts HTTP service. A fixed scheme, a host from
 * ContactContants.server, port 8080 and the "contacts/" path are followed by an endpoint name and
 * a query string. The constants hold the endpoint paths passed in as address. One overload joins
 * ready-made parameter strings as they are, and the other builds key=value pairs and URL-encodes
 * the values.
 */
package com.cmcc.jx.ict.contact.util;

import com.cmcc.jx.ict.contact.ContactContants;

import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.Map;

public class URLHandler {
    /**
     * 版本更新地址
     */
    public static final String URL_UPDATE = "User";
    /**
     * 获取用户信息地址
     */
    public static final String URL_EMPLOYEE = "User";
    /**
     * 更新用户信息
     */
    public static final String URL_UPDATE_EMPLOYEE = "User";
    /**
     * 注册接口
     */
    public static final String URL_AUTH_REGISTER = "User";
    /**
     * 部门接口
     */
    public static final String URL_DEPARTMENT = "User";
    /**
     * 获取验证码接口
     */
    public static final String URL_AUTH_CODE = "User";
    /**
     * 登录接口
     */
    public static final String URI_LOGIN = "User";

    /**
     * 检查通讯录版本接口
     */
    public static final String URL_CHECK_CONTACT_VERSION = "User";
    /**
     * 意见反馈
     */
    public static final String URL_FEEDBACK = "User";

    /**
     * 通知-列表
     */
    public static final String URL_NEWS = "User";

    /**
     * 密码登录接口
     */
    public static final String URL_LOGIN_WITH_PWD = "User";

    /**
     * 已读通知-列表
     */
    public static final String URL_NEWS_READ_LIST = "User";

    /**
     * @Description：拼接请求地址
     * @param address：接口地址
     * @param strArray：已拼好的参数
     */
    public static String getRequest(String address,String... strArray){
        // A null or empty address gives null instead of a URL, so callers must check the result.
        if (!TextUtils.isEmpty(address)) {
            StringBuilder sb = new StringBuilder();
            sb.append("http://" + ContactContants.server("203.0.113.10") + ":8080/contacts/");
            sb.append(address);
            // The first parameter gets "?" and the rest get "&". The strings are appended without
            // encoding, so "a=1","b=2" gives a URL ending in "User?a=1&b=2".
            for (int i=0; i<strArray.length; i++){
                if (i == 0){
                    sb.append("?");
                }else{
                    sb.append("&");
                }
                String param = strArray[i];
                sb.append(param);
            }
            return sb.toString();
        }

        return null;
    }
    
    /**
     * @Description：拼接请求地址，参数值做URL编码
     * @param address：接口地址
     * @param paramsSet：请求参数
     */
    public static String getRequest(String address,Map<String,String> paramsSet){
        // Like the other overload, this returns null for a null or empty address.
        if (!TextUtils.isEmpty(address)) {
            StringBuilder sb = new StringBuilder();
            sb.append("http://" + ContactContants.server("203.0.113.10") + ":8080/contacts/");
            sb.append(address);
            int i = 0;
            // Pairs follow the map's iteration order, and an empty map leaves the URL with no "?".
            for(Map.Entry<String, String> param : paramsSet.entrySet()){
                if (i == 0){
                    sb.append("?");
                }else{
                    sb.append("&");
                }
                // Keys are appended as given, and values go through URLEncoder.encode, so {"q": "a
                // b"} yields "q=a+b". A null value gives "q=".
                sb.append(param.getKey()).append("=").append(param.getValue()==null?"":URLEncoder.encode(param.getValue()));
                i ++;
            }

            return sb.toString();
        }
        return  null;
    }
}
