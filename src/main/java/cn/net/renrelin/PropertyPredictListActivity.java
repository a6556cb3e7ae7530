/*
 * Lists the fee types for the room named by the "room_id" extra and shows whether each one is
 * enabled. GetPredictItemTask fetches /1.0/balance once, in onCreate. It copies each "balance"
 * entry's checked, Name and tollTypeName into list and then sets a PredictListAdapter that reads
 * that list. There is no refresh or row click handling.
 */
package cn.net.renrelin;

import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.PullToRefreshListView;
import com.lantebex.app.entity.caldavo.LifeCategroy;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.caldavo.WebApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertyPredictListActivity extends BaseActivity {
	WebApi webApi;

	List<HashMap<String, String>> listMap;
	ListView list_propredicttype;

	
	/**
	 * Created in onCreate and used by the adapter to inflate every row.
	 */
	LayoutInflater inflater;
	PullToRefreshListView mPullToRefreshListView;

	List<LifeCategroy> lifeCategroys;
	PredictListAdapter predictListAdapter;	
	
	GetPredictItemTask getPredictItemTask;
	/**
	 * Rows built by GetPredictItemTask and read by PredictListAdapter by position.
	 */
	List<HashMap<String, String>> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_propertypredictlist);
		
		Button btn_back = (Button) findViewById(R.id.btn_back);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tv_title.setText(getString(R.string.common_text_1));
		
		webApi = new WebApi(this);
		inflater = LayoutInflater.from(this);
		list_propredicttype=(ListView) findViewById(R.id.list_propredicttype);
		list = new ArrayList<HashMap<String,String>>();
		getPredictItemTask=new GetPredictItemTask();
		getPredictItemTask.execute();
	}
	
	
	
	@Override
	void backClicked() {
		isBackAllowed = true;
	}



	class PredictListAdapter extends BaseAdapter{
		
		
		@Override
		public int getCount() {
			return list.size();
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
			// A new row is inflated on every call; convertView is not reused.
			View view = inflater.inflate(R.layout.list_propertypredictpay_item, null);
			ImageView img_flag = (ImageView) view.findViewById(R.id.img_flag);
			TextView tv_status = (TextView) view.findViewById(R.id.tv_status);
			TextView tv_typename = (TextView) view.findViewById(R.id.tv_typename);
			TextView tv_typeunite = (TextView) view.findViewById(R.id.tv_typeunite);
			
			HashMap<String, String> status=list.get(position);
			// "1" selects the open icon with orange text, and any other value selects the closed
			// icon with main_content text.
			if(status.get("checked").equals("1")){
				img_flag.setImageResource(R.drawable.pro_status_open);
				tv_status.setText("已开通");
				ColorStateList csl=getResources().getColorStateList(R.color.orange);
				tv_status.setTextColor(csl);
			}else{
				img_flag.setImageResource(R.drawable.pro_status_close);
				tv_status.setText("未开通");
				ColorStateList csl=getResources().getColorStateList(R.color.main_content);
				tv_status.setTextColor(csl);

			}

			tv_typename.setText(status.get("Name"));
			tv_typeunite.setText(status.get("tollTypeName"));

			return view;
		}
	
	}
	
	class GetPredictItemTask extends AsyncTask<Void, Void, String[]>{


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			showLoading(getString(R.string.loading_data));
		}

		@Override
		protected String[] doInBackground(Void... params) {
			// The room id is read from the launching intent on the background thread, just before
			// the request.
			String room_id = getIntent().getStringExtra("room_id");
			String url="/1.0/balance";
			String query="room_id="+room_id;
			return webApi.get(url,query);
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			hideLoading();
			int respCode=Integer.parseInt(result[0]);
			String json=result[1];
			// On a 500 status the raw body is shown; other non-200 statuses are parsed for their
			// "message".
			if(respCode==500){
				ToastHelper.showMsg(PropertyPredictListActivity.this, json, false);
			}else{
				try {
					if(respCode==200){
						JSONObject jsonObject=new JSONObject(json);
						JSONArray lifeCategoryJsonArray = new JSONArray(jsonObject.getString("balance"));
						// An empty array sets no adapter and shows no message.
						if(lifeCategoryJsonArray.length() > 0){
							
							for (int i = 0; i < lifeCategoryJsonArray.length(); i++) {
								JSONObject debitsJson = lifeCategoryJsonArray.optJSONObject(i);
								HashMap<String, String> listitem = new HashMap<String,String>();
								listitem.put("checked", debitsJson.getString("checked"));
								listitem.put("Name", debitsJson.getString("Name"));
								listitem.put("tollTypeName", debitsJson.getString("tollTypeName"));
								list.add(listitem);
							}
							// The adapter is set only after all rows are added, so a parse error
							// partway through shows none of them.
							list_propredicttype.setAdapter(new PredictListAdapter());
						}
						
					}else{
						JSONObject jsonObject=new JSONObject(json);
						ToastHelper.showMsg(PropertyPredictListActivity.this, jsonObject.getString("message"), false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastHelper.showMsg(PropertyPredictListActivity.this, "数据加载失败", false);
				}
			}
		}

	}
}
