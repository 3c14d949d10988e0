/*
 * Parses the JSON reply of a login or sync request and writes the company data into the contact
 * provider in one batch, then reports the outcome to a listener. doInBackground runs parseAndSave
 * off the UI thread. That method returns 0 on success, -101 when the batch fails, or the server's
 * own result code. onPostExecute then passes that number to handleResult on the UI thread. Each
 * employee record also updates the shared ContactConfig settings for the user, the caller display
 * and the auth state.
 */
package com.cmcc.jx.ict.contact.auth;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.text.TextUtils;

import com.cmcc.jx.ict.contact.ContactConfig;
import com.cmcc.jx.ict.contact.ContactConfig.Auth;
import com.cmcc.jx.ict.contact.ContactConfig.CallerDisplay;
import com.cmcc.jx.ict.contact.ContactConfig.User;
import com.cmcc.jx.ict.contact.im.IMCoreService;
import com.cmcc.jx.ict.contact.provider.Company;
import com.cmcc.jx.ict.contact.provider.Contact;
import com.cmcc.jx.ict.contact.provider.Version;
import com.cmcc.jx.ict.contact.provider.Visibility;
import com.google.gson.Gson;

import java.util.ArrayList;

class AuthSyncTask extends AsyncTask<String, Void, Integer> {

	private String json;
	/**
	 * When true, only the company and visibility tables are replaced; contacts, versions and
	 * ContactConfig are kept unless forceFull is also set.
	 */
	private boolean partial;
	private boolean forceFull;
	/**
	 * Server message, filled only when result_code is not "0" and shown through onLoginFailded.
	 */
	private String message = "";
	private AuthUtil.onAuthListener listener;
	
	final AuthUtil authUtil;
	
	public AuthSyncTask(AuthUtil authUtil, boolean partial,
			String json, AuthUtil.onAuthListener listener) {
		this.authUtil = authUtil;
		this.json = json;
		this.listener = listener;
		this.partial = partial;
		forceFull = false;
	}
	
	public AuthSyncTask(AuthUtil authUtil, boolean partial,
			String json, boolean forceFull, AuthUtil.onAuthListener listener) {
		this.authUtil = authUtil;
		this.json = json;
		this.listener = listener;
		this.partial = partial;
		this.forceFull = forceFull;
	}

	/**
	 * Ignores params and works from the json field. A null json skips everything and returns 0,
	 * which handleResult treats as success.
	 */
	protected Integer parseAndSave(String... params) {
		int result = 0;
		if(json!=null) {
			Gson gson = new Gson();
			com.cmcc.jx.ict.contact.contact.bean.CompanyBean cBean = gson.fromJson(json, new CompanyBeanTypeToken(this).getType());
			if (cBean.getResult_code().equals("0")) {
				
				ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
				
				ContentValues values = new ContentValues();
				// The deletes go first in the batch, so the inserts below refill the emptied
				// tables within the same applyBatch call.
				operations.add(ContentProviderOperation.newDelete(Company.CONTENT_URI).build());
				operations.add(ContentProviderOperation.newDelete(Visibility.CONTENT_URI).build());
				// Worked case: partial true with forceFull false keeps the Version and Contact
				// rows; partial false, or forceFull true, clears them and ContactConfig as well.
				if (!partial||forceFull) {
					operations.add(ContentProviderOperation.newDelete(Version.CONTENT_URI).build());
					operations.add(ContentProviderOperation.newDelete(Contact.CONTENT_URI).build());
					
					ContactConfig.clear();
				}
				
				for(com.cmcc.jx.ict.contact.contact.bean.EmployeeWithVisible employeeWithVisible :cBean.getEmployeeList()) {
					// The single ContentValues is cleared before every row, so keys from the
					// previous row (lock, department_id, rank) do not carry into the next insert.
					values.clear();
					
					values.put("company_id", employeeWithVisible.getCompany_id());
					values.put("company_name",employeeWithVisible.getCompany_name());
					// Type 0 is the value ContactFragment.onItemClick treats as a company row.
					values.put("type",Integer.valueOf(0));
					values.put("lock", employeeWithVisible.getLocked());
					operations.add(ContentProviderOperation.newInsert(Company.CONTENT_URI).withValues(values).build());
					for(com.cmcc.jx.ict.contact.contact.bean.ContactVisible visible :employeeWithVisible.getVisibleList()) {
						// Only visibility entries whose source department and employee type match
						// this employee's own are stored. Each one stores the target department,
						// with rank 1 when the target type is "0" and rank 2 otherwise.
						if(visible.getDepartment_id().equals(employeeWithVisible.getDepartment_id()) &&
								visible.getE_type().equals(employeeWithVisible.getE_type()))
						{
							values.clear();
							values.put("company_id", employeeWithVisible.getCompany_id());
							values.put("department_id", visible.getTo_department_id());
							values.put("rank", visible.getTo_e_type().equals("0")?1:2);
							operations.add(ContentProviderOperation.newInsert(Visibility.CONTENT_URI).withValues(values).build());
						}
					}
					
					//用户信息获取
					if(!TextUtils.isEmpty(employeeWithVisible.getName())&&!TextUtils.isEmpty(employeeWithVisible.getMobile_no())) {
						// Runs for every qualifying employee, so the last one in the list with
						// both a name and a mobile sets the user.
						User.setName(employeeWithVisible.getName());
						User.setPassword(employeeWithVisible.getPassword());
						User.setMobile(employeeWithVisible.getMobile_no());
					}
					
					// Set only while the user has no email, so later employees do not overwrite
					// one already stored; the same rule applies to the default caller-display
					// company below.
					if(TextUtils.isEmpty(User.getEmail())) {
						User.setEmail(employeeWithVisible.getEmail());
					}
					
					//呼叫显示号码默认集团id
					if(!TextUtils.isEmpty(employeeWithVisible.getCompany_id())&&
							TextUtils.isEmpty(CallerDisplay.getDefaultCompanyID())){
						CallerDisplay.setDefaultCompanyID(employeeWithVisible.getCompany_id());
					}
					
					//判断系统有登录密码
					
					Auth.setLogonEnable(!employeeWithVisible.getPassword().equals(""));
					// The logon flags are rewritten on each pass, so the last employee in the list
					// decides them.
					Auth.setLogon(true);
				}
				try {
					AuthUtil.context.getContentResolver()
					.applyBatch("com.cmcc.jx.ict.contact.ContactProvider", operations);
				} catch (RemoteException e) {
					e.printStackTrace();
					// Both failure kinds map to -101, the code handleResult reports as a storage
					// error.
					result = -101;
				} catch (OperationApplicationException e) {
					e.printStackTrace();
					result = -101;
				}
				
			} else {
				result = Integer.valueOf(cBean.getResult_code());
				message = cBean.getResult_msg();
			}
			
		}
		return result;
	}

	/**
	 * Does nothing without a listener, and then IMCoreService is not started either. On 0 it calls
	 * onLogin, then onRegist, then starts IMCoreService; -101 gives onError; any other code gives
	 * onLoginFailded with the server message.
	 */
	protected void handleResult(Integer result) {
		if(listener!=null)
			switch(result) {
			case 0:
				listener.onLogin();
				listener.onRegist();
				AuthUtil.context.startService(new Intent(AuthUtil.context, IMCoreService.class));
				break;
			case -101:
				listener.onError("数据库存储异常！");
				break;
			default:
				listener.onLoginFailded(message);
				break;
			}
	}

	@Override
	protected Integer doInBackground(String... params) {
		return parseAndSave(params);
	}

	@Override
	protected void onPostExecute(Integer result) {
		handleResult(result);
	}
}
