/*
 * Shows repair records in two lists, a paged public list with pull-up loading and a personal list,
 * and radio buttons switch between them. onCreate starts LoadPublicRepairDataTask, and its
 * onPostExecute always starts LoadPersonalRepairDataTask, so every public load also reloads the
 * personal list. Both tasks parse the JSON reply into maps appended to lists that
 * RepairRecordAdapter reads by reference. currentType, set by the tab buttons, decides how every
 * row's status text and image are chosen. A non-cancelled return from the detail screen resets
 * paging and reloads both lists.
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
import android.widget.RadioButton;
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

public class RepairRecordActivity extends BaseActivity {

	/**
	 * Created in onCreate and used by both tasks; get returns a String array whose slot 0 is read
	 * as the status code and slot 1 as the JSON body.
	 */
	private WebApi web;
	private PullToRefreshListView public_repair_lv;
	private ListView personal_repair_lv;
	/**
	 * Pages are appended here and the list is cleared only in onActivityResult; the adapter holds
	 * this same list object, so clearing it and notifying empties the view.
	 */
	private List<HashMap<String, String>> public_repair_data = new ArrayList<HashMap<String, String>>();
	/**
	 * Replaced on each non-empty personal load by clearing it before the new rows are added.
	 */
	private List<HashMap<String, String>> personal_repair_data = new ArrayList<HashMap<String, String>>();
	private RepairRecordAdapter personal_repair_adapter;
	private RepairRecordAdapter public_repair_adapter;
	private ListView lv1;
	private RadioButton public_repair_button, personal_repair_button;

	/**
	 * 1 while the public tab is shown, 2 for the personal tab; read by getView for every row of
	 * both adapters.
	 */
	private int currentType;
	/**
	 * Set from the total field of the first record of each public page that loads.
	 */
	private int total;
	private int pagesize=10;
	/**
	 * Page number starting at 1; raised before each pull and lowered again when that page fails or
	 * comes back empty, so the next pull asks for it again (page 2 fails, the value returns to 1,
	 * the next pull requests 2).
	 */
	private int public_repair_page =1;
	/**
	 * Slot 0 is never filled; getStateImageID only reads slots 1 to 10.
	 */
	private int [] statePhotos = new int[11];
	
	{
		// Instance initializer, so the drawable ids are in place before onCreate or any getView
		// runs.
		statePhotos[1] = R.drawable.workdetail_state1;
		statePhotos[2] = R.drawable.workdetail_state2;
		statePhotos[3] = R.drawable.workdetail_state3;
		statePhotos[4] = R.drawable.workdetail_state4;
		statePhotos[5] = R.drawable.workdetail_state5;
		statePhotos[6] = R.drawable.workdetail_state6;
		statePhotos[7] = R.drawable.workdetail_state7;
		statePhotos[8] = R.drawable.workdetail_state8;
		statePhotos[9] = R.drawable.workdetail_state9;
		statePhotos[10] = R.drawable.workdetail_state10;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_record);

		Button back = (Button) this.findViewById(R.id.btn_back);
		TextView titleName = (TextView) this.findViewById(R.id.tv_title);

		titleName.setText(getString(R.string.repairrecordactivity_text_1));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RepairRecordActivity.this.finish();
			}
		});
		
		web = new WebApi(this);

		// Without a connection the activity closes at once and none of the views, listeners or
		// tasks below are set up.
		if (NetworkUtil.isConnect(this)) {
			// Started before the views are looked up; onPostExecute is posted to the main thread
			// and cannot run until onCreate returns, so lv1 and the list views are assigned by
			// then.
			new LoadPublicRepairDataTask().execute();

			public_repair_lv = (PullToRefreshListView) this.findViewById(R.id.public_repair_lv);
			// Only a pull at the bottom of the list triggers a refresh, used here to load the next
			// page.
			public_repair_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			lv1 = public_repair_lv.getRefreshableView();
			
			public_repair_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
						@Override
						public void onRefresh(PullToRefreshBase<ListView> refreshView) {
							// Raised before the task starts, because getData reads this field on
							// the background thread to build the query.
							public_repair_page++;
							refreshView.getLoadingLayoutProxy().setPullLabel(getString(R.string.repairrecordactivity_text_3));
							new LoadPublicRepairDataTask().execute();
						}
			});
			
			lv1.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(
						AdapterView<?> parent, View view,
						int position, long id) {
					// The adapter's getItem returns the HashMap rows, so the cast holds for items
					// in either list.
					Map<String,String> map = (Map<String, String>) parent.getAdapter().getItem(position);
					
					String state = map.get("state");
					String repair_id = map.get("id");
					String type_id = map.get("type");
					String frontStart = map.get("frontStart");
					
					Intent intent = new Intent();
					intent.setClass(RepairRecordActivity.this, RepairRecordDetailActivity.class);
					// Concatenation turns a missing value into the text "null" rather than passing
					// null.
					intent.putExtra("frontStart", frontStart+"");
					intent.putExtra("id", repair_id);
					intent.putExtra("type", type_id);
					// Request code 1 is what onActivityResult matches to trigger the reload.
					RepairRecordActivity.this.startActivityForResult(intent, 1);
					
				}
			});
			
			personal_repair_lv = (ListView) this.findViewById(R.id.personal_repair_lv);
			
			personal_repair_lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(
						AdapterView<?> parent, View view,
						int position, long id) {
					Map<String,String> map = (Map<String, String>) parent.getAdapter().getItem(position);
					String repair_id = map.get("id");
					String frontStart = map.get("frontStart");
					
					Intent intent = new Intent();
					intent.setClass(RepairRecordActivity.this, RepairRecordDetailActivity.class);
					intent.putExtra("id", repair_id);
					// Personal records carry no type value, so an empty string is sent instead.
					intent.putExtra("type", "");
					intent.putExtra("frontStart", frontStart+"");
					RepairRecordActivity.this.startActivityForResult(intent, 1);
					
				}
			});			

			
			public_repair_button = (RadioButton)this.findViewById(R.id.public_repair_button);
			public_repair_button.setChecked(true);
			
			personal_repair_button = (RadioButton)this.findViewById(R.id.personal_repair_button);
			
			public_repair_button.setOnClickListener(onClickListener);
			personal_repair_button.setOnClickListener(onClickListener);
			
			// Starts on the public tab, matching the checked button and the visibility set next.
			currentType = 1;
			public_repair_lv.setVisibility(View.VISIBLE);
			personal_repair_lv.setVisibility(View.GONE);
			
		} else {
			this.finish();
		}
	}
	
	/**
	 * Only swaps the checked state, visibility and currentType; no data is reloaded when switching
	 * tabs.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.public_repair_button:
				currentType = 1;
				public_repair_button.setChecked(true);
				personal_repair_button.setChecked(false);
				public_repair_lv.setVisibility(View.VISIBLE);
				personal_repair_lv.setVisibility(View.GONE);
				break;
			case R.id.personal_repair_button:
				currentType = 2;
				public_repair_button.setChecked(false);
				personal_repair_button.setChecked(true);
				public_repair_lv.setVisibility(View.GONE);
				personal_repair_lv.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}
	};


	/**
	 * 接受返回值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_CANCELED) { //按返回键时resultCode为RESULT_CANCELED，否则为RESULT_OK
			switch (requestCode) {
			case 1:
				// Back to the first page and both lists emptied so the reload does not append to
				// the old rows; notifying makes the views blank before the new data arrives.
				public_repair_page = 1;
				public_repair_data.clear();
				personal_repair_data.clear();
				if (public_repair_adapter != null) {
					public_repair_adapter.notifyDataSetChanged();
				}
				if (personal_repair_adapter != null) {
					personal_repair_adapter.notifyDataSetChanged();
				}
				if (NetworkUtil.isConnect(RepairRecordActivity.this)) {
					// Reloading the public list also reloads the personal list, since the public
					// task starts the personal one when it finishes.
					new LoadPublicRepairDataTask().execute();
				} else {
					RepairRecordActivity.this.finish();
					return;
				}
				
				break;

			default:
				break;
			}
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	/**
	 * Fetches the whole personal list in one request, with no paging.
	 */
	public class LoadPersonalRepairDataTask extends AsyncTask<Void, Integer, String[]> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading(getString(R.string.loading_data));
		}
		
		@Override
		protected String[] doInBackground(Void... params) {
			String webservice="/1.0/personalRepairsInfo/getList";
			String data="v=2";
			
			String[] result=web.get(webservice, data);
			return result;
		}

		@Override
		protected void onPostExecute(String[] result) {
			
			hideLoading();
			
			// A missing result, a non-200 code, a null body or a JSON error all fall through to
			// toast msg_5; an empty list returns without a toast and keeps the old rows.
			if (result != null && result.length > 0) {
				if ("200".equals(result[0])) {

					if (result[1] != null) {
						try {
							// getJSONArray and getString throw when a key is missing, which jumps
							// to the catch; rows already added in this pass stay in the list.
							JSONArray array = new JSONObject(result[1]).getJSONArray("list");
							Log.d("RepairRecord", "array" + array);
							if (array != null && array.length() > 0) {
								// 每次加载公共维修后都会重新加载个人维修，先清空避免重复
								personal_repair_data.clear();
								for (int i = 0; i < array.length(); i++) {
									JSONObject object = array.getJSONObject(i);
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("content", object.getString("content"));// 维修正文
									map.put("id", object.getString("id"));// 维修ID
									map.put("frontStart", object.getString("frontStart"));
									map.put("state", object.getString("state"));// 状态
									map.put("shop_state", object.getString("shop_state"));// 状态
									map.put("create_time", object.getString("create_time"));// 日期
									map.put("customer_name", object.getString("customer_name"));// 业主姓名
									map.put("customer_id", object.getString("customer_id"));// 业主ID
									map.put("customer_tel", object.getString("customer_tel"));// 业主电话
									map.put("category_name", object.getString("category_name")); // 分类名称

									personal_repair_data.add(map);
									
								}
								// The adapter is created and bound on the first non-empty result;
								// later loads reuse it and only notify.
								if (personal_repair_adapter == null) {
									personal_repair_adapter = new RepairRecordAdapter(RepairRecordActivity.this, personal_repair_data);
									personal_repair_lv.setAdapter(personal_repair_adapter);
								}
								personal_repair_adapter.notifyDataSetChanged();
							}
							return;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
			
			ToastHelper.showMsg(RepairRecordActivity.this, R.string.repairrecordactivity_msg_5, false);
			
		}
		
	}
	
	public class LoadPublicRepairDataTask extends AsyncTask<Void, Integer, String[]> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading(getString(R.string.loading_data));
		}

		@Override
		protected String[] doInBackground(Void... params) {

			String[] result = null;
			result = getData();

			return result;

		}

		@Override
		protected void onPostExecute(String[] result) {
			
			hideLoading();
			// Only pull-started loads have page above 1, so the pull indicator is closed just for
			// those.
			if (public_repair_page > 1) {
				public_repair_lv.onRefreshComplete();
			}

			// Started on every public result, success or failure, after the public request has
			// already returned.
			new LoadPersonalRepairDataTask().execute();
			
			if (result != null && result.length > 0) {
				if ("200".equals(result[0])) {

					if (result[1] != null) {
						try {
							// Each page's rows are appended after the earlier pages rather than
							// replacing them.
							JSONArray array = new JSONObject(result[1]).getJSONArray("Repair");
							Log.d("RepairRecord", "array" + array);
							if (array != null && array.length() > 0) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject object = array.getJSONObject(i);
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("content", object.getString("content"));// 公共维修正文
									map.put("id", object.getString("id"));// 公共维修ID
									map.put("categoryName", object.getString("categoryName"));//分类名称
									map.put("frontStart", object.getString("frontStart"));
									map.put("state", object.getString("state"));// 状态
									map.put("create_time", object.getString("create_time"));// 日期
									map.put("customer_name", object.getString("customer_name"));// 业主姓名
									map.put("category_id", object.getString("category_id"));// 大分类ID
									map.put("user_id", object.getString("user_id"));// 服务人员ID
									map.put("type", object.getString("type"));
									map.put("customer_tel", object.getString("customer_tel"));// 业主电话

									if (i==0) {
										total = object.getInt("total");
									}

									public_repair_data.add(map);
									
								}
								if (public_repair_adapter == null) {
									public_repair_adapter = new RepairRecordAdapter(RepairRecordActivity.this, public_repair_data);
									lv1.setAdapter(public_repair_adapter);
								}
								public_repair_adapter.notifyDataSetChanged();
								// Returns only for a non-empty page; an empty page or a JSON error
								// rolls the page back and shows msg_4, while a non-200 or missing
								// result rolls back and shows msg_5.
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					
					if (public_repair_page > 1) {
						public_repair_page--;
					}
					ToastHelper.showMsg(RepairRecordActivity.this, R.string.repairrecordactivity_msg_4, false);
					
					return;
				}
			}
			if (public_repair_page > 1) {
				public_repair_page--;
			}
			
			ToastHelper.showMsg(RepairRecordActivity.this, R.string.repairrecordactivity_msg_5, false);
			
		}

	}

	/**
	 * Runs on the background thread; with page 2 the query is "page=2&pagesize=10".
	 */
	public String[] getData() {
		String webservice="/1.0/repair";
		String data="page="+public_repair_page+"&pagesize="+pagesize;
		String[] result = web.get(webservice, data);
		return result;
	}

	/**
	 * 列表分类
	 *
	 */
	class RepairRecordAdapter extends BaseAdapter {
		
		/**
		 * The activity's own list object, so rows added or cleared there appear after
		 * notifyDataSetChanged.
		 */
		private List<HashMap<String, String>> list;
		LayoutInflater inflater;
		
		public RepairRecordAdapter(Context context, List<HashMap<String, String>> list) {
			inflater = LayoutInflater.from(context);
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no ids of their own, so the position is used.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			
			// A new row view is inflated only when none is recycled; its child views are cached in
			// the tag so recycled rows skip the lookups.
			if(null == convertView){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.list_complain_record_item, null);
				holder.dateView = (TextView)convertView.findViewById(R.id.complainrecord_tv_date);
				holder.contentView = (TextView)convertView.findViewById(R.id.complainrecord_tv_content);
				holder.statusView = (ImageView)convertView.findViewById(R.id.complainrecord_status_button);
				holder.statusText = (TextView)convertView.findViewById(R.id.complainrecord_status_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			HashMap<String, String> tempMap = list.get(position);
			// The value is read as seconds and multiplied by 1000 for Date; a non-numeric value
			// throws NumberFormatException.
			long create_time = Long.parseLong(tempMap.get("create_time"));
			//类型转换日期
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String date = sf.format(new Date(create_time*1000));
			
			holder.dateView.setText(getString(R.string.repairrecordactivity_text_4)+ date);
			holder.contentView.setText(getString(R.string.repairrecordactivity_text_5)+ tempMap.get("content"));
			
			int state = Integer.parseInt(tempMap.get("state"));
			
			// currentType is read here rather than a per-adapter flag, so both adapters apply the
			// rules of the currently shown tab.
			if (currentType == 1) {
				holder.statusView.setImageResource(getStateImageID(3, state));
				
				// States 0 and 10 show the same text; for example state 10 shows 等待处理 with image
				// statePhotos[2].
				switch (state) {
				case 0:
					holder.statusText.setText("等待处理");				
					break;
				case 4:
					holder.statusText.setText("处理完成");	
					break;
				case 10:
					holder.statusText.setText("等待处理");
					break;
				case 99:
					holder.statusText.setText("评论完成");
					break;
				default:
					holder.statusText.setText("处理中");	
					break;
				}
			}else {
				// 处理中 is set first, so states 4 and 99 keep it unless shop_state is 7 or 98
				// respectively.
				holder.statusView.setImageResource(getStateImageID(2, state));
				holder.statusText.setText("处理中");
				
				switch (state) {
				case 0:
					holder.statusText.setText("等待处理");				
					break;
				case 4:
					if (Integer.parseInt(tempMap.get("shop_state")) == 7) {
						holder.statusText.setText("处理完成");
					}
					break;
				case 99:
					if (Integer.parseInt(tempMap.get("shop_state")) == 98) {
						holder.statusText.setText("评论完成");
					}
					break;
				default:
					holder.statusText.setText("处理中");	
					break;
				}
				
				// Applied after the switch, so shop_state 6 overrides any state; for example state
				// 2 with shop_state 6 shows 处理完成 next to image statePhotos[8].
				if (Integer.parseInt(tempMap.get("shop_state")) == 6) {
					holder.statusText.setText("处理完成");
				}
			}
			
			return convertView;
		}

	}
	
	/**
	 * Holds one row's child views; stored as the row's tag in getView.
	 */
	private final class ViewHolder{
		TextView dateView;
		TextView contentView;
		ImageView statusView;
		TextView statusText;
	}
	
	/**
	 * Categories 0, 1 and 3 map states the same way (3 also lists 10 explicitly), while category 2
	 * uses slots 7 to 10; any unlisted state or category gives statePhotos[2]. For example (2, 3)
	 * gives statePhotos[9] and (3, 3) gives statePhotos[3]; getView passes only 2 or 3.
	 */
	private int getStateImageID(int category_id, int state){

		int imageid = statePhotos[2];

		// 根据category_id选择图片
		switch (category_id) {
		case 0:
			switch (state) {
				case 0:
					// 等待分配
					imageid = statePhotos[1];
					break;
				case 2:
					// 已经开始
					imageid = statePhotos[2];
					break;
				case 3:
					// 正在维修
					imageid = statePhotos[3];
					break;
				case 99:
					imageid = statePhotos[5];
					break;
				case 98:
					imageid = statePhotos[5];
					break;
				case 4:
					imageid = statePhotos[4];
					break;
				default:
					imageid = statePhotos[2];
			}
			break;
		
		case 1:
			switch (state) {
				case 0:
					// 等待分配
					imageid = statePhotos[1];
					break;
				case 2:
					// 已经开始
					imageid = statePhotos[2];
					break;
				case 3:
					// 正在维修
					imageid = statePhotos[3];
					break;
				case 99:
					imageid = statePhotos[5];
					break;
				case 98:
					imageid = statePhotos[5];
					break;
				case 4:
					imageid = statePhotos[4];
					break;
				
				default:
					imageid = statePhotos[2];
			}
			break;
		
		case 2: //个人维修
			switch (state) {
				case 0:
					// 等待分配
					imageid = statePhotos[1];
					break;
				case 2:
					// 已经开始
					imageid = statePhotos[8];
					break;
				case 3:
					// 正在维修
					imageid = statePhotos[9];
					break;
				case 6:
					imageid = statePhotos[7];
					break;
				case 5:
					imageid = statePhotos[7];
					break;
				case 7:
					imageid = statePhotos[10];
					break;
				case 99:
					imageid = statePhotos[5];
					break;
				case 98:
					imageid = statePhotos[5];
					break;
				 
				case 4:
					imageid = statePhotos[4];
					break;
				default:
					imageid = statePhotos[2];
			}
			break;
		
		case 3: //公共维修
			switch (state) {
				case 0:
					// 等待分配
					imageid = statePhotos[1];
					break;
				case 2:
					// 已经开始
					imageid = statePhotos[2];
					break;
				case 3:
					// 正在维修
					imageid = statePhotos[3];
					break;
				case 99:
					imageid = statePhotos[5];
					break;
				case 98:
					imageid = statePhotos[5];
					break;
				case 4:
					imageid = statePhotos[4];
					break;
				case 10:
					imageid = statePhotos[2];
					break;
				
				default:
					imageid = statePhotos[2];
			}
			break;

		
		}
		
		return imageid;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics session is paired: onResume here and onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	void backClicked() {
		// Only sets the flag inherited from BaseActivity.
		isBackAllowed = true;
	}
}
