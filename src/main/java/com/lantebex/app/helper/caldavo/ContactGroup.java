/*
 * Wraps a Context to query the contacts provider's Groups table and builds a map from each group's
 * _ID to its title in upper case. A null title is stored as null, a repeated ID overwrites the
 * earlier entry, and an empty table gives an empty map.
 */
package com.lantebex.app.helper.caldavo;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.provider.ContactsContract.Groups;

import java.util.HashMap;

public class ContactGroup extends ContextWrapper {

	// 构造函数
	public  ContactGroup(Context base) {
		super(base);
	}
	
	// 获得 联系人 分组 ID 和 名称的对应hashmap
	public  HashMap<String, String> GetGroupReference() {
		String GroupSourceID; // 联系人的分组sourceId
		String GroupTitle; // 联系人的分组名称
		HashMap<String, String> GroupAdministrator = new HashMap<String, String>();
		// 用来保存 id 与 groupTitle 的对应关系
		Cursor GroupMembershipCursor = getContentResolver().query(
				Groups.CONTENT_URI, new String[] { Groups._ID, Groups.TITLE },
				null, null, null);
		// moveToFirst returns false on an empty result, so the do-while runs only when there is at
		// least one row.
		if (GroupMembershipCursor.moveToFirst()) {
			do {
				GroupSourceID = GroupMembershipCursor.getString(GroupMembershipCursor
						.getColumnIndex(Groups._ID));
				GroupTitle = GroupMembershipCursor.getString(
						GroupMembershipCursor.getColumnIndex(Groups.TITLE));
				if (GroupTitle != null) {
					GroupTitle = GroupTitle.toUpperCase();
				}
				GroupAdministrator.put(GroupSourceID, GroupTitle);

			} while (GroupMembershipCursor.moveToNext());
		}
		// Closed after the loop because the map holds copied strings, not cursor rows.
		GroupMembershipCursor.close();
		return GroupAdministrator;
	}

}
