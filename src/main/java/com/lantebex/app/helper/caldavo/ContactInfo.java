/*
 * Queries the phone-number table of the contacts provider and builds one ShowContacts per number,
 * with a pinyin sort key. The list is then sorted with ChineseSort.compareKeys. A contact with
 * several numbers yields several entries. On an error the trace is printed, and whatever was read
 * so far is still sorted and returned.
 */
package com.lantebex.app.helper.caldavo;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.lantebex.app.entity.caldavo.ShowContacts;
import com.lantebex.app.helper.ChineseSort;
import com.lantebex.app.helper.ChineseToLetter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 读取手机通讯录：每个电话号码一条，排序键为姓名的拼音（"#" 类排在最后）
 */
public class ContactInfo {
	private Context context;

	public ContactInfo(Context context) {
		this.context = context;
	}

	/**
	 * @param withCompany 调用者都传 false：不读公司名，textCompany 为 ""
	 * @return 联系人列表，读不到时为空列表
	 */
	public List<ShowContacts> GetContactList(boolean withCompany) {
		List<ShowContacts> contacts = new ArrayList<ShowContacts>();
		ContentResolver resolver = context.getContentResolver();
		ChineseToLetter converter = new ChineseToLetter();
		Cursor cursor = null;
		try {
			cursor = resolver.query(Phone.CONTENT_URI, new String[] { Phone.CONTACT_ID,
					Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
			// A null cursor returns the empty list; the finally block still runs.
			if (cursor == null) {
				return contacts;
			}
			while (cursor.moveToNext()) {
				String number = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
				// Blank numbers are skipped, so the list can be shorter than the row count.
				if (number == null || number.trim().length() == 0) {
					continue;
				}
				String contactId = cursor.getString(cursor.getColumnIndex(Phone.CONTACT_ID));
				String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
				if (name == null) {
					name = "";
				}

				ShowContacts contact = new ShowContacts();
				contact.setContactId(contactId == null ? "" : contactId);
				contact.setName(name);
				contact.setPhoneNumber(number);
				// The key comes from the trimmed name; an empty name gives "" and sorts after the
				// names that start with a letter.
				contact.setSort_Key(converter.getPinyin(name.trim()));
				contact.setTextCompany("");
				contacts.add(contact);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				// Reached on every path, including the early return and a caught error.
				cursor.close();
			}
		}
		// Sorting runs after the cursor is closed, and also after a caught error, on the partial
		// list.
		Collections.sort(contacts, new Comparator<ShowContacts>() {
			@Override
			public int compare(ShowContacts a, ShowContacts b) {
				return ChineseSort.compareKeys(a.getSort_Key(), b.getSort_Key());
			}
		});
		return contacts;
	}
}
