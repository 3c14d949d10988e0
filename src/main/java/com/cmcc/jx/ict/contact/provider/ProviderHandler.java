/*
 * Issues asynchronous reads and writes against the contact provider's tables through one
 * AsyncQueryHandler handed in by the caller. Each method builds a selection, its arguments and
 * sometimes computed columns. It then starts one query, insert, update or delete tagged with a
 * token constant, always with a null cookie. Results come back only in that handler's completion
 * callbacks, where the token tells the operations apart. When the handler is null every method
 * returns without doing anything and no callback follows. Some tokens are shared: two methods each
 * start QUERY_CHAT_MESSAGES, QUERY_EMPLOYEE and QUERY_MAILBOX, so a callback sees the same token
 * for both.
 */
package com.cmcc.jx.ict.contact.provider;

import android.content.AsyncQueryHandler;
import android.content.ContentValues;

public class ProviderHandler {

	/**
	 * Query tokens run from 0 to 16, update tokens start at 100, delete tokens at 1000 and the
	 * insert token is 10000. No two constants share a value, so a completion callback can switch
	 * on the token alone.
	 */
	public static final int QUERY_COMPANY=0;
	public static final int QUERY_ALLCOMPANY=1;
	public static final int QUERY_CONTACT_VERSION=2;
	public static final int QUERY_CONTACT=3;
	public static final int QUERY_DEPARTMENT=4;
	public static final int QUERY_EMPLOYEE=5;
	public static final int QUERY_ALL_CHAT_MESSAGES=6;
	public static final int QUERY_CHAT_MESSAGES=7;
	public static final int QUERY_GROUP=8;
	public static final int QUERY_MAILBOX=9;
	public static final int QUERY_ATTACH=10;
	public static final int QUERY_BLACK=11;
	public static final int QUERY_CHAT_BLOCK=12;
	public static final int QUERY_GROUP_MEMBER=13;
	public static final int QUERY_GROUP_BY_ID=14;
	public static final int QUERY_COMMON_CONTACT=15;
	public static final int QUERY_EMAIL_ACOUNT=16;
	
	public static final int INSERT_CHAT_BLOCK=10000;
	
	public static final int DELETE_CHAT_MESSAGE=1000;
	public static final int DELETE_CHAT_BLOCK=1001;
	public static final int DELETE_GROUP=1002;
	public static final int DELETE_MESSAGE_NOT_IN_GROUPS=1003;
	public static final int DELETE_MAIL_BY_ACCOUNT=1004;
	
	public static final int UPDATE_CHAT_MESSAGES=100;
	public static final int UPDATE_GROUP=101;
	public static final int UPDATE_COMMON_CONTACT=102;
	
	private AsyncQueryHandler queryHandler = null;

	public ProviderHandler(AsyncQueryHandler queryHandler) {
		this.queryHandler = queryHandler;
	}
	
	/*******************************************************************/
	/* delete */
	/*******************************************************************/
	public void asyncDeleteBlockByAddress(String address) {
		if(queryHandler != null) {
			// Removes every block row for this address, which undoes
			// asyncInsertIntoBlockByAddress.
			queryHandler.startDelete(DELETE_CHAT_BLOCK, null, ChatBlock.CONTENT_URI, "address=?", new String[]{address});  
		}
	}
	
	/**
	* @Description: 通过address删除消息记录(包括好友及群组) 
	* @param address，可能是手机号码或群ID
	 */
	public void asyncDeleteChatMessageByAddress(String address) {
		if(queryHandler != null) {
			// Matches on address alone, so messages of every chatType for that address are
			// deleted.
			queryHandler.startDelete(DELETE_CHAT_MESSAGE, null, Chat.CONTENT_URI, "address=?", new String[]{address}); 
		}
	}
	
