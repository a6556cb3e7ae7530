/*
 * Shows one record fetched from /1.0/repair/{id}. onCreate reads id, type and frontStart from the
 * intent and starts a background GET. The response returns to the main-thread handler as message
 * 273, which fills the detail fields and photo grid and then starts GetLogTask for the progress
 * plan. Plan entries collect in logList, and message 819 binds them to list_flows through
 * LogAdapter. Each grid cell downloads its photo with LoadImageTask, which stores the local file
 * path so that tapping the cell can open it in an image viewer.
 */
package cn.net.renrelin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantebex.app.entity.caldavo.RepairDetail;
import com.lantebex.app.helper.ActivityHelper;
import com.lantebex.app.helper.MyImageUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.caldavo.WebApi;
import com.lantebex.weitown.ui.MyGridView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplainRecordDetailActivity extends BaseActivity {
	private static final String TAG = ComplainRecordDetailActivity.class.getCanonicalName();
	private Intent intentPrama;
	private WebApi mWeb;
	private RepairDetail data;
	private TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7, status, content;
	/**
	 * state is the record's "state" from the detail response and is read by the 1092 handler;
	 * state_name ends up holding the last plan entry's name and is shown in the status view.
	 */
	private String type, id, frontStart, state, state_name = "";
	private RelativeLayout detail_layout1;
	private LinearLayout detail_layout2, progress_layout;
	private Button  evaluate_btn;
	/**
	 * 0 means the plan list is collapsed with the down arrow and 1 means it is expanded; only
	 * message 546 flips it.
	 */
	private int isProgressVisible;
	private ListView list_flows;
	private ImageView progress_imageview;
	/**
	 * Shared list: GetLogTask.onPostExecute appends to it, and the 819 handler gives this same
	 * reference to LogAdapter.
	 */
	private List<Map<String, String>> logList;
	private MyGridView myGridView;
	private JSONArray array;
	private PhotoDetailsAdapter photoDetailsAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complain_record_detail);
		intentPrama = getIntent();
		// The same id is used for the detail request, the plan request and the EvaluateActivity
		// extras.
		id = intentPrama.getStringExtra("id");//报修id
		type = intentPrama.getStringExtra("type");	
		frontStart = intentPrama.getStringExtra("frontStart");
		// 动态设置标题
		Button back = (Button) findViewById(R.id.btn_back);
		TextView titleName = (TextView) findViewById(R.id.tv_title);
		titleName.setText(getString(R.string.propertyservicesactivity_text_70));
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ComplainRecordDetailActivity.this.finish();
			}
		});

		mWeb = new WebApi(this);

		detail_layout1 = (RelativeLayout) findViewById(R.id.detail_layout1);
		detail_layout2 = (LinearLayout) findViewById(R.id.detail_layout2);

		evaluate_btn = (Button) findViewById(R.id.evaluate_btn);
		evaluate_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ComplainRecordDetailActivity.this, EvaluateActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("type", type);
				// Request code 1 is the only code that onActivityResult acts on.
				startActivityForResult(intent, 1);
			}
		});
		// This is only the first visibility; the 1092 handler replaces it with one based on the
		// record's state once the details arrive.
		if (frontStart.equals("3")) {
			evaluate_btn.setVisibility(View.VISIBLE);
		} else {
			evaluate_btn.setVisibility(View.GONE);
		}

		progress_imageview = (ImageView) findViewById(R.id.progress_imageview);
		progress_layout = (LinearLayout) findViewById(R.id.progress_layout);
		progress_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle goes through the handler so that the flag and the views change on one
				// thread.
				Message message = new Message();
				message.what = 546;
				handler.sendMessage(message);				
			}
		});
		// logList has to exist before GetLogTask appends to it, and that happens only after the
		// detail response.
		InitLogLayout();
		// getData is called before the TextViews below are looked up. This works because its
		// result comes back as a handler message, which the main thread handles only after
		// onCreate returns.
		getData(id);

		status = (TextView) findViewById(R.id.complainrecorddetail_tv_status);
		tv1 = (TextView) findViewById(R.id.complainrecorddetail_tv1);
		tv2 = (TextView) findViewById(R.id.complainrecorddetail_tv2);
		tv3 = (TextView) findViewById(R.id.complainrecorddetail_tv3);
		tv4 = (TextView) findViewById(R.id.complainrecorddetail_tv4);
		tv5 = (TextView) findViewById(R.id.complainrecorddetail_tv5);
		tv6 = (TextView) findViewById(R.id.complainrecorddetail_tv6);
		tv7 = (TextView) findViewById(R.id.complainrecorddetail_tv7);
		content = (TextView) findViewById(R.id.complainrecorddetail_tv_content);
		myGridView = (MyGridView) findViewById(R.id.photo_details_gridview);
		myGridView.setOnItemClickListener(photoOnClickListener);
	}
	
	private void InitLogLayout() {
		list_flows = (ListView) findViewById(R.id.list_flows);		
		logList = new ArrayList<Map<String, String>>();
	}
	
	/**
	 * 重写onActivityResult 处理回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode 0 is RESULT_CANCELED. Any other result from EvaluateActivity under code 1
		// passes result 1 on to this activity's caller and closes this screen.
		if (resultCode!=0) {
			switch (requestCode) {
			case 1:
				setResult(1);
				finish();
				break;
			default:
				break;
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}	

	/**
	 * Main-thread dispatcher keyed by message code: 273 detail response, 1092 evaluate-button
	 * update, 546 plan-list toggle, 819 plan list ready.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case 1092:
					// Shown only when the detail state is "4"; every other state hides the button.
					if (state.equals("4"))
						evaluate_btn.setVisibility(View.VISIBLE);
					else
						evaluate_btn.setVisibility(View.GONE);
					break;
				case 273:
					// d is the [status code, body] array from WebApi.get, passed through the
					// Bundle unchanged.
					String[] d = msg.getData().getStringArray("data");
					handleRequestData(d);
					// Runs whether parsing succeeded or not; when data is still null it shows its
					// own message and finishes.
					setRequest2View();
					break;
				case 546:
					if (isProgressVisible == 0) {
						list_flows.setVisibility(View.VISIBLE);
						progress_imageview.setImageResource(R.drawable.progress_up);
						isProgressVisible = 1;
					} else {
						list_flows.setVisibility(View.GONE);
						progress_imageview.setImageResource(R.drawable.progress_down);
						isProgressVisible = 0;
					}
					break;
		        case 819:
		        	// A new adapter is built over the shared logList each time 819 arrives.
		        	logAdapter = new ComplainRecordDetailActivity.LogAdapter(logList);
		        	list_flows.setAdapter(logAdapter);
		        	status.setText(state_name);
		            break;
				default:
					break;
				}
			}
		}

		// Expects exactly two elements with "200" first and a non-null body. Success returns
		// early, after queuing 1092 and starting the plan task. A wrong shape, a non-200 status, a
		// null body or a JSONException falls through to the msg_3 toast and finish.
		private void handleRequestData(String[] d) {

			if (d != null && d.length == 2) {
				if ("200".equals(d[0]) && d[1] != null) {
					try {
						JSONObject o1 = new JSONObject(d[1]);
						// "info" is read as a string and parsed again, so it may arrive either as
						// a nested object or as a JSON-encoded string.
						JSONObject o = new JSONObject(o1.getString("info"));
						Log.d("tracer", "ooooooooooooo" + o);
						data = new RepairDetail();
						data.setId(o.getString("id"));
						data.setContent(o.getString("content"));
						data.setCreate_time(o.getString("create_time"));
						data.setCustomer_name(o.getString("customer_name"));
						data.setCustomer_tel(o.getString("customer_tel"));
						data.setUserAddress(o.getString("userAddress"));
						// state is set before 1092 is queued, and the handler reads it later when
						// that message is processed.
						state = o.getString("state");
	                    handler.sendEmptyMessage(1092);
						// The entity's state is filled from frontStart, not from the "state" read
						// above.
						data.setState(o.getString("frontStart"));
						data.setcategory_name(o.getString("category_name"));
						array = new JSONArray(o.getString("photos"));		
						// The photo list is set only for a non-empty array; the grid adapter below
						// is created only if getPhotoList returns non-null.
						if (array != null && array.length() > 0) {
							List<Map<String, String>> photoList = new ArrayList<Map<String, String>>();
							for (int i = 0; i < array.length(); i++) {
								if (array.get(i) != null) {
									// Entries are cast straight to String, so the array is
									// expected to hold URL strings.
									String path = (String) array.get(i);
									Map<String, String> map = new HashMap<String, String>();
									map.put("neturl", path);
									// localurl stays empty until LoadImageTask has downloaded the
									// photo; the click listener checks it before opening anything.
									map.put("localurl", "");
									photoList.add(map);
								}
							}
							data.setPhotoList(photoList);
						}				
				        if (data.getPhotoList()!=null) {
				            photoDetailsAdapter = new PhotoDetailsAdapter(ComplainRecordDetailActivity.this, data.getPhotoList());
				            myGridView.setAdapter(photoDetailsAdapter);
				            photoDetailsAdapter.notifyDataSetChanged();
				        }
						
						// The plan is requested only after the details parse; it reuses the
						// activity's id.
						new GetLogTask().execute(id);
						return;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			ToastHelper.showMsg(ComplainRecordDetailActivity.this, R.string.complainrecorddetailactivity_msg_3, Boolean.FALSE);
			ComplainRecordDetailActivity.this.finish();
		}

		private void setRequest2View() {

			if (data == null) {
				ToastHelper.showMsg(ComplainRecordDetailActivity.this, R.string.complainrecorddetailactivity_msg_4, Boolean.FALSE);
				hideLoading();
				finish();
			} else {
				// create_time is in seconds and Date takes milliseconds, so 60 becomes 60000. tv1
				// is filled only for a positive value, so 0 leaves it unchanged.
				long createTime = Long.parseLong(data.getCreate_time());
				String userAddress = data.getUserAddress();
				String userName = data.getCustomer_name();
				String userMobile = data.getCustomer_tel();
				String cont = data.getContent();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				if (createTime > 0)
					tv1.setText(sdf.format(new Date(createTime * 1000)));
				tv2.setText(data.getcategory_name());
				tv3.setText(data.getId() + "");
				if (userName != null)
					tv4.setText(userName);
				if (userMobile != null)
					tv6.setText(userMobile);
				if (userAddress != null)
					tv7.setText(userAddress);
				if (cont != null)
					content.setText(cont);
			}

		}
	};

	private void getData(final String id) {
		showLoading(getString(R.string.loading_data));
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The record id goes in the path and type goes in the query value.
				String method = "/1.0/repair/" + id;
				String value = "type=" + type;
				WebApi webApi = new WebApi(ComplainRecordDetailActivity.this);
				// Blocking network call, so it runs on this worker thread; its result is posted
				// back as message 273.
				String[] data = webApi.get(method, value);

				Bundle b = new Bundle();
				b.putStringArray("data", data);
				Message msg = new Message();
				msg.what = 273;
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}).start();
	}
    /**
     * Fetches the progress plan for a record id by POST and appends each entry to logList on the
     * main thread.
     */
    private class GetLogTask extends AsyncTask<String, Void, String[]> {
        private String id;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the loading view again; onPostExecute hides it whatever the outcome.
            showLoading(getString(R.string.loading_data));
        }

        @Override
        protected String[] doInBackground(String... params) {
            id = params[0];
            Log.d(TAG, "type" + type + "id" + id);
            String method = "/1.0/repair/getPlan";
            List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();


            // The record id is sent as repairs_id, with v fixed at "2".
            parameters.add(new BasicNameValuePair("repairs_id", id));
            Log.i("id", id + "");
            parameters.add(new BasicNameValuePair("v", "2"));
            String[] data = mWeb.post(method, parameters);
            return data;
        }

        @Override
        protected void onPostExecute(String[] result) {
            hideLoading();
            // A status of "500" gives msg_5; a null body or a non-200 status gives msg_4; a 200
            // with an empty plan only hides the loading view.
            if (!"500".equals(result[0])) {
                if (result[1] != null) {
                    try {
						JSONObject o = new JSONObject(result[1]);
	                   Log.d(TAG, result[1]);
						if ("200".equals(result[0])) {
							JSONArray jsonArray = new JSONArray(o.getString("plan"));
						    		// 如果返回有内容
							if (jsonArray.length() > 0) {
								for(int i=0 ; i<jsonArray.length(); i++) {						
									JSONObject oo = jsonArray.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									map.put( "state_name", oo.getString("state_name"));
									map.put( "state", oo.getString("state"));
									map.put( "content", oo.getString("content"));
									// create_time is turned into display text here, so LogAdapter
									// shows it unchanged.
									map.put( "create_time",getDatetime(oo.getString("create_time")));
									logList.add(map);
							        // map.put returns the previous value for the key, which is the
							        // state_name put a few lines above, so after the loop
							        // state_name holds the last entry's name.
							        state_name = map.put("state_name", oo.getString("state_name"));
								}
								// The list is bound through the handler, and only when at least
								// one entry was added.
								handler.sendEmptyMessage(819);
								return;
							}
						} else {
						    ToastHelper.showMsg(ComplainRecordDetailActivity.this, R.string.repairrecordactivity_msg_4, Boolean.FALSE);
						}
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastHelper.showMsg(ComplainRecordDetailActivity.this, R.string.repairrecordactivity_msg_4, Boolean.FALSE);
                }
            } else {
                ToastHelper.showMsg(ComplainRecordDetailActivity.this, R.string.repairrecordactivity_msg_5, Boolean.FALSE);
            }
        }
    }
    /**
     * Per-row view cache for LogAdapter, stored as the row view's tag.
     */
    public final class HoldView {
        TextView content;
        TextView datetime;
        ImageView state_image;
        TextView state_name;
        
        LinearLayout state_bg;
        LinearLayout content_bg;
    }
    private LogAdapter logAdapter;
    
    /**
     * Downloads one grid photo into the repairList cache folder and shows a scaled bitmap. Params
     * are the URL, the target ImageView and the grid position, in that order.
     */
    private final class LoadImageTask extends AsyncTask<Object, Integer, Uri> {
    	private String path;
    	private ImageView imageView;
    	private int position;

    	@Override
    	protected Uri doInBackground(Object... params) {
    		// 获取参数
    		path = (String) params[0];
    		imageView = (ImageView) params[1];
    		position = (Integer) params[2];

    		// 下载图片
    		Uri image = null;
    		try {
    			File cacheDir = new File(MyImageUtils.getCacheDir(), "repairList");
    			if (!cacheDir.exists()) {
    				// Creates the cache folder on first use, before getImage writes into it.
    				cacheDir.mkdirs();
    			}

    			// Any exception is printed and leaves image null, so onPostExecute does nothing.
    			image = MyImageUtils.getImage(path, cacheDir);

    		} catch (Exception e) {
    			e.printStackTrace();
    		}

    		return image;
    	}

    	@Override
    	protected void onPostExecute(Uri result) {
    		Bitmap bm;
    		if (result != null && imageView != null) {
    			try {
    				// Loads the file scaled with a size argument of 200 rather than at full
    				// resolution.
    				bm = MyImageUtils.revitionImageSize(result.getPath(), 200);
    				// 保存
    				data.getPhotoList().get(position).put("localurl", result.getPath());
    				imageView.setImageBitmap(bm);
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    	}
    }
    
    /**
     * Shows plan entries as a vertical timeline; each row is drawn from the map's state_name,
     * state, content and create_time keys.
     */
    private class LogAdapter extends BaseAdapter {

        private List<Map<String, String>> logList = new ArrayList<Map<String, String>>();
    	private LayoutInflater inflater = getLayoutInflater();
        private LogAdapter(List<Map<String, String>> logList) {
        	this.logList= logList;
        }

        @Override
        public int getCount() {
            return logList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself rather than the row's map.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
        	ComplainRecordDetailActivity.HoldView holdView = new ComplainRecordDetailActivity.HoldView();
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_complaint_repair_flow_item, null);
                holdView.state_bg = (LinearLayout) convertView.findViewById(R.id.state_bg);
                holdView.content_bg = (LinearLayout) convertView.findViewById(R.id.content_bg);
                holdView.state_image = (ImageView) convertView.findViewById(R.id.state_image);
                holdView.state_name = (TextView) convertView.findViewById(R.id.state_name);
                holdView.content = (TextView) convertView.findViewById(R.id.content);
                holdView.datetime = (TextView) convertView.findViewById(R.id.datetime);
                convertView.setTag(holdView);
            } else {
            	holdView = (ComplainRecordDetailActivity.HoldView) convertView.getTag();
            }
            
            // The first row gets the bg2 state background; every later row gets bg1.
            if (position==0) {
                Log.i("KKCA","KKCA:position-"+position);
            	holdView.state_bg.setBackgroundResource(R.drawable.shape_complaint_repair_flow_bg2);
            }else{
                Log.i("KKCA","KKCA:position-"+position);
            	holdView.state_bg.setBackgroundResource(R.drawable.shape_complaint_repair_flow_bg1);
            }
            
            // The last row gets the bg5 content background. A one-entry plan is both first and
            // last, so it gets bg2 and bg5.
            if (position==logList.size()-1) {
                Log.i("KKCA","KKCA:position-"+position);
            	holdView.content_bg.setBackgroundResource(R.drawable.shape_complaint_repair_flow_bg5);
            }else{
                Log.i("KKCA","KKCA:position-"+position);
            	holdView.content_bg.setBackgroundResource(R.drawable.shape_complaint_repair_flow_bg3);
            }

            holdView.datetime.setText(logList.get(position).get("create_time").toString());
            holdView.state_name.setText(logList.get(position).get("state_name").toString());
            holdView.content.setText(logList.get(position).get("content").toString());
            // The state string is parsed as an int and used as an index into statePhotos, so it
            // must be 0 to 5.
            holdView.state_image.setImageResource(statePhotos[Integer.valueOf(logList.get(position).get("state").toString())]);
            return convertView;
        }

    }
    
    /**
     * Turns epoch seconds into two lines, hour:minute and then month/day; for example, 60 seconds
     * is multiplied to 60000 ms before formatting.
     */
    private String getDatetime(String datetime) {
        Long i = Long.valueOf(datetime);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm\nMM月dd日");
        String date = sdf.format(new Date(i * 1000));
        return date;
    }
    
    /**
     * Icon per plan state, indexed 0 to 5; states 1 and 2 share the same drawable.
     */
    private int[] statePhotos = new int[]{
            R.drawable.workdetail_state1,
            R.drawable.workdetail_state2,
            R.drawable.workdetail_state2,
            R.drawable.workdetail_state3,
            R.drawable.workdetail_state12,
            R.drawable.workdetail_state11
        };
    
	/**
	 * Grid adapter over the record's photo maps; each cell is a square ImageView filled by
	 * LoadImageTask.
	 */
	class PhotoDetailsAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<Map<String, String>> list;
		private int[] screenSize;
		private int itemImgSize;

		public PhotoDetailsAdapter(Context context, List<Map<String, String>> list) {
			this.inflater = LayoutInflater.from(context);
			this.list = list;

			// 获取屏幕大小
			screenSize = ActivityHelper.getScreenSize((Activity) context);
			// Scales a 200-pixel cell against a 1080 reference: 720 gives 720*200/1080 = 133 after
			// integer division, and 1080 gives 200.
			itemImgSize = screenSize[0] * 200 / 1080;

		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null; rows are read straight from list by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.repair_details_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.activity_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.img.setLayoutParams(new LinearLayout.LayoutParams(itemImgSize, itemImgSize));
			holder.img.setScaleType(ImageView.ScaleType.FIT_CENTER);

			// Each getView call starts a fresh download task for that cell, including when a view
			// is rebound.
			LoadImageTask loadImageTask = new LoadImageTask();
			loadImageTask.execute(list.get(position).get("neturl"), holder.img, position);


			return convertView;
		}

		private final class ViewHolder {
			ImageView img;
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		
		// Both the down and up events of the back key reach this point; the activity finishes and
		// the event still goes on to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {  
			finish();
		} 	
		return super.dispatchKeyEvent(event);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with the onPause call below so that Umeng analytics can track this screen's
		// session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private AdapterView.OnItemClickListener photoOnClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			if (!data.getPhotoList().get(position).get("localurl").equals("")) {
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(data.getPhotoList().get(position).get("localurl"))), "image/*");
				startActivity(intent);
			}
		}
	};

	@Override
	void backClicked() {
		// Sets BaseActivity's isBackAllowed flag when the back action is triggered.
		isBackAllowed = true;
	}

}
