/*
 * Maps an Android contacts Organization type constant to a label: custom, work and other give
 * "CUSTOM", "WORK" and "OTHER", and any other int gives "UNKNOWN".
 */
package com.lantebex.app.helper.caldavo;

import android.provider.ContactsContract;

public class CompanyType {

	public static String getActualType(int type) {

		String attributeName = "UNKNOWN";

		switch (type) {
			case ContactsContract.CommonDataKinds.Organization.TYPE_CUSTOM:
				attributeName = "CUSTOM";
				break;
			case ContactsContract.CommonDataKinds.Organization.TYPE_WORK:
				attributeName = "WORK";
				break;
			case ContactsContract.CommonDataKinds.Organization.TYPE_OTHER:
				attributeName = "OTHER";
				break;
			}
		return attributeName;
				
	}

}
