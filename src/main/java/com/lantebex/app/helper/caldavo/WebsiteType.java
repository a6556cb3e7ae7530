/*
 * Maps Android contact website type codes to label strings, returning "UNKNOWN" for any code not
 * listed.
 */
package com.lantebex.app.helper.caldavo;

import android.provider.ContactsContract;

public class WebsiteType {
	
	/**
	 * Codes are compared only by value, so a code from another data kind that equals one of these
	 * constants gets that label.
	 */
	public static String getActualType(int type) {
		String actualType;
		switch (type) {
		// Email.TYPE_CUSTOM shares the value 0 with the common custom type, so custom website rows
		// match here.
		case ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM:
			actualType = "CUSTOM";
			break;
		case ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE:
			actualType = "HOMEPAGE";
			break;
		case ContactsContract.CommonDataKinds.Website.TYPE_BLOG:
			actualType = "BLOG";
			break;
		case ContactsContract.CommonDataKinds.Website.TYPE_PROFILE:
			actualType = "PROFILE";
			break;
		case ContactsContract.CommonDataKinds.Website.TYPE_HOME:
			actualType = "HOME";
			break;
		case ContactsContract.CommonDataKinds.Website.TYPE_WORK:
			actualType = "WORK";
			break;
		case ContactsContract.CommonDataKinds.Website.TYPE_FTP:
			actualType = "FTP";
			break;
		case ContactsContract.CommonDataKinds.Website.TYPE_OTHER:
			actualType = "OTHER";
			break;
		default:
			actualType = "UNKNOWN";
			break;
		}
		return actualType;
	}
}