	/**
	* @Description: 通过groupID删除 
	* @param groupID
	 */
	public void asyncDeleteGroupByGroupID(String groupID) {
		if(queryHandler != null) {
			// Only the group row is removed; its messages stay in the chat table until
			// asyncDeleteGroupMessageNotInGroups runs.
			queryHandler.startDelete(DELETE_GROUP, null, ChatGroup.CONTENT_URI, "groupid=?", new String[]{groupID}); 
		}
	}
	
	/**
	* @Description: 删除不属于任何现有群的群消息 
	 */
	public void asyncDeleteGroupMessageNotInGroups() {
		if(queryHandler != null) {
			// Builds the selection (address not in (select chatGroup.[groupid] from chatGroup) and
			// chatType=?), where the brackets quote identifiers in SQLite. With the argument 1, a
			// chatType 1 message addressed to g is deleted once no chatGroup row has groupid g;
			// rows with any other chatType are never matched. The subquery names the chatGroup
			// table directly, so that table has to live in the database behind Chat.CONTENT_URI.
			StringBuilder sb = new StringBuilder();
			sb.append("(");
			sb.append("address").append(" not in (select ");  
            sb.append("chatGroup").append(".[");  
            sb.append("groupid").append("]");
            sb.append(" from ").append("chatGroup");
            sb.append(")");
            sb.append(" and ");
            sb.append("chatType").append("=?").append(")"); 
            
			queryHandler.startDelete(DELETE_MESSAGE_NOT_IN_GROUPS, null, Chat.CONTENT_URI, sb.toString(), new String[]{String.valueOf(1)});
		}
	}
	
	/**
	* @Description: 通过account删除EMAIL
	 */
	public void asyncDeleteMailByAcount(String account) {
		if(queryHandler != null) {
			// Deletes every stored mail of the account, whatever its sendOrRecv value.
			queryHandler.startDelete(DELETE_MAIL_BY_ACCOUNT, null, Mail.CONTENT_URI, "account=?", new String[]{account});
		}
	}
	
	/**
	* @Description: 将address加入屏蔽列表 
	* @param address 
	 */
	public void asyncInsertIntoBlockByAddress(String address) {
		if(queryHandler != null) {
			// Writes a single row holding only the address; asyncQueryIsBlockedByAddress later
			// finds it by the same column.
			ContentValues values = new ContentValues();
			values.put("address", address);
			queryHandler.startInsert(INSERT_CHAT_BLOCK, null, ChatBlock.CONTENT_URI, values);  
		}
	}
	
	/**
	* @Description: 根据number查看实体 
	* @param number
	 */
	public void asyncQueryBlackDetailByNumber(String number) {
		if(queryHandler != null) {
			// Reads every column of the Black rows whose number equals the argument.
			queryHandler.startQuery(QUERY_BLACK, null, Black.CONTENT_URI, null, "number=?", new String[]{number}, null);
		}
	}
	
	/**
	* @Description: 查找群聊天记录，并带出发送者姓名 
	* @param groupID
	 */
	public void asyncQueryChatGroupMessagesByGroupID(String groupID) {
		if(queryHandler != null) {
			// Builds a computed column: case sender when '' then '' else (select
			// contact.[contact_name] from contact where contact.[mobile]=sender and
			// contact.[type]=2) end as name. An empty sender gives an empty name, and a sender
			// with no type 2 contact gives null. When several contacts match, the scalar subquery
			// takes one row.
			StringBuilder sb = new StringBuilder();
			sb.append("case ");
			sb.append("sender").append(" when ''");  
            sb.append(" then ''");  
            sb.append(" else (select contact.[contact_name] from contact where contact.[mobile]").append("=").append("sender");
            sb.append(" and contact.[type]=").append(2).append(") end as ").append("name");
			// Only chatType 1 rows for this group id, oldest first by _id; the computed name
			// column comes last in the projection.
			queryHandler.startQuery(QUERY_CHAT_MESSAGES, null, Chat.CONTENT_URI, new String[]{"_id", "message_id", "address", "chatType", "length", 
					 "contentType", "sender", "date", "messageBody", "status", "sendOrRecv", sb.toString()}, "chatType=? and address=?", new String[]{String.valueOf(1), groupID}, "_id");
		}
	}
	
