/*
 * Opens a local SQLite database and builds one of two schemas, chosen by file name. The default
 * colour.db gets the address, card, property-fee, chat-history and new-friend tables, while any
 * other name gets only the search-record table. An upgrade drops that schema's tables and rebuilds
 * them empty through onCreate. Insert, update and delRecord each fetch a writable handle and close
 * it after the call, but the query methods return an open Cursor and leave the handle open. Every
 * operation stores its handle in the shared db field, which del() and close() later use.
 */
package com.lantebex.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	public final static String TBL_CHAT_HISTORY = "chathistory";
	public final static String TBL_ADDRESS = "address";
	public final static String TBL_PARKINGFEECARD = "card";
	public final static String TBL_PROFEE = "propertyfee";
	public final static String TBL_NEW_FRIEND = "newfriend";
	public final static String TBL_SEARCH_RECORD = "searchrecord";

	public final static String CREATE_TBL_ADDRESS = " create table  " + TBL_ADDRESS
			+ "(_id integer primary key autoincrement,address text,community text, build text,room text,community_id int,build_id text,room_id text,customer text) ";
	/**
	 * SQLite accepts the nonstandard smallmoney type name and gives catuafee NUMERIC affinity.
	 */
	public final static String CREATE_TBL_PROFEE = " create table  " + TBL_PROFEE
			+ "(_id integer primary key autoincrement,billid text,yearmonth text, catuafee smallmoney,category int) ";
	public final static String CREATE_TBL_CHATHISTORY = " create table  " + TBL_CHAT_HISTORY
			+ "(_id integer primary key autoincrement,sender_id text,name text, message text,message_time text) ";
	public final static String CREARE_TBL_NEW_FRIEND = "create table " + TBL_NEW_FRIEND
			+ "(_id integer primary key autoincrement,friend_id int,friend_name text,phone text,status int,portrait text)";
	/**
	 * Only this statement uses "if not exists", so running it against a file that already has the
	 * table does not fail.
	 */
	public final static String CREARE_TBL_USER_SEARCHRECORD = "create table if not exists " + TBL_SEARCH_RECORD
			+ " (_id integer primary key autoincrement,username varchar(100),userid varchar(100),phone varchar(100),communityid varchar(100),communityname varchar(100),address varchar(100))";

	/**
	 * Last handle obtained, overwritten by onCreate, onOpen and each operation. close() and del()
	 * act on whichever handle is stored here.
	 */
	private SQLiteDatabase db;

	public final static String CREATE_TBL_CARD = " create table  " + TBL_PARKINGFEECARD
			+ "(_id integer primary key autoincrement, community text,build text,car_number text,community_id int) ";
	private static final String DB_NAME = "colour.db";
	/**
	 * Raising this number makes existing installs run onUpgrade, which discards the stored rows.
	 */
	private static final int VERSION = 10; // 版本号
	/**
	 * Decides which schema onCreate and onUpgrade work on.
	 */
	private String dbName;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
		dbName = DB_NAME;
	}

	/**
	 * Any name other than colour.db gets only the search-record table.
	 */
	public DBHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, dbName, factory, version);
		this.dbName = dbName;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		this.db = db;
		if (dbName.equals(DB_NAME)) {
			db.execSQL(CREATE_TBL_ADDRESS);
			db.execSQL(CREATE_TBL_CARD);
			db.execSQL(CREATE_TBL_PROFEE);
			db.execSQL(CREATE_TBL_CHATHISTORY);
			db.execSQL(CREARE_TBL_NEW_FRIEND);
		} else {
			db.execSQL(CREARE_TBL_USER_SEARCHRECORD);
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		this.db = db;
	}

	public void insert(ContentValues values, String tableName) {
		// Each write opens a handle, does one statement and closes it, so no handle stays open
		// between writes.
		db = getWritableDatabase();
		db.insert(tableName, null, values);
		db.close();
	}

	public void delRecord(String tableName, String whereClause, String[] whereArgs) {
		db = getWritableDatabase();
		db.delete(tableName, whereClause, whereArgs);
		db.close();
	}

	/**
	 * Returns every row projected onto the given columns, with no filter, grouping or order.
	 */
	public Cursor queryCount(String tableName, String[] columns) {
		db = getWritableDatabase();
		Cursor c = db.query(tableName, columns, null, null, null, null, null);
		return c;
	}

	public Cursor query(String tableName) {
		db = getWritableDatabase();
		// The column text produces "SELECT distinct* FROM table", so rows that are identical in
		// every column appear once.
		Cursor c = db.query(tableName, new String[] { "distinct*" }, null, null, null, null, null);
		return c;
	}

	public Cursor queryGroupBy(String tableName, String groupby, String orderby) {
		db = getWritableDatabase();
		Cursor c = db
				.query(tableName, new String[] { "distinct*" }, null, null, groupby, null, orderby + " desc");
		return c;
	}

	public Cursor queryDesc(String tableName, String orderby) {
		db = getWritableDatabase();
		Cursor c = db
				.query(tableName, new String[] { "distinct*" }, null, null, null, null, orderby + " desc");
		return c;
	}

	public Cursor query(String tableName, int id) {
		db = getWritableDatabase();
		// id is an int, so the selection is literal text such as "_id=5", with no bound arguments.
		Cursor c = db.query(tableName, new String[] { "distinct*" }, "_id=" + id, null, null, null, null);
		return c;
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {
		db = getWritableDatabase();
		Cursor c = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
		return c;
	}

	public void update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		db = getWritableDatabase();
		db.update(table, values, whereClause, whereArgs);
		db.close();
	}

	/**
	 * Opens a handle only when none is stored, deletes every row (the where clause is null) and
	 * leaves the handle open.
	 */
	public void del(String tableName) {
		if (db == null)
			db = getWritableDatabase();
		db.delete(tableName, null, null);
	}

	/**
	 * Closes only the stored handle and does not call super.close().
	 */
	@Override
	public void close() {
		if (db != null)
			db.close();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (newVersion > oldVersion) {
			System.out.println("db upgrade");
			if (dbName.equals(DB_NAME)) {
				// The tables dropped match the branch chosen in onCreate, so the onCreate call
				// afterwards rebuilds the same schema empty.
				db.execSQL("DROP TABLE IF EXISTS " + TBL_ADDRESS);
				db.execSQL("DROP TABLE IF EXISTS " + TBL_PARKINGFEECARD);
				db.execSQL("DROP TABLE IF EXISTS " + TBL_PROFEE);
				db.execSQL("DROP TABLE IF EXISTS " + TBL_CHAT_HISTORY);
				db.execSQL("DROP TABLE IF EXISTS " + TBL_NEW_FRIEND);
			} else {
				db.execSQL("DROP TABLE IF EXISTS " + TBL_SEARCH_RECORD);
			}
			onCreate(db);
		}
	}

}
