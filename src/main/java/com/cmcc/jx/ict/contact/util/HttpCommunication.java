/*
 * Sends HTTP requests to several fixed backend paths through one lazily built, process-wide
 * HttpClient and turns each response body into a String. Every request method builds its URL from
 * ContactContants.server(...), gets the client from getHttpClient and executes a GET or POST. On
 * status 200 it returns the decoded body; on any other status it consumes the entity and returns
 * null. The retrying variants make up to ten attempts within a millisecond budget. If no attempt
 * gets a response, they raise the checked MySoapException through sneakyThrow without declaring
 * it. Decoding differs per method: gzip via uncompress, URL decoding, Base64, or none.
 */
package com.cmcc.jx.ict.contact.util;

import com.cmcc.jx.ict.contact.ContactContants;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Static and instance methods alike share the single client from getHttpClient; instances carry
 * only the file flag, which no request method reads.
 */
public class HttpCommunication {
	/**
	 * httpclient实现HttpPost对应的URL,http post方法
	 * 
	 * @param methodName
	 *            使用的服务名称
	 * @param postParams
	 *            参数
	 * @return 成功时返回数据，失败时返回null
	 */
	public static String communication(String methodName,
			List<NameValuePair> postParams, int timeoutMiles) {
		String remoteData = null;
		String httpUrl = "http://" + ContactContants.server("203.0.113.10") + ":8080/ictCloud/mobile/" + methodName;
		HttpPost hp = new HttpPost(httpUrl);
		HttpClient httpClient;
		try {
			httpClient = getHttpClient();
			// The pairs are form-encoded as UTF-8 once, and the same HttpPost object is re-sent on
			// every attempt.
			hp.setEntity(new UrlEncodedFormEntity(postParams, HTTP.UTF_8));
			HttpResponse response;
			long currentms = System.currentTimeMillis();
			int times = 0;
			// The budget is checked only before each attempt, so one slow attempt can overrun it.
			// With timeoutMiles 3000, a first attempt that fails after the 5000 ms connect timeout
			// ends the loop after a single try. A negative budget skips the loop entirely and goes
			// straight to the throw.
			while (System.currentTimeMillis() - currentms <= timeoutMiles
					&& times < 10) {
				times++;
				try {
					response = httpClient.execute(hp);
				} catch (Exception e) {
					e.printStackTrace();
					// Every execute failure, including IOException, is caught here and retried, so
					// the outer catches only see errors from reading or decompressing the body.
					continue;
				}
				// The first response of any status ends the loop; a non-200 status is not retried
				// and yields null.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					remoteData = "";
					remoteData = EntityUtils.toString(response.getEntity());
					// If the body is not gzip data, uncompress throws IOException before this
					// assignment. The outer catch then falls through to return the raw, undecoded
					// body still held in remoteData.
					remoteData = uncompress(remoteData);
				} else {
					// Consuming the entity closes its stream so the connection goes back to the
					// shared pool.
					EntityUtils.consume(response.getEntity());
				}
				return remoteData;
			}
			// Reached only when every attempt threw or the budget ran out. MySoapException is
			// checked but is not an IOException, so the handlers below do not catch it and it
			// reaches the caller undeclared.
			throw HttpCommunication.<RuntimeException>sneakyThrow(new MySoapException());
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return remoteData;
	}

