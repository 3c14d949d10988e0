/*
 * Builds a Volley request whose body is an Apache MIME multipart entity. The constructor adds one
 * file part for each path in filesMap and one UTF-8 text part for each entry in textsMap. Volley
 * later calls getBody and getBodyContentType, which serialise that same entity and report its
 * boundary-bearing content type. The server reply is decoded to a String in parseNetworkResponse
 * and reaches the success listener through deliverResponse.
 */
package com.cmcc.jx.ict.contact;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
*A Multipart Request which allows List of files and Strings post
*This is made possible by Apache Multipart Library
**/
class MultipartRequest extends Request<String> {

/**
 * The one entity shared by the constructor, getBody and getBodyContentType; its boundary ties the
 * body bytes to the Content-Type header.
 */
private MultipartEntity body = new MultipartEntity();
private Response.Listener<String> responseListener;
private Map<String, String> headers;

/*
* Constructor method created to initialize required parameters for the Request
*/
public MultipartRequest(
               int method,
               Map<String, String> filesMap,
               Map<String, String> textsMap,
               Map<String, String> headers,
               String url,
               Response.Listener<String> responseListener,
               Response.ErrorListener listener
)
{
   super(method, url, listener);
   this.responseListener = responseListener;
   this.headers=headers;
   // Now check for MediaFiles to be send as part of request
   for (String key: filesMap.keySet())
           body.addPart(key, new FileBody(new File(filesMap.get(key))));
   // Finally check if any Text data is required to be posted
   try {
   // A null textsMap adds no text parts.
   if (textsMap!=null)
   for(String key: textsMap.keySet())
               body.addPart(key, new StringBody(textsMap.get(key), Charset.forName("UTF-8")));
   } catch (UnsupportedEncodingException e) {
       e.printStackTrace();
   }
}

/**Passes the String response on to the listener*/
protected void deliverStringResponse(String string) {
    responseListener.onResponse(string);
}

/**Delivers the response through deliverStringResponse*/
@Override
protected void deliverResponse(String response) {
       deliverStringResponse(response);
}

/**Overriding the below method in-order to create the body for Multipart*/
@Override
public byte[] getBody() {
 // Serialises the whole entity into memory on each call; if writing fails, the stack trace is
 // printed and null is returned.
 ByteArrayOutputStream byteArrayOutputStream=new ByteArrayOutputStream();
 byte[] multipartBody = null;
   try {
       body.writeTo(byteArrayOutputStream);
       multipartBody = byteArrayOutputStream.toByteArray();
   } catch (IOException e) {
       e.printStackTrace();
   }
   return multipartBody;
}

/**Overiding the below method in-order to set Content-Type of Multipart body*/
@Override
public String getBodyContentType() {
   // Read from the same entity, so the boundary in this header matches the one written by getBody.
   return body.getContentType().getValue();
}

/**
* Always return a valid set of headers which can be used for HTTP Request.
*/
@Override
public Map<String, String> getHeaders() {
    // Volley expects a non-null map, so a missing header map becomes a new empty one.
    if(headers==null)
        return new HashMap<String, String>();
    return headers;
}

/*
* Parse the NetworkResponse and return a string
*/
@Override
protected Response<String> parseNetworkResponse(NetworkResponse response) {
   String parsed;
   try {
       // The charset comes from the response's Content-Type header; if it names an unsupported
       // charset, the bytes are decoded with the platform default.
       parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

   } catch (UnsupportedEncodingException e) {
       parsed = new String(response.data);
   }
   // The cache entry is built from the response headers.
   return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));

}
}
