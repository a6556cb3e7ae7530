/*
 * Lets the user pick coupon serial numbers from a list passed in the launching Intent and give
 * them to one mobile number. The list and selectedMap (list position to SN) are shared with the
 * adapter, so row taps that toggle map entries show up in the rows. The ensure button validates
 * the number, joins the selected SNs with commas and calls DiscountCouponService. On success the
 * given rows are removed, an SMS compose screen may open with text from the reply, and the
 * remaining list is returned as the result when the list empties or on back. A contacts picker can
 * fill the number field.
 */
package cn.net.renrelin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.lantebex.app.adapter.DiscountCouponNewGiveToSNListAdapter;
import com.lantebex.app.entity.DiscountCouponNewSnInfoResp;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.DiscountCouponService;
import com.lantebex.app.wcf.listener.GetTwoRecordListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscountCouponNewGiveToActivity extends BaseActivity implements
		View.OnClickListener {
	private ArrayList<DiscountCouponNewSnInfoResp> datas = new ArrayList<DiscountCouponNewSnInfoResp>();
	private Button btnBack;
	private Button btnEnsure;
	private Button btn_contact;
	private ListView listview;
	private DiscountCouponNewGiveToSNListAdapter adapter;
	/**
	 * Maps list position to that row's SN; the same instance is passed to the adapter, so changes
	 * here show after notifyDataSetChanged.
	 */
	private HashMap<Integer, String> selectedMap;
	private DiscountCouponService discountCouponService;
	private EditText et_content;
	private static final String TAG = "DiscountCouponNewGiveToActivity";
	private static int INTENT_ACTION_TO_SELECT_FRIEND_FROM_CONTACTS = 1;
	/**
	 * Set once any give call succeeds, so backClicked returns the shrunken list to the caller.
	 */
	private boolean isSuccess = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discount_coupon_new_giveto_activity);

		getIntentData();
		prepareView();
	}

	private void getIntentData() {
		// Replaces the initial empty list with the Intent extra "datas"; it runs before
		// prepareView because the adapter is built on this list.
		datas = (ArrayList<DiscountCouponNewSnInfoResp>) getIntent()
				.getSerializableExtra("datas");
		selectedMap = new HashMap<Integer, String>();
	}

	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btnEnsure = (Button) findViewById(R.id.btn_ensure);
		btnEnsure.setOnClickListener(this);

		btn_contact = (Button) findViewById(R.id.btn_contact);
		btn_contact.setOnClickListener(this);

		et_content = (EditText) findViewById(R.id.et_content);
		listview = (ListView) findViewById(R.id.listview);
		adapter = new DiscountCouponNewGiveToSNListAdapter(this, datas,
				selectedMap);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 选择或反选
				Log.i(TAG, "position = " + position);
				CheckBox cb = (CheckBox) view.findViewById(R.id.cb_select);
				DiscountCouponNewSnInfoResp data = (DiscountCouponNewSnInfoResp) listview
						.getItemAtPosition(position);
				// The state before toggling decides the map action: a checked row at position 2
				// becomes unchecked and key 2 is removed, while an unchecked one adds 2 mapped to
				// its SN.
				boolean isChecked = cb.isChecked();
				cb.setChecked(!isChecked);

				if (isChecked) {
					selectedMap.remove(position);
				} else {
					selectedMap.put(position, data.getSn());
				}
				adapter.notifyDataSetChanged();
			}

		});
	}

	private String getSNs() {
		String result = "";

		Log.i(TAG, "selectedMap.size = " + selectedMap.size());
		if (selectedMap.size() > 0) {
			StringBuffer sb = new StringBuffer();

			for (String sn : selectedMap.values()) {
				sb.append(sn).append(",");
			}
			// Drops the trailing comma, so values "A" and "B" give "A,B"; order follows HashMap
			// iteration, not row order. With nothing selected the result stays empty.
			sb.deleteCharAt(sb.length() - 1);
			result = sb.toString();
			sb.delete(0, sb.length());
		}

		return result;
	}

	private void removeSuccessDatas() {
		ArrayList<DiscountCouponNewSnInfoResp> removeList = new ArrayList<DiscountCouponNewSnInfoResp>();
		// 找到所有selectedMap的SN的条目
		for (DiscountCouponNewSnInfoResp d : datas) {
			for (String sn : selectedMap.values()) {
				if (sn.equals(d.getSn())) {
					removeList.add(d);
				}
			}
		}

		// The map is cleared before the rows are removed because its keys are positions, which no
		// longer match once items shift.
		selectedMap.clear();
		datas.removeAll(removeList);

		adapter.notifyDataSetChanged();

		// When every coupon has been given, the now empty list is returned with RESULT_OK and the
		// screen closes at once.
		if (datas.size() == 0) {
			Intent intent = new Intent();
			intent.putExtra("datas", datas);
			setResult(RESULT_OK, intent);

			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ensure:
			giveToFriend();
			break;

		case R.id.btn_back:
			onBackPressed();
			break;

		case R.id.btn_contact:
			Intent data = new Intent(this,
					SelectFriendFromContactsActivity.class);
			startActivityForResult(data,
					INTENT_ACTION_TO_SELECT_FRIEND_FROM_CONTACTS);
			break;
		default:
			break;
		}
	}

	private void giveToFriend() {
		String mobileNumber = et_content.getText().toString();

		// The number is checked before the selection, so an invalid number shows the mobile check
		// message even when nothing is selected.
		if (StringUtils.checkPhoneNumberValid(mobileNumber)) {
			String packetNumberList = getSNs();
			if (StringUtils.isEmpty(packetNumberList)) {
				ToastHelper.showMsg(this, "请选择要转增优惠码", false);
			} else {
				if (discountCouponService == null) {
					discountCouponService = new DiscountCouponService(
							getApplicationContext());
				}
				showLoading(getResources().getString(R.string.loading_data));

				discountCouponService.giveMultiToFriends(packetNumberList,
						mobileNumber,
						new GetTwoRecordListener<JSONObject, String>() {

							@Override
							public void onFinish(JSONObject data,
									String succString) {
								// Marks success first so that a later back press returns the
								// updated list.
								isSuccess = true;

								hideLoading();

								if (data != null) {

									Intent it = null;
									// When the reply has "phone" and "msg", an SMS compose screen
									// is opened to that number with msg as the body; a missing key
									// throws JSONException, which leaves it null so no SMS screen
									// starts.
									try {
										Log.e(TAG,"phone = " + data.getString("phone")+" msg = " +data.getString("msg"));
										Uri smsToUri = Uri.parse("smsto:"+data.getString("phone"));
										 it = new Intent(Intent.ACTION_SENDTO,smsToUri);
										it.putExtra("sms_body", data.getString("msg"));
									 } catch (JSONException e) {

										}
									if (it != null) {
										startActivity(it);
									}
								}

								ToastHelper.showMsg(
										DiscountCouponNewGiveToActivity.this,
										succString, false);
								// Runs after the toast and relies on selectedMap still holding the
								// SNs that were just sent.
								removeSuccessDatas();
							}

							@Override
							public void onFailed(String Message) {
								hideLoading();
								ToastHelper
										.showMsg(
												DiscountCouponNewGiveToActivity.this,
												Message, false);
							}
						});
			}
		} else {
			ToastHelper.showMsg(this,
					getResources().getString(R.string.txt_check_mobile), false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == INTENT_ACTION_TO_SELECT_FRIEND_FROM_CONTACTS
				&& resultCode == RESULT_OK && data != null) {
			// The contact picker returns the number in the "tel" extra, which fills the input
			// field read by giveToFriend.
			String phoneNumber = data.getStringExtra("tel");
			et_content.setText(phoneNumber);
		}
	}

	@Override
	void backClicked() {
		// While loading is shown, back only hides it and isBackAllowed is left unchanged;
		// otherwise the result is set first when a give succeeded.
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
		} else {
			if (isSuccess) {
				Intent intent = new Intent();
				intent.putExtra("datas", datas);
				setResult(RESULT_OK, intent);
			}
			isBackAllowed = true;
		}
	}
}
