/*
 * Shows the payment menu. A background task fetches the entries. Its callback gives each entry an
 * icon by position, turns each description from HTML into styled text, stores the list in data and
 * binds it through getData. Tapping a row saves that row's title in shared preferences and opens a
 * screen chosen by position. Rows 0 and 1 open the same fee screen with different "type" extras,
 * row 2 opens the parking screen, and row 3 opens a choose screen with its children passed as
 * JSON. The click handler reads data, so it depends on the callback having run.
 */
package cn.net.renrelin;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lantebex.app.adapter.caldavo.PropertyAdapter;
import com.lantebex.app.entity.caldavo.ListViewMenuEntity;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.wcf.caldavo.GetInvestDescriptionTask;
import com.lantebex.app.wcf.caldavo.WebApi;

import java.util.List;

/**
 * e付费
 */
public class EPaymentActivity extends BaseActivity {

	private WebApi webApi;
	private ListView lv;
	private List<ListViewMenuEntity> data;
	private PropertyAdapter adapter;
	/**
	 * Receives the fetched menu list and prepares it for display before getData binds it.
	 */
	private GetInvestDescriptionTask.GetInvestDescriptionCallBack callBack;
	// 图片资源
	int[] img = { R.drawable.icon_property_management_fee,R.drawable.icon_prepay_property,
			R.drawable.icon_property_parking_fee,R.drawable.icon_cai_fu_ren_sheng };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_e_property);

		Button back = (Button) findViewById(R.id.btn_back);
		TextView titleName = (TextView) findViewById(R.id.tv_title);
		titleName.setText(getString(R.string.e_payment_activity_title));
		
		
		webApi=new WebApi(this);
		
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lv = (ListView) findViewById(R.id.eproperty_layout);
		
		callBack = new GetInvestDescriptionTask.GetInvestDescriptionCallBack() {

			@Override
			public void callBack(List<ListViewMenuEntity> result) {
				for(int i=0;i<result.size();i++){
					ListViewMenuEntity p=result.get(i);
					// Icons are matched by index, so the order of the fetched list decides which
					// icon each row shows: entry 0 gets the management-fee icon, entry 3 the last
					// one.
					p.setImg(img[i]);//添加图片
					// The description arrives as HTML markup and is replaced by the styled text
					// Html.fromHtml builds from it.
					p.setDescribe(Html.fromHtml(p.getDescribe().toString()));
				}
				// The list from the task becomes the shared data that both the adapter and the
				// click handler read.
				data=result;
				getData();
			}
		}; 

		// 获取理财介绍数据
		new GetInvestDescriptionTask(this,webApi,callBack).execute(true);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				//保存对应的标题
				String title=data.get(position).getTitle();
				// The title is saved under "caldavo_epay_title" before the switch, so it is
				// written for every tapped row, including positions no case handles.
				SharePreferenceHelper.saveValue(EPaymentActivity.this, "caldavo_epay_title", title);
				
				switch (position) {
				case 0:
					intent.setClass(getBaseContext(), PropertyFeeActivity.class);
					intent.putExtra("type", "property");
					startActivity(intent);
					break;
				case 1:	
					intent.setClass(getBaseContext(), PropertyFeeActivity.class);
					intent.putExtra("type", "prepay");
					startActivity(intent);
					break;
				case 2:	
					intent.setClass(getBaseContext(), ParkingFeeActivity.class);
					startActivity(intent);
					break;
				case 3:
					intent.setClass(getBaseContext(),PropertyFeeInvestmentChooseActivity.class);
					Gson gson = new Gson();
					// Row 3's children go to the next screen as one JSON string built by Gson,
					// since they travel as a string extra.
					intent.putExtra("children", gson.toJson(data.get(3).getChildren()));
					startActivity(intent);
					break;
				}

			}
		});

	}

	/**
	 * 获取和处理返回的数据
	 */
	private void getData() {

		// The first call creates and attaches the adapter; later calls only ask the existing
		// adapter to redraw.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		} else {
			adapter = new PropertyAdapter(EPaymentActivity.this, data);
			adapter.setShowcConsult(false);
			lv.setAdapter(adapter);

		}
	}

	@Override
	void backClicked() {
		// Back needs no extra handling here, so it is always allowed.
		isBackAllowed = true;
	}
}
