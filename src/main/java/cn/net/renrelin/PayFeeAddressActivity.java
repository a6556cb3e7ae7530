/*
 * Shows the user's saved fee addresses, either property addresses or parking addresses depending
 * on the intent extras, loaded from the web API into a list. Picking a row stores it as the
 * current selection, then either returns it to the caller or opens the matching parking fee
 * screen. Deleting a row works through a delete button revealed by a horizontal swipe or through a
 * popup shown on long press. onCreate reads the extras, wires the listeners and starts
 * GetAddressTask, whose onPostExecute fills arrayList. That list is shared by the adapter, the
 * click and touch handlers and DeleteTiemTask, and it stays null until a load succeeds.
 */
package cn.net.renrelin;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lantebex.app.entity.caldavo.ParkingCarAddress;
import com.lantebex.app.entity.caldavo.PropertyAddress;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.wcf.caldavo.WebApi;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayFeeAddressActivity extends BaseActivity {


	ListView list_payfeeaddress;
	LayoutInflater inflater;
	/**
	 * "1" selects property addresses and any other value selects parking addresses; "3" together
	 * with is_activity 1 and a return_controller extra selects the investment payment flow.
	 * onCreate calls equals on it, so the action_type extra must be present.
	 */
	String actionType;
	Button btn_addaddress;
	LinearLayout ll_parking_note;
	LinearLayout ll_property_note;
	public FllAddressAdapter listAdapter;
	private LinearLayout llPropertyOffsetDesc;
	private TextView tvDesc;
	/**
	 * Preference key, as text, under which the offset description HTML is read when isActivity is
	 * 1.
	 */
	private int model;
	/**
	 * When 1, this changes the title, shows the offset description and adds the v=2&is_activity
	 * query for the property and investment requests.
	 */
	private int isActivity;
	public int itemHeight;
	public int itemWidth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_fee_address);
		webApi = new WebApi(this);
		inflater = LayoutInflater.from(this);

		// Both extras default to 0 when absent.
		isActivity = getIntent().getIntExtra("is_activity", 0);
		model = getIntent().getIntExtra("model", 0);
		Button back = (Button) this.findViewById(R.id.btn_back);
		TextView titleName = (TextView) findViewById(R.id.tv_title);
		TextView addressTips = (TextView) findViewById(R.id.address_tips);

		if (isActivity == 1) {
			titleName.setText(getString(R.string.e_payment_set_offset_fee_address));
			setPropertyOffsetDesc();
		} else {
			titleName.setText(getString(R.string.e_payment_set_address));
		}

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ll_parking_note = (LinearLayout) findViewById(R.id.ll_parking_note);
		ll_property_note = (LinearLayout) findViewById(R.id.ll_property_note);

		btn_addaddress = (Button) findViewById(R.id.btn_addaddress);

		Display display = getWindow().getWindowManager().getDefaultDisplay();

		// Screen pixel size, used by the adapter to scale the delete button against a 1080x1920
		// reference.
		screenSize = new int[] { display.getWidth(), display.getHeight() };
		// The popup is inflated once and reused; ShowPopUpWindow only re-binds its click listener
		// for the pressed row.
		ll = (LinearLayout) inflater.inflate(R.layout.popup_layout_delete_bg,
				null);
		pWin = new PopupWindow(ll, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		actionType = getIntent().getStringExtra("action_type");
		if (actionType.equals("1")) {
			ll_property_note.setVisibility(View.VISIBLE);
			ll_parking_note.setVisibility(View.GONE);
			btn_addaddress.setVisibility(View.GONE);
		} else if (actionType.equals("3")) {
			ll_property_note.setVisibility(View.GONE);
			ll_parking_note.setVisibility(View.VISIBLE);
			btn_addaddress.setVisibility(View.GONE);
			// This flow passes return_controller "back" to the add screen; the else branch below
			// leaves it out.
			btn_addaddress.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(PayFeeAddressActivity.this,
							EPaymentAddParkingAddressActivity.class);
					intent.putExtra("from_id", "3");
					intent.putExtra("return_controller", "back");
					startActivityForResult(intent, 0);
				}
			});
		} else {
			ll_property_note.setVisibility(View.GONE);
			ll_parking_note.setVisibility(View.VISIBLE);
			btn_addaddress.setVisibility(View.GONE);
			btn_addaddress.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(PayFeeAddressActivity.this,
							EPaymentAddParkingAddressActivity.class);
					intent.putExtra("from_id", "3");
					startActivityForResult(intent, 0);
				}
			});
		}

		list_payfeeaddress = (ListView) findViewById(R.id.list_payfeeaddress);

		list_payfeeaddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ClickEvent(position);
			}
		});
		// The long-press and touch listeners coordinate through isSlider and currentPosition.
		ItemOnLongClick2();
		list_payfeeaddress.setOnTouchListener(myTouchListener);
		// Property addresses and parking addresses come from different endpoints; DeleteTiemTask
		// uses the same split.
		String addressString = actionType.equals("1") ? "/1.0/propertyAddress"
				: "/1.0/parkingAddress";
		new GetAddressTask(addressString).execute();
	}

	WebApi webApi;
	ArrayList<HashMap<String, String>> arrayList;

	/**
	 * Reads the tapped entry from arrayList and always finishes. Property rows are saved as the
	 * selection and returned with result 1001. Parking rows are saved and open the investment pay
	 * or parking fee screen instead of returning the intent.
	 */
	public void ClickEvent(int postion) {

		HashMap<String, String> map = arrayList.get(postion);

		Intent intent = new Intent();
		intent.putExtra("community_id", map.get("community_id"));
		intent.putExtra("build_id", map.get("build_id"));
		intent.putExtra("communityName", map.get("communityName"));
		intent.putExtra("room", map.get("room"));
		intent.putExtra("id", map.get("id"));

		if (actionType.equals("1")) {
			intent.putExtra("room_id", map.get("room_id"));
			intent.putExtra("build", map.get("build"));
			// The address is province, city and region names joined directly, for example
			// "A"+"B"+"" when a region list has two entries.
			intent.putExtra("address_detail", map.get("provinceName")
					+ map.get("cityName") + map.get("regionName"));
			intent.putExtra("colorcloud_id", map.get("colorcloud_id"));
			intent.putExtra("unitId", map.get("unitId"));

			PropertyAddress propertyAddress = new PropertyAddress();
			propertyAddress.setAddress(map.get("provinceName")
					+ map.get("cityName") + map.get("regionName"));
			propertyAddress.setBuildId(map.get("build_id"));
			propertyAddress.setBuildName(map.get("build"));
			propertyAddress.setCommunityId(map.get("community_id"));
			propertyAddress.setCommunityName(map.get("communityName"));
			propertyAddress.setRoomId(map.get("room_id"));
			propertyAddress.setRoomName(map.get("room"));
			propertyAddress.setColourCloudId(map.get("colorcloud_id"));

			// The saved selection is compared later in DeleteTiemTask so that deleting this row
			// clears it.
			SharePreferenceHelper.savePropertyAddress(this, propertyAddress);
			setResult(1001, intent);

		} else if (actionType.equals("3") && isActivity == 1
				&& getIntent().getStringExtra("return_controller") != null) {
			intent.putExtra("buildName", map.get("buildName"));
			intent.putExtra("car_number", map.get("car_number"));
			saveParkingAddress(map);

			Intent nextIntent = new Intent(this,
					ParkingFeeInvestmentPayActivity.class);
			startActivity(nextIntent);
		} else {
			intent.putExtra("buildName", map.get("buildName"));
			intent.putExtra("car_number", map.get("car_number"));
			saveParkingAddress(map);

			Intent nextIntent = new Intent(this, ParkingFeeActivity.class);
			startActivity(nextIntent);
		}
		finish();
	}

	LinearLayout ll = null;
	public PopupWindow pWin;
	int[] screenSize;
	/**
	 * Set true by every touch event and false after a swipe is recognised; the long-press handler
	 * shows the popup only while it is true.
	 */
	boolean isSlider;

	private void ItemOnLongClick2() {
		list_payfeeaddress.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				if (isSlider) {
					int width = view.getWidth();
					int hight = view.getHeight();
					ShowPopUpWindow(view, position, width, hight);
				}
				// return true 操作停留于此
				// return false 操作使其继续向下传递
				return true;
			}
		});
	}

	/**
	 * The background drawable, outside-touchable and focusable settings let a touch outside the
	 * popup dismiss it. Clicking anywhere in the popup layout deletes the row at position.
	 */
	public void ShowPopUpWindow(View v, final int position, int width, int hight) {

		pWin.setBackgroundDrawable(new BitmapDrawable());

		pWin.setOutsideTouchable(true);

		pWin.setFocusable(true);

		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DeleteTiemTask(position,arrayList.get(position).get("id")).execute();
			}
		});

		// The offsets are raw pixels: horizontally half the row width minus 104, vertically above
		// the row by its height plus 78. For a 1000x200 row that gives x=396 and y=-278.
		pWin.showAsDropDown(v, width / 2 - 104, -(78 + hight));

	}

	/**
	 * Last position pressed, starting at 0, possibly -1 after a touch outside the rows; the next
	 * press uses it to restore that row.
	 */
	int currentPosition;

	/**
	 * On DOWN it gives the pressed row the pressed background and returns the previously pressed
	 * row to normal with its delete button hidden. On UP it checks for a swipe. It returns true
	 * only for a swipe, so taps and long presses still reach the ListView.
	 */
	public View.OnTouchListener myTouchListener = new View.OnTouchListener() {
		float x;
		float y;
		float upx;
		float upy;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			isSlider = true;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				x = event.getX();
				y = event.getY();
				// pointToPosition gives -1 outside any row, and getChildAt then finds no child, so
				// the null check skips such touches.
				final int position = list_payfeeaddress.pointToPosition((int) event.getX(),
						(int) event.getY());
				View ll = list_payfeeaddress.getChildAt(position);
				if (ll != null) {
					LinearLayout llItem = (LinearLayout) ll
							.findViewById(R.id.ll_list_item);
					if (llItem != null) {
						// Type 2 picks the pressed set of corner backgrounds.
						setItemBg(llItem, 2, position, arrayList);
						if (currentPosition != position) {
							View llOld = list_payfeeaddress.getChildAt(currentPosition);
							if (llOld != null) {
								LinearLayout llItemOld = (LinearLayout) llOld
										.findViewById(R.id.ll_list_item);
								if (llItemOld != null) {
									setItemBg(llItemOld, 1, currentPosition, arrayList);
									TextView tv = (TextView) llOld
											.findViewById(R.id.tv_delete);
									tv.setVisibility(View.GONE);
								}

							}
						}

					}
				}
				currentPosition = position;

			}

			if (event.getAction() == MotionEvent.ACTION_UP) {
				upx = event.getX();
				upy = event.getY();

				// Both positions are taken from the stored DOWN coordinates and the UP
				// coordinates, so the swipe must start and end on the same row.
				final int position = list_payfeeaddress.pointToPosition((int) x, (int) y);
				final int position2 = list_payfeeaddress.pointToPosition((int) upx,
						(int) upy);
				// Example: down at x=100 and up at x=120 on one row gives a distance of 20, which
				// is more than 15, so the delete button appears; vertical movement is not checked.
				final int firstVisibleposition = list_payfeeaddress.getFirstVisiblePosition();
				// a horizontal swipe within one item reveals its delete button
				if (position == position2 && (Math.abs(x - upx) > 15)) {

					View view = ((ListView) v).getChildAt(position);
					// Fallback that turns the adapter position into a child index by subtracting
					// the first visible position, which matters once the list has scrolled.
					if (view == null) {
						view = ((ListView) v).getChildAt(position
								- firstVisibleposition);
					}
					if (view != null) {
						TextView tv = (TextView) view.findViewById(R.id.tv_delete);
						tv.setVisibility(View.VISIBLE);
					}
					isSlider = false;
					// Consuming the UP here stops the swipe from also counting as an item click.
					return true;
				}

			}
			return false;
		}
	};

	/**
	 * Any data returned by the add-address screen is forwarded as result 0 and this screen closes;
	 * a null data intent keeps it open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			setResult(0, data);
			finish();
		}
	}

	/**
	 * Loads the address list in the background and turns each JSON item into a string map in
	 * arrayList.
	 */
	class GetAddressTask extends AsyncTask<Void, Void, String[]> {
		String methodName = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading(getString(R.string.loading_data));
		}

		public GetAddressTask(String methodName) {
			this.methodName = methodName;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			// Property requests and investment parking requests send v=2, the is_activity value
			// and empty page and pagesize values; other parking requests send no query.
			if (actionType.equals("1")) {
				return webApi.get(methodName, "v=2&is_activity=" + isActivity
						+ "&page=&pagesize=");
			} else if (actionType.equals("3") && isActivity == 1
					&& getIntent().getStringExtra("return_controller") != null) {
				return webApi.get(methodName, "v=2&is_activity=" + isActivity
						+ "&page=&pagesize=");
			} else {
				return webApi.get(methodName);
			}
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			hideLoading();
			// result[0] holds the status code as text and result[1] the body; parseInt throws if
			// the code is not numeric.
			int responseCode = Integer.parseInt(result[0]);
			String json = result[1];
			Log.d("GetAddressTask", json);
			// For 500 the raw body is shown as the message.
			if (responseCode == 500) {
				Toast.makeText(PayFeeAddressActivity.this, json, Toast.LENGTH_SHORT).show();
			} else {
				try {

					if (responseCode == 200) {
						arrayList = new ArrayList<HashMap<String, String>>();
						JSONArray jsonArray;
						// A property response is an object whose addressList value is parsed as an
						// array; a parking response is a bare array.
						if (actionType.equals("1")) {
							JSONObject jsonOjb = new JSONObject(json);
							jsonArray= new JSONArray(jsonOjb.getString("addressList"));
						} else {
							jsonArray= new JSONArray(json);
						}

						for (int i = 0; i < jsonArray.length(); i++) {
							// getString throws on any missing key, so one incomplete item ends
							// parsing in the catch with no adapter set.
							JSONObject itemJsonObj = jsonArray.optJSONObject(i);
							HashMap<String, String> itemMap = new HashMap<String, String>();
							itemMap.put("id", itemJsonObj.getString("id"));
							itemMap.put("build_id",
									itemJsonObj.getString("build_id"));
							itemMap.put("community_id",
									itemJsonObj.getString("community_id"));
							itemMap.put("room", itemJsonObj.getString("room"));
							itemMap.put("communityName",
									itemJsonObj.getString("communityName"));
							if (actionType.equals("1")) {
								itemMap.put("room_id",
										itemJsonObj.getString("room_id"));
								itemMap.put("build",
										itemJsonObj.getString("build"));
								itemMap.put("colorcloud_id",
										itemJsonObj.getString("colorcloud_id"));

							} else {
								itemMap.put("car_number",
										itemJsonObj.getString("car_number"));
								itemMap.put("buildName",
										itemJsonObj.getString("buildName"));
							}
							// Empty text or the literal "null" for regions leaves all three name
							// parts empty.
							String regions = itemJsonObj.getString("regions");
							if (regions == null || regions.equals("null")
									|| regions.equals("")) {

								itemMap.put("provinceName", "");
								itemMap.put("cityName", "");
								itemMap.put("regionName", "");

							} else {
								// The regions array is ordered province, city, region; only the
								// first entry supplies provinceId, and missing later entries
								// become "".
								JSONArray itemJosnArray = new JSONArray(regions);
								if (itemJosnArray.length() > 0) {
									JSONObject address1 = itemJosnArray
											.optJSONObject(0);
									itemMap.put("provinceName",
											address1.getString("name"));
									itemMap.put("provinceId",
											address1.getString("id"));
									itemMap.put(
											"cityName",
											itemJosnArray.length() > 1 ? itemJosnArray.optJSONObject(1)
													.getString("name") : "");
									itemMap.put(
											"regionName",
											itemJosnArray.length() > 2 ? itemJosnArray.optJSONObject(2)
													.getString("name") : "");

								}
							}

							arrayList.add(itemMap);
						}
						// After a non-empty load the list height is fixed to fit every row.
						if (arrayList.size() > 0) {
							listAdapter = new FllAddressAdapter(arrayList);
							list_payfeeaddress.setAdapter(listAdapter);
							setListViewHeightBasedOnChildren(list_payfeeaddress);
							list_payfeeaddress.setVisibility(View.VISIBLE);

						} else {
							// With no addresses, the screen switches to the add-parking-address
							// screen and closes; only actionType "2" leaves out return_controller.
							if ("2".equals(actionType)) {
								list_payfeeaddress.setVisibility(View.GONE);
								Intent intent = new Intent();
								intent.setClass(PayFeeAddressActivity.this,
										EPaymentAddParkingAddressActivity.class);
								intent.putExtra("from_id", "3");
								startActivity(intent);
								finish();
							} else {
								list_payfeeaddress.setVisibility(View.GONE);
								Intent intent = new Intent();
								intent.setClass(PayFeeAddressActivity.this,
										EPaymentAddParkingAddressActivity.class);
								intent.putExtra("from_id", "3");
								intent.putExtra("return_controller", "back");
								startActivity(intent);
								finish();
							}

						}

					} else {
						// Any other status is expected to carry a JSON body with a message field.
						JSONObject jsonObject = new JSONObject(json);
						Toast.makeText(PayFeeAddressActivity.this,
								jsonObject.getString("message"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}
	}

	/**
	 * Deletes one address by server id, clears the stored selection if it matches, then removes
	 * the row locally.
	 */
	class DeleteTiemTask extends AsyncTask<Void, Void, String[]> {
		int positon;
		String id;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading(getString(R.string.loading_data));

		}
		/**
		 * The position indexes arrayList and id is that row's server id, both captured when the
		 * delete is triggered.
		 */
		public DeleteTiemTask(int positon, String id) {
			super();
			this.positon = positon;
			this.id = id;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			String[] value;
			// Property deletes send v=2; parking deletes send no query.
			if (actionType.equals("1")) {
				String methodName = "/1.0/propertyAddress/";
				value = webApi.delete(methodName+id, "v=2");
			} else {

				String methodName = "/1.0/parkingAddress/";
				value = webApi.delete(methodName+id);

			}
			return value;

		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			hideLoading();
			int responseCode = Integer.parseInt(result[0]);
			String json = result[1];
			if (responseCode == 500) {
				Toast.makeText(PayFeeAddressActivity.this, json, Toast.LENGTH_SHORT).show();
			} else {
				try {

					if (responseCode == 200) {
						// Closes the long-press popup if the delete came from it.
						if (pWin != null) {
							pWin.dismiss();
						}
						// The entry is read before removal so it can be compared with the stored
						// selection.
						HashMap<String, String> itemMap = arrayList.get(positon);
						if (actionType.equals("1")) {
							PropertyAddress propertyAddress = SharePreferenceHelper
									.getPropertyAddress(PayFeeAddressActivity.this);
							if (propertyAddress != null) {
								// The stored property selection is removed only when community,
								// building and room ids all match the deleted row.
								if (itemMap.get("community_id").equals(
										propertyAddress.getCommunityId())
										&& itemMap.get("build_id")
												.equals(propertyAddress
														.getBuildId())
										&& itemMap.get("room_id").equals(
												propertyAddress.getRoomId())) {
									SharePreferenceHelper
											.deleteValue(
													PayFeeAddressActivity.this,
													"caldavo_property_address");
								}
							}
						} else {
							ParkingCarAddress parkingCarAddress = SharePreferenceHelper
									.getParkingCarAddress(PayFeeAddressActivity.this);
							if (parkingCarAddress != null) {
								// Parking matches on community id, building id and car number.
								if (itemMap.get("community_id").equals(
										parkingCarAddress.getCommunityId())
										&& itemMap.get("build_id")
												.equals(parkingCarAddress
														.getBuildId())
										&& itemMap.get("car_number").equals(
												parkingCarAddress
														.getCarNumber())) {
									SharePreferenceHelper
											.deleteValue(
													PayFeeAddressActivity.this,
													"caldavo_packing_address");
								}

							}
						}
						arrayList.remove(positon);
						if (arrayList.size() == 0) {
							// Deleting the last property address ends the screen with result 1111
							// and returns before any list update.
							if (actionType.equals("1")) {
								setResult(1111, null);
								finish();
								return;
							}
							// Deleting the last parking address opens the add screen and finishes,
							// then still reaches the adapter update below.
							list_payfeeaddress.setVisibility(View.GONE);

							Intent intent = new Intent();
							intent.setClass(PayFeeAddressActivity.this,
									EPaymentAddParkingAddressActivity.class);
							intent.putExtra("from_id", "3");
							intent.putExtra("return_controller", "back");
							startActivity(intent);

							finish();
						}
						// The adapter holds the same list object as arrayList, so notifying it
						// shows the removal; the height is recomputed for fewer rows.
						listAdapter.notifyDataSetChanged();
						setListViewHeightBasedOnChildren(list_payfeeaddress);
					} else {
						JSONObject jsonObject = new JSONObject(json);
						Toast.makeText(PayFeeAddressActivity.this,
								jsonObject.getString("message"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A body that is not valid JSON is shown as is.
					Toast.makeText(PayFeeAddressActivity.this, json, Toast.LENGTH_SHORT).show();
				}

			}

		}

	}

	/**
	 * The field initializer runs before the constructor body, so its empty list is replaced at
	 * once by the list passed in.
	 */
	class FllAddressAdapter extends BaseAdapter {

		public FllAddressAdapter(
				ArrayList<HashMap<String, String>> arrayList) {
			currentList = arrayList;
		}

		ArrayList<HashMap<String, String>> currentList = new ArrayList<HashMap<String, String>>();

		@Override
		public int getCount() {
			return currentList.size();
		}

		@Override
		public Object getItem(int position) {
			return currentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final FllAddressAdapter.RecentViewHolder holder;
			// Row views are recycled, and their child views are looked up once and cached in the
			// tag.
			if (convertView == null) {
				holder = new RecentViewHolder();
				convertView = inflater.inflate(
						R.layout.list_item_pay_fee_address, null);
				holder.tv_community = (TextView) convertView
						.findViewById(R.id.tv_community);
				holder.tv_room = (TextView) convertView
						.findViewById(R.id.tv_room);
				holder.tv_address = (TextView) convertView
						.findViewById(R.id.tv_address);
				holder.tv_carnumber = (TextView) convertView
						.findViewById(R.id.tv_carnumber);
				holder.tv_delete = (TextView) convertView
						.findViewById(R.id.tv_delete);
				holder.ll_list_item = (LinearLayout) convertView
						.findViewById(R.id.ll_list_item);
				holder.ll_list_item_car = (LinearLayout) convertView
						.findViewById(R.id.ll_list_item_car);
				convertView.setTag(holder);
			} else {
				holder = (FllAddressAdapter.RecentViewHolder) convertView
						.getTag();
			}
			final HashMap<String, String> map = currentList.get(position);
			holder.tv_community.setText(map.get("communityName"));
			holder.tv_address.setText(map.get("provinceName")
					+ map.get("cityName") + map.get("regionName"));

			// Resets the normal background on every bind because a recycled row may still have the
			// pressed background set by the touch listener.
			setItemBg(holder.ll_list_item, 1, position, currentList);
			if (actionType.equals("1")) {
				holder.tv_room.setText(map.get("build") + map.get("room"));
				holder.ll_list_item_car.setVisibility(View.GONE);
			} else {
				holder.tv_room.setText(map.get("buildName") + map.get("room"));
				holder.tv_carnumber.setText(map.get("car_number"));
				holder.ll_list_item_car.setVisibility(View.VISIBLE);
			}
			
			// Delete button size scaled from 204x102 on a 1080x1920 screen; a 720x1280 screen
			// gives 136x68 pixels.
			LinearLayout.LayoutParams llP = new LinearLayout.LayoutParams((screenSize[0] * 204) / 1080, (screenSize[1] * 102) / 1920);
			llP.gravity = Gravity.CENTER_VERTICAL;
			llP.leftMargin = 10;
			llP.rightMargin = 10;
			holder.tv_delete.setLayoutParams(llP);
			
			holder.tv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The captured position and id are those at bind time.
					new DeleteTiemTask(position,map.get("id")).execute();
				}
			});

			// Hidden on every bind so a recycled row never shows a delete button revealed earlier.
			holder.tv_delete.setVisibility(View.GONE);
			return convertView;
		}

		class RecentViewHolder {

			TextView tv_community;
			TextView tv_room;
			TextView tv_address;
			TextView tv_carnumber;
			TextView tv_delete;
			LinearLayout ll_list_item;
			LinearLayout ll_list_item_car;
		}

	}

	/**
	 * Type 1 picks normal backgrounds and any other type picks pressed ones, chosen by where the
	 * row sits. With three rows, normal gives bg_1 for position 0, bg_8 for position 1 and bg_4
	 * for position 2; a single row gets bg_6.
	 */
	public void setItemBg(View v, int type, int position,
			ArrayList<HashMap<String, String>> currentList) {
		if (type == 1) {
			if (currentList.size() > 1) {
				if (position == 0) {
					v.setBackgroundResource(R.drawable.list_item_corner_bg_1);
				} else {
					if (position == currentList.size() - 1) {
						v.setBackgroundResource(R.drawable.list_item_corner_bg_4);
					} else {
						v.setBackgroundResource(R.drawable.list_item_corner_bg_8);
					}
				}

			} else {
				v.setBackgroundResource(R.drawable.list_item_corner_bg_6);
			}
		} else {
			if (currentList.size() > 1) {
				if (position == 0) {
					v.setBackgroundResource(R.drawable.list_item_corner_bg_2);
				} else {
					if (position == currentList.size() - 1) {
						v.setBackgroundResource(R.drawable.list_item_corner_bg_3);
					} else {
						v.setBackgroundResource(R.drawable.list_item_corner_bg_7);
					}
				}
			} else {
				v.setBackgroundResource(R.drawable.list_item_corner_bg_5);
			}
		}

	}

	/**
	 * Builds every row, measures it unconstrained with measure(0, 0) and sums the heights plus one
	 * divider between each pair. Example: three 120-pixel rows with a 2-pixel divider give 364.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();

		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()代表条目总数
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Math.max keeps an empty adapter from giving a negative divider count.
		params.height = totalHeight
				+ (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes this screen, then the event still goes to the superclass handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			if (actionType.equals("1")) {
				intent.setClass(PayFeeAddressActivity.this,
						PropertyFeeActivity.class);
			} else {
				if (actionType.equals("3") && isActivity == 1
						&& getIntent().getStringExtra("return_controller") != null) {
					intent.setClass(PayFeeAddressActivity.this,
							ParkingFeeInvestmentPayActivity.class);
				} else {
					intent.setClass(PayFeeAddressActivity.this,
							ParkingFeeActivity.class);
				}
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics session resume here is paired with the pause in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Called only when isActivity is 1; it renders the HTML stored under the model key and shows
	 * its container.
	 */
	private void setPropertyOffsetDesc() {
		tvDesc = (TextView) findViewById(R.id.tv_property_offset_desc);
		llPropertyOffsetDesc = (LinearLayout) findViewById(R.id.ll_property_offset_desc);
		tvDesc.setText(Html.fromHtml(SharePreferenceHelper.getValue(
				this, model + "", String.class)));
		llPropertyOffsetDesc.setVisibility(View.VISIBLE);
	}

	@Override
	void backClicked() {
		isBackAllowed = true;
	}

	/**
	 * Stores the parking selection with no room id; DeleteTiemTask later matches it by community
	 * id, building id and car number.
	 */
	private void saveParkingAddress(HashMap<String, String> map) {
		ParkingCarAddress parkingCarAddress = new ParkingCarAddress();
		parkingCarAddress.setAddress(map.get("provinceName")
				+ map.get("cityName") + map.get("regionName"));
		parkingCarAddress.setBuildId(map.get("build_id"));
		parkingCarAddress.setBuildName(map.get("buildName"));
		parkingCarAddress.setCommunityId(map.get("community_id"));
		parkingCarAddress.setCommunityName(map.get("communityName"));
		parkingCarAddress.setRoomName(map.get("room"));
		parkingCarAddress.setCarNumber(map.get("car_number"));
		SharePreferenceHelper.saveParkingAddress(this, parkingCarAddress);
	}
}
