/*
 * Shows a three-entry property service menu and acts on each tap by its position. The first entry
 * dials the number stored in it, and the second opens RepairDetailsActivity in complaint mode. The
 * third opens TrainActivity on a praise page for the stored customer account. Page sessions are
 * also reported to Umeng analytics.
 */
package cn.net.renrelin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lantebex.app.adapter.caldavo.PropertyAdapter;
import com.lantebex.app.entity.caldavo.ColourAccount;
import com.lantebex.app.entity.caldavo.ListViewMenuEntity;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 物业服务页面
 *
 */
public class PropertyServicesActivity extends BaseActivity {

	/**
	 * Menu entries, whose order must match the positions handled in the click listener.
	 */
	private List<ListViewMenuEntity> data;
	private String loadUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_property_services);
		Button back = (Button) findViewById(R.id.btn_back);
		TextView titleName = (TextView) findViewById(R.id.tv_title);
		
		titleName.setText(getString(R.string.propertyservicesactivity_text_1));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ColourAccount account=SharePreferenceHelper.getColourAccount(this);
		// The praise page URL carries the id of the customer account kept in shared preferences.
		loadUrl = "http://www.propertyapp.example/suggestion/praise?cust_id="+account.getId();
		ListView lv = (ListView) findViewById(R.id.propertyservices_lv);
		// Must run before the adapter is built, because data is only created here.
		getData();
		PropertyAdapter adapter = new PropertyAdapter(this, data);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only position 2 uses this default intent, setting its target class; the other
				// cases build their own intent.
				Intent intent = new Intent();
				switch (position) {
				case 0: // 物业缴费：直接拨打物业客服电话
					// The first entry's description is the phone number, so 4000-123-456 becomes
					// tel:4000123456. The dial action opens the dialer with that number rather
					// than placing the call.
					String phone = data.get(0).getDescribe();
					if (phone != null) {
						intent= new Intent();
						intent.setAction("android.intent.action.DIAL");
						phone = phone.replace("-", "");
						intent.setData(Uri.parse("tel:" + phone));
						startActivity(intent);
					}
					break;
				case 1: // 投诉
					intent = new Intent(PropertyServicesActivity.this,
							RepairDetailsActivity.class);
					// A shop id of "0", an empty category and the type "complain" set up
					// RepairDetailsActivity for a complaint.
					intent.putExtra("shopid", "0");
					intent.putExtra("category_id", "");
					intent.putExtra("type", "complain");
					startActivity(intent);
					break;
				case 2:
					intent.setClass(PropertyServicesActivity.this, TrainActivity.class);
					intent.putExtra("load_url", loadUrl);
					intent.putExtra("title", "提交表扬");
					startActivity(intent);
					break;
				}

			}
		});
	}

	/**
	 * Builds the three entries in click order: fee phone line, complaint and praise.
	 */
	private void getData() {
		data = new ArrayList<ListViewMenuEntity>();
		data.add(new ListViewMenuEntity(R.drawable.icon_property_management_fee,
				getString(R.string.propertyservicesactivity_text_2), "4000-123-456"));
		data.add(new ListViewMenuEntity(R.drawable.ico_advice,
				getString(R.string.propertyservicesactivity_text_5), getString(R.string.propertyservicesactivity_text_6)));
		data.add(new ListViewMenuEntity(R.drawable.icon_biaoyang,
				getString(R.string.propertyservicesactivity_text_73), getString(R.string.propertyservicesactivity_text_72)));
	}

	/*
	 * 友盟移动统计
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng needs onResume and onPause paired on each page to time sessions.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	void backClicked() {
		// Sets the BaseActivity flag isBackAllowed to true.
		isBackAllowed=true;
	}
}