	/**
	* @Description: 查找所有聊天记录 
	 */
	public void asyncQueryChatMessages() {
		if(queryHandler != null) {
			// The two subqueries look up a display name for each address: name is the contact_name
			// of a type 2 contact whose mobile equals the address, and groupName is the groupname
			// of a chat group whose groupid equals it. Each is null when nothing matches. They are
			// wrapped in parentheses below so SQLite treats them as scalar subqueries in the
			// projection.
			StringBuilder sb = new StringBuilder();
			sb.append("select contact.[contact_name]");  
            sb.append(" from contact").append(" where contact.[mobile]").append("=").append("address");
            sb.append(" and contact.[type]=").append(2);
            
            StringBuilder sb1 = new StringBuilder();
            sb1.append("select chatGroup.[groupname]");
            sb1.append(" from chatGroup");
            sb1.append(" where chatGroup.[groupid]").append("=").append("address");
            
			// "0==0" is always true, so the appended group by gives one row per address, and
			// unread counts that address's status 2 rows. With max(_id) SQLite fills the other
			// columns from the newest row of each group. Groups are then ordered by _id descending.
			queryHandler.startQuery(QUERY_ALL_CHAT_MESSAGES, null, Chat.CONTENT_URI, 
					new String[]{"_id", "address", "chatType", "date", "messageBody", "status", "sendOrRecv",
					"max(_id)",
					"sum(case status when '2' then 1 else 0 end) as unread",
					"(" + sb + ") as name", 
					"(" + sb1 + ") as groupName"},
					"0==0 group by address",
					null, 
					"_id desc");
		}
	}
	
	/**
	* @Description:查找聊天记录 
	* @param address 手机号或群ID
	 */
	public void asyncQueryChatMessagesByAddress(String address) {
		if(queryHandler != null) {
			// Returns every column of every chatType for the address, oldest first, under the same
			// token as asyncQueryChatGroupMessagesByGroupID.
			queryHandler.startQuery(QUERY_CHAT_MESSAGES, null, Chat.CONTENT_URI, null, "address=?", new String[]{address}, "_id");  
		}
	}
	
	/**
	* @Description: 查找常用联系人 
	 */
	public void asyncQueryCommonContact() {
		if(queryHandler != null) {
			// Common contacts are employees whose imvaild is "1", the value
			// asyncUpdateCommonContactState writes; they are sorted by lastname_py.
			queryHandler.startQuery(QUERY_COMMON_CONTACT, null, Contact.CONTENT_EMPLOYEE_URI, null, "imvaild=?", new String[]{"1"}, "lastname_py");
		}
	}
	
	/**
	* @Description: 查找所有公司
	 */
	public void asyncQueryCompany() {
		if(queryHandler != null) {
			// Lists companies whose lock is "0". Its token, QUERY_ALLCOMPANY, differs from
			// QUERY_COMPANY, which the lookup by id uses.
			queryHandler.startQuery(QUERY_ALLCOMPANY, null, Company.CONTENT_URI, null, "lock=?", new String[]{"0"}, null);
		}
	}
	
	/**
	* @Description: 查找公司
	* @param companyID
	 */
	public void asyncQueryCompanyByCompanyID(String companyID) {
		if(queryHandler != null) {
			queryHandler.startQuery(QUERY_COMPANY, null, Company.CONTENT_URI, null, "company_id=?", new String[]{companyID}, null);
		}
	}
	
	/**
	* @Description: 查找更新版本号 
	* @param companyID
	 */
	public void asyncQueryContactVersion(String companyID) {
		if(queryHandler != null) {
			queryHandler.startQuery(QUERY_CONTACT_VERSION, null, Version.CONTENT_URI, null, Version.KEY_COMPANY_ID + "=?", new String[]{companyID}, null);
		}
	}
	
