/*
 * Holds the base URL of the server's uploads folder, built from the host ContactContants.server
 * returns.
 */
package com.cmcc.jx.ict.contact.util;

import com.cmcc.jx.ict.contact.ContactContants;

public class CommonUtils
{
    //服务端存储地址
    public static final String NAMESPACE = "http://" + ContactContants.server("203.0.113.10") + ":8080/ictCloud/uploads/";
}
