/*
 * Shows a fixed three-row repair menu built locally. It also asks PersonalRepairsService for the
 * personal-repair entry URL while a loading indicator is shown. Row 0 opens the dialer with the
 * number stored in row 0's description. Row 1 opens RepairDetailsActivity for a public repair. Row
 * 2 opens TrainActivity with the fetched URL, or shows an error toast when no URL is available.
 * The list is filled and bound before the request starts, so rows 0 and 1 work even while the URL
 * is still loading.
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
import com.lantebex.app.entity.caldavo.ListViewMenuEntity;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.caldavo.PersonalRepairsService;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

import java.util.ArrayList;
import java.util.List;

public class EWeiXiuActivity extends BaseActivity {
	
	private List<ListViewMenuEntity> data;
	private PersonalRepairsService repairsService;
	private String loadUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_e_weixiu);
		
		Button back = (Button) findViewById(R.id.btn_back);
		TextView titleName = (TextView) findViewById(R.id.tv_title);
		ListView lv = (ListView) findViewById(R.id.eweixiu_lv);
		
		// data must be filled before the adapter is created, because the adapter is built from
		// this list.
		getData();
		PropertyAdapter adapter=new PropertyAdapter(EWeiXiuActivity.this, data);
		lv.setAdapter(adapter);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent();

				switch (position) {
				case 0:// 拨打客服电话
					// Row 0's description is the plain string added in getData, which is why the
					// cast to String holds for this row.
					String phoneString = (String) data.get(0).getDescribe();// 联系电话

					if (phoneString != null) {
						Intent intent1 = new Intent();

						// ACTION_DIAL only opens the dialer with the number filled in; the user
						// still has to place the call.
						intent1.setAction(Intent.ACTION_DIAL);
						// Dashes are stripped for the tel: URI, so "4000-123-456" becomes
						// "tel:4000123456".
						phoneString = phoneString.replace("-", "");

						intent1.setData(Uri.parse("tel:" + phoneString));
						startActivity(intent1);
					}
					break;
				case 1:// 公共场所报修
					intent = new Intent(EWeiXiuActivity.this,RepairDetailsActivity.class);
					// A public repair uses shop id "0" and an empty category id, and the "type"
					// extra tells the details screen which kind of repair this is.
					intent.putExtra("shopid", "0");
					intent.putExtra("type", "publicRepair");
					intent.putExtra("category_id", "");
					startActivity(intent);
					break;
				case 2:// 个人报修
					// loadUrl is set only in the service's onFinish, so this check chooses between
					// opening the repair page and showing the error toast.
					if (!StringUtils.isEmpty(loadUrl)) {
						intent.setClass(EWeiXiuActivity.this, TrainActivity.class);
						intent.putExtra("load_url", loadUrl);
						intent.putExtra("type", "personalRepair");
						intent.putExtra("title", "E维修");
						intent.putExtra("from", 99);
						startActivity(intent);
					}else{
						ToastHelper.showMsg(EWeiXiuActivity.this, R.string.eweixiuactivity_personnal_repairs_error, false);
					}
					break;
				}

			}
		});
		
		//个人报修 -> 获取个人报修的入口URL
		showLoading(getString(R.string.loading_data));
		repairsService = new PersonalRepairsService(this);
		// On success the returned string becomes loadUrl for row 2. On failure loadUrl keeps its
		// earlier value and the service's message is shown.
		repairsService.getPersonalRepairsUrl(new PostRecordResponseListener() {
			
			@Override
			public void onFinish(String succString) {
				hideLoading();
				loadUrl = succString;
			}
			@Override
			public void onFailed(String failString) {
				hideLoading();
				ToastHelper.showMsg(EWeiXiuActivity.this, failString, false);
			}
		});
		
		titleName.setText(getString(R.string.eweixiuactivity_text_1));
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	/**
	 * Each row's description is a phone number, a hint text and a hint text. Row order must match
	 * the click positions 0 to 2.
	 */
	private void getData(){
		data = new ArrayList<ListViewMenuEntity>();
		data.add(new ListViewMenuEntity(R.drawable.ico_complaints, getString(R.string.propertyservicesactivity_text_2), "4000-123-456"));
		data.add(new ListViewMenuEntity(R.drawable.ico_public_repairs, getString(R.string.eweixiuactivity_text_2), getString(R.string.eweixiuactivity_text_3)));
		data.add(new ListViewMenuEntity(R.drawable.ico_personal_repairs, getString(R.string.eweixiuactivity_text_4), getString(R.string.eweixiuactivity_text_5)));
	}

	@Override
	void backClicked() {
		// No request is cancelled on back; leaving is always allowed.
		isBackAllowed = true;
	}
}