	/**
	* @Description: 查找通讯录 
	* @param companyID
	* @param parentID
	 */
	public void asyncQueryContactsByCompanyIDAndParentID(String companyID, String parentID) {
		if(queryHandler != null) {
			// Rows filtered out by is_visibility are left out. The sort casts type, order_id and
			// short to integers so that text values order by number: "9" comes before "10", while
			// a plain text sort would put "10" first.
			queryHandler.startQuery(QUERY_CONTACT, null, Contact.CONTENT_URI, null, "company_id=? and parent_id=? and is_visibility=1", new String[]{companyID, parentID}, "cast (type as int), cast (order_id as int), cast (short as int)");
		}
	}
	
	/**
	* @Description: 查找部门 
	* @param companyID
	* @param parentID
	 */
	public void asyncQueryDepartmentsByCompanyIDAndParentID(String companyID, String parentID) {
		if(queryHandler != null) {
			// Uses the same filter and numeric ordering as the contact query, on the department
			// URI and under its own token.
			queryHandler.startQuery(QUERY_DEPARTMENT, null, Contact.CONTENT_DEPARTMENT_URI, null, "company_id=? and parent_id=? and is_visibility=1", new String[]{companyID, parentID}, "cast (type as int), cast (order_id as int), cast (short as int)");
		}
	}
	
	/**
	* @Description: 查找职员详细
	* @param contactID
	 */
	public void asyncQueryEmployeeDetailByContactID(String contactID) {
		if(queryHandler != null) {
			// Looks up one employee by contact_id under QUERY_EMPLOYEE, the token the lookup by
			// number also uses.
			queryHandler.startQuery(QUERY_EMPLOYEE, null, Contact.CONTENT_EMPLOYEE_URI, null, "contact_id=?", new String[]{contactID}, null);
		}
	}
	
	/**
	* @Description: 查找职员详细
	* @param number ,可能是手机号、短号或家庭号码
	 */
	public void asyncQueryEmployeeDetailByNumber(String number) {
		if(queryHandler != null) {
			// The selection reads mobile=? or short=? or home=?, so the number is bound three
			// times and a row matching in any of the three columns is returned.
			queryHandler.startQuery(QUERY_EMPLOYEE, null, Contact.CONTENT_EMPLOYEE_URI, null, "mobile=?" + " or " +
					"short=?" + " or " + "home=?", new String[]{number, number, number}, null);
		}
	}
	
	/**
	* @Description: 查询所有的群
	 */
	public void asyncQueryGroup() {
		if(queryHandler != null) {
			queryHandler.startQuery(QUERY_GROUP, null, ChatGroup.CONTENT_URI, null, null, null, "_id");
		}
	}
	
	/**
	* @Description: 查找群 
	* @param groupID
	 */
	public void asyncQueryGroupByGroupID(String groupID) {
		if(queryHandler != null) {
			queryHandler.startQuery(QUERY_GROUP_BY_ID, null, ChatGroup.CONTENT_URI, null, "groupid=?", new String[]{groupID}, null);
		}
	}
	
	/**
	* @Description: 查找群成员 
	* @param groupID
	 */
	public void asyncQueryGroupMembersByGroupID(String groupID) {
		if(queryHandler != null) {
			// Returns the members of one group, sorted by lastname_py like the common contact
			// list.
			queryHandler.startQuery(QUERY_GROUP_MEMBER, null, GroupMember.CONTENT_URI, null, "group_id=?", new String[]{groupID}, "lastname_py");
		}
	}
	
	/**
	* @Description: 查找address是否被屏蔽
	* @param address
	 */
	public void asyncQueryIsBlockedByAddress(String address) {
		if(queryHandler != null) {
			// A cursor with any row means the address has a block entry.
			queryHandler.startQuery(QUERY_CHAT_BLOCK, null, ChatBlock.CONTENT_URI, null, "address=?", new String[]{address}, null);  
		}
	}
	
