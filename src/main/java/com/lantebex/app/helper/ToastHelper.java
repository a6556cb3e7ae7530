/*
 * Shows a toast centred on screen, from either literal text or a string resource; a null context
 * makes both overloads do nothing.
 */
package com.lantebex.app.helper;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastHelper {
	public static void showMsg(Context context,String text,Boolean isLong){
		if(context!=null){
			// isLong picks the long or short duration; it must not be null, because unboxing a
			// null Boolean throws NullPointerException.
			Toast shareToast = Toast.makeText(context, text, isLong?Toast.LENGTH_LONG: Toast.LENGTH_SHORT);   
			shareToast.setGravity(Gravity.CENTER, 0, 0);  
			shareToast.show();  
		}
		
	}
	public static void showMsg(Context context,int resourceID,Boolean isLong){
		if(context!=null){
			String text = context.getString(resourceID);
	    	Toast shareToast = Toast.makeText(context, text, isLong?Toast.LENGTH_LONG: Toast.LENGTH_SHORT);   
	    	shareToast.setGravity(Gravity.CENTER, 0, 0);  
	    	shareToast.show();  
		}
	}

}
