/*
 * Creates and upgrades the SQLite file behind ContactProvider, building eleven tables in onCreate
 * from the column-name constants of the table classes. Two tables, version and visibility, have no
 * class and are named by string literals, which must match the literals ContactProvider uses. Any
 * upgrade drops every table and calls onCreate again, so all stored rows are lost whenever
 * DATABASE_VERSION rises.
 */
package com.cmcc.jx.ict.contact.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ContactDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "contact.db";
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on the next open of an existing
	 * file, which wipes all tables.
	 */
	private static final int DATABASE_VERSION = 11;
	
	public ContactDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs only when the database file does not exist yet; the column names come from the table
	 * classes, so renaming a constant changes the schema of new installs only.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//创建表
		db.execSQL("create table "+Company.TABLE_NAME+""
				+ " ("
				+ Company.KEY_ID+" integer primary key autoincrement,"
				+ Company.KEY_TYPE+" text,"
				+ Company.KEY_COMPANY_ID+" text,"
				+ Company.KEY_COMPANY_NAME+" text,"
				+ Company.KEY_LOCKED+" text);");
		
		// contact_id is unique, so a second insert with the same contact_id fails.
		// SQLiteDatabase.insert then returns -1 and ContactProvider.insert returns null. Type is
		// stored as text, and the provider's type=1 and type=2 filters compare against it.
		db.execSQL("create table "+Contact.TABLE_NAME+""
				+ " ("
				+ Contact.KEY_ID+" integer primary key autoincrement,"
				+ Contact.KEY_DEPARTMENT_ID+" text,"
				+ Contact.KEY_DEPARTMENT_NAME+" text,"
				+ Contact.KEY_PARENT_ID+" text,"
				+ Contact.KEY_CONTACT_ID+" text unique,"
				+ Contact.KEY_CONTACT_NAME+" text,"
				+ Contact.KEY_TYPE+" text,"
				+ Contact.KEY_COMPANY_ID+" text,"
				+ Contact.KEY_MOBILE+" text,"
				+ Contact.KEY_SHORT+" text,"
				+ Contact.KEY_HOME+" text,"
				+ Contact.KEY_EMAIL+" text,"
				+ Contact.KEY_POST+" text,"
				+ Contact.KEY_COMMON+" text,"
				+ Contact.KEY_LASTNAME_PY+" text,"
				+ Contact.KEY_LASTNAME_NUM+" text,"
				+ Contact.KEY_NAME_PY+" text,"
				+ Contact.KEY_NAME_NUM+" text,"
				+ Contact.KEY_MOBILE_IS_DISPLAY+" text,"
				+ Contact.KEY_RANK+" text,"
				+ Contact.KEY_AVATAR+" blob,"
				+ Contact.KEY_ORDER_ID+" text,"
				+ Contact.KEY_IS_VISIBILITY+" text);");
		
		// Holds per-company department and employee version strings; queried and changed through
		// URI code 4 by the literal name version.
		db.execSQL("create table version"
				+ " ("
				+ "_id integer primary key autoincrement,"
				+ "company_id text,"
				+ "department_version text,"
				+ "employee_version text);");
		
		// No column here is unique, so the same message id can be stored more than once.
		db.execSQL("create table "+Chat.TABLE_NAME+""
				+ " ("
				+ Chat.KEY_ID+" integer primary key autoincrement,"
				+ Chat.KEY_ADDRESS+" text,"
				+ Chat.KEY_DATE+" text,"
				+ Chat.KEY_SEND_OR_RECV+" text,"
				+ Chat.KEY_FROM+" text,"
				+ Chat.KEY_FROM_ADDRESS+" text,"
				+ Chat.KEY_CONTENT_TYPE+" text,"
				+ Chat.KEY_CHAT_TYPE+" text,"
				+ Chat.KEY_STATUS+" text,"
				+ Chat.KEY_MESSAGEID+" text,"
				+ Chat.KEY_LENGTH+" text,"
				+ Chat.KEY_MESSAGE_BODY+" text);");
		
		db.execSQL("create table "+ChatGroup.TABLE_NAME+""
				+ " ("
				+ ChatGroup.KEY_ID+" integer primary key autoincrement,"
				+ ChatGroup.KEY_GROUP_ID+" text,"
				+ ChatGroup.KEY_GROUP_NAME+" text,"
				+ ChatGroup.KEY_DESCRIBE+" text,"
				+ ChatGroup.KEY_COUNT+" text,"
				+ ChatGroup.KEY_MAX+" text,"
				+ ChatGroup.KEY_MEMBERS+" text);");
		
		// The member address constant is named id, so this table has both _id and id columns.
		db.execSQL("create table "+GroupMember.TABLE_NAME+""
				+ " ("
				+ GroupMember.KEY_ID+" integer primary key autoincrement,"
				+ GroupMember.KEY_GROUP_ID+" text,"
				+ GroupMember.KEY_ADDRESS+" text,"
				+ GroupMember.KEY_NAME_PY+" text,"
				+ GroupMember.KEY_LASTNAME_PY+" text,"
				+ GroupMember.KEY_NAME+" text);");
		
		db.execSQL("create table "+ChatBlock.TABLE_NAME+""
				+ " ("
				+ ChatBlock.KEY_ID+" integer primary key autoincrement,"
				+ ChatBlock.KEY_ADDRESS+" text);");
		
		// messageid is unique, so storing the same mail twice makes the insert fail and the
		// provider return a null URI.
		db.execSQL("create table "+Mail.TABLE_NAME+""
				+ " ("
				+ Mail.KEY_ID+" integer primary key autoincrement,"
				+ Mail.KEY_UID+" text,"
				+ Mail.KEY_MAIL_ACCOUNT+" text,"
				+ Mail.KEY_STATUS+" text,"
				+ Mail.KEY_SEND_OR_RECV+" text,"
				+ Mail.KEY_MESSAGE_ID+" text unique,"
				+ Mail.KEY_FROM+" text,"
				+ Mail.KEY_TO+" text,"
				+ Mail.KEY_CC+" text,"
				+ Mail.KEY_REPLYSIGN+" text,"
				+ Mail.KEY_SEND_DATE+" text,"
				+ Mail.KEY_RECV_DATE+" text,"
				+ Mail.KEY_SUBJECT+" text,"
				+ Mail.KEY_CONTENT+" text,"
				+ Mail.KEY_ATTACHMENT+" text);");
		
		db.execSQL("create table "+Attach.TABLE_NAME+""
				+ " ("
				+ Attach.KEY_ID+" integer primary key autoincrement,"
				+ Attach.KEY_MESSAGEID+" text,"
				+ Attach.KEY_PATH+" text,"
				+ Attach.KEY_NAME+" text,"
				+ Attach.KEY_SIZE+" text);");
		
		// Like version, this table has no constant class; ContactProvider reaches it as URI code
		// 10 by the literal name visibility.
		db.execSQL("create table visibility"
				+ " ("
				+ "_id integer primary key autoincrement,"
				+ "company_id text,"
				+ "department_id text,"
				+ "rank text);");
		
		db.execSQL("create table "+Black.TABLE_NAME+""
				+ " ("
				+ Black.KEY_ID+" integer primary key autoincrement,"
				+ Black.KEY_NUMBER+" text,"
				+ Black.KEY_COUNT+" text,"
				+ Black.KEY_AREA_CODE+" text);");
	}

	/**
	 * Each table that onCreate makes is dropped first. A table left out of this list would still
	 * exist, and the create table statement for it in onCreate would throw.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//删除表
		db.execSQL("drop table if exists "+Company.TABLE_NAME);
		db.execSQL("drop table if exists "+Attach.TABLE_NAME);
		db.execSQL("drop table if exists "+Black.TABLE_NAME);
		db.execSQL("drop table if exists "+Chat.TABLE_NAME);
		db.execSQL("drop table if exists "+ChatBlock.TABLE_NAME);
		db.execSQL("drop table if exists "+ChatGroup.TABLE_NAME);
		db.execSQL("drop table if exists "+GroupMember.TABLE_NAME);
		db.execSQL("drop table if exists "+Contact.TABLE_NAME);
		db.execSQL("drop table if exists "+Mail.TABLE_NAME);
		db.execSQL("drop table if exists version");
		db.execSQL("drop table if exists visibility");
		
		//重建表
		onCreate(db);
	}

}
