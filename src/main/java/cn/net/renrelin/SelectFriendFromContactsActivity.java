/*
 * Lets the user pick a phone contact and returns its mobile number to the caller as the "tel"
 * extra with RESULT_OK, or RESULT_CANCELED from the back button. onCreate builds the list and side
 * bar, then posts runnable to a Handler created on the main thread. The address book is therefore
 * read there after onCreate returns, and onDestroy removes the runnable if it has not yet run. The
 * runnable copies the contacts into allContactList, gives each an uppercase initial via GetPinYin
 * and sorts the list. ContactsAdaper reads those initials for sticky headers and for the side
 * bar's letter-to-position lookup, so they are set before notifyDataSetChanged.
 */
package cn.net.renrelin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ender.android.stickylistheaders.SideBar;
import com.ender.android.stickylistheaders.StickyListHeadersAdapter;
import com.ender.android.stickylistheaders.StickyListHeadersListView;
import com.lantebex.app.entity.ContactPerson;
import com.lantebex.app.helper.ChineseSort;
import com.lantebex.app.helper.ChineseToLetter;
import com.lantebex.app.helper.ContactHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class SelectFriendFromContactsActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = "SelectFriendFromContactsActivity";
	
	private Button btnBack;
	
	private StickyListHeadersListView listView;
	
	private ContactsAdaper adaper;
	// ContactPerson数据源
	private List<ContactPerson> allContactList;
	// 用汉字转换成拼音的类
	private ChineseToLetter convert;
	private SideBar sideBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_friend_from_contacts_activity);
		
		prepareView();
		
		handler.post(runnable);
	}

	private void prepareView() {
		
		allContactList = new ArrayList<ContactPerson>();
		
		convert = new ChineseToLetter();
		
		btnBack = (Button) findViewById(R.id.import_new_member_btnBack);
		btnBack.setOnClickListener(this);
		
		listView = (StickyListHeadersListView)findViewById(R.id.import_new_member_contacts_lists);
		adaper = new ContactsAdaper(this.getApplicationContext(), allContactList);
		listView.setAdapter(adaper);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				
				Intent intent = new Intent();
				// The tapped position indexes allContactList directly, the same list the adapter
				// was given.
				intent.putExtra("tel", allContactList.get(position).getMobile());
				SelectFriendFromContactsActivity.this.setResult(RESULT_OK, intent);
				SelectFriendFromContactsActivity.this.finish();
			}
		});
		
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adaper.getPositionForSection(s.charAt(0));
                // -1 means no contact starts with the touched letter, so the list is not moved.
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });
	}

	
	@Override
	public void onClick(View v) {

		switch(v.getId()){
		case R.id.import_new_member_btnBack:
			this.setResult(RESULT_CANCELED);
			this.finish();
			break;
		}

	}
	
	/**
	 * Created during construction on the main thread, so posted work runs on the UI thread.
	 */
	private Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			List<ContactPerson> datas = null;
			SelectFriendFromContactsActivity.this.showLoading(SelectFriendFromContactsActivity.this.getResources().getString(R.string.isbeing_read_addressbook));
			try {
				datas = ContactHelper.GetPhoneContact(SelectFriendFromContactsActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Read failures are printed and leave datas null, which shows the empty-address-book
			// toast and keeps the previous list.
			if (datas != null) {

				allContactList.clear();
				allContactList.addAll(datas);
				GetPinYin(allContactList);
				ChineseSort.sort(allContactList);							
			}else{
				
				ToastHelper.showMsg(SelectFriendFromContactsActivity.this.getApplicationContext(), SelectFriendFromContactsActivity.this.getResources().getString(R.string.isnull_addressbook), true);
			}
			// Runs in both branches, so the list and loading indicator are refreshed even when
			// nothing was read.
			adaper.notifyDataSetChanged();
			SelectFriendFromContactsActivity.this.hideLoading();
		}
	};
	
	
	// 把数据源的中文转换成拼音首字母
	private void GetPinYin(List<ContactPerson> contactPerson) {
		
		if(contactPerson==null) return;
		
		for (ContactPerson member : contactPerson) {
			
			// Every member starts as "#", which stays for blank names or when conversion yields an
			// empty string.
			member.setPinyin("#");
					
			if(member.getMembername().trim().length() ==0) continue;

			String pinyin = converterToPinYin(member.getMembername());
			if(pinyin.length() <=0) continue;
			
			Log.i(TAG,pinyin);
			// Only the first converted letter is kept. For example, 张三 gives ZHANGSAN and then Z,
			// "bob" gives B, and "8x" gives 8.
			String father = pinyin.substring(0, 1);
			if(father.length()>0)
				member.setPinyin(father.toUpperCase());
		}
	}



	// 把一个字符串转换成拼音
	private String converterToPinYin(String chines) {
		
		String pinyinString = "";
		char[] charArray = chines.toCharArray();
		
		// 拼音输出格式：大写、无声调、ü用v表示
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
		
		try {
			int len=charArray.length;
			// Each character maps to text. A Chinese character in the range 19968 to 40869
			// contributes its first listed reading. Other characters above 128, and characters
			// with no reading, add "?". Lowercase a to z is uppercased, and anything else, 128
			// included, is copied unchanged.
			for (int i = 0; i < len; i++) {
				
				// 判断是否为非ASCII字符
				if (charArray[i] > 128) {
					// 判断能否为汉字字符
					if (charArray[i] >= 19968 && charArray[i] <= 40869) {
						// 将汉字的几种全拼都存到t2数组中
						String[] t2 = PinyinHelper.toHanyuPinyinStringArray(charArray[i], defaultFormat);
						// 取出该汉字的第一个读音
						if (t2 != null) {
							pinyinString += t2[0];
						} else {
							pinyinString += "?";
						}
					} else {
						pinyinString += "?";
					}
				} else if (charArray[i] >= 97 && charArray[i] <= 122) {
					pinyinString += Character.toUpperCase(charArray[i]);
				} else {
					pinyinString += charArray[i];
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// A rejected output format discards all characters converted so far and returns an
			// empty string.
			pinyinString="";
		}
		return pinyinString;
	}

	private class ContactsAdaper extends BaseAdapter implements StickyListHeadersAdapter{
		
		Context context;
		List<ContactPerson> datas;
		LayoutInflater inflater;

		public ContactsAdaper(Context context,List<ContactPerson> datas) {
			this.context = context;
			this.datas = datas;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public ContactPerson getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {
			
			final ContactPerson contactPerson = datas.get(position);
			final ViewHolder holder;
			if (convertView == null) {
				
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.contacts_item, null);
				holder.textView = (TextView) convertView.findViewById(R.id.contacts_phonename);
				holder.tv_separaor=(TextView) convertView.findViewById(R.id.tv_separaor);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();  
			}
			
			// The separator shows only when the next contact has the same initial. It therefore
			// appears between rows of one group and is hidden on a group's last row and on the
			// list's last row.
			if(datas.size()> position + 1){
				if(contactPerson.getPinyin().equals(datas.get(position + 1).getPinyin())){
					holder.tv_separaor.setVisibility(View.VISIBLE);
				}else{
					holder.tv_separaor.setVisibility(View.GONE);
				}
			}else{
				holder.tv_separaor.setVisibility(View.GONE);
			}
			holder.textView.setText(contactPerson.getMembername() + "  "+contactPerson.getMobile());
			
			return convertView;
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			ContactPerson contactPerson = datas.get(position);
			
			HeaderViewHolder holder;
			if (convertView == null) {
			    holder = new HeaderViewHolder();
			    convertView = inflater.inflate(R.layout.contacts_item_header, parent, false);
			    holder.text = (TextView) convertView.findViewById(R.id.name);
			    convertView.setTag(holder);
			} else {
			    holder = (HeaderViewHolder) convertView.getTag();
			}
			
			String s = contactPerson.getPinyin();
			
			if(s == null)
				s = "";
			
			// Null or empty initials display as "A", matching getHeaderId so the header text
			// agrees with its grouping.
			if(StringUtils.isEmpty(s)){
				s="A";
			}
			
			holder.text.setText(s);
			
			return convertView;
		}

		@Override
		public long getHeaderId(int position) {
			ContactPerson contactPerson = datas.get(position);

			String s = contactPerson.getPinyin();
			
			if(s == null)
				s = "";
			
			if(StringUtils.isEmpty(s)){
				s="A";
			}
			
			// The header id is the initial's character code, so consecutive contacts with the same
			// initial share one sticky header.
			return s.subSequence(0, 1).charAt(0);
		}

		public int getSectionForPosition(int position) {
		      // Returns the character code of the stored initial.
		      return datas.get(position).getPinyin().charAt(0);
	    }
		
		 //根据分类首字母获取其第一次出现的位置，没有则返回-1
		 public int getPositionForSection(int section) {
			 // Linear scan in list order, so after sorting it finds the first contact of a group;
			 // the initial is uppercased before the compare.
			 for (int i = 0; i < getCount(); i++) {
				 String sortStr = datas.get(i).getPinyin();
				 char firstChar = sortStr.toUpperCase().charAt(0);
				 if (firstChar == section) {
					 return i;
				 }
			 }
			 return -1;
		 }
		
	
		class HeaderViewHolder{
			TextView text;
		}
		
		class ViewHolder{
			TextView textView;//名
			TextView tv_separaor;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(handler!=null){
			// Stops a still-pending read from running after the screen is gone.
			handler.removeCallbacks(runnable);
		}
	}

	@Override
	void backClicked() {
		// Back is permitted without any check, and no result is set here.
		this.isBackAllowed = true;
	}
}
