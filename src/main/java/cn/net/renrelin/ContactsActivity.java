/*
 * Shows the phone's contacts in a list grouped by first letter, and asks a web service which of
 * their phone numbers are registered. onCreate loads the contacts through ContactInfo and binds a
 * ContactAdapter. If the list is not empty it runs GetCheckRegister off the main thread, whose
 * result sets a register status on each contact by position and redraws the list. Touching a
 * letter on the side bar jumps to the first row with that letter. Tapping "invite" on an
 * unregistered contact with a valid mobile number returns that number to the caller with result
 * code 1002 and closes the screen.
 */
package cn.net.renrelin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lantebex.app.entity.caldavo.ShowContacts;
import com.lantebex.app.helper.Formats;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.helper.caldavo.Alpha;
import com.lantebex.app.helper.caldavo.ContactInfo;
import com.lantebex.app.wcf.caldavo.WebApi;
import com.lantebex.weitown.ui.SideBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * # 通讯录
 */
public class ContactsActivity extends BaseActivity {
	private ListView mListView;
	private ContactAdapter mAdapter;
	/**
	 * Full contact list, shared by the adapter, the register request (which sends the numbers in
	 * this order) and the search watcher.
	 */
	private List<ShowContacts> mContacts;
	private SideBar sideBar;
	private WebApi webApi;

