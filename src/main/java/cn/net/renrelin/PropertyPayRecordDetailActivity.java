/*
 * Shows the fee breakdown of one payment, identified by the "tollid" extra that the record list
 * passes. GetPayDetailTask fetches payLogDetail once, in onCreate. On success, setData groups the
 * "detail" entries by "yearmonth" into groupMap and totals each month into an OwnerBillEntity in
 * list. It then hands both to MyExpandableListDetailAdapter and expands every group. Group and
 * child clicks are consumed, so the groups stay open.
 */
package cn.net.renrelin;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lantebex.app.adapter.MyExpandableListDetailAdapter;
import com.lantebex.app.entity.caldavo.OwnerBillEntity;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.caldavo.WebApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertyPayRecordDetailActivity extends BaseActivity{
	private static final String TAG = PropertyPayRecordDetailActivity.class.getCanonicalName();
	private ExpandableListView listView;
	
	/**
	 * Keyed by month; holds that month's fee strings joined with commas, and also tells the
	 * grouping loop whether a month has been seen.
	 */
	HashMap<String,String> billidMap;

	WebApi webApi;

	private String tollid;
    MyExpandableListDetailAdapter feeAdapter;

	/**
	 * One entry per month with its total, in timelist order; these become the adapter's groups.
	 */
	List<OwnerBillEntity> list;
	/**
	 * Maps each month to its fee item rows, which become the adapter's children.
	 */
	HashMap<String, List<HashMap<String, String>>> groupMap;
	
	/**
	 * Months in order of first appearance; totals are built in this order, because HashMap keys
	 * have no order.
	 */
	List<String> timelist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_propertypayrecoder_details);

		Button btn_back = (Button) findViewById(R.id.btn_back);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		
		tv_title.setText(getString(R.string.propertyfeeactivity_text_5));
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tollid=getIntent().getStringExtra("tollid");
		
		webApi = new WebApi(this);
		
		list=new ArrayList<OwnerBillEntity>();
		
		groupMap = new HashMap<String, List<HashMap<String, String>>>();
		timelist = new ArrayList<String>();
		billidMap=new HashMap<String, String>();
		listView = (ExpandableListView) findViewById(R.id.propertyPay_recordDetail);
		listView.setGroupIndicator(null);
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the tap, so a group header never collapses its group.
				return true;
			}
		});

		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Child taps are consumed and do nothing.
				return true;
			}


		});
		new GetPayDetailTask().execute();
	}
	class GetPayDetailTask extends AsyncTask<Void, Void, String[]>{


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			showLoading(getString(R.string.loading_data));
		}

		@Override
		protected String[] doInBackground(Void... params) {
			String url="/1.0/balance/payLogDetail";
			String query="tollid="+tollid;
			return webApi.get(url,query);
		}

		@Override
		protected void onPostExecute(String[] result) {
			hideLoading();
			super.onPostExecute(result);
			int respCode=Integer.parseInt(result[0]);
			String json=result[1];
			Log.d(TAG, "json"+json);
			// On a 500 status the raw body is shown; other non-200 statuses are parsed for their
			// "message".
			if(respCode==500){
				ToastHelper.showMsg(PropertyPayRecordDetailActivity.this, json, false);
			}else{
				try {
					if(respCode==200){
						
						// This parse only checks for emptiness; setData parses the same JSON
						// again.
						JSONArray lifeCategoryJsonArray = new JSONArray(new JSONObject(json).getString("detail"));
						
						if(lifeCategoryJsonArray.length() > 0){
							setData(new JSONObject(json));
						}else{
							// An empty detail array leaves the list without an adapter.
							ToastHelper.showMsg(PropertyPayRecordDetailActivity.this, R.string.no_data, false);
						}
						
					}else{
						JSONObject jsonObject=new JSONObject(json);
						ToastHelper.showMsg(PropertyPayRecordDetailActivity.this, jsonObject.getString("message"), false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastHelper.showMsg(PropertyPayRecordDetailActivity.this, R.string.no_data, false);
				}
			}
		}

	}
	private void setData(JSONObject jsonObject) throws JSONException {
		JSONArray array = new JSONArray(jsonObject.getString("detail"));
		// timelist is not cleared here; the contains check keeps each month in it only once.
		list.clear();
        groupMap.clear();
        billidMap.clear();
        for(int i=0; i<array.length(); i++) {
        	JSONObject obj = array.optJSONObject(i);
			String yearmonth = obj.getString("yearmonth");
			if (!timelist.contains(yearmonth))
					timelist.add(yearmonth);
        }
        
        // group the fee items by month
        for (int i=0; i<array.length(); i++) {
        	JSONObject obj = array.optJSONObject(i);
			String yearmonth = obj.getString("yearmonth");
			String itemname = obj.getString("itemname");
			// The server's "receivedfee" is stored under the key "actualfee", which the totals
			// loop reads.
			String actualfee = obj.getString("receivedfee");
			
			List<HashMap<String, String>> listMap;
			// For example, entries (A,"10"), (A,"5.5") and (B,"3") give billidMap A="10,5.5" and
			// B="3", with two rows under A and one under B.
			if(!billidMap.containsKey(yearmonth)){
				listMap=new ArrayList<HashMap<String, String>>();
				billidMap.put(yearmonth, actualfee);
			}else{
				listMap=groupMap.get(yearmonth);
				billidMap.put(yearmonth, billidMap.get(yearmonth)+","+actualfee);
			}
			HashMap<String, String> map=new HashMap<String,String>();
			map.put("yearmonth",yearmonth);
			map.put("actualfee",actualfee);
			map.put("itemname",itemname);
			listMap.add(map);
			groupMap.put(yearmonth, listMap);
        }
        
        // sum the fees of each month
        for(int i = 0; i < timelist.size(); i++){
			// Continuing the example: A totals 15.5 and is stored as "15.5" via String.valueOf,
			// and B becomes "3.0".
			double totalMoney = 0.0;
			for(int j=0; j <groupMap.get(timelist.get(i)).size();j++){
				totalMoney+=Double.parseDouble(groupMap.get(timelist.get(i)).get(j).get("actualfee"));
			}
			
			OwnerBillEntity ownertollEntry = new OwnerBillEntity();
			ownertollEntry.setYearmonth(timelist.get(i));
			ownertollEntry.setActualfee(String.valueOf(totalMoney));

			list.add(ownertollEntry);
		}
        feeAdapter = new MyExpandableListDetailAdapter(this,list,groupMap);
		listView.setAdapter(feeAdapter);
		// Every group is expanded right away, and group clicks are consumed, so the groups stay
		// open.
		for(int i =0; i<feeAdapter.getGroupCount(); i++){
			listView.expandGroup(i);
		}
	}
	@Override
	void backClicked() {
		isBackAllowed = true;
	}
}
