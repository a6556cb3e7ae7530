/*
 * Shows the payment records of the room named by the "room_id" extra as a list that grows one page
 * of 10 at a time. A page loads when the screen opens and again on each pull from the end of the
 * list. LifeCategoryTask calls getLifeCategory on a background thread and appends the parsed
 * "PayLog" entries to listMap. LifeCategoryAdapter reads listMap directly, and the shared
 * pageindex counter picks the page to request. Tapping a row opens PropertyPayRecordDetailActivity
 * with that row's "tollid".
 */
package cn.net.renrelin;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.lantebex.app.entity.caldavo.LifeCategroy;
import com.lantebex.app.helper.NetworkUtil;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.caldavo.WebApi;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertyPayRecordActivity extends BaseActivity{
	
	WebApi webApi;
	
	PullToRefreshListView mPullToRefreshListView;
	ListView lifeCategoryListView;
	
	List<LifeCategroy> lifeCategroys;
	LifeCategoryAdapter lifeCategoryAdapter;
	
	LifeCategoryTask lifeCategoryTask;
	
	final static String CATEGORY = "category";
	final static String CATEGORYID = "category_id";
	final static String CATEGORYNAME = "category_name";
	
	/**
	 * Rows from every loaded page, in arrival order and never cleared; each map holds the string
	 * fields tollid, chargetype, chargefee, contextnumber and chargedate.
	 */
	List<HashMap<String, String>> listMap;
	/**
	 * Starts at 0, and doInBackground raises it before each request, so the first request asks for
	 * page 1.
	 */
	private int pageindex=0;
	private File cacheDir;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_propertypayrecord);
		
		Button btn_back = (Button) findViewById(R.id.btn_back);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tv_title.setText(getString(R.string.propertyfeeactivity_text_5));
		
		webApi = new WebApi(this);
        listMap=new ArrayList<HashMap<String,String>>();
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.life_category_list);
		// Only a pull at the bottom of the list fires onRefresh, which appends the next page
		// rather than reloading from the top.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		lifeCategoryListView = mPullToRefreshListView.getRefreshableView();
		
		// With no connection at start no task runs, so no adapter is set until a later pull
		// succeeds.
		if (NetworkUtil.isConnect(PropertyPayRecordActivity.this)) {
			lifeCategoryTask = new LifeCategoryTask();
			lifeCategoryTask.execute();
		}
		
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (NetworkUtil.isConnect(PropertyPayRecordActivity.this)) {
					
						refreshView.getLoadingLayoutProxy().setPullLabel(getString(R.string.payrecordactivity_text_5));
						
						// A new task is created on every pull, because an AsyncTask instance can
						// be executed only once.
						LifeCategoryTask theTask = new LifeCategoryTask();
						theTask.execute();
						
				}
			}
			
		});
		lifeCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the pull-to-refresh header takes the first list position
				String tollid=listMap.get((int)(position-1)).get("tollid");
				Intent intent = new Intent();
				intent.setClass(PropertyPayRecordActivity.this, PropertyPayRecordDetailActivity.class);
				// The detail screen reads this "tollid" extra to build its payLogDetail query.
				intent.putExtra("tollid", tollid);
				Log.d("Tollid:",tollid);
				startActivity(intent);
			}
		});
	}

	
	class LifeCategoryTask extends AsyncTask<Void, Void, String[]>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			showLoading(getString(R.string.loading_data));
		}

		@Override
		protected String[] doInBackground(Void... params) {
			// The counter goes up before the request; onPostExecute lowers it again when the
			// request fails, so the next pull asks for the same page.
			pageindex++;
			// getLifeCategory reads pageindex here, after the increment, so the page number sent
			// already includes this step.
			return getLifeCategory();
		}

		@Override
		protected void onPostExecute(String[] result) {
			hideLoading();
			mPullToRefreshListView.onRefreshComplete();
			// result[0] holds the status code as text and result[1] holds the body; for example,
			// if pageindex went from 2 to 3 and the request returns 404, the check below sets it
			// back to 2.
			int respCode=Integer.parseInt(result[0]);
			if (respCode != 200) {
				pageindex--;
			}
			String json=result[1];
			Log.d("tag", "json"+json);
		    
			try {
				// On a 500 status the body is shown as-is, without parsing; any other non-200
				// status is parsed as JSON and its "message" is shown.
				if (respCode == 500) {
			    	ToastHelper.showMsg(PropertyPayRecordActivity.this, result[1], false);
				} else {
					JSONObject jsonObject = new JSONObject(json);
					if (respCode == 200) {
						// The "PayLog" value is read as a string and parsed again as an array.
						JSONArray lifeCategoryJsonArray = new JSONArray(jsonObject.getString("PayLog"));
						if(lifeCategoryJsonArray.length() > 0){
							for (int i = 0; i < lifeCategoryJsonArray.length(); i++) {
								JSONObject loatJson = (JSONObject) lifeCategoryJsonArray.opt(i);
								HashMap<String, String> tolllist=new HashMap<String, String>();
								tolllist.put("tollid", loatJson.getString("tollid"));
								tolllist.put("chargetype", loatJson.getString("chargetype"));
								tolllist.put("chargefee", loatJson.getString("chargefee"));
								tolllist.put("contextnumber", loatJson.getString("contextnumber"));
								tolllist.put("chargedate", loatJson.getString("chargedate"));
								listMap.add(tolllist);
							}
						}
						
						// The adapter is created on the first successful page; later pages only
						// notify, because the adapter reads listMap live.
						if (lifeCategoryAdapter == null) {
							lifeCategoryAdapter = new LifeCategoryAdapter(PropertyPayRecordActivity.this);
							lifeCategoryListView.setAdapter(lifeCategoryAdapter);
						} else {
							lifeCategoryAdapter.notifyDataSetChanged();
						}
					} else {
						ToastHelper.showMsg(PropertyPayRecordActivity.this, jsonObject.getString("message"), false);
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				// Entries parsed before the failing one stay in listMap, so notifying shows them.
				if (lifeCategoryAdapter != null) {
					lifeCategoryAdapter.notifyDataSetChanged();
				}
			}
			
			super.onPostExecute(result);
		}
	}
	

	/**
	 * Builds the query from the intent's room_id, a fixed page size of 10 and the current
	 * pageindex, e.g. "room_id=R&pagesize=10&pageindex=2" on the first pull after the initial
	 * load.
	 */
	private String[] getLifeCategory(){
		String url="/1.0/balance/payLog";
		String params="room_id="+getIntent().getStringExtra("room_id")+"&pagesize=10&pageindex="+pageindex;
		return webApi.get(url,params);
	}


	/**
	 * Rows come from the outer listMap, and getItem returns the position rather than the map.
	 */
	class LifeCategoryAdapter extends BaseAdapter{
		Context mContext;
		LayoutInflater inflater;
		
		/**
		 * A single holder field is reassigned on each getView call and points at the holder of the
		 * row being bound.
		 */
		ViewHolder holder;
		public LifeCategoryAdapter(Context context) {
			mContext = context;
			inflater = LayoutInflater.from(mContext);
		}


		@Override
		public int getCount() {
			int size=listMap.size();
			return size;			
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row already carries its holder as a tag, which saves inflating it again
			// and looking up its views.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.list_propertypayrocord_item, null);

				holder.img_flag = (ImageView) convertView.findViewById(R.id.img_flag);
				holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
				holder.tv_receivenovalue = (TextView) convertView.findViewById(R.id.tv_receivenovalue);
				holder.tv_receivemoney = (TextView) convertView.findViewById(R.id.tv_receivemoney);
				holder.tv_chequenovalue = (TextView) convertView.findViewById(R.id.tv_chequenovalue);
				holder.tv_chequenomoney = (TextView) convertView.findViewById(R.id.tv_chequenomoney);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, String> item=listMap.get(position);
			
			String type=item.get("chargetype");
			// Only the first charge type literal gets the bank icon; every other value, including
			// unknown ones, gets the money icon.
			if(type.equals("银行转账")){
				holder.img_flag.setImageResource(R.drawable.pro_bank);
			}else if(type.equals("现金支付")){
				holder.img_flag.setImageResource(R.drawable.pro_money);
			}else if(type.equals("网上交费")){
				holder.img_flag.setImageResource(R.drawable.pro_money);
			}else{
				holder.img_flag.setImageResource(R.drawable.pro_money);
			}
			
			holder.tv_status.setText(type);
			holder.tv_receivenovalue.setText(item.get("tollid"));
			// The fee is shown with a string resource appended to it.
			holder.tv_receivemoney.setText(item.get("chargefee")+getString(R.string.parkingfeeactivity_text_1));
			holder.tv_chequenovalue.setText(item.get("contextnumber"));
			holder.tv_chequenomoney.setText(item.get("chargedate"));
			return convertView;
		}
	}
	public final class ViewHolder {
		ImageView img_flag;
		TextView tv_status;
		TextView tv_receivenovalue;
		TextView tv_receivemoney;
		TextView tv_chequenovalue;
		TextView tv_chequenomoney;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}


	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}



	@Override
	void backClicked() {
		isBackAllowed = true;
	}
}