	/**
	 * 客户反馈上传调用
	 * 
	 * @param methodName
	 * @param postParams
	 * @param timeoutMiles
	 * @return
	 */
	public static String communication_feed_back(String methodName,
			List<NameValuePair> postParams, int timeoutMiles) {
		String remoteData = null;
		// Same retry, status and gzip handling as communication; only the host and context path
		// differ.
		String httpUrl = "http://" + ContactContants.server("203.0.113.11") + ":8080/dataflow/mobile/" + methodName;
		HttpPost hp = new HttpPost(httpUrl);
		HttpClient httpClient;
		try {
			httpClient = getHttpClient();
			hp.setEntity(new UrlEncodedFormEntity(postParams, HTTP.UTF_8));
			HttpResponse response;
			long currentms = System.currentTimeMillis();
			int times = 0;
			while (System.currentTimeMillis() - currentms <= timeoutMiles
					&& times < 10) {
				times++;
				try {
					response = httpClient.execute(hp);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					remoteData = "";
					remoteData = EntityUtils.toString(response.getEntity());
					remoteData = uncompress(remoteData);
				} else {
					EntityUtils.consume(response.getEntity());
				}
				return remoteData;
			}
			throw HttpCommunication.<RuntimeException>sneakyThrow(new MySoapException());
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return remoteData;
	}

	/**
	 * 企业通讯录http通信
	 * 
	 * @param methodName
	 * @param params
	 * @param timeoutMiles
	 * @return
	 */
	public static String contact_httpCommunication(String methodName,
			String params, int timeoutMiles) {
		String remoteData = null;
		String httpUrl = null;
		// params is appended verbatim after '?', so it must already be a URL-encoded query string.
		// No port is given, so the registered http default of 80 applies.
		httpUrl = "http://" + ContactContants.server("signin.example") + "/" + methodName + "?" + params;
		HttpGet hg = new HttpGet(httpUrl);
		HttpClient httpClient;
		try {

			httpClient = getHttpClient();
			long currentms = System.currentTimeMillis();
			int times = 0;
			while (System.currentTimeMillis() - currentms <= timeoutMiles
					&& times < 10) {
				times++;
				HttpResponse response;
				try {
					response = httpClient.execute(hg);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				// The body is returned as EntityUtils.toString produced it, with no gzip or URL
				// decoding.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					remoteData = EntityUtils.toString(response.getEntity());
				else
					EntityUtils.consume(response.getEntity());

				return remoteData;
			}
			throw HttpCommunication.<RuntimeException>sneakyThrow(new MySoapException());
		} catch (ClientProtocolException e) {
			// Unlike the POST variants, failures while reading the body also become
			// MySoapException, so an I/O error never comes back as a null return; null here means
			// only a non-200 status.
			throw HttpCommunication.<RuntimeException>sneakyThrow(new MySoapException());
		} catch (IOException e) {
			throw HttpCommunication.<RuntimeException>sneakyThrow(new MySoapException());
		}
	}

	/**
	 * Built once by getHttpClient and reused by every request; it stays null if building failed,
	 * so the next call tries again.
	 */
	private static HttpClient sharedClient = null;

	/**
	 * 取得HTTPCLIENT（SSL）
	 * 
	 * @return
	 */
	public static synchronized HttpClient getHttpClient() {
		try {
			if (null == sharedClient) {
				BasicHttpParams httpParams = new BasicHttpParams();
				HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
				// With expect-continue, a POST sends its headers first and waits for the server's
				// go-ahead before sending the body.
				HttpProtocolParams.setUseExpectContinue(httpParams, true);
				HttpProtocolParams
						.setUserAgent(
								httpParams,
								"Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
				// These limits apply to one attempt: 2000 ms to get a pooled connection, 5000 ms
				// to connect, and 15000 ms of read inactivity. They are separate from a method's
				// retry budget.
				ConnManagerParams.setTimeout(httpParams, 2000);
				HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
				HttpConnectionParams.setSoTimeout(httpParams, 15000);
				SchemeRegistry schemeRegistry = new SchemeRegistry();
				schemeRegistry.register(new Scheme("http", PlainSocketFactory
						.getSocketFactory(), 80));
				SSLContext sslContext = SSLContext.getInstance("TLS");
				sslContext.init(null, new TrustManager[] { new TrustAllCertsManager() },
						null);
				KeyStore trustStore = KeyStore.getInstance(KeyStore
						.getDefaultType());
				trustStore.load(null, null);
				org.apache.http.conn.ssl.SSLSocketFactory sf = new org.apache.http.conn.ssl.SSLSocketFactory(
						trustStore);
				sf.setHostnameVerifier(org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
				// Registers https on port 443 so the client could serve https URLs, although every
				// URL built in this class uses http.
				Scheme sch = new Scheme("https", sf, 443);
				schemeRegistry.register(sch);
				// The thread-safe manager pools connections, so the single shared client can be
				// used from several threads at once.
				ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(
						httpParams, schemeRegistry);
				sharedClient = new DefaultHttpClient(manager, httpParams);
			}
		} catch (Exception e) {
			System.out.println("http ERROR===========================" + e);
		}
		return sharedClient;
	}

	public static String httpCommunication(String methodName, String params,
			int timeoutMiles) {
		String remoteData = null;
		String httpUrl = null;
		// Same GET flow as contact_httpCommunication, but against the ictCloud mobile path on port
		// 8080; params must already be URL-encoded.
		httpUrl = "http://" + ContactContants.server("203.0.113.10") + ":8080/ictCloud/mobile/" + methodName + "?" + params;
		HttpGet hg = new HttpGet(httpUrl);
		HttpClient httpClient;
		try {
			httpClient = getHttpClient();
			long currentms = System.currentTimeMillis();
			int times = 0;
			while (System.currentTimeMillis() - currentms <= timeoutMiles
					&& times < 10) {
				times++;
				HttpResponse response;
				try {
					response = httpClient.execute(hg);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					remoteData = EntityUtils.toString(response.getEntity());
				else
					EntityUtils.consume(response.getEntity());

				return remoteData;
			}
			throw HttpCommunication.<RuntimeException>sneakyThrow(new MySoapException());
		} catch (ClientProtocolException e) {
			throw HttpCommunication.<RuntimeException>sneakyThrow(new MySoapException());
		} catch (IOException e) {
			throw HttpCommunication.<RuntimeException>sneakyThrow(new MySoapException());
		}
	}

	/**
	 * ivhs服务的http post方法，返回数据按GBK解码
	 * 
	 * @param url
	 * @param postParams
	 * @param timeoutMiles
	 * @return
	 */
	public static String ivhs_doPost(String url,
			List<NameValuePair> postParams, int timeoutMiles) {
		String remoteData = null;
		// url is appended after the ivhs context path; the same ten-attempt budget and status
		// handling as communication apply.
		String httpUrl = "http://" + ContactContants.server("203.0.113.12") + ":8080/ivhs/" + url;
		HttpPost hp = new HttpPost(httpUrl);
		HttpClient httpClient;
		try {
			httpClient = getHttpClient();
			hp.setEntity(new UrlEncodedFormEntity(postParams, HTTP.UTF_8));
			HttpResponse response;
			long currentms = System.currentTimeMillis();
			int times = 0;
			while (System.currentTimeMillis() - currentms <= timeoutMiles
					&& times < 10) {
				times++;
				try {
					response = httpClient.execute(hp);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					remoteData = "";
					remoteData = EntityUtils.toString(response.getEntity());
					// Newlines are stripped before decoding. URLDecoder then turns '+' into spaces
					// and reads %XX escapes as GBK bytes, so a+b%20c becomes "a b c". A malformed
					// escape throws IllegalArgumentException, which none of this method's catches
					// handle.
					remoteData = remoteData.replace("\n", "");
					remoteData = URLDecoder.decode(remoteData, "GBK");
				} else {
					EntityUtils.consume(response.getEntity());
				}
				return remoteData;
			}
			throw HttpCommunication.<RuntimeException>sneakyThrow(new MySoapException());
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return remoteData;
	}

	public static String ivhs_httpCommunication(String methodName,
			String params, int timeoutMiles) {
		String remoteData = null;
		String httpUrl = null;
		// GET counterpart of ivhs_doPost, but the body is returned without newline stripping or
		// GBK URL decoding.
		httpUrl = "http://" + ContactContants.server("203.0.113.12") + ":8080/ivhs/" + methodName + "?"
				+ params;
		HttpGet hg = new HttpGet(httpUrl);
		HttpClient httpClient;
		try {
			httpClient = getHttpClient();
			long currentms = System.currentTimeMillis();
			int times = 0;
			while (System.currentTimeMillis() - currentms <= timeoutMiles
					&& times < 10) {
				times++;
				HttpResponse response;
				try {
					response = httpClient.execute(hg);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					remoteData = EntityUtils.toString(response.getEntity());
				else
					EntityUtils.consume(response.getEntity());

				return remoteData;
			}
			throw HttpCommunication.<RuntimeException>sneakyThrow(new MySoapException());
		} catch (ClientProtocolException e) {
			throw HttpCommunication.<RuntimeException>sneakyThrow(new MySoapException());
		} catch (IOException e) {
			throw HttpCommunication.<RuntimeException>sneakyThrow(new MySoapException());
		}
	}

	/**
	 * 数据解压
	 * 
	 * @throws IOException
	 **/
	public static String uncompress(String str) throws IOException {
		// Null and empty input are returned unchanged instead of being fed to the gzip reader.
		if (str == null || str.length() == 0) {
			return str;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so this gets back the raw
		// bytes only if the body was decoded with that charset. Chars above 255 become '?' and
		// corrupt the gzip stream.
		ByteArrayInputStream in = new ByteArrayInputStream(str.getBytes("ISO-8859-1"));
		GZIPInputStream ginzip = new GZIPInputStream(in);
		byte[] buffer = new byte[256];
		int offset = -1;
		// read returns -1 at the end of the gzip data, which ends the loop; each chunk of up to
		// 256 bytes is copied to the output.
		while ((offset = ginzip.read(buffer)) >= 0) {
			out.write(buffer, 0, offset);
		}
		// The decompressed bytes are read as GBK text.
		str = out.toString("GBK");
		return str;
	}

	/**
	 * http get通信
	 * 
	 * @param methodName
	 * @param params
	 * @param timeoutMiles
	 * @return
	 */
	public static String updateCommunication(String methodName, String params,
			int timeoutMiles) {
		String remoteData = null;
		String httpUrl = null;
		// Request and failure handling are the same as in httpCommunication.
		httpUrl = "http://" + ContactContants.server("203.0.113.10") + ":8080/ictCloud/mobile/" + methodName + "?" + params;
		HttpGet hg = new HttpGet(httpUrl);
		HttpClient httpClient;
		try {
			httpClient = getHttpClient();
			long currentms = System.currentTimeMillis();
			int times = 0;
			while (System.currentTimeMillis() - currentms <= timeoutMiles
					&& times < 10) {
				times++;
				HttpResponse response;
				try {
					response = httpClient.execute(hg);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					remoteData = EntityUtils.toString(response.getEntity());
				else
					EntityUtils.consume(response.getEntity());

				return remoteData;
			}
			throw HttpCommunication.<RuntimeException>sneakyThrow(new MySoapException());
		} catch (ClientProtocolException e) {
			throw HttpCommunication.<RuntimeException>sneakyThrow(new MySoapException());
		} catch (IOException e) {
			throw HttpCommunication.<RuntimeException>sneakyThrow(new MySoapException());
		}
	}

	/**
	 * Only isFile and setFile read or write this flag.
	 */
	private boolean file = false;

	/**
	 * httpclient实现HttpGet对应的URL,http get方法
	 *
	 * @param methodName
	 *            使用的服务名称
	 * @param nameValue
	 *            参数
	 * @return 成功时返回数据，失败时返回null
	 */
	public String communication(String methodName, String nameValue,
			int times) {
		String remoteData = null;
		String httpUrl = "http://" + ContactContants.server("203.0.113.10") + ":8080/ictCloud/mobile/" + methodName
				+ "?" + nameValue;
		HttpGet hg = new HttpGet(httpUrl);
		HttpClient httpClient;
		try {
			httpClient = getHttpClient();
			HttpResponse response;
			// A single attempt with no retry loop: an execute failure leaves response null, and
			// the method returns null instead of throwing.
			try {
				response = httpClient.execute(hg);
			} catch (Exception e) {
				e.printStackTrace();
				response = null;
			}
			if (response != null
					&& response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				remoteData = "";
				remoteData = EntityUtils.toString(response.getEntity());
				// Newlines are removed, but the body is otherwise returned as read.
				remoteData = remoteData.replace("\n", "");
			} else if (response != null) {
				EntityUtils.consume(response.getEntity());
			}

		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return remoteData;
	}

	/**
	 * 传递Map参数
	 *
	 * @param methodName
	 * @param nameValue
	 * @return
	 */
	public String communication(String methodName, Map<String,String> nameValue) {
		String remoteData = null;
		String httpUrl = "http://" + ContactContants.server("203.0.113.10") + ":8080/ictCloud/mobile/" + methodName;
		HttpPost httppost = new HttpPost(httpUrl);
		HttpClient httpClient;
		try {
			httpClient = getHttpClient();

			// The map is serialized to JSON by JsonUtil.toJson and sent as a raw UTF-8 body rather
			// than as form fields. A connection failure in execute goes to the IOException catch
			// and yields null.
			String json = JsonUtil.toJson(nameValue);
			// 将实体放入PostMethod中，
			httppost.setEntity(new StringEntity(json, HTTP.UTF_8));
			// 执行网络连接操作，返回执行方法的状态码
			HttpResponse response = httpClient.execute(httppost);
			// Starts at 0 so that a missing response can never match 200.
			int statecode = 0;
			if (response != null) {
				statecode = response.getStatusLine().getStatusCode();
			}
			if (statecode == HttpStatus.SC_OK) {
				// 连接成功取得返回结果
				remoteData = "";
				remoteData = EntityUtils.toString(response.getEntity());
				// The body is passed through Base64.decode, and the resulting bytes are read as
				// GBK text.
				remoteData = new String(Base64.decode(remoteData.toCharArray()), "GBK");
			} else if (response != null) {
				EntityUtils.consume(response.getEntity());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return remoteData;
	}

	/**
	 * 传递Map参数
	 *
	 * @param methodName
	 * @param nameValue
	 * @return
	 */
	public String communication(String methodName,
			Map<String, Object> nameValue, int timeoutMiles) {
		String remoteData = null;
		String httpUrl = "http://" + ContactContants.server("203.0.113.10") + ":8080/ictCloud/mobile/" + methodName;
		HttpPost httppost = new HttpPost(httpUrl);
		HttpClient httpClient;
		try {
			httpClient = getHttpClient();

			// The JSON body comes from JsonUtil.map2Json; this overload makes only one attempt.
			String json = JsonUtil.map2Json(nameValue);
			// 将实体放入PostMethod中，
			httppost.setEntity(new StringEntity(json, HTTP.UTF_8));
			// 执行网络连接操作，返回执行方法的状态码
			HttpResponse response;
			try {
				response = httpClient.execute(httppost);
			} catch (Exception e) {
				e.printStackTrace();
				response = null;
			}
			int statecode = 0;
			if (response != null) {
				statecode = response.getStatusLine().getStatusCode();
			}
			if (statecode == HttpStatus.SC_OK) {
				// 连接成功取得返回结果
				remoteData = "";
				HttpEntity httpentity = response.getEntity();
				if (httpentity != null) {
					InputStream is = httpentity.getContent();
					BufferedReader br = new BufferedReader(
							new InputStreamReader(is, "utf-8"));
					StringBuilder sb = new StringBuilder();
					String lineStr = "";
					try {
						// readLine drops line terminators, so a multi-line body is joined without
						// separators before it is URL-decoded as UTF-8.
						while ((lineStr = br.readLine()) != null) {
							sb.append(lineStr);
						}
						remoteData = new String(sb);
						remoteData = URLDecoder.decode(remoteData, "utf-8");
					} finally {
						// Closing the reader in finally also closes the entity stream, even when
						// URL decoding throws.
						br.close();
					}
				}
			} else if (response != null) {
				EntityUtils.consume(response.getEntity());
			}
		} catch (Exception e) {
			// Every failure, including a malformed URL escape, is printed and ends in a null
			// result.
			e.printStackTrace();
		}
		return remoteData;
	}

	/**
	 * http通信测试方法
	 *
	 * @param methodName
	 * @param polyStr
	 * @param timeOut
	 * @return
	 */
	public String communication_test(String methodName, String polyStr,
			int timeOut) {
		String remoteData = null;
		// methodName is appended directly after MsgPort with no separator, so it must supply any
		// leading '/' itself.
		String httpUrl = "http://" + ContactContants.server("203.0.113.13") + ":8000/MsgPort" + methodName;
		HttpPost httppost = new HttpPost(httpUrl);
		HttpClient httpClient;
		try {
			httpClient = getHttpClient();
			// 将实体放入PostMethod中，
			httppost.setEntity(new StringEntity(polyStr, "utf-8"));
			// 执行网络连接操作，返回执行方法的状态码
			HttpResponse response;
			try {
				response = httpClient.execute(httppost);
			} catch (Exception e) {
				e.printStackTrace();
				response = null;
			}
			if (response != null
					&& response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 连接成功取得返回结果
				remoteData = "";
				remoteData = EntityUtils.toString(response.getEntity());
				remoteData = remoteData.replace("\n", "");
				// As in reDoCommunication, newlines are stripped and the body is URL-decoded as
				// UTF-8.
				remoteData = URLDecoder.decode(remoteData, "UTF-8");
			} else if (response != null) {
				EntityUtils.consume(response.getEntity());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return remoteData;
	}

	public boolean isFile() {
		return file;
	}

	/**
	 * httpclient实现HttpPost对应的URL,http post方法
	 *
	 * @param methodName
	 *            使用的服务名称
	 * @param nameValue
	 *            参数
	 * @return 成功时返回数据，失败时返回null
	 */
	public String reDoCommunication(String methodName, String nameValue,
			int timeoutMiles) {
		String remoteData = null;
		String httpUrl = "http://" + ContactContants.server("203.0.113.10") + ":8080/ictCloud/mobile/" + methodName;
		HttpPost hp = new HttpPost(httpUrl);
		HttpClient httpClient;
		try {
			httpClient = getHttpClient();
			// nameValue is posted as a raw UTF-8 string body, not form-encoded, under the same
			// ten-attempt budget as communication. On status 200 the body loses its newlines and
			// is URL-decoded as UTF-8.
			hp.setEntity(new StringEntity(nameValue, HTTP.UTF_8));
			HttpResponse response;
			long currentms = System.currentTimeMillis();
			int times = 0;
			while (System.currentTimeMillis() - currentms <= timeoutMiles
					&& times < 10) {
				times++;
				try {
					response = httpClient.execute(hp);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					remoteData = "";
					remoteData = EntityUtils.toString(response.getEntity());
					remoteData = remoteData.replace("\n", "");
					remoteData = URLDecoder.decode(remoteData, "UTF-8");
				} else {
					EntityUtils.consume(response.getEntity());
				}
				return remoteData;
			}
			throw HttpCommunication.<RuntimeException>sneakyThrow(new MySoapException());
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return remoteData;
	}

	public String reDoCommunication(String methodName,
			Map<String, Object> nameValue, int timeoutMiles) {
		String remoteData = null;

		String httpUrl = "http://" + ContactContants.server("203.0.113.10") + ":8080/ictCloud/mobile/" + methodName;

		HttpPost httppost = new HttpPost(httpUrl);
		HttpClient httpClient;
		try {
			httpClient = getHttpClient();

			String json = JsonUtil.map2Json(nameValue);
			// 将实体放入PostMethod中，
			httppost.setEntity(new StringEntity(json, HTTP.UTF_8));
			// 执行网络连接操作，返回执行方法的状态码
			HttpResponse response;
			long currentms = System.currentTimeMillis();
			int times = 0;
			while (System.currentTimeMillis() - currentms <= timeoutMiles
					&& times < 10) {
				times++;
				try {
					response = httpClient.execute(httppost);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// 连接成功取得返回结果
					remoteData = "";
					HttpEntity httpentity = response.getEntity();
					if (httpentity != null) {
						InputStream is = httpentity.getContent();
						BufferedReader br = new BufferedReader(
								new InputStreamReader(is, "utf-8"));
						StringBuilder sb = new StringBuilder();
						String lineStr = "";
						try {
							while ((lineStr = br.readLine()) != null) {
								sb.append(lineStr);
							}
							// Lines are joined without separators; unlike the single-attempt Map
							// overload, the result is not URL-decoded.
							remoteData = new String(sb);
						} finally {
							br.close();
						}
					}
				} else {
					EntityUtils.consume(response.getEntity());
				}
				return remoteData;
			}
			// Thrown directly rather than through sneakyThrow, so the catch below swallows it.
			// When every attempt fails, this overload returns null instead of passing
			// MySoapException to the caller.
			throw new MySoapException();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return remoteData;
	}

	public void setFile(boolean file) {
		this.file = file;
	}

	/**
	 * 商品服务的http调用，返回数据经Base64解码
	 *
	 * @param methodName
	 * @param params
	 * @param timeOutMiles
	 * @return
	 */
	public String sjyp_communication(String methodName, String params,
			int timeOutMiles) {
		String remoteData = null;
		// A different host and port; params is sent as the raw UTF-8 request body.
		String httpUrl = "http://" + ContactContants.server("shop-service.example") + ":8012/CommonService.asmx/" + methodName;
		// 创建HttpPost对象
		HttpPost hp = new HttpPost(httpUrl);
		HttpClient httpClient;
		try {
			httpClient = getHttpClient();
			hp.setEntity(new StringEntity(params, HTTP.UTF_8));
			HttpResponse response;
			long currentms = System.currentTimeMillis();
			int times = 0;
			while (System.currentTimeMillis() - currentms <= timeOutMiles
					&& times < 10) {
				times++;
				try {
					response = httpClient.execute(hp);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					remoteData = "";
					remoteData = EntityUtils.toString(response.getEntity());
					// Newlines are stripped first so that line-wrapped Base64 text decodes as one
					// block; the decoded bytes are then read as UTF-8.
					remoteData = remoteData.replace("\n", "");
					remoteData = new String(Base64.decode(remoteData.toCharArray()),
							HTTP.UTF_8);
				} else {
					EntityUtils.consume(response.getEntity());
				}
				return remoteData;
			}
			throw HttpCommunication.<RuntimeException>sneakyThrow(new MySoapException());
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return remoteData;
	}

	/**
	 * 抛出未在方法签名中声明的受检异常
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Erasure makes the cast to T unchecked at run time, so the original checked exception is
		// thrown unchanged. Callers that bind T to RuntimeException therefore need no throws
		// clause. The RuntimeException return type only lets call sites write throw
		// sneakyThrow(...), and the method never returns.
		throw (T) thrown;
	}

	/**
	 * A checked exception signalling that no attempt produced a response; its package-private
	 * constructor always uses the same fixed message.
	 */
	public static class MySoapException extends Exception {
		MySoapException() {
			super("\u7f03\u6220\u7cb6\u9351\u6d2a\u654a,\u7487\u70fd\u5678\u7487\ufffd");
		}
	}
}
