package com.lantebex.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import cn.net.renrelin.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 从res/raw中复制数据库文件到应用的数据库文件夹
 * 
 */
public class DataBaseCreateHelper {
	/**
	 * This package's databases folder (taken from the context when the helper is created).
	 */
	private static String DATABASE_PATH = "/data/data/cn.net.renrelin/databases/";
	public static String DATABASE_FILENAME = "caldavo.db";
	private final Context myContext;

	public DataBaseCreateHelper(Context context) {
		this.myContext = context;
		DATABASE_PATH = context.getDatabasePath(DATABASE_FILENAME).getParent() + "/";
	}

	/**
	 * Copies the bundled database into the databases folder if it is not
	 * there yet.
	 * */
	public void createDataBase() throws IOException {
		// Only file existence is checked. An existing file is never replaced, even if the bundled
		// resource changes.
		boolean dbExist = checkDataBase();
		if (dbExist) {
			Log.w("DB","already have DataBase!");
		} else {
			try {
				Log.w("DB","new DataBase!");
				copyDataBase();
			} catch (IOException e) {
				// A copy failure surfaces as an Error rather than the declared IOException.
				throw new Error("Error copying database");
			}
		}
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() {
		boolean checkDB = false;
		try {
			String myPath = DATABASE_PATH + DATABASE_FILENAME;
			File dbfile = new File(myPath);
			checkDB = dbfile.exists();
		} catch (SQLiteException e) {
		}
		return checkDB;
	}

	private void deleteOldDataBase() {
		try {
			String myPath = DATABASE_PATH + "caldavo.db";
			File dbfile = new File(myPath);
			if (dbfile.exists()) {
				if (dbfile.isFile()) {
					dbfile.delete();
					Log.e("DB","delete " + myPath);
				}
				// Called only when the file was present.
				resetSyncUpdateTime(myContext);
			}
		} catch (SQLiteException e) {
		}
		return;
	}

	public static void resetSyncUpdateTime(Context mContext) {
	}

	/**
	 * Copies the database from the raw resources to the databases folder,
	 * from where it can be accessed and handled. This is done by
	 * transfering bytestream.
	 * */
	private void copyDataBase() throws IOException {
		String outFileName = DATABASE_PATH + DATABASE_FILENAME;
		File file = new File(DATABASE_PATH);
		// mkdir creates only the last directory level.
		if (!file.exists())
			file.mkdir();
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(outFileName);
		} catch (FileNotFoundException e) {

		}
		InputStream is = myContext.getResources().openRawResource(R.raw.caldavo);

		byte[] buffer = new byte[8192];
		int count;
		try {
			// read returns -1 at end of stream. The loop stops on any count that is not positive.
			while ((count = is.read(buffer)) > 0) {
				os.write(buffer, 0, count);
				// Each chunk of up to 8192 bytes is flushed before the next read.
				os.flush();
			}
		} catch (IOException e1) {
			try {
				is.close();
				os.close();
			} catch (IOException e) {
			}
			new File(outFileName).delete();
			throw e1;
		}
		// Close the streams
		try {
			is.close();
			os.close();
		} catch (IOException e) {
		}
	}
}
