/*
 * Shows a fixed four-entry menu of record screens and opens the chosen one. initData builds the
 * entries in the same order as the click handler's switch, so entry N opens the activity of case
 * N: pay records, purchase records, pay-charge records and repair records.
 */
package cn.net.renrelin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lantebex.app.adapter.caldavo.RecordMenuAdapter;
import com.lantebex.app.entity.caldavo.ListViewMenuEntity;

import java.util.ArrayList;
import java.util.List;

public class OrderRecordListMenuActivity extends BaseActivity {
	private ListView lv;
	
	private List<ListViewMenuEntity> data;
	private RecordMenuAdapter adapter;
	int img[] = { R.drawable.icon_property_management_fee,
			R.drawable.icon_prepay_property, R.drawable.icon_property_parking_fee,
			R.drawable.icon_cai_fu_ren_sheng };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_record_list_menu);
		
		Button back = (Button) findViewById(R.id.btn_back);
		TextView titleName = (TextView) findViewById(R.id.tv_title);
		titleName.setText(getString(R.string.orderRecordctivity_text_1));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv = (ListView) findViewById(R.id.lv_list_menu);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Positions map one-to-one to the order in which initData adds entries. Reordering
				// data without reordering these cases opens the wrong screen, and any other
				// position does nothing.
				switch (position) {
				// 物业管理费
				case 0:
					intent.setClass(getBaseContext(), PayRecordActivity.class);
					startActivity(intent);
					break;
				// 购彩订单记录
				case 1:
					intent.setClass(getBaseContext(), PurchaseRecordActivity.class);
					startActivity(intent);
					break;
				case 2:
					intent.setClass(getBaseContext(), PayChargeRecordActivity.class);
					startActivity(intent);
					break;
				case 3:
					intent.setClass(getBaseContext(), RepairRecordActivity.class);
					startActivity(intent);
					break;
				}
			}
		});

		// initData runs after lv is bound, because it sets the adapter on lv.
		initData();
	}

	private void initData() {
		data = new ArrayList<ListViewMenuEntity>();
		ListViewMenuEntity entry1 = new ListViewMenuEntity(
				R.drawable.icon_pay_record, 
				getString(R.string.propertyfeeactivity_text_5),//物业管理费
				null);
		ListViewMenuEntity entry2 = new ListViewMenuEntity(
				R.drawable.icon_purchase_record, 
				getString(R.string.orderRecordctivity_msg_6), //彩票购买记录
				null);
		ListViewMenuEntity entry3 = new ListViewMenuEntity(
				R.drawable.icon_pay_charge_record, 
				getString(R.string.payrecordactivity_text_11),
				null);
		ListViewMenuEntity entry4 = new ListViewMenuEntity(
				R.drawable.icon_repair_record, 
				getString(R.string.repairrecordactivity_text_1), 
				null);
		data.add(entry1);
		data.add(entry2);
		data.add(entry3);
		data.add(entry4);

		// The first call creates the adapter over data, with setShowcConsult(false), and attaches
		// it to lv; otherwise only notifyDataSetChanged is called.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		} else {
			adapter = new RecordMenuAdapter(this, data);
			adapter.setShowcConsult(false);
			lv.setAdapter(adapter);
		}
	}
	@Override
	void backClicked() {
		// Back is always allowed here, with no loading check and no result set.
		isBackAllowed = true;
	}
}
