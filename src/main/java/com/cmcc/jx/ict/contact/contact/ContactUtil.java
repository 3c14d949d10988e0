/*
 * Fetches a company's departments and employees, and checks or pulls version updates, through
 * Volley string requests to the "User" endpoint. downloadContacts fires the department and
 * employee requests together with one UpdateStepListener, while updateContacts first sends a
 * checkVersion request whose VersionResponseListener decides what follows. Every request asks for
 * compressed replies, which uncompress turns back into text. A single shared instance is used,
 * obtained through getInstance.
 */
package com.cmcc.jx.ict.contact.contact;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.StringRequest;
import com.cmcc.jx.ict.contact.ContactApplication;
import com.cmcc.jx.ict.contact.util.URLHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class ContactUtil {
	/**
	 * Set only on the first getInstance call; later calls keep the first context.
	 */
	static Context context;
	private static ContactUtil instance;
	/**
	 * Reset to 0 at the start of each download and update run.
	 */
	int requestCount = 0;

	/**
	 * Departments and employees are requested in parallel and report through the same
	 * StepListener.
	 */
	private void fetchAllContacts(final String companyId,
			ErrorListener errorListener, StepListener stepListener) {
		// Neither request waits for the other, so their replies may arrive in either order.
		requestDepartments(companyId, errorListener, stepListener);
		requestEmployees(companyId, errorListener, stepListener);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	final void requestEmployeePage(final String companyId,
			final String startId, final ErrorListener errorListener,
			StepListener stepListener) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "getEmplPageByCompanyId");
		params.put("company_id", companyId);
		// Asks for pages of 3000 employees from start_id on; the listener is given that start id
		// along with the company and callbacks.
		params.put("page_size", String.valueOf(3000));
		params.put("start_id", startId);
		params.put("isCompress", "1");
		Listener<String> listener = new EmployeeResponseListener(this, startId,
				companyId, errorListener, stepListener);
		StringRequest stringRequest = new StringRequest(
				URLHandler.getRequest("User", params), listener,
				errorListener);
		ContactApplication.getRequestQueue().add(stringRequest);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	final void requestDepartments(String companyId,
			final ErrorListener errorListener, StepListener stepListener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "getDepartmentByCompany");
		params.put("company_id", companyId);
		params.put("isCompress", "1");
		Listener<String> listener = new DepartmentResponseListener(this,
				companyId, stepListener);
		StringRequest stringRequest = new StringRequest(
				URLHandler.getRequest("User", params), listener,
				errorListener);
		ContactApplication.getRequestQueue()
				.add(stringRequest);

	}

	final void requestDepartmentsPage(String companyId, String startIndex,
			final ErrorListener errorListener,
			StepListener stepListener) {
		requestDepartments(companyId, errorListener, stepListener);
	}

	final void requestEmployees(final String companyId,
			final ErrorListener errorListener, StepListener stepListener) {
		// The first page starts at id "0".
		requestEmployeePage(companyId, "0", errorListener, stepListener);
	}

	/**
	 * Sends the client's version with method updateEmployeeVersion; the reply goes to
	 * EmployeeUpdateResponseListener with the same callbacks.
	 */
	final void requestVersionUpdate(String companyId, String clientVersion,
			final ErrorListener errorListener, StepListener stepListener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "updateEmployeeVersion");
		params.put("company_id", companyId);
		params.put("clientVersion", clientVersion);
		params.put("isCompress", "1");
		Listener<String> listener = new EmployeeUpdateResponseListener(this,
				companyId, errorListener, stepListener);
		StringRequest stringRequest = new StringRequest(
				URLHandler.getRequest("User", params), listener,
				errorListener);
		ContactApplication.getRequestQueue()
				.add(stringRequest);

	}

	public static ContactUtil getInstance(Context context) {
		if (instance == null) {
			ContactUtil.context = context;
			instance = new ContactUtil();
		}
		return instance;
	}

	/**
	 * Unlike updateContacts this skips the version check and requests everything for the company.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void downloadContacts(final String companyId,
			final ErrorListener errorListener,
			onContactCompleteListener contactCompleteListener) {
		requestCount = 0;
		fetchAllContacts(companyId, errorListener, new UpdateStepListener(
				this, companyId, contactCompleteListener));
	}

	/**
	 * 解压缩方法
	 * 
	 * @param jsonString
	 * @return
	 */
	public String uncompress(String jsonString) {
		// Null or empty input is returned unchanged; if the data fails to decompress the method
		// returns "".
		String result = "";
		if (jsonString == null || jsonString.length() == 0)
			return jsonString;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		ByteArrayInputStream byteArrayInputStream;
		GZIPInputStream gzipInputStream;
		try {
			// ISO-8859-1 maps each char 0–255 back to one byte, recovering the gzip bytes carried
			// in the string; the unpacked bytes are then read as GBK.
			byteArrayInputStream = new ByteArrayInputStream(
					jsonString.getBytes("ISO-8859-1"));
			gzipInputStream = new GZIPInputStream(byteArrayInputStream);
			byte[] buffer = new byte[256];
			int len = 0;
			// Reads in 256-byte chunks until read returns -1 at the end of the stream.
			while ((len = gzipInputStream.read(buffer)) >= 0)
				byteArrayOutputStream.write(buffer, 0, len);
			result = byteArrayOutputStream.toString("GBK");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void updateContacts(String companyId, String clientEmployeeVersion,
			String clientDepartmentVersion, ErrorListener errorListener,
			onContactCompleteListener contactCompleteListener) {
		requestCount = 0;
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "checkVersion");
		params.put("company_id", companyId);
		// A null or empty client version is sent as "0", e.g. a first run with no stored versions
		// asks about both from 0; the listener still gets the raw values.
		params.put(
				"clientEmployeeVersion",
				TextUtils.isEmpty(clientEmployeeVersion) ? "0"
						: clientEmployeeVersion);
		params.put(
				"clientDepartmentVersion",
				TextUtils.isEmpty(clientDepartmentVersion) ? "0"
						: clientDepartmentVersion);
		Listener<String> listener = new VersionResponseListener(this,
				companyId, clientDepartmentVersion, clientEmployeeVersion,
				errorListener, contactCompleteListener);
		StringRequest stringRequest = new StringRequest(
				URLHandler.getRequest("User", params), listener,
				errorListener);
		ContactApplication.getRequestQueue().add(stringRequest);
	}

	/**
	 * Completion callback handed on to the step and version listeners.
	 */
	public interface onContactCompleteListener {
		public void onComplete();
	}
}
