/*
 * Watches the SMS inbox through a content observer and, on each change, reads the newest unread
 * message; if it contains either of two fixed marker strings, the message's digits are written
 * into the EditText given at construction. The observer only acts after a caller registers it with
 * a ContentResolver, and onChange is dispatched on the Handler passed in, so the EditText update
 * runs on that handler's thread.
 */
package com.lantebex.app.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsContent extends ContentObserver {
	   
    /**
     * Only the inbox folder is queried, so sent or draft messages never trigger an update.
     */
    private Uri SMS_INBOX = Uri.parse("content://sms/inbox");
    private Context context=null;
    private String smsContent="";
    private EditText verifyText=null;
 
    public SmsContent(Context c, Handler handler,EditText text) {
        super(handler);
        context=c;
        verifyText=text;
    }
 
    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        ContentResolver cr = context.getContentResolver();
        String[] projection = new String[]{"body"};
        // Restricting to unread rows and ordering by date descending makes the first row the
        // newest unread message.
        String where = " read= '0'";
        Cursor cur = cr.query(SMS_INBOX, projection, where, null, "date desc");
        if (cur == null) {
            return;
        }
        cur.moveToFirst();
                
        // moveToFirst returns false when no unread message exists, so the EditText is left
        // untouched.
        if (cur.moveToFirst()) {
        		String smsbody = cur.getString(cur.getColumnIndex("body"));
                if(smsbody.contains("【彩之云】")||smsbody.contains("彩生活"))
                {
                	// Keep only the digits of the message as the verification code
                	String regEx="[^0-9]"; 
                	// Every digit in the body is kept, wherever it appears: "code 4821, valid 10
                	// min" becomes "482110".
                	Pattern p = Pattern.compile(regEx); 
                	Matcher m = p.matcher(smsbody.toString()); 
                	smsContent= m.replaceAll("").trim().toString();
                	verifyText.setText(smsContent);
                }
        }
        cur.close();
       
    }
 
    
}
