/*
 * Reads the phone's contacts through ContactInfo, already sorted by pinyin, and copies only the
 * name and number into new ContactPerson objects in the same order.
 */
package com.lantebex.app.helper;

import android.content.Context;

import com.lantebex.app.entity.ContactPerson;
import com.lantebex.app.entity.caldavo.ShowContacts;
import com.lantebex.app.helper.caldavo.ContactInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取手机通讯录为 ContactPerson（由 ContactInfo 读取）
 */
public class ContactHelper {

	/** 通讯录为空或读不到时返回 null */
	public static List<ContactPerson> GetPhoneContact(Context context) {
		List<ShowContacts> contacts = new ContactInfo(context).GetContactList(false);
		// An empty result, whether from no contacts or a failed read, becomes null, so callers
		// must check for null rather than for an empty list.
		if (contacts.isEmpty()) {
			return null;
		}
		List<ContactPerson> persons = new ArrayList<ContactPerson>();
		for (ShowContacts contact : contacts) {
			ContactPerson person = new ContactPerson();
			person.setMembername(contact.getName());
			person.setMobile(contact.getPhoneNumber());
			persons.add(person);
		}
		return persons;
	}
}
