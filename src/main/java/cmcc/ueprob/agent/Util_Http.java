/*
 * Posts a JSON object to a URL and returns the response body text. SendAndRcvHTTP passes the
 * JSON's string form through Base64Encoder. It places the result as the only field of a UTF-8
 * url-encoded POST and routes through the device proxy when one is reported. On a 200 status it
 * hands the entity stream to ReadLineFromHttpStream. Both methods log failures and return null
 * rather than throwing a checked exception, so callers must test the result for null.
 */
package cmcc.ueprob.agent;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * the collection of HTTP toolset
 * 
 *
 */
public class Util_Http {
    
    /**
     * read response from API
     * 
     * @param inputstream
     * @return
     */
    public static String ReadLineFromHttpStream(InputStream inputstream) {
        // Bytes are decoded with the platform default charset through an 8 KB buffer.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputstream), 8 * 1024);
        StringBuilder sb = new StringBuilder();
        String line;
        try{
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings, so each line gets a newline back, including the
                // last one: a body of "a\r\nb" comes back as "a\nb\n".
                sb.append(line + "\n");
            }
        }catch(IOException e){
            Utilities.Log_Exception("ReadLineFromHttpStream: Caught IOException in convertStreamToString()",e);
            return null;
        }finally{
            try{
                inputstream.close();
            }catch(IOException e){
                Utilities.Log_Exception("ReadLineFromHttpStream: Caught IOException in convertStreamToString()",e);
                // A return inside finally replaces the pending result, so a failed close yields
                // null even after every line was read.
                return null;
            }
        }
        return sb.toString();
    }
    
    /**
     * Returns the body only for status 200 with a non-null entity; any other status, a protocol
     * error or an I/O error leaves the result null.
     */
    public static String SendAndRcvHTTP(Context context, JSONObject src, String url){
        String rstr = null;
        HttpResponse response;
        int reponse_code;
        HttpEntity reponse_entity;
        Utilities.Log_Info("SendAndRcvHTTP: send JSON start to host api: " + url);
        Utilities.Log_Info("SendAndRcvHTTP: " + src.toString());
        String headerbodyencoding = (new Base64Encoder(src.toString())).processString();
        HttpPost httppost = new HttpPost(url);
        BasicHttpParams httpParameters = new BasicHttpParams();
        // Timeouts are in milliseconds: 10 s to open the connection and 20 s of socket inactivity
        // while waiting for data.
        int timeoutConnection = 10000;
        HttpConnectionParams.setConnectionTimeout(httpParameters,timeoutConnection);
        int timeoutSocket = 20000;
        HttpConnectionParams.setSoTimeout(httpParameters,timeoutSocket);
        DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
        Utilities.Log_Info("SendAndRcvHTTP: send JSON " 
                + "DefaultHttpClient ready. ");
        try {
            String proxy = Utilities.GetNetworkProxyAddr(context); 
            int proxyPort = Utilities.GetNetworkProxyPort(context);
            Utilities.Log_Info("SendAndRcvHTTP: proxy: " + proxy + " proxy port: " + proxyPort);
            // The proxy is applied only when an address is reported; the port is used as returned,
            // without a range check.
            if(proxy != null ) {
                HttpHost httpHost = new HttpHost(proxy, proxyPort);
                httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, httpHost);
                Utilities.Log_Info("SendAndRcvHTTP: add proxy IP:" + proxy + "Proxy port: " + proxyPort);
            }
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // The server receives one form parameter, named by the tkn_content token, whose value
            // is the encoded JSON string.
            nameValuePairs.add(new BasicNameValuePair(JSONUtilities.tkn_content.getToken(), headerbodyencoding));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            response = httpclient.execute(httppost);// Execute the request
            reponse_code = response.getStatusLine().getStatusCode();
            if (200 == reponse_code) {
                Utilities.Log_Info("SendAndRcvHTTP: Sent message to " + url + " ==> receive 200OK");
                reponse_entity = response.getEntity() ; 
                if (reponse_entity != null) {  
                    InputStream instream = reponse_entity.getContent();
                    rstr = ReadLineFromHttpStream(instream);
                    Utilities.Log_Info("SendAndRcvHTTP: rcv stream: " + rstr);
                }  
            } else {
                Utilities.Log_Error("Failed to send message. the code is: " + reponse_code);
            }
        } catch (ClientProtocolException e) {
            Utilities.Log_Exception("SendAndRcvHTTP: ClientProtocolException, Failed to send message.",e);
        } catch (IOException e) {
            Utilities.Log_Exception("SendAndRcvHTTP: IOException, Failed to send message.",e);
        }
        return rstr;
    }
}