	/**
	* @Description: 获取邮箱账号列表 
	 */
	public void asyncQueryMailAcounts() {
		if(queryHandler != null) {
			// The always-true 0==0 lets a group by ride in the selection, which gives one row per
			// account. SQLite takes the other columns of each group from one of that group's rows,
			// and the groups are ordered by _id descending.
			queryHandler.startQuery(QUERY_EMAIL_ACOUNT, null, Mail.CONTENT_URI, null, "0==0 group by account", null, "_id desc");
		}
	}
	
	/**
	* @Description: 查找mailID为messageID的attach 
	* @param messageID
	 */
	public void asyncQueryMailAttachByMessageID(String messageID) {
		if(queryHandler != null) {
			queryHandler.startQuery(QUERY_ATTACH, null, Attach.CONTENT_URI, null, "message_id=?", new String[]{messageID}, "_id");
		}
	}
	
	/**
	* @Description: 查找发送箱或收件箱 
	* @param account 邮箱账号
	* @param isOut 发件箱或收件箱标志
	 */
	public void asyncQueryMailBox(String account, int isOut) {
		if(queryHandler != null) {
			// isOut is bound as text for sendOrRecv, so 1 becomes "1", and the newest senddate
			// comes first. asyncQueryMailByMessageID reuses QUERY_MAILBOX.
			queryHandler.startQuery(QUERY_MAILBOX, null, Mail.CONTENT_URI, null, "sendOrRecv=?" + " and " + "account=?", new String[]{String.valueOf(isOut), account}, "senddate desc");
		}
	}
	
	/**
	* @Description: 查找messageID为XXX的EMAIL 
	* @param messageId 
	 */
	public void asyncQueryMailByMessageID(String messageId) {
		if(queryHandler != null) {
			queryHandler.startQuery(QUERY_MAILBOX, null, Mail.CONTENT_URI, null, "messageid=?", new String[]{messageId}, "senddate desc");
		}
	}	
	
	/**
	* @Description: 将address的未读消息都变成已读 
	* @param address
	 */
	public void asyncUpdateChatMessageStatusByAddress(String address) {
		if(queryHandler != null) {
			ContentValues values = new ContentValues();
			// Status 2 is what asyncQueryChatMessages counts as unread. Setting those rows to 3
			// brings that count for the address to 0 once the update finishes, while rows in other
			// states keep their status.
			values.put("status", Integer.valueOf(3));
			queryHandler.startUpdate(UPDATE_CHAT_MESSAGES, null, Chat.CONTENT_URI, values, "address=?" + " and " + "status=?", new String[]{address, String.valueOf(2)});
		}
	}
	
	/**
	* @Description: 更新常用联系人状态
	* @param isVaild
	* @param contactID
	 */
	public void asyncUpdateCommonContactState(String isVaild, String contactID) {
		if(queryHandler != null) {
			ContentValues values = new ContentValues();
			// Writes imvaild on the employee with this contact_id; a value of "1" makes that
			// employee appear in asyncQueryCommonContact.
			values.put("imvaild", isVaild);
			queryHandler.startUpdate(UPDATE_COMMON_CONTACT, null, Contact.CONTENT_EMPLOYEE_URI, values, "contact_id=?", new String[]{contactID});
		}
		
	}
	
	/**
	* @Description: 更新群信息 
	* @param groupID 群ID
	* @param values 要更新的字段
	 */
	public void asyncUpdateGroupByGroupID(String groupID, ContentValues values) {
		if(queryHandler != null) {
			// Applies the caller's values to every group row with this groupid.
			queryHandler.startUpdate(UPDATE_GROUP, null, ChatGroup.CONTENT_URI, values, "groupid=?", new String[]{groupID});
		}
	}
}
