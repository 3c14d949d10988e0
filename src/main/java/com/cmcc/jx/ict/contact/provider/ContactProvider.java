/*
 * Serves the contact database through Android content URIs under one authority. A static
 * UriMatcher turns each path into a code from 0 to 12. Each of query, insert, update and delete
 * switches on that code to pick the table, with two codes narrowing the contact table by its type
 * column. The single writable database opened in onCreate is shared by all these methods and by
 * applyBatch, which wraps a batch in one transaction. Writes notify observers only when rows
 * changed, and cursors are registered on the URI they were queried with.
 */
package com.cmcc.jx.ict.contact.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

public class ContactProvider extends ContentProvider {
	
	public static final String AUTHORITY = "com.cmcc.jx.ict.contact.ContactProvider";
	/**
	 * Every table class builds its CONTENT_URI from this, so these URIs match the paths registered
	 * below.
	 */
	public static final Uri AUTHORITY_URI = Uri.parse("content://"+AUTHORITY);
	
	/**
	 * Codes 2 and 3 are the contact paths with /1 and /2 appended. They map to the same table as
	 * code 1 but add a type filter. Paths outside this list match NO_MATCH (-1).
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		uriMatcher.addURI(AUTHORITY, Company.TABLE_NAME, 0);
		uriMatcher.addURI(AUTHORITY, Contact.TABLE_NAME, 1);
		uriMatcher.addURI(AUTHORITY, Contact.TABLE_NAME+"/1", 2);
		uriMatcher.addURI(AUTHORITY, Contact.TABLE_NAME+"/2", 3);
		uriMatcher.addURI(AUTHORITY, "version", 4);
		uriMatcher.addURI(AUTHORITY, Chat.TABLE_NAME, 5);
		uriMatcher.addURI(AUTHORITY, ChatGroup.TABLE_NAME, 6);
		uriMatcher.addURI(AUTHORITY, ChatBlock.TABLE_NAME, 7);
		uriMatcher.addURI(AUTHORITY, Mail.TABLE_NAME, 8);
		uriMatcher.addURI(AUTHORITY, Attach.TABLE_NAME, 9);		
		uriMatcher.addURI(AUTHORITY, "visibility", 10);
		uriMatcher.addURI(AUTHORITY, Black.TABLE_NAME, 11);
		uriMatcher.addURI(AUTHORITY, GroupMember.TABLE_NAME, 12);
	}
	
	/**
	 * Opened once in onCreate and used by every method; all calls go through this one connection.
	 */
	private SQLiteDatabase database;
	/**
	 * super.applyBatch runs each operation through this provider's insert, update and delete on
	 * the same connection, so they join this transaction. If any operation throws,
	 * setTransactionSuccessful is skipped and endTransaction rolls back every operation in the
	 * batch. Change notifications are still sent for each operation as it runs, before the commit.
	 */
	@Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        database.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            database.setTransactionSuccessful();
            return results;
        } finally {
            database.endTransaction();
        }
    }
	
	/**
	 * An unmatched URI falls through the switch, leaving result at 0, so nothing is deleted and no
	 * change is notified.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int result = 0;
		switch (uriMatcher.match(uri)) {
		case 0:
			result = database.delete(Company.TABLE_NAME, selection, selectionArgs);
			break;
		case 1:
			result = database.delete(Contact.TABLE_NAME, selection, selectionArgs);
			break;
		case 2:
			// Same type filter as in query: a null selection deletes every row of the type, and an or
			// inside the selection stays under the filter.
			result = database.delete(Contact.TABLE_NAME,
					Contact.KEY_TYPE+"=1" + ((TextUtils.isEmpty(selection)) ? "" : " and " + "(" + selection + ")"),
					selectionArgs);
			break;
		// contact/2, which Contact calls the employee URI, narrows the delete to type 2 in the
		// same way.
		case 3:			
			result = database.delete(Contact.TABLE_NAME,
					Contact.KEY_TYPE+"=2" + ((TextUtils.isEmpty(selection)) ? "" : " and " + "(" + selection + ")"),
					selectionArgs);
			break;
		case 4:
			result = database.delete("version", selection, selectionArgs);
			break;
		case 5:
			result = database.delete(Chat.TABLE_NAME, selection, selectionArgs);
			break;
		case 6:
			result = database.delete(ChatGroup.TABLE_NAME, selection, selectionArgs);
			break;
		case 7:
			result = database.delete(ChatBlock.TABLE_NAME, selection, selectionArgs);
			break;
		case 8:
			result = database.delete(Mail.TABLE_NAME, selection, selectionArgs);
			break;
		case 9:
			result = database.delete(Attach.TABLE_NAME, selection, selectionArgs);
			break;
		case 10:
			result = database.delete("visibility", selection, selectionArgs);
			break;
		case 11:
			result = database.delete(Black.TABLE_NAME, selection, selectionArgs);
			break;
		case 12:
			result = database.delete(GroupMember.TABLE_NAME, selection, selectionArgs);
			break;
		}
		
		// Notifies the URI exactly as given; a cursor queried on contact/1 also hears deletes
		// through plain contact, since the notification reaches descendant URIs.
		if (result != 0){
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return result;
	}

	/**
	 * Returns no MIME type for any URI.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Stays -1 for an unmatched URI. SQLiteDatabase.insert also returns -1 on failure, such as
		// a duplicate contact_id or mail messageid, so both cases return null and notify nothing.
		long rowId = -1;
		Uri newUri = null;
		switch (uriMatcher.match(uri)) {
		case 0:
			rowId = database.insert(Company.TABLE_NAME, null, values);
			break;
		case 1:
		// Unlike query, update and delete, the two typed contact paths add no type here, so the
		// values must carry the type column themselves.
		case 2:
		case 3:
			rowId = database.insert(Contact.TABLE_NAME, null, values);
			break;
		case 4:
			rowId = database.insert("version", null, values);
			break;
		case 5:
			rowId = database.insert(Chat.TABLE_NAME, null, values);
			break;
		case 6:
			rowId = database.insert(ChatGroup.TABLE_NAME, null, values);
			break;
		case 7:
			rowId = database.insert(ChatBlock.TABLE_NAME, null, values);
			break;
		case 8:
			rowId = database.insert(Mail.TABLE_NAME, null, values);
			break;
		case 9:
			rowId = database.insert(Attach.TABLE_NAME, null, values);
			break;	
		case 10:
			rowId = database.insert("visibility", null, values);
			break;
		case 11:
			rowId = database.insert(Black.TABLE_NAME, null, values);
			break;
		case 12:
			rowId = database.insert(GroupMember.TABLE_NAME, null, values);
			break;
		}
		
		if (rowId > 0){
            // For example, row 7 inserted through the contact URI gives contact/7. Through
            // contact/1 it gives contact/1/7, which matches no code here.
            newUri = ContentUris.withAppendedId(uri, rowId);
            getContext().getContentResolver().notifyChange(newUri, null);
		}
		return newUri;
	}

	@Override
	public boolean onCreate() {
		database = new ContactDatabaseHelper(getContext()).getWritableDatabase();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Each branch falls back to ordering by _id when sortOrder is null or empty.
		Cursor result = null;
		switch (uriMatcher.match(uri)) {
		case 0:
			result = database.query(Company.TABLE_NAME, projection, selection,
					selectionArgs, null, null, TextUtils.isEmpty(sortOrder) ? Company.KEY_ID : sortOrder);
			break;
		case 1:
			result = database.query(Contact.TABLE_NAME, projection, selection,
					selectionArgs, null, null, TextUtils.isEmpty(sortOrder) ? Contact.KEY_ID : sortOrder);
			break;
		// contact/1 becomes type=1, and the caller's selection is added inside brackets. With
		// selection "a=? or b=?", the query reads type=1 and (a=? or b=?), so the or cannot escape
		// the filter.
		case 2:
			result = database.query(Contact.TABLE_NAME, projection, 
					Contact.KEY_TYPE+"=1" + ((TextUtils.isEmpty(selection)) ? "" : " and " + "(" + selection + ")"), 
					selectionArgs, null, null, TextUtils.isEmpty(sortOrder) ? Contact.KEY_ID : sortOrder);
			break;
		case 3:
			result = database.query(Contact.TABLE_NAME, projection, 
					Contact.KEY_TYPE+"=2" + ((TextUtils.isEmpty(selection)) ? "" : " and " + "(" + selection + ")"), 
					selectionArgs, null, null, TextUtils.isEmpty(sortOrder) ? Contact.KEY_ID : sortOrder);
			break;
		case 4:
			result = database.query("version", projection, selection,
					selectionArgs, null, null, TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder);
			break;
		case 5:
			result = database.query(Chat.TABLE_NAME, projection, selection,
					selectionArgs, null, null, TextUtils.isEmpty(sortOrder) ? Chat.KEY_ID : sortOrder);
			break;
		case 6:
			result = database.query(ChatGroup.TABLE_NAME, projection, selection,
					selectionArgs, null, null, TextUtils.isEmpty(sortOrder) ? ChatGroup.KEY_ID : sortOrder);
			break;
		case 7:
			result = database.query(ChatBlock.TABLE_NAME, projection, selection,
					selectionArgs, null, null, TextUtils.isEmpty(sortOrder) ? ChatBlock.KEY_ID : sortOrder);
			break;
		case 8:
			result = database.query(Mail.TABLE_NAME, projection, selection,
					selectionArgs, null, null, TextUtils.isEmpty(sortOrder) ? Mail.KEY_ID : sortOrder);
			break;
		case 9:
			result = database.query(Attach.TABLE_NAME, projection, selection,
					selectionArgs, null, null, TextUtils.isEmpty(sortOrder) ? Attach.KEY_ID : sortOrder);
			break;
		case 10:
			result = database.query("visibility", projection, selection,
					selectionArgs, null, null, TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder);
			break;
		case 11:
			result = database.query(Black.TABLE_NAME, projection, selection,
					selectionArgs, null, null, TextUtils.isEmpty(sortOrder) ? Black.KEY_ID : sortOrder);
			break;
		case 12:
			result = database.query(GroupMember.TABLE_NAME, projection, selection,
					selectionArgs, null, null, TextUtils.isEmpty(sortOrder) ? GroupMember.KEY_ID : sortOrder);
			break;
		}
		
		// setNotificationUri registers for descendants too, so a row inserted as table/7 also
		// refreshes a cursor opened on the table URI.
		result.setNotificationUri(getContext().getContentResolver(), uri);
		return result;
	}

	/**
	 * Dispatches like delete, with the same type filter for contact/1 and contact/2. An unmatched
	 * URI returns 0.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int result = 0;
		switch (uriMatcher.match(uri)) {
		case 0:
			result = database.update(Company.TABLE_NAME, values, selection, selectionArgs);
			break;
		case 1:
			result = database.update(Contact.TABLE_NAME, values, selection, selectionArgs);
			break;
		case 2:
			result = database.update(Contact.TABLE_NAME, values, 
					Contact.KEY_TYPE+"=1" + ((TextUtils.isEmpty(selection)) ? "" : " and " + "(" + selection + ")"), 
					selectionArgs);
			break;
		case 3:
			result = database.update(Contact.TABLE_NAME, values, 
					Contact.KEY_TYPE+"=2" + ((TextUtils.isEmpty(selection)) ? "" : " and " + "(" + selection + ")"), 
					selectionArgs);
			break;
		case 4:
			result = database.update("version", values, selection, selectionArgs);
			break;
		case 5:
			result = database.update(Chat.TABLE_NAME, values, selection, selectionArgs);
			break;
		case 6:
			result = database.update(ChatGroup.TABLE_NAME, values, selection, selectionArgs);
			break;
		case 7:
			result = database.update(ChatBlock.TABLE_NAME, values, selection, selectionArgs);
			break;
		case 8:
			result = database.update(Mail.TABLE_NAME, values, selection, selectionArgs);
			break;
		case 9:
			result = database.update(Attach.TABLE_NAME, values, selection, selectionArgs);
			break;
		case 10:
			result = database.update("visibility", values, selection, selectionArgs);
			break;
		case 11:
			result = database.update(Black.TABLE_NAME, values, selection, selectionArgs);
			break;
		case 12:
			result = database.update(GroupMember.TABLE_NAME, values, selection, selectionArgs);
			break;
		}
		
		// Notifies only when at least one row changed, using the URI the caller passed.
		if (result > 0){
			getContext().getContentResolver().notifyChange(uri, null);
		}
		
		return result;
	}
}
