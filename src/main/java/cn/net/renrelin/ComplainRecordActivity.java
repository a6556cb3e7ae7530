/*
 * Shows the signed-in user's complaint records as a paged list and opens a detail screen for a
 * tapped row. LoadDataTask calls getData on a background thread, which asks the web API for one
 * page. On the main thread it parses the "complains" array into string maps and appends them to
 * the shared data list that RepairRecordAdapter renders. The page counter is shared by all of
 * these steps. Pulling up at the end of the list moves to the next page, a failed load steps the
 * counter back, and a non-cancelled return from the detail screen clears the list and reloads from
 * page 1.
 */
package cn.net.renrelin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.lantebex.app.helper.NetworkUtil;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.caldavo.WebApi;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplainRecordActivity extends BaseActivity{
	/**
	 * Rows shared by LoadDataTask, which appends one map of string fields per complaint, and the
	 * adapter, which reads it directly; cleared before a reload from page 1.
	 */
	private List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	private PullToRefreshListView pullLv;
	private ListView lv;
	private RepairRecordAdapter adapter;
	private WebApi web;
	
	/**
	 * Query values for getData; page is 1-based and only changed by the pull listener, the reload
	 * in onActivityResult and the rollback in onPostExecute.
	 */
	private int pagesize = 10;
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complain_record);
		
        Button back = (Button) findViewById(R.id.btn_back);
        TextView titleName = (TextView) findViewById(R.id.tv_title);
        titleName.setText(getString(R.string.repairrecordactivity_text_2));
        back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
        	
        });

		web = new WebApi(this);

		// Offline at start, the activity finishes without building the list, so no load task can
		// touch pullLv or lv.
		if(NetworkUtil.isConnect(this)){

			//开始加载数据
			new LoadDataTask().execute();
			
			pullLv = (PullToRefreshListView) findViewById(R.id.complainrecord_lv);
			// Only pulling up from the bottom triggers a refresh, and that refresh is used to
			// fetch the next page, not to reload the first.
			pullLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			
			lv = pullLv.getRefreshableView();
			pullLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
			
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// The page is advanced before loading; if the load fails, onPostExecute steps
					// it back, so a failed page 2 returns to 1 and the next pull asks for 2 again.
					page++;
					refreshView.getLoadingLayoutProxy().setPullLabel(getString(R.string.repairrecordactivity_text_3));
					new LoadDataTask().execute();
				}
			});
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					@SuppressWarnings("unchecked")
					Map itemMap = (Map) ((Adapter) parent.getAdapter()).getItem(position);
					String ids = (String) itemMap.get("id");
					String frontStart = (String) itemMap.get("frontStart");
					String type = (String) itemMap.get("type");
					Intent intent = new Intent();
					intent.setClass(ComplainRecordActivity.this, ComplainRecordDetailActivity.class);
					Log.d("TRACE", "ids" + ids + "frontStart" + frontStart + "type" + type);
					intent.putExtra("id", ids);
					intent.putExtra("frontStart", frontStart + "");
					intent.putExtra("type", type);
					// Request code 1 is the one onActivityResult answers with a full reload.
					startActivityForResult(intent, 1);

				}

			});
		}else{
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than cancelled for request 1 resets to page 1. The adapter is notified
		// right after clearing, so stale rows are not shown while the new task runs.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
				case 1:
					page = 1;
					this.data.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					if (NetworkUtil.isConnect(ComplainRecordActivity.this)) {
						new LoadDataTask().execute();
					} else {
						// Offline at that point, the activity finishes and returns before
						// super.onActivityResult is reached.
						finish();
						return;
					}
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Status icon keys 1 to 10; getStateImageID looks icons up here by key, never by raw state.
	 */
	@SuppressLint("UseSparseArrays") Map<Integer, Integer> statePhotos = new HashMap<Integer, Integer>(){{
		put(1,R.drawable.workdetail_state1);//待确认
		put(2,R.drawable.workdetail_state2);//处理中
		put(3,R.drawable.workdetail_state3);//下次维护
		put(4,R.drawable.workdetail_state4);//未按时
		put(5,R.drawable.workdetail_state5);//按时完成
		put(6,R.drawable.workdetail_state6);
		put(7,R.drawable.workdetail_state7);//遗留工单
		put(8,R.drawable.workdetail_state8);
		put(9,R.drawable.workdetail_state9);
		put(10,R.drawable.workdetail_state10);
	}};
	
    /**
     * The icon starts as key 2, and an unknown category keeps it. Inside a category, an unlisted
     * state also falls back to key 2. For example, category 2 with state 5 gives key 7, while
     * category 0 with state 5 gives key 2. Categories 0 and 1 map states the same way.
     */
    private int getStateImageID(int category_id ,int state) {
    	int imageid = statePhotos.get(2);
    	
    	switch (category_id) {
    	case 0://自用
	    	switch (state) {
				case 0: //等待处理
					imageid = statePhotos.get(1);//待确认
					break;
				case 2: //处理中
					imageid = statePhotos.get(2);//处理中
					break;
				case 3: //未完工下次维护
					imageid = statePhotos.get(3);//下次维护
					break;
				case 4: //未完工按时
					imageid = statePhotos.get(4);//未按时
					break;
				case 99: //处理完成已评
					imageid = statePhotos.get(5);//按时完成
					break;
				case 98: //处理完成已评
					imageid = statePhotos.get(5);//按时完成
					break;
				default:
					imageid = statePhotos.get(2);
	    	};
	    	break;
    	case 1://公摊
	    	switch (state) {
				case 0: //等待处理
					imageid = statePhotos.get(1);//待确认
					break;
				case 2: //处理中
					imageid = statePhotos.get(2);//处理中
					break;
				case 3: //未完工下次维护
					imageid = statePhotos.get(3);//下次维护
					break;
				case 4: //未完工按时
					imageid = statePhotos.get(4);//未按时
					break;
				case 99: //处理完成已评
					imageid = statePhotos.get(5);//按时完成
					break;
				case 98: //处理完成已评
					imageid = statePhotos.get(5);//按时完成
					break;
				default:
					imageid = statePhotos.get(2);
	    	};
	    	break;
    	case 2: //工程
	    	switch (state) {
				case 0: //等待处理
					imageid = statePhotos.get(1);//待确认
					break;
				case 2: //处理中
					imageid = statePhotos.get(8);
					break;
				case 3: //未完工下次维护
					imageid = statePhotos.get(9);
					break;
				case 4: //未完工按时
					imageid = statePhotos.get(4);//未按时
					break;
				case 5:
					imageid = statePhotos.get(7);//遗留工单
					break;
				case 6:
					imageid = statePhotos.get(7);//遗留工单
					break;
				case 7: //operator_paidan 状态
					imageid = statePhotos.get(10);
					break;
				case 99: //处理完成已评
					imageid = statePhotos.get(5);//按时完成
					break;
				case 98: //处理完成已评
					imageid = statePhotos.get(5);//按时完成
					break;
				default:
					imageid = statePhotos.get(2);
	    	}
    		break;
    	case 3://装修
	    	switch (state) {
				case 0: //等待处理
					imageid = statePhotos.get(1);//待确认
					break;
				case 2: //处理中
					imageid = statePhotos.get(2);//处理中
					break;
				case 3: //未完工下次维护
					imageid = statePhotos.get(3);//下次维护
					break;
				case 4: //未完工按时
					imageid = statePhotos.get(4);//未按时
					break;
				case 10: //物业办理中
					imageid = statePhotos.get(2);//处理中
					break;
				case 99: //处理完成已评
					imageid = statePhotos.get(5);//按时完成
					break;
				case 98: //处理完成已评
					imageid = statePhotos.get(5);//按时完成
					break;
				default:
					imageid = statePhotos.get(2);
	    	};
    		break;
	    }
		return imageid;
    }

	/**
	 * Runs from doInBackground, so the blocking web call stays off the main thread; page 2 builds
	 * "page=2&pagesize=10". The caller reads element 0 as the status code and element 1 as the
	 * body.
	 */
	public String[] getData(){
		String params = "page=" + page + "&pagesize=" + pagesize;
		String api = "/1.0/complain";
		
		String[] response = web.get(api, params);

		return response;
	}
	
	/**
	 * Reads the activity's data list directly, so every change to that list needs
	 * notifyDataSetChanged before the ListView sees it.
	 */
	class RepairRecordAdapter extends BaseAdapter{
		LayoutInflater inflater;

		public RepairRecordAdapter(Context context){
			this.inflater = LayoutInflater.from(context);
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
			// The row position doubles as its id, because the maps carry no numeric key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Child views are looked up only when a row is first inflated and are cached in the
			// tag for recycled rows.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.list_complain_record_item, null);
				holder.dateView = (TextView) convertView.findViewById(R.id.complainrecord_tv_date);
				holder.contentView = (TextView) convertView.findViewById(R.id.complainrecord_tv_content);
				holder.statusView = (ImageView) convertView.findViewById(R.id.complainrecord_status_button);
				holder.statusText = (TextView) convertView.findViewById(R.id.complainrecord_status_text);
				convertView.setTag(holder);
			}else
				holder = (ViewHolder) convertView.getTag();
			
			HashMap<String, String> itemData = data.get(position);
			
			String time = itemData.get("create_time");
            // create_time must be a number of seconds; a non-numeric value throws
            // NumberFormatException. Multiplying the long by 1000 gives the milliseconds Date
            // expects.
            long to = Long.parseLong(time);
			 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// create_time is in seconds
			String date = sdf.format(new Date(to * 1000)); 
			holder.dateView.setText(getString(R.string.repairrecordactivity_text_7)+date);
			holder.contentView.setText("投诉内容："+itemData.get("content"));
			
			// The icon is always chosen with category 0, whatever category_id the row holds.
			int state = Integer.parseInt(itemData.get("state"));
			
			holder.statusView.setImageResource(getStateImageID(0, state));

			// Only states 0, 4 and 99 get their own label; every other state, 98 included, shows
			// the in-progress text.
			switch(state){
				case 0:
					holder.statusText.setText("等待处理");
					break;
				case 4:
					holder.statusText.setText("处理完成");
					break;
				case 99:
					holder.statusText.setText("评论完成");
					break;
				default:
					holder.statusText.setText("处理中");
					break;
			}
			
			return convertView;
		}

	}
	
	@Override
	void backClicked() {

		// Sets the inherited isBackAllowed flag to true.
		isBackAllowed = true;
	}

	/**
	 * One task loads one page. The loading indicator is shown before the request and hidden when
	 * the result arrives.
	 */
	public class LoadDataTask extends AsyncTask<Void, Integer, String[]>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading(getString(R.string.loading_data));
		}

		@Override
		protected String[] doInBackground(Void... params) {
			return getData();
		}

		@Override
		protected void onPostExecute(String[] result) {
			hideLoading();
			// Ends the pull animation on every outcome, so the list can be pulled again.
			pullLv.onRefreshComplete();
			boolean ok = false;
			// A page counts as loaded only when the status is "200", the body is present and the
			// complains array has at least one item. New rows are appended, so pages build up in
			// the list.
			if(result != null && result.length > 0 && "200".equals(result[0])){
				if(result[1] != null){
					JSONObject object;
					try {
						object = new JSONObject(result[1]);
						// A missing complains key or any missing field in an item throws
						// JSONException, which lands in the catch below.
						JSONArray array = object.getJSONArray("complains");
						Log.d("trace", "array" + array);
						if(array != null && array.length() > 0){
							for(int i = 0; i < array.length(); i++){
								JSONObject item = array.getJSONObject(i);
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("content", item.getString("content"));
								map.put("id", item.getString("id"));
								map.put("type", item.getString("type"));
								map.put("categoryName", item.getString("categoryName"));
								map.put("frontStart", item.getString("frontStart"));
								map.put("state", item.getString("state"));
								map.put("create_time", item.getString("create_time"));
								map.put("customer_name", item.getString("customer_name"));
								map.put("category_id", item.getString("category_id"));
								map.put("user_id", item.getString("user_id"));
								map.put("customer_tel", item.getString("customer_tel"));
								data.add(map);
							}
							// The adapter is created and attached only when the first non-empty
							// page arrives.
							if(adapter == null){
								adapter = new RepairRecordAdapter(ComplainRecordActivity.this);
								lv.setAdapter(adapter);
							}
							
							adapter.notifyDataSetChanged();
							ok = true;
							
						} else {
							// An empty array, as when reading past the last page, shows a message
							// and leaves ok false.
							ToastHelper.showMsg(ComplainRecordActivity.this, R.string.repairrecordactivity_msg_4,false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastHelper.showMsg(ComplainRecordActivity.this, R.string.repairrecordactivity_msg_4,false);
					}
				}else{
					ToastHelper.showMsg(ComplainRecordActivity.this, R.string.repairrecordactivity_msg_4,false);
				}
			}else{
				// A null or empty result, or any status other than "200", shows a different
				// message.
				ToastHelper.showMsg(ComplainRecordActivity.this, R.string.repairrecordactivity_msg_5,false);
			}
			// Undoes the page advance from a pull on any failure; page 1 is never lowered.
			if(!ok && page > 1) page--;
		}
	}
	
	/**
	 * Cached child views of one list row, stored as the row view's tag.
	 */
	private final class ViewHolder{
		TextView dateView;
		TextView contentView;
		TextView statusText;
		ImageView statusView;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The Umeng analytics calls are paired, onResume here and onPause below, so each
		// foreground period of this screen is recorded.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}
}