	@SuppressLint("ResourceAsColor")
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.activity_contacts);

		// Kept as a field because getCheckRegister uses it later on the AsyncTask's background
		// thread.
		webApi = new WebApi(this);

		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(R.string.contacts_title);

		mListView = (ListView) findViewById(R.id.contacts_listView_contact);

		View btn_back = findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		ContactInfo contactinfo = new ContactInfo(this);
		mContacts = contactinfo.GetContactList(false);
		mAdapter = new ContactAdapter(mContacts);
		mListView.setAdapter(mAdapter);

		// The loading indicator stays up until GetCheckRegister finishes, or until the empty-list
		// branch below hides it.
		showLoading(getString(R.string.loading_data));

		EditText textSearch = (EditText) findViewById(R.id.textSearch);
		textSearch.addTextChangedListener(watcher);
		// The watcher is attached even though the field starts hidden, so filtering happens only
		// if the field is shown and typed into.
		textSearch.setVisibility(View.GONE);

		sideBar = (SideBar) findViewById(R.id.contacts_sidebar);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = mAdapter.getPositionForSection(s.charAt(0));
				// getPositionForSection returns -1 when no row starts with the touched letter, and
				// the list is then left where it is.
				if (position != -1) {
					mListView.setSelection(position);
				}

			}
		});
		// The server is only asked when there are numbers to send; with no contacts the loading
		// indicator is hidden and an empty-address-book toast is shown.
		if (mContacts.size() > 0) {
			GetCheckRegister getCR = new GetCheckRegister();
			getCR.execute();
		} else {
			hideLoading();
			ToastHelper.showMsg(this, R.string.isnull_addressbook, false);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int orientation = newConfig.orientation;
	}

	/**
	 * 检测用户是否注册 HTTP POST /customer/checkRegister
	 * */
	private String[] getCheckRegister() {
		String params[] = null;
		List<BasicNameValuePair> mapParams = new ArrayList<BasicNameValuePair>();

		JSONArray phoneJsonarr = new JSONArray();
		for (int i = 0; i < mContacts.size(); i++) {
			phoneJsonarr.put(mContacts.get(i).getPhoneNumber());

		}
		mapParams.add(new BasicNameValuePair("phone", phoneJsonarr.toString()));
		params = webApi.post("/1.0/customer/checkRegister", mapParams);
		return params;
	}

	/**
	 * doInBackground runs the blocking POST off the main thread; onPostExecute runs on the main
	 * thread, where touching the list and adapter is allowed.
	 */
	class GetCheckRegister extends AsyncTask<Void, Integer, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			return getCheckRegister();
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			hideLoading();
			// The body is parsed only for status "200" with a non-null body; any other result just
			// leaves every contact in its current state.
			if (result != null && result.length > 0) {
				if (result[0].equals("200")) {
					if (result[1] != null) {
						Log.i("", result[1]);
						try {
							JSONObject mJSONObjectData = new JSONObject(result[1]);
							// Only a reply with "ok" equal to "1" is applied; entry i of regStatus
							// is written to contact i, relying on the request order.
							if (mJSONObjectData.getString("ok").equals("1")) {
								JSONArray mJSONArrayRegStatus = mJSONObjectData.getJSONArray("regStatus");
								for (int i = 0; i < mJSONArrayRegStatus.length(); i++) {
									int regstatus = mJSONArrayRegStatus.getInt(i);
									mContacts.get(i).setIsRegister(regstatus);

								}
								Log.i("", "");
							}
						} catch (JSONException e) {
							// A JSON error is only printed, and the list is still redrawn, so
							// statuses set before the error stay.
							e.printStackTrace();
						}

						mAdapter.notifyDataSetChanged();

					}
				}
			}
		}

	};

	@SuppressLint({ "UseValueOf", "DefaultLocale" })
	private class ContactAdapter extends BaseAdapter implements SectionIndexer {
		private List<ShowContacts> contacts = new ArrayList<ShowContacts>();
		private LayoutInflater mInflater;
		private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
		private String[] sections;// 存放存在的汉语拼音首字母

		public ContactAdapter(List<ShowContacts> lists) {
			this.contacts = lists;
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[lists.size()];

			for (int index = 0; index < lists.size(); index++) {
				// 得到首字母
				String name = Alpha.getAlpha(lists.get(index).getSort_Key());
				alphaIndexer.put(name, index);
				sections[index] = name;

			}
		}

		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public ShowContacts getItem(int arg0) {
			return contacts.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row view is inflated and its children looked up only once; recycled views get
			// their holder back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_contacts_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.contacts_item_name);
				holder.contactId = (TextView) convertView.findViewById(R.id.contacts_item_contactId);
				holder.sortKey = (TextView) convertView.findViewById(R.id.contacts_item_alpha);
				holder.imgSeparator = (ImageView) convertView.findViewById(R.id.contacts_item_img_separator);
				holder.status = (TextView) convertView.findViewById(R.id.contacts_item_status);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ShowContacts contact = contacts.get(position);
			holder.name.setText(contact.getName());
			// The contact-id view is null-checked because the row layout may not contain it.
			if (holder.contactId != null) {
				holder.contactId.setText(contact.getContactId());
			}

			// A status above 0 shows the non-clickable "registered" label; 0 or below shows the
			// clickable "invite" label.
			if (contact.getIsRegister() > 0) {
				holder.status.setText(getString(R.string.contacts_reg));
				holder.status.setTextColor(getResources().getColor(R.color.contacts_reg_color));
				holder.status.setClickable(false);
			} else {
				holder.status.setText(getString(R.string.contacts_invite));
				holder.status.setTextColor(getResources().getColor(R.color.contacts_invite_color));
				holder.status.setClickable(true);
			}
			// The listener is set again on every bind, so a recycled view acts on the contact now
			// shown and not on an earlier one.
			holder.status.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (contact.getIsRegister() > 0) {

					} else {

						// The number must pass Formats.isMobile, is normalised, and is returned
						// under the extra "phone" with result code 1002.
						if (Formats.isMobile(contact.getPhoneNumber())) {
							String phonenum = Formats.fixPortalPhoneNumber(contact.getPhoneNumber());
							Intent intent = new Intent();
							intent.putExtra("phone", phonenum);
							setResult(1002, intent);
							finish();
						} else {
							ToastHelper.showMsg(ContactsActivity.this, "手机号码格式不对", false);
						}
					}
				}
			});
			// 显示字母，如果当前是第一次出现
			String currentStr = Alpha.getAlpha(contact.getSort_Key());
			String previewStr;
			// A letter header and separator appear only when this row's letter differs from the
			// previous row's. The first row is compared with " ", so it gets a header unless its
			// own letter is " ". Example: letters A, A, B show headers on rows 0 and 2.
			if ((position - 1) >= 0) {
				previewStr = Alpha.getAlpha(contacts.get(position - 1).getSort_Key());
			} else {
				previewStr = " ";
			}
			if (!previewStr.equals(currentStr)) {
				holder.sortKey.setVisibility(View.VISIBLE);
				holder.sortKey.setText(currentStr);
				holder.imgSeparator.setVisibility(View.VISIBLE);
			} else {
				holder.sortKey.setVisibility(View.GONE);
				holder.imgSeparator.setVisibility(View.GONE);
			}

			return convertView;

		}

		@Override
		public int getPositionForSection(int section) {
			for (int i = 0; i < getCount(); i++) {
				String sortStr = sections[i];
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}

			return -1;
		}

		@Override
		public int getSectionForPosition(int arg0) {
			// Always returns section 0 for every position.
			return 0;
		}

		@Override
		public Object[] getSections() {
			return sections;
		}

		class ViewHolder {
			public TextView name;
			public TextView contactId;
			public TextView sortKey;
			public ImageView imgSeparator;
			public TextView status;
		}
	}

	/**
	 * Each keystroke builds a new list of contacts whose upper-cased sort key or company contains
	 * the upper-cased text, clears the checked flag on every contact, and binds a fresh adapter.
	 * Fast scroll is on only while the search text is empty.
	 */
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable arg0) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String search_key = s.toString().toUpperCase();
			List<ShowContacts> list_ShowContacts_Search = new ArrayList<ShowContacts>();
			for (ShowContacts showContacts : mContacts) {
				if (showContacts.getSort_Key().toUpperCase().contains(search_key) || showContacts.getTextCompany().toUpperCase().contains(search_key)) {
					list_ShowContacts_Search.add(showContacts);
				}
				showContacts.SetChecked(false);
			}

			ContactAdapter mAdapter = new ContactAdapter(list_ShowContacts_Search);
			mListView.setAdapter(mAdapter);
			mListView.setFastScrollEnabled(search_key.length() == 0 ? true : false);
		}
	};

	@Override
	void backClicked() {
		// Only sets the inherited isBackAllowed flag.
		isBackAllowed = true;
		
	}
}
