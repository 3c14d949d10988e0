/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no registry serves: only the members
 * more/ShareActivity uses. See WXAPIFactory.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
