/*
 * Shows the full details, photos and progress log of one repair record fetched from the server.
 * onCreate reads the record id, type and frontStart from the launching intent, binds the views and
 * calls getData, which requests the record on a background thread and posts the reply to handler
 * as message 273. The handler parses the reply into data, fills the text views, builds the photo
 * grid and starts GetLogTask; that task fills logList and posts 819 so the log list is shown. A
 * non-empty type selects the business repair endpoints, an empty type the personal repair ones,
 * and both requests use the same choice.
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantebex.app.entity.caldavo.ColourAccount;
import com.lantebex.app.entity.caldavo.RegionEntity;
import com.lantebex.app.entity.caldavo.RepairDetail;
import com.lantebex.app.entity.caldavo.UserDataResp;
import com.lantebex.app.helper.ActivityHelper;
import com.lantebex.app.helper.MyImageUtils;
import com.lantebex.app.helper.NetworkUtil;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.caldavo.WebApi;
import com.lantebex.weitown.ui.MyGridView;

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

public class RepairRecordDetailActivity extends BaseActivity {
	private static final String TAG = RepairRecordDetailActivity.class
			.getCanonicalName();

	/**
	 * Copied from the intent extras in onCreate; type and frontStart are dereferenced with equals,
	 * so the launcher must always supply them.
	 */
	private String id, type, frontStart;
	/**
	 * state and shop_state start as empty strings so the message 1092 check can compare them
	 * before or without a server value; shop_state is only filled for the empty-type record.
	 */
	private String categoryName,state="",shop_state="";

	private WebApi mWeb;
	private RepairDetail data;
	private PhotoDetailsAdapter photoDetailsAdapter;
	/**
	 * The photo array from the last parsed detail reply; it is rebuilt on each parse.
	 */
	private JSONArray array;
	private LogAdapter logAdapter;
	private Intent intentPrama;
	/**
	 * Holds the state_name of the last log entry parsed by GetLogTask; message 819 shows it in the
	 * status view.
	 */
	private String state_name = "";

	private TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7, status;
	TextView content;
	private Button evaluate_btn;
	private LinearLayout progress_layout;
	private ImageView progress_imageview;
	private RelativeLayout detail_layout1;
	private LinearLayout detail_layout2;

	private ListView list_flows;
	private List<Map<String, String>> logList;

	private MyGridView myGridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_record_detail);
		// Without a connection the activity closes at once, before any field or view is set.
		if (!NetworkUtil.isConnect(this)) {
			finish();
		} else {
			// //////////获取上一页面的参数数据
			intentPrama = getIntent();
			id = intentPrama.getStringExtra("id");
			type = intentPrama.getStringExtra("type");
			frontStart = intentPrama.getStringExtra("frontStart");

			// //////标题栏
			Button back = (Button) findViewById(R.id.btn_back);
			TextView titleName = (TextView) findViewById(R.id.tv_title);
			titleName.setText(getString(R.string.propertyservicesactivity_text_69));
			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					RepairRecordDetailActivity.this.finish();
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
					intent.putExtra("id", id);
					intent.putExtra("type", type);
					intent.setClass(RepairRecordDetailActivity.this, EvaluateActivity.class);
					startActivityForResult(intent, 1);
				}
			});
			// The evaluate button starts visible only for frontStart "3"; message 1092 later
			// reapplies the visibility from the server's state and shop_state, so the final choice
			// is the server's.
			if (frontStart.equals("3")) {
				evaluate_btn.setVisibility(View.VISIBLE);
			} else {
				evaluate_btn.setVisibility(View.GONE);
			}
			progress_imageview = (ImageView) findViewById(R.id.progress_imageview);
			progress_layout = (LinearLayout) findViewById(R.id.progress_layout);
			// Tapping the progress header toggles the log list and swaps the arrow icon to match
			// the new visibility.
			progress_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (list_flows.getVisibility() == View.GONE) {
						list_flows.setVisibility(View.VISIBLE);
						progress_imageview
								.setImageResource(R.drawable.progress_up);
					} else {
						list_flows.setVisibility(View.GONE);
						progress_imageview
								.setImageResource(R.drawable.progress_down);
					}
				}
			});
			InitLogLayout();

			// The request is started before the text views below are looked up; this works because
			// the handler runs on the main thread and cannot process the reply until onCreate has
			// returned and the views are assigned.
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
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes from EvaluateActivity; any result other than cancelled is passed
		// back as result 1 and this screen closes, so the caller can refresh.
		if (resultCode != Activity.RESULT_CANCELED) {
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
	 * Only binds the log list and gives logList an empty starting list; the adapter is attached
	 * later by message 819.
	 */
	private void InitLogLayout() {
		list_flows = (ListView) findViewById(R.id.list_flows);
		logList = new ArrayList<Map<String, String>>();

	}

	/**
	 * Runs the request on a plain thread and hands the raw String[] reply to the handler under the
	 * key "data" with what 273. A non-empty type sends a GET to /1.0/repair/{id} with the query
	 * type=..., an empty type a POST of repairs_id to personalRepairsInfo/getInfo.
	 */
	private void getData(final String id) {
		showLoading(getString(R.string.loading_data));

		new Thread(new Runnable() {

			@Override
			public void run() {
				if (!type.equals("")) {
					String method = "/1.0/repair/" + id;
					String value = "type=" + type;
					WebApi webApi = new WebApi(RepairRecordDetailActivity.this);
					String[] data = webApi.get(method, value);

					Bundle b = new Bundle();
					b.putStringArray("data", data);

					Message msg = new Message();
					msg.what = 273;
					msg.setData(b);

					handler.sendMessage(msg);
				} else {
					String method = "/1.0/personalRepairsInfo/getInfo";
					List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
					parameters.add(new BasicNameValuePair("repairs_id", id));
					String[] data = mWeb.post(method, parameters);

					Bundle b = new Bundle();
					b.putStringArray("data", data);

					Message msg = new Message();
					msg.what = 273;
					msg.setData(b);

					handler.sendMessage(msg);
				}

			}
		}).start();

	}

	/**
	 * Created on the main thread, so every message is handled there and may touch views. Codes:
	 * 273 carries the detail reply, 819 means logList is ready, 1092 reapplies the evaluate button
	 * visibility. Every message first hides the loading indicator.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideLoading();
			String[] d;

			if (msg != null) {
				switch (msg.what) {
				case 273:
					d = msg.getData().getStringArray("data");

					handleRequestData(d);
					setRequest2View();
					break;
				case 819:
					logAdapter = new LogAdapter(logList);
					list_flows.setAdapter(logAdapter);
					status.setText(state_name);
					break;
				case 1092:
					// For a non-empty type shop_state is never assigned and stays "", so only
					// state "4" shows the button; for an empty type state "4" or shop_state "6"
					// shows it.
					if(state.equals("4")||shop_state.equals("6")){
						evaluate_btn.setVisibility(View.VISIBLE);
					}else{
						evaluate_btn.setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}
			}
		}

		// Expects a two-element reply: status code then body. Only status "200" is parsed; any
		// other reply leaves data unchanged, which on the first load is null, so setRequest2View
		// then shows an error and closes.
		private void handleRequestData(String[] d) {
			Log.i("handleRequestData", "handleRequestData");
			if (null != d && d.length == 2) {
				if ("200".equals(d[0])) {

					String s = d[1];

					try {
						if (s != null) {

							JSONObject o = new JSONObject(d[1]);

							// The "info" field holds a JSON object encoded as a string, so it is
							// read with getString and parsed a second time.
							JSONObject o1 = new JSONObject(o.getString("info"));
							if (!type.equals("")) {
								data = new RepairDetail();
								data.setId(o1.getString("id"));
								data.setContent(o1.getString("content"));
								data.setCreate_time(o1.getString("create_time"));
								data.setCustomer_name(o1.getString("customer_name"));
								data.setCustomer_tel(o1.getString("customer_tel"));
								data.setUserAddress(o1.getString("userAddress"));
								state = o1.getString("state");
								// Sent while message 273 is still being handled, so the button
								// update is queued and runs after this parse and the view fill
								// finish.
								handler.sendEmptyMessage(1092);
								// The detail's state is filled from the server's "frontStart"
								// field, while the raw "state" field goes to the activity field
								// used for the button rule.
								data.setState(o1.getString("frontStart"));
								data.setcategory_name(o1.getString("category_name"));

								// "photos" is also a JSON array encoded as a string; each element
								// is cast to String and stored as "neturl" with an empty
								// "localurl", which marks the image as not yet downloaded.
								array = new JSONArray(o1.getString("photos"));

								if (array != null && array.length() > 0) {
									String path;
									List<Map<String, String>> photoList = new ArrayList<Map<String, String>>();
									for (int i = 0; i < array.length(); i++) {
										if (array.get(i) != null) {
											path = (String) array.get(i);

											Map<String, String> map = new HashMap<String, String>();
											map.put("neturl", path);
											map.put("localurl", "");

											photoList.add(map);
										}
									}
									data.setPhotoList(photoList);
								}
							} else {
								data = new RepairDetail();
								data.setId(o1.getString("id"));
								data.setContent(o1.getString("content"));
								data.setCreate_time(o1.getString("create_time"));
								data.setCustomer_name(o1.getString("customer_name"));
								data.setCustomer_tel(o1.getString("customer_tel"));
								data.setUserAddress(o1.getString("userAddress"));
								data.setState(o1.getString("frontStart"));
								state = o1.getString("state");
								shop_state = o1.getString("shop_state");
								handler.sendEmptyMessage(1092);
								data.setcategory_name(o1.getString("category_name"));
								array = new JSONArray(o1.getString("photos"));

								if (array != null && array.length() > 0) {
									String path;
									List<Map<String, String>> photoList = new ArrayList<Map<String, String>>();
									for (int i = 0; i < array.length(); i++) {
										if (array.get(i) != null) {
											path = (String) array.get(i);

											Map<String, String> map = new HashMap<String, String>();
											map.put("neturl", path);
											map.put("localurl", "");

											photoList.add(map);
										}
									}
									data.setPhotoList(photoList);
								}
							}

							// The grid is only given an adapter once a photo list has been set
							// from a non-empty array.
							if (data.getPhotoList() != null) {
								photoDetailsAdapter = new PhotoDetailsAdapter(
										RepairRecordDetailActivity.this,
										data.getPhotoList());
								myGridView.setAdapter(photoDetailsAdapter);
								photoDetailsAdapter.notifyDataSetChanged();
							}

							// 获取活动流程信息
							GetLogTask getLogTask = new GetLogTask();
							getLogTask.execute(type, id);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Clearing data on a parse failure makes setRequest2View show the error
						// message and close the screen.
						data = null;
					}
				}
			}

		}

		// Both branches fill the same views in the same way. create_time is in seconds: for
		// example "1500000000" becomes 1500000000000 ms before formatting as yyyy-MM-dd HH:mm, and
		// 0 or less leaves tv1 untouched. tv5 shows the names of all regions of the stored account
		// joined with no separator.
		private void setRequest2View() {
			if (data != null) {
				if (!type.equals("")) {// 属业务报修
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
					if (userAddress != null)
						tv7.setText(userAddress);
					if (userMobile != null)
						tv6.setText(userMobile);
					ColourAccount colorAccount = SharePreferenceHelper
							.getColourAccount(getApplicationContext());
					UserDataResp userDataResp = SharePreferenceHelper
							.getUserDate(getApplicationContext(),
									colorAccount.getId());
					List<RegionEntity> entities = userDataResp.getRegions();
					StringBuffer sb=new StringBuffer();
					for (RegionEntity regionEntity : entities) {
						sb.append(regionEntity.getName());
					}
					tv5.setText(sb.toString());
					if (cont != null)
						content.setText(cont);
					
				} else {///// 属其他报修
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
					if (userAddress != null)
						tv7.setText(userAddress);
					if (userMobile != null)
						tv6.setText(userMobile);
					ColourAccount colorAccount = SharePreferenceHelper
							.getColourAccount(getApplicationContext());
					UserDataResp userDataResp = SharePreferenceHelper
							.getUserDate(getApplicationContext(),
									colorAccount.getId());
					List<RegionEntity> entities = userDataResp.getRegions();
					StringBuffer sb=new StringBuffer();
					for (RegionEntity regionEntity : entities) {
						sb.append(regionEntity.getName());
					}
					tv5.setText(sb.toString());
					if (cont != null)
						content.setText(cont);
				}
			} else {
				ToastHelper.showMsg(RepairRecordDetailActivity.this,
						R.string.repairrecordactivity_msg_5, false);
				finish();
			}

		}

	};

	/**
	 * Opens a photo in an external viewer only after LoadImageTask has recorded its local file
	 * path; tapping a photo that is still loading does nothing.
	 */
	private AdapterView.OnItemClickListener photoOnClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

			if (!data.getPhotoList().get(position).get("localurl").equals("")) {
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(
						Uri.fromFile(new File(data.getPhotoList().get(position)
								.get("localurl"))), "image/*");
				startActivity(intent);
			}
		}
	};

	/**
	 * Shows the record photos as square thumbnails downloaded into a local cache.
	 */
	class PhotoDetailsAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int itemImgSize;// 图片显示尺寸
		private List<Map<String, String>> list;
		private int[] screenSize;

		public PhotoDetailsAdapter(Context context,
				List<Map<String, String>> list) {
			inflater = LayoutInflater.from(context);
			this.list = list;
			screenSize = ActivityHelper.getScreenSize((Activity) context);
			// Scales a 200-pixel thumbnail from a 1080-wide screen; for example a 720-wide screen
			// gives 720 * 200 / 1080 = 133 with integer division.
			itemImgSize = screenSize[0] * 200 / 1080;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each call starts a new LoadImageTask for the row, so a row that is bound again starts
		 * another load; the task keeps a reference to the holder's ImageView to fill when done.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.list_repair_details_item, null);
				holder.img = (ImageView) convertView
						.findViewById(R.id.activity_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(itemImgSize,
					itemImgSize);
			holder.img.setLayoutParams(para);
			holder.img.setScaleType(ImageView.ScaleType.FIT_CENTER);

			LoadImageTask loadImageTask = new LoadImageTask();
			loadImageTask.execute(list.get(position).get("neturl"), holder.img,
					position);

			return convertView;
		}

		/**
		 * Downloads one photo into the cache folder "repairList" and then shows a reduced bitmap
		 * of it; the params are the URL, the target ImageView and the row position, in that order.
		 */
		private final class LoadImageTask extends
				AsyncTask<Object, Integer, Uri> {
			private String path;
			private ImageView imageView;
			private int position;

			@Override
			protected Uri doInBackground(Object... params) {
				path = (String) params[0];
				imageView = (ImageView) params[1];
				position = (Integer) params[2];
				Uri image = null;

				try {
					File cacheDir = new File(MyImageUtils.getCacheDir(),
							"repairList");
					if (!cacheDir.exists()) {
						// The cache folder is created on first use so getImage has a place to
						// write.
						cacheDir.mkdirs();
					}

					image = MyImageUtils.getImage(path, cacheDir);

				} catch (Exception e) {
					e.printStackTrace();
				}

				return image;
			}

			@Override
			protected void onPostExecute(Uri result) {
				if (result != null && imageView != null) {
					try {
						Bitmap bm = MyImageUtils.revitionImageSize(
								result.getPath(), 200);
						// Storing the local path in the activity's photo map is what enables the
						// tap handler to open this photo.
						data.getPhotoList().get(position)
								.put("localurl", result.getPath());

						imageView.setImageBitmap(bm);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		private final class ViewHolder {
			ImageView img;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Key code 4 is the back key; the screen finishes on it, and the event is still passed on
		// to the superclass.
		if (event.getKeyCode() == 4) {
			RepairRecordDetailActivity.this.finish();
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Shows the progress log entries as a timeline, one row per plan entry from GetLogTask.
	 */
	private class LogAdapter extends BaseAdapter {

		private List<Map<String, String>> logList = new ArrayList<Map<String, String>>();
		private LayoutInflater inflater = getLayoutInflater();
		/**
		 * Indexed by the entry's numeric "state", so values 0 to 5 are usable; indexes 1 and 2
		 * share the same drawable.
		 */
		private int[] statePhotos = new int[] { R.drawable.workdetail_state1,
				R.drawable.workdetail_state2,
				R.drawable.workdetail_state2,
				R.drawable.workdetail_state3,
				R.drawable.workdetail_state12,
				R.drawable.workdetail_state11 };

		private LogAdapter(List<Map<String, String>> logList) {
			this.logList = logList;
			android.util.Log.i("logList,", "logList:" + logList.size());
		}

		@Override
		public int getCount() {
			return logList.size();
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
			// The fresh holder is only used for a new row; a recycled row replaces it with the
			// holder stored in its tag.
			HoldView holdView = new HoldView();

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

				holdView = (HoldView) convertView.getTag();
			}

			// The first row gets a different state background and the last row a different content
			// background; a single entry gets both, drawing the start and end of the timeline on
			// one row.
			if (position == 0) {
				android.util.Log.i("KKCA", "KKCA:position-" + position);
				holdView.state_bg
						.setBackgroundResource(R.drawable.shape_complaint_repair_flow_bg2);
			} else {
				android.util.Log.i("KKCA", "KKCA:position-" + position);
				holdView.state_bg
						.setBackgroundResource(R.drawable.shape_complaint_repair_flow_bg1);
			}

			if (position == (logList.size() - 1)) {
				android.util.Log.i("KKCA", "KKCA:position-" + position);
				holdView.content_bg
						.setBackgroundResource(R.drawable.shape_complaint_repair_flow_bg5);
			} else {
				android.util.Log.i("KKCA", "KKCA:position-" + position);
				holdView.content_bg
						.setBackgroundResource(R.drawable.shape_complaint_repair_flow_bg3);
			}

			holdView.datetime.setText(logList.get(position).get("create_time")
					.toString());
			holdView.state_name.setText(logList.get(position).get("state_name")
					.toString());
			holdView.content.setText(logList.get(position).get("content")
					.toString());

			// The state string is parsed to pick the icon, for example "3" gives
			// workdetail_state3.
			holdView.state_image
					.setImageResource(statePhotos[Integer.parseInt(
							logList.get(position).get("state").toString())]);

			return convertView;
		}

		public final class HoldView {
			LinearLayout state_bg;
			LinearLayout content_bg;
			ImageView state_image;
			TextView state_name;
			TextView content;
			TextView datetime;
		}
	}

	/**
	 * Converts a time in seconds to a local "HH:mm" over "MM月dd日" label; multiplying by 1000 * 1L
	 * keeps the arithmetic in long.
	 */
	private String getDatetime(String datetime) {
		Long i = Long.valueOf(datetime);

		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm\nMM月dd日");

		String date = sdf.format(new Date(1000 * 1L * i));

		return date;
	}

	/**
	 * Sizes the list to fit its first itemnum rows by measuring each row and adding one divider
	 * per row; itemnum is capped at the adapter's count. For example three rows of 100 px with a 2
	 * px divider give a height of 306.
	 */
	private void setListViewHeight(ListView listView, int itemnum) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		if (itemnum > listAdapter.getCount()) {
			itemnum = listAdapter.getCount();
		}
		int totalHeight = 0;
		for (int i = 0; i < itemnum; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			totalHeight += listItem.getMeasuredHeight()
					+ listView.getDividerHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight;
		listView.setLayoutParams(params);
	}

	/**
	 * Fetches the repair's plan entries for the progress log, picking the business or personal
	 * endpoint by type just as getData does, always with v=2.
	 */
	private class GetLogTask extends AsyncTask<String, Void, String[]> {
		private String type, id;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the loading indicator again, since the detail handler hid it; onPostExecute
			// hides it.
			showLoading(getString(R.string.loading_data));
		}

		@Override
		protected String[] doInBackground(String... params) {

			String[] data = null;

			this.type = params[0];
			this.id = params[1];

			Log.d(TAG, "type" + type + "id" + id);
			
			if (!type.equals("")) {// 属业务报修
				String method = "/1.0/repair/getPlan";
				List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
				parameters.add(new BasicNameValuePair("repairs_id", id));
				parameters.add(new BasicNameValuePair("v", "2"));
				data = mWeb.post(method, parameters);

			} else {// /其他报修
				String method = "/1.0/personalRepairsInfo/getPlan";
				List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
				parameters.add(new BasicNameValuePair("repairs_id", id));
				parameters.add(new BasicNameValuePair("v", "2"));
				data = mWeb.post(method, parameters);

			}

			return data;
		}

		@Override
		protected void onPostExecute(String[] result) {
			hideLoading();
			// Status "500" gives message 5; a null body or a status other than "200" gives message
			// 4; only "200" is parsed. The result array itself must not be null.
			if (!"500".equals(result[0])) {
				if (result[1] != null) {
					try {
						JSONObject o = new JSONObject(result[1]);
						Log.d(TAG, result[1]);

						if ("200".equals(result[0])) {
							JSONArray jsonArray = new JSONArray(
									o.getString("plan"));
							if (jsonArray.length() > 0) {
								// logList is replaced with a new list, and the 819 handler builds
								// the adapter from this field; an empty plan sends no 819, so the
								// log list keeps no adapter.
								logList = new ArrayList<Map<String, String>>();
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject oo = jsonArray.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									
									map.put("state_name",
											oo.getString("state_name"));
									map.put("state", oo.getString("state"));
									map.put("content", oo.getString("content"));
									map.put("create_time",
											getDatetime(oo
													.getString("create_time")));
									logList.add(map);

									// put returns the previous value for "state_name", which is
									// the value just stored a few lines above, so after the loop
									// state_name holds the last entry's state name.
									state_name = map.put("state_name",
											oo.getString("state_name"));
								}

								// Hands the finished logList to the handler so the adapter and the
								// status text are set on the main thread.
								handler.sendEmptyMessage(819);

							}
						} else {
							ToastHelper
									.showMsg(
											RepairRecordDetailActivity.this,
											R.string.repairrecordactivity_msg_4,
											false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToastHelper.showMsg(RepairRecordDetailActivity.this,
							R.string.repairrecordactivity_msg_4, false);
				}
			} else {
				ToastHelper.showMsg(RepairRecordDetailActivity.this,
						R.string.repairrecordactivity_msg_5, false);

			}
		}

	}

	// 允许返回
	@Override
	void backClicked() {
		// Sets the inherited isBackAllowed flag to true whenever backClicked is invoked.
		isBackAllowed = true;
	}

}
