/*
 * Shows a paged list of payment records fetched from the "/1.0/contribution" web API, filtered by
 * a fee model. The "type" extra picks the setup. "property" offers a two-entry spinner; "prepay"
 * fixes the model to AdvanceFees, hides the spinner and loads at once; anything else offers a
 * five-entry spinner whose first entry sends an empty model. Changing the spinner clears the list
 * and reloads page 1. Pulling up at the end fetches the next page, which LoadDataTask appends to
 * the shared data list. Tapping a row opens PayRecordDetailActivity with that record's id.
 */
package cn.net.renrelin;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.lantebex.app.helper.NetworkUtil;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.caldavo.WebApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayRecordActivity extends BaseActivity {
	/**
	 * The same list object is handed to PayRecordAdapter, so clearing or appending here changes
	 * what the list shows once notifyDataSetChanged is called.
	 */
	private List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	private BaseAdapter mAdapter;
	private PullToRefreshListView mPull;
	private ListView mLv;
	private Spinner mSpinner;
	private String type;
	/**
	 * Each request asks for six records per page.
	 */
	private int pagesize=6;
	private int page=1;
	/**
	 * The request parameter for the selected model; an empty value is sent as "model=" in the
	 * query.
	 */
	private String model = "";
	private String[] modelType = null;
	private WebApi mWeb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payrecord);
		
		type = getIntent().getStringExtra("type");
		Button back = (Button) findViewById(R.id.btn_back);
		TextView titleName = (TextView) findViewById(R.id.tv_title);
		titleName.setText(getString(R.string.payrecordactivity_text_4));
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mWeb = new WebApi(this);
		mSpinner = (Spinner)findViewById(R.id.payrecord_spinner);
		// In this branch and the final else no load is started directly. The first request comes
		// from onItemSelected, which the Spinner invokes for its initial selection.
		if("property".equals(type)){
			model="PropertyFees";
			modelType = new String[] {getResources().getString(R.string.payrecordactivity_text_3),getResources().getString(R.string.payrecordactivity_text_2)};
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,modelType);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinner.setAdapter(adapter);
			mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					switch (position) {
					case 0:
						model = "PropertyFees";
						break;
					case 1:
						model = "ParkingFees";
						break;
					default:
						break;
					}
					// Old rows are dropped before the reload so records of the previous model are
					// not mixed with the new ones; notifying right away removes them from the
					// screen.
					data.clear();
					if(mAdapter != null){
						mAdapter.notifyDataSetChanged();
					}
					// When offline, the list stays empty and page is left unchanged.
					if(NetworkUtil.isConnect(PayRecordActivity.this)){
						page = 1;
						new LoadDataTask().execute();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {					
				}
			});
		}else if("prepay".equals(type)){
			// mAdapter is still null during onCreate, so the notify below is skipped.
			// LoadDataTask's onPostExecute runs on the main thread after onCreate returns, by
			// which time mPull and mLv are assigned.
			model="AdvanceFees";
			findViewById(R.id.tv_whole_title).setVisibility(View.GONE);
			findViewById(R.id.payrecord_spinner).setVisibility(View.GONE);
			data.clear();
			if(mAdapter != null){
				mAdapter.notifyDataSetChanged();
			}
			if(NetworkUtil.isConnect(PayRecordActivity.this)){
				page = 1;
				new LoadDataTask().execute();
			}
		}
		else{
			model = "";
			modelType = new String[] {getResources().getString(R.string.payrecordactivity_text_1),getResources().getString(R.string.payrecordactivity_text_3),getResources().getString(R.string.payrecordactivity_text_2),getResources().getString(R.string.payrecordactivity_text_15),getResources().getString(R.string.payrecordactivity_text_16)};
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,modelType);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinner.setAdapter(adapter);
			mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					switch (position) {
					case 0:
						model = "";
						break;
					case 1:
						model = "PropertyFees";
						break;
					case 2:
						model = "ParkingFees";
						break;
					case 3:
						model = "AdvanceFees";
						break;
					case 4:
						model = "PowerFees";
						break;
					default:
						break;
					}
					data.clear();
					if(mAdapter != null){
						mAdapter.notifyDataSetChanged();
					}
					if(NetworkUtil.isConnect(PayRecordActivity.this)){
						page = 1;
						new LoadDataTask().execute();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {					
				}
			});
		}
		
		mPull = (PullToRefreshListView) findViewById(R.id.payrecord_list);
		// Only pulling up from the bottom triggers a refresh, and it is used to fetch the next
		// page rather than to reload the list.
		mPull.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mLv = mPull.getRefreshableView();
		mPull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// page is raised before the request. If it fails, onPostExecute lowers it again: a
				// failed page 3 returns page to 2, so the next pull retries page 3.
				page++;//上拉加载下一页
				refreshView.getLoadingLayoutProxy().setPullLabel(getString(R.string.payrecordactivity_text_5));
				new LoadDataTask().execute();
			}
		});
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//跳转到业主交费记录详情页面
				HashMap<String, String> user = (HashMap<String, String>) ((Adapter) parent.getAdapter()).getItem(position);
				String ids = user.get("id");
				Intent intent = new Intent(PayRecordActivity.this, PayRecordDetailActivity.class);
				intent.putExtra("id", ids);
				PayRecordActivity.this.startActivity(intent);
			}
		});
	}

	public class LoadDataTask extends AsyncTask<Void, Integer, String[]>{
		//在doInBackground()之前执行，可以在这里给界面控件初始化
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading(getString(R.string.loading_data));
		}
		//执行耗时操作，在这里不能操作UI
		@Override
		protected String[] doInBackground(Void... params) {
			// Runs off the main thread. getData reads model and page as they are at that moment.
			return getData();
		}
		//耗时操作执行完毕后调用的方法，可以在这个方法里处理UI
		protected void onPostExecute(String[] result) {
			hideLoading();	
			mPull.onRefreshComplete();
			if(result!=null&&result.length>1)
				System.out.println(result[1]);
			// result[0] is treated as the HTTP status string and result[1] as the JSON body; only
			// "200" with at least two entries counts as success.
			if(result!=null&&result.length>1&&"200".equals(result[0])) {

				if(result[1]!=null){

					try {
						JSONObject json1=new JSONObject(result[1]);
						JSONArray orders=json1.getJSONArray("contributions");
						// Records are appended, so a later page extends the list. The adapter is
						// created lazily on the first non-empty response and wraps the same data
						// list.
						if(orders!=null&&orders.length()>0){
							for(int i=0;i<orders.length();i++){
								JSONObject jb=orders.getJSONObject(i);
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("id", jb.getString("id"));
								map.put("model", jb.getString("model"));
								map.put("amount", jb.getString("amount"));
								map.put("status", jb.getString("status"));
								map.put("create_time", jb.getString("create_time"));
								map.put("statusName", jb.getString("statusName"));
								data.add(map);
							}
							if(mAdapter==null){
								mAdapter = new PayRecordAdapter(PayRecordActivity.this,data);
								mLv.setAdapter(mAdapter);
							}
							mAdapter.notifyDataSetChanged();
							// Returning here skips the message below. A null body, an empty
							// "contributions" array or a JSONException all fall through to the
							// msg_3 toast.
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				ToastHelper.showMsg(PayRecordActivity.this, R.string.payrecordactivity_msg_3, false);
			}
			else{
				// Undoes the page++ from a pull so the same page is requested next time; page
				// never drops below 1.
				if(page>1){
					page--;
				}
				ToastHelper.showMsg(PayRecordActivity.this, R.string.payrecordactivity_msg_4, false);
				return;
			}	
		}
	}

	//网络请求数据
	public String[] getData(){	
		// For example, model ParkingFees on page 2 gives "model=ParkingFees&page=2&pagesize=6".
		// The values are fixed constants and are not URL-encoded.
		String params = "model="+model+"&page="+page+"&pagesize="+pagesize;
		String method = "/1.0/contribution";
		String[] data = mWeb.get(method, params);
		return data;
	}
	
	private final class PayRecordAdapter extends BaseAdapter{

		LayoutInflater inflater;
		List<HashMap<String, String>> data;
		//构造方法
		public PayRecordAdapter(Context context,List<HashMap<String, String>> data) {
			inflater = LayoutInflater.from(context);
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Reuses a recycled row and its cached child views from the tag, avoiding inflating
			// and findViewById for every row.
			ViewHolder holder;
			if(convertView == null){		
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.layout_pay_record_list_item, null);
				holder.dateView = (TextView) convertView.findViewById(R.id.pay_date_text);
				holder.moneyView = (TextView)convertView.findViewById(R.id.pay_money_text);
				holder.stateView = (TextView)convertView.findViewById(R.id.pay_status_text);
				holder.modelView = (TextView)convertView.findViewById(R.id.pay_model_text);
				holder.stateImg = (ImageView) convertView.findViewById(R.id.pay_status_img);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
		
			final HashMap<String, String> map = data.get(position);
			String model=map.get("model");
			String amount=map.get("amount");
			String status=map.get("status");
			String date=map.get("create_time");
			// Known model codes are replaced by localized labels; any other code is shown as
			// received after the prefix.
			if(model!=null){
				if(model.equals("PropertyFees"))
					model=getString(R.string.payrecordactivity_text_3);
				if(model.equals("ParkingFees"))
					model=getString(R.string.payrecordactivity_text_2);
				if(model.equals("AdvanceFees"))
					model=getString(R.string.payrecordactivity_text_15);
				if(model.equals("PowerFees"))
					model=getString(R.string.payrecordactivity_text_16);
				holder.modelView.setText(getString(R.string.payrecordactivity_text_6)+model);
			}
			else{
				holder.modelView.setText(getString(R.string.payrecordactivity_text_6));
			}
			if(amount!=null){
			holder.moneyView.setText(getString(R.string.payrecordactivity_text_7)+amount);
			}
			else{
				holder.moneyView.setText(getString(R.string.payrecordactivity_text_7));
			}
			if(status!=null){
				// The icon is set to ico_pay_unpaid whenever status is present, and the text comes
				// from "statusName", not from "status".
				holder.stateImg.setImageResource(R.drawable.ico_pay_unpaid);
				holder.stateView.setText(map.get("statusName"));
			}
			if(date!=null){
				// create_time is seconds since the epoch, so it is multiplied by 1000 for Date's
				// milliseconds: "60" becomes 60000. It must be a numeric string for
				// Long.parseLong.
				long time = Long.parseLong(date);
				time = time *1000;
				// A zero timestamp shows only the label, with no date.
				if(time!=0){
					// Formats the date in the device's default time zone.
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					holder.dateView.setText(getString(R.string.payrecordactivity_text_10)+df.format(new Date(time)));
				}
				else{
					holder.dateView.setText(getString(R.string.payrecordactivity_text_10));
				}
			}
			else{
				holder.dateView.setText(getString(R.string.payrecordactivity_text_10));
			}
			return convertView;
		}

	}
	/**
	 * Caches a row's five child views and is stored as the row view's tag by getView.
	 */
	private final class ViewHolder{
		TextView dateView;
		TextView moneyView;
		TextView stateView;
		ImageView stateImg;
		TextView modelView;
	}
	@Override
	void backClicked() {
		isBackAllowed=true;
	}
	
}
