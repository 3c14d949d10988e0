package com.cmcc.jx.ict.contact.util;

/**
 * Base address under which uploaded files are stored on the server.
 */
public class CommonUtils
{
    //服务端存储地址
    public static final String NAMESPACE = "http://203.0.113.10:8080/ictCloud/uploads/";
}
