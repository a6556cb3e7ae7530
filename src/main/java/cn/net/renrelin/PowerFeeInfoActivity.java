/*
 * Lists the user's saved power meter addresses and opens the pay, charge record and card
 * management screens for each one. GetDataTask fetches /1.0/powerAddress and rebuilds the shared
 * addrList, which PowerinfoAdapter reads directly. The fetch runs in onCreate when NetworkUtil
 * reports a connection, on each pull-up and in every onActivityResult, so a return from the add or
 * card-list screen reloads the list. A 200 response with no addresses shows the AddPowerCardHelper
 * prompt, whose positive button calls addCard and whose negative button finishes the screen. A 400
 * response on the first load opens the add screen directly.
 */
package cn.net.renrelin;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.lantebex.app.entity.caldavo.PowerAddress;
import com.lantebex.app.helper.NetworkUtil;
import com.lantebex.app.helper.caldavo.AddPowerCardHelper;
import com.lantebex.app.wcf.caldavo.WebApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class PowerFeeInfoActivity extends BaseActivity implements View.OnClickListener{
	TextView titleTextView;
	Button backButton,btn_addaddress;
	FinalBitmap finalBitmap;
	LayoutInflater inflater;
	
	int page,total;
	String unitId,model,cardNumber,customerName;
	ArrayList<Integer> selectedArray;
	String[] badWeb;
	HashMap<String, String> billidMap;
	EditText powerfeeCardEditText;
	ListView infoListView;
	PowerinfoAdapter adapter;
	WebApi webApi;
	private List<PowerAddress> addrList;
	public static final int ADD_ADDRESS=0;
	private static final int POWER_CARD_LIST=1;
	private Intent intent;
	/**
	 * Static field set to the application context in onCreate, reachable through the class by
	 * other code.
	 */
	public static Context context;
	private ListView mListView;
	private PullToRefreshListView mPullToRefreshListView;
	private Button addPowerButton;
	/**
	 * Stays true until the first 400 response opens the add screen, so later 400s only refresh the
	 * list.
	 */
	private  boolean isFirstLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_powerfee_info);
		inflater = LayoutInflater.from(this);
		context=getApplicationContext();
		mPullToRefreshListView=(PullToRefreshListView) findViewById(R.id.power_info_list);
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView=mPullToRefreshListView.getRefreshableView();
		mListView.setFooterDividersEnabled(true);
		backButton=(Button) findViewById(R.id.btn_back);
		titleTextView=(TextView) findViewById(R.id.tv_title);
		findViewById(R.id.btn_function).setOnClickListener(this);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Same view that got `this` as click listener above; onClick routes it to addCard.
		addPowerButton=(Button) findViewById(R.id.btn_function);
		addPowerButton.setText("添加");
		// Used only when a 200 response yields zero addresses.
		listener = new AddPowerCardHelper.AddPowerCardListener() {
			
			@Override
			public void positive() {
				addCard();
			}
			
			@Override
			public void negative() {
				finish();
			}
		};
		titleTextView.setText(getString(R.string.powerfeeinfo_text_1));
		webApi = new WebApi(this);
		addrList = new ArrayList<PowerAddress>();
		adapter=new PowerinfoAdapter(this);
	    // The adapter reads addrList itself, so every change to that list must be followed by
	    // notifyDataSetChanged.
	    mListView.setAdapter(adapter);
		isFirstLoading=true;
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getInfo();
			}
			
		});
		// With no connection nothing is fetched; the list stays empty until a pull or a returning
		// activity triggers getInfo.
		if (NetworkUtil.isConnect(this)) {
			getInfo();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Refetches for every request code and result code, including cancelled returns.
		getInfo();
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void getInfo() {
		new GetDataTask().execute();
	}
	
	@Override
	public void onClick(View arg0){
		switch(arg0.getId()){
		case R.id.btn_function:
			addCard();
			break;
		}
	}

	@Override
	void backClicked() {
		isBackAllowed = true;
	}
	private AddPowerCardHelper.AddPowerCardListener  listener;
	private void addCard() {
		// The add-screen intent is built once and reused for later clicks.
		if (intent == null) {
			intent = new Intent(PowerFeeInfoActivity.this, PowerFeeAddressActivity.class);

		}
		startActivityForResult(intent, ADD_ADDRESS);
	}
	final class GetDataTask extends AsyncTask<String, Integer, String[]> {

		protected void onPreExecute() {
			super.onPreExecute();
			showLoading(getString(R.string.loading_data));
		}
		
		@Override
		protected String[] doInBackground(String... params) {
			String method = "/1.0/powerAddress";
			// The address list comes in one request with no paging parameters.
			return webApi.get(method);
		}
		
		@Override
		protected void onPostExecute(String[] result) {
			hideLoading();
			mPullToRefreshListView.onRefreshComplete();
			if (result != null && result.length > 0) {
				// Cleared for any non-empty result before the status is checked, so a code other
				// than 200 or 400 leaves an empty list once notify runs.
				addrList.clear();
				if ("200".equals(result[0])) {
					if (result[1] != null) {
						try {
							JSONObject addresses = new JSONObject(result[1]);
							JSONArray addressArr = addresses
									.getJSONArray("powerAddress");
							for (int i = 0; i < addressArr.length(); i++) {
								PowerAddress addr = new PowerAddress();
								JSONObject addressJson = addressArr
										.getJSONObject(i);
								// optString is used for every field, so a missing key gives a
								// default value instead of aborting the loop.
								addr.powerId = addressJson.optString("id");
								addr.customerId = addressJson.optString("customer_id");
								addr.meter = addressJson.optString("meter");
								addr.meterAddress = addressJson.optString("meter_address");
								addr.customerName = addressJson.optString("customer_name");
								addr.communityId = addressJson.optString("community_id");
								addr.communityName = addressJson.optString("community_name");
								addrList.add(addr);
							}
							// Example: a 200 body whose "powerAddress" array is empty leaves the
							// size at 0 and shows the add-card prompt.
							if(addrList.size()==0){
								AddPowerCardHelper.addPowerCard(PowerFeeInfoActivity.this, listener);
							}
						} catch (JSONException e) {
							// Addresses parsed before the error stay in addrList and are shown by
							// the notify below.
							e.printStackTrace();
						}
					}
				} else if ("400".equals(result[0])) {
					// A later 400 only refreshes the view; the add screen opens automatically just
					// once.
					if(!isFirstLoading){
						adapter.notifyDataSetChanged();
						return;
					}
					addCard();
					isFirstLoading=false;
				}
				adapter.notifyDataSetChanged();
			}
		};
	}

	class PowerinfoAdapter extends BaseAdapter{
		LayoutInflater inflater;
		Context mContext;

		public PowerinfoAdapter(Context context){
			mContext=context;
			inflater=LayoutInflater.from(mContext);
		}
		
		@Override
		public int getCount() {
			return addrList.size();
		}

		@Override
		public Object getItem(int position) {
			return addrList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// No view holder: the three text views are looked up again on every bind.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.power_address_item, null);
			}
			TextView card = (TextView) convertView.findViewById(R.id.power_address_card);
			TextView username = (TextView) convertView.findViewById(R.id.power_address_username);
			TextView address = (TextView) convertView.findViewById(R.id.power_address_addr);
			// The values are captured as finals for the click listeners below, which are set again
			// on every bind, so a recycled row's buttons always act on its current address.
			final PowerAddress paddr = addrList.get(position);
			final String meter=paddr.meter;
			final String name=paddr.customerName;
			final String addr=paddr.meterAddress;
			final String id = paddr.powerId;
			card.setText(meter);
			username.setText(name);
			address.setText(addr);
			// Opens payment with this row's address, name, meter and community id.
			convertView.findViewById(R.id.power_buy_layout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getBaseContext(),
							PowerFeePayActivity.class);
					intent.putExtra("meter_address", addr);
					intent.putExtra("customer_name", name);
					intent.putExtra("meter", meter);
					intent.putExtra("community_id", paddr.communityId);
					startActivity(intent);
				}
			});
			// The charge record screen filters its records by this meter.
			convertView.findViewById(R.id.powerfree_record_linear).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getBaseContext(),
							PowerFeeChargeRecordActivity.class);
					intent.putExtra("meter", meter);
					startActivity(intent);
				}
			});
			// Started for a result so that returning triggers onActivityResult and reloads the
			// address list.
			convertView.findViewById(R.id.powerfree_management_linear).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getBaseContext(),
							PowerFeeCardListActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("meter_address", addr);
					intent.putExtra("customer_name", name);
					intent.putExtra("meter", meter);
					startActivityForResult(intent, POWER_CARD_LIST);
				}
			});
			return convertView;
		}
	}
	
	
}
