/*
 * Turns integer codes from Android contact instant-messaging rows into label strings. One method
 * maps the address kind and the other maps the messaging protocol. Each returns "UNKNOWN" for any
 * code it does not list, so callers never get null.
 */
package com.lantebex.app.helper.caldavo;

import android.provider.ContactsContract;

public class IMType {
	
	/**
	 * Matches the bare literals 0 to 3 rather than library constants, so callers must pass those
	 * raw values; negative or larger codes fall to the default.
	 */
	public static String getActualType(int type) {
		String actualType;
		switch (type) {
		case 0:
			actualType = "CUSTOM";
			break;
		case 1:
			actualType = "Home";
			break;
		case 2:
			actualType = "WORK";
			break;
		case 3:
			actualType = "OTHER";
			break;
		default:
			actualType = "UNKNOWN";
			break;
		}
		return actualType;
	}
	
	/**
	 * Each case is an Im.PROTOCOL_* constant, so the labels follow the platform's numbering; any
	 * protocol value not listed here yields "UNKNOWN".
	 */
	public static String getActualProtocolType(int type) {
		String actualType;
		switch (type) {
		case ContactsContract.CommonDataKinds.Im.PROTOCOL_CUSTOM:
			actualType = "CUSTOM";
			break;
		case ContactsContract.CommonDataKinds.Im.PROTOCOL_AIM:
			actualType = "AIM";
			break;
		case ContactsContract.CommonDataKinds.Im.PROTOCOL_MSN:
			actualType = "MSN";
			break;
		case ContactsContract.CommonDataKinds.Im.PROTOCOL_YAHOO:
			actualType = "YAHOO";
			break;
		case ContactsContract.CommonDataKinds.Im.PROTOCOL_SKYPE:
			actualType = "SKYPE";
			break;
		case ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ:
			actualType = "QQ";
			break;
		case ContactsContract.CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK:
			actualType = "GOOGLE_TALK";
			break;
		case ContactsContract.CommonDataKinds.Im.PROTOCOL_ICQ:
			actualType = "ICQ";
			break;
		case ContactsContract.CommonDataKinds.Im.PROTOCOL_JABBER:
			actualType = "JABBER";
			break;
		case ContactsContract.CommonDataKinds.Im.PROTOCOL_NETMEETING:
			actualType = "NETMEETING";
			break;
		default:
			actualType = "UNKNOWN";
			break;
		}
		return actualType;
	}
}
