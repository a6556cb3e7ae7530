/*
 * Shows the user's first property address, checks whether that room already has an order under
 * this model, then fetches a one-month fee discount and the investment types that can offset it,
 * so the user can pick one and open a detailed calculation screen. onCreate runs initData, which
 * starts GetAddressTask. On success that task fills the address fields and posts
 * GET_ADDRESS_SUCCESS to the handler, which starts GetMonthDiscountTask; that task makes two web
 * calls in the background and then builds the investment list. unitId, communityId, build, room
 * and colorcloud_building are shared state: they are written by the address task or by
 * resetAddress, and read by the discount task and the calculate click. Address changes come back
 * through onActivityResult, which reloads the address or the discount.
 */
package cn.net.renrelin;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.net.renrelin.caldavo.receiver.FinishActivityReceiver;

import com.lantebex.app.adapter.caldavo.InvestmentTypeAdapter;
import com.lantebex.app.entity.caldavo.InvestmentTypeEntity;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.caldavo.WebApi;
import com.lantebex.weitown.ui.MeasureExpandableListView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物业缴费入口页
 */
public class PropertyFeeInvestmentPayActivity extends BaseActivity {

    /**
     * Message code for the handler, telling it to start the discount fetch; it has the same value
     * as CHANGE_ADDRESS_CODE, but one is a Message.what and the other a request code, so they
     * never meet.
     */
    public static final int GET_ADDRESS_SUCCESS = 0;

    private static final String MODEL_KEY = "model";

    /**
     * Sent as the "model" query value to checkRepeatOrder and as the "model" extra to the order
     * list and check screens.
     */
    private final static String MODEL = "PropertyActivity";
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to decide
     * between reloading everything and applying a chosen address.
     */
    private static final int UPDATE_ADDRESS_CODE = 1;
    private static final int CHANGE_ADDRESS_CODE = 0;

    private static final String IS_ACTIVITY = "is_activity";

    private WebApi webApi;

    private String defaultError;
    private TextView tvMonthDiscount;
    private TextView tvMessage;
	private RelativeLayout rlCalculate;
    private MeasureExpandableListView lvInvestmentType;

    private Button btnCalculate;
    private String unitId;
    private String communityId;
    private TextView tvCommunity;
    private TextView tvRoom;
    private TextView tvAddress;
    private String community;
    private String province;
    private String city;
    private String region;
    private DecimalFormat df = new DecimalFormat("#0.00");
    /**
     * Used both as a status code in result[0] returned from GetMonthDiscountTask.doInBackground
     * and as a handler message code; kept outside the HTTP range so the two cannot collide with
     * 200 or 500.
     */
    private static final int IS_PAID = 10010;
    private static final int NO_ITEMS_OPEN = 10086;
    private ArrayList<InvestmentTypeEntity> investmentTypeEntities;
    private InvestmentTypeAdapter adapter;
    private int selectedType = 1;
    private FinishActivityReceiver receiver;

    /**
     * Investment type handed to the check screen; parseInvestmentType sets it to the first entry
     * and the group click listener replaces it, and it stays null when the list is empty.
     */
    InvestmentTypeEntity lastSelected;

    /**
     * Created as a field during activity construction, so it is bound to the main thread's looper
     * and its cases touch views safely. IS_PAID and NO_ITEMS_OPEN swap to the message panel;
     * GET_ADDRESS_SUCCESS starts the discount request.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case IS_PAID:
                    switchPannel(tvMessage.getId());
                    tvMessage.setText(R.string.room_is_paid);
                    break;
                case NO_ITEMS_OPEN:
                    switchPannel(tvMessage.getId());
                    tvMessage.setText(R.string.no_items_open);
                    break;
                case GET_ADDRESS_SUCCESS:
                    GetMonthDiscountTask task2 = new GetMonthDiscountTask();
                    task2.execute();
                    break;
            }
        }
    };
    private String build;
    private String room;
    private double monthDiscount;
    private String colorcloud_building;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_fee_investment_pay);
        this.initPublic();
        this.initView();
        this.initData();
    }

    /**
     * Also called again when an address screen returns RESULT_OK, so the whole
     * address-then-discount chain reruns.
     */
    private void initData() {
        GetAddressTask task = new GetAddressTask("/1.0/propertyAddress");
        task.execute();
    }

    private void initView() {
        tvRoom = (TextView) findViewById(R.id.tv_room);
        tvCommunity = (TextView) findViewById(R.id.tv_community);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        btnCalculate = (Button) findViewById(R.id.btn_calculate);
        tvMonthDiscount = (TextView) findViewById(R.id.tv_month_discount_fee);
        tvMessage = (TextView) findViewById(R.id.tv_message);

        rlCalculate = (RelativeLayout) findViewById(R.id.rl_calculate);

        lvInvestmentType = (MeasureExpandableListView) findViewById(R.id.lv_investment_type);
        lvInvestmentType.setGroupIndicator(null);
        // Keeps exactly one group selected and expanded; returning true consumes the click so the
        // list's own toggle does not undo it. Example: with three groups, clicking group 2
        // deselects and collapses 0 and 1 and expands 2. adapter and investmentTypeEntities exist
        // only after parseInvestmentType, which is also when groups first appear.
        lvInvestmentType.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    if (groupPosition != i) {
                        investmentTypeEntities.get(i).setSelected(false);
                        lvInvestmentType.collapseGroup(i);
                    } else {
                        selectedType = investmentTypeEntities.get(i).getId();
                        investmentTypeEntities.get(i).setSelected(true);
                        lvInvestmentType.expandGroup(i);
                        lastSelected = investmentTypeEntities.get(i);
                    }
                }
                adapter.notifyDataSetChanged();
                return true;
            }
        });

        Button btn_function = (Button) this
                .findViewById(R.id.btn_function);
        btn_function.setText(getString(R.string.offset_property_fee_title_right_text));
        btn_function.setVisibility(View.VISIBLE);
        // Opens the discount order list, tagged with MODEL.
        btn_function.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PropertyFeeInvestmentPayActivity.this, PropertyDiscountOrderActivity.class);
                intent.putExtra(MODEL_KEY, MODEL);
                PropertyFeeInvestmentPayActivity.this.startActivity(intent);
            }
        });
    }

    private void initPublic() {
        Button backButton = (Button) findViewById(R.id.btn_back);
        TextView titleTextView = (TextView) findViewById(R.id.tv_title);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleTextView.setText(getString(R.string.offset_property_fee_activity_title));
        webApi = new WebApi(this);
        // Registered here for the "com.caldavo.finishactivity" broadcast and unregistered in
        // onDestroy.
        receiver = new FinishActivityReceiver(this);
        IntentFilter filter = new IntentFilter("com.caldavo.finishactivity");
        registerReceiver(receiver, filter);
        defaultError = getString(R.string.network_anomaly);
    }

    /**
     * Dispatches on the clicked view's id. model is the int "model" extra of the launching intent
     * and is forwarded to the address screens.
     */
    public void onClick(View v) {
        int id = v.getId();
        // 默认为物业缴费
        int model = getIntent().getIntExtra(MODEL_KEY, 1);
        switch (id) {
            case R.id.ll_Address: {// 点击更换地址栏
                Intent changeIntent = new Intent();
                changeIntent.setClass(PropertyFeeInvestmentPayActivity.this, PayFeeAddressActivity.class);
                changeIntent.putExtra("action_type", "1");
                changeIntent.putExtra(IS_ACTIVITY, 1);
                changeIntent.putExtra(MODEL_KEY, model);
                // The address picker answers with result code 1001 plus an address bundle, or
                // 1111, both handled in onActivityResult.
                startActivityForResult(changeIntent, CHANGE_ADDRESS_CODE);
                break;
            }
            case R.id.btn_add_address: {// 点击添加地址
                Intent addIntent = new Intent();
                addIntent.setClass(PropertyFeeInvestmentPayActivity.this, UpdateAddressActivity.class);
                addIntent.putExtra(IS_ACTIVITY, 1);
                addIntent.putExtra(MODEL_KEY, model);
                startActivityForResult(addIntent, UPDATE_ADDRESS_CODE);
                break;
            }
            case R.id.btn_calculate: {// 点击详细计算
                Intent check = new Intent(this, PropertyFeeInvestmentCheckActivity.class);
                check.putExtra("unitId", unitId);
                check.putExtra("reduction", monthDiscount);
                check.putExtra("room", room);
                check.putExtra("build", build);
                // Built from the displayed texts, so it reflects whichever address (loaded or
                // chosen) is on screen.
                check.putExtra("address", tvCommunity.getText().toString() + tvRoom.getText().toString());
                check.putExtra("communityId", communityId);
                check.putExtra("model", MODEL);
                check.putExtra("colorcloud_unit", unitId);
                check.putExtra("colorcloud_building", colorcloud_building);

                Bundle bundle = new Bundle();
                // lastSelected is null when activityList was empty; in that case
                // parseInvestmentType hides this button.
                bundle.putParcelable("investmentType", lastSelected);
                check.putExtras(bundle);

                startActivity(check);
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case UPDATE_ADDRESS_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    initData();
                }
                break;
            case CHANGE_ADDRESS_CODE:
                // 1001 with data means an address was picked: apply it and refetch only the
                // discount. 1111 means the user must add a first address.
                if (resultCode == 1001 && data != null) {
                    Bundle bundle = data.getExtras();
                    resetAddress(bundle);

                    GetMonthDiscountTask task2 = new GetMonthDiscountTask();
                    task2.execute();

                } else if (resultCode == 1111) {
                    toFirstPayAddress();
                }
                break;
        }
    }

    /**
     * Reached when the user has no address yet. It reuses UPDATE_ADDRESS_CODE so a RESULT_OK
     * return reloads via initData.
     */
    private void toFirstPayAddress() {
        Intent intent = new Intent();
        intent.setClass(PropertyFeeInvestmentPayActivity.this, FirstPayAddressActivity.class);
        intent.putExtra(IS_ACTIVITY, 1);
        intent.putExtra(MODEL_KEY, 1);
        startActivityForResult(intent, UPDATE_ADDRESS_CODE);
    }

    /**
     * Applies an address returned by the picker; its keys match the JSON for ids, but the name
     * comes from "communityName" and the third line from "address_detail" instead of the
     * province/city/region join.
     */
    private void resetAddress(Bundle bundle) {
        unitId = bundle.getString("room_id");
        room = bundle.getString("room");
        communityId = bundle.getString("community_id");
        build = bundle.getString("build");
        colorcloud_building = bundle.getString("build_id");
        tvCommunity.setText(bundle.getString("communityName"));
        tvRoom.setText(build + room);
        tvAddress.setText(bundle.getString("address_detail"));
    }

    /**
     * Expects result[1] to be JSON with a "message" field; if it is not, the error is only logged
     * and no toast appears.
     */
    private void parseToastMessage(String[] result) {
        String json = result[1];
        try {
            JSONObject jsonObject = new JSONObject(json);
            ToastHelper.showMsg(this, jsonObject.getString("message"), false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    class GetAddressTask extends AsyncTask<Void, Void, String[]> {
        String methodName;

        public GetAddressTask(String methodName) {
            this.methodName = methodName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading(getString(R.string.loading_data));
        }

        @Override
        protected String[] doInBackground(Void... params) {
            // The page and pagesize parameters are sent empty.
            String[] result = webApi.get(methodName, "v=2&is_activity=1&page=&pagesize=");
            return result;
        }

        @Override
        protected void onPostExecute(String[] result) {
            hideLoading();
            super.onPostExecute(result);
            // result[0] is the status as text; a non-numeric value makes parseInt throw here.
            int responseCode = Integer.parseInt(result[0]);
            String json = result[1];
            switch (responseCode) {
                case 200: {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String list = jsonObject.getString("addressList");
                        JSONArray jsonArray = new JSONArray(list);
                        // Only the first address in the list is used; an empty list sends the user
                        // to add a first address.
                        if (jsonArray.length() > 0) {
                            JSONObject itemJsonObj = jsonArray.optJSONObject(0);
                            // regions is ordered province, city, region; missing entries become
                            // "". Example: two entries give address = province + city.
                            JSONArray itemJosnArray = new JSONArray(itemJsonObj.getString("regions"));
                            province = itemJosnArray.optJSONObject(0).getString("name");
                            city = itemJosnArray.length() > 1 ? itemJosnArray.optJSONObject(1).getString("name") : "";
                            region = itemJosnArray.length() > 2 ? itemJosnArray.optJSONObject(2).getString("name") : "";

                            String address = province + city + region;

                            community = itemJsonObj.getString("communityName");

                            unitId = itemJsonObj.getString("room_id");
                            room = itemJsonObj.getString("room");
                            communityId = itemJsonObj.getString("community_id");
                            build = itemJsonObj.getString("build");
                            colorcloud_building = itemJsonObj.getString("build_id");
                            tvCommunity.setText(community);
                            tvRoom.setText(build + room);
                            tvAddress.setText(address);
                            // The discount task starts from the handler, after this onPostExecute
                            // has finished and the shared fields are set.
                            handler.sendEmptyMessage(GET_ADDRESS_SUCCESS);
                        } else {
                            toFirstPayAddress();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // For 500 the raw body is shown as the toast text rather than parsed.
                case 500: {
                    ToastHelper.showMsg(PropertyFeeInvestmentPayActivity.this, json, false);
                    break;
                }
                default: {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(json);
                        ToastHelper.showMsg(PropertyFeeInvestmentPayActivity.this, jsonObject.getString("message"), false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Shows one of the two panels and hides the other; any other id leaves both as they are.
     */
    private void switchPannel(int id) {
        switch (id) {
            case R.id.rl_calculate:
                rlCalculate.setVisibility(View.VISIBLE);
                tvMessage.setVisibility(View.GONE);
                break;
            case R.id.tv_message:
                rlCalculate.setVisibility(View.GONE);
                tvMessage.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Hides both panels, used when there is no discount to show or parsing failed.
     */
    private void closePanel() {
        rlCalculate.setVisibility(View.GONE);
        tvMessage.setVisibility(View.GONE);
    }

    class GetMonthDiscountTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected void onPreExecute() {
            showLoading(getString(R.string.loading_data));
            super.onPreExecute();
        }

        @Override
        protected String[] doInBackground(Void... arg0) {

            // First call: has this unit already ordered under MODEL? Its answer decides whether
            // the second call is made at all.
            String[] result = webApi.get("/1.0/activity/checkRepeatOrder", "colorcloud_unit=" + unitId + "&model=" + MODEL);
            boolean isPaid = parseIsPaid(result);
            // If already ordered, a one-element array carrying IS_PAID is returned; onPostExecute
            // then reads only result[0] = "10010". Otherwise it asks for the discount for month=1.
            return isPaid ? new String[]{String.valueOf(IS_PAID)} : webApi.get("/1.0/balance/advancePayfee", "v=1" + "&room_id=" + unitId + "&month=" + 1 + "&community_id=" + communityId);
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            hideLoading();
            int responseCode = Integer.parseInt(result[0]);
            String json = "";
            switch (responseCode) {
                case 200:
                    json = result[1];
                    parseDiscount(json);
                    break;
                case 500:
                    json = result[1];
                    ToastHelper.showMsg(PropertyFeeInvestmentPayActivity.this, json, false);
                    break;
                case IS_PAID:
                    handler.sendEmptyMessage(IS_PAID);
                    break;
                case NO_ITEMS_OPEN:
                    handler.sendEmptyMessage(NO_ITEMS_OPEN);
                    break;
                default:
                    // Any other status is expected to carry a JSON "message" to toast.
                    parseToastMessage(result);
            }
        }

        /**
         * 解析月优惠
         *
         * @param json
         */
        public void parseDiscount(String json) {
            try {
                JSONArray array = new JSONArray(json);
                JSONObject jsonObject = array.getJSONObject(0);
                String blance = jsonObject.getString("fee");
                int state = jsonObject.getInt("state");
                if (state == 1 && !TextUtils.isEmpty(blance)) {
                    monthDiscount = Double.parseDouble(blance);
                    tvMonthDiscount.setText(df.format(monthDiscount));
                    if (monthDiscount < 1) {
                        ToastHelper.showMsg(PropertyFeeInvestmentPayActivity.this, R.string.offset_property_fee_zero, false);
                        btnCalculate.setVisibility(View.GONE);
                    } else {
                        btnCalculate.setVisibility(View.VISIBLE);
                        parseInvestmentType(jsonObject);
                    }
                } else {
                    closePanel();
                }
            } catch (Exception e) {
                e.printStackTrace();
                closePanel();
                ToastHelper.showMsg(PropertyFeeInvestmentPayActivity.this, defaultError, false);
            }
        }

        /**
         * 解析投资类型
         *
         * @param jsonObject
         * @throws Exception
         */
        public void parseInvestmentType(JSONObject jsonObject) throws Exception {
            JSONArray jsonArray = new JSONArray(jsonObject.getString("activityList"));
            investmentTypeEntities = new ArrayList<InvestmentTypeEntity>();
            lastSelected = null;

            for (int i = 0; i < jsonArray.length(); i++) {
                InvestmentTypeEntity entity = new InvestmentTypeEntity();

                JSONObject typeItem = jsonArray.getJSONObject(i);

                String name = typeItem.getString("name");
                String instruction = typeItem.getString("text");
                String communityRate = typeItem.getString("community_rate");

                String investMoney = typeItem.getString("invest_money");
                String earnings = typeItem.getString("earnings");
                String mitigateStartTime = typeItem.getString("mitigate_starttime");
                String mitigateEndTime = typeItem.getString("mitigate_endtime");
                double earningsTotal = typeItem.getDouble("earningsTotal");
                int id = typeItem.getInt("id");

                entity.setTitle(name);
                entity.setInstruction(instruction);
                entity.setId(id);
                entity.setCommunityRate(communityRate);
                entity.setEarnings(earnings);
                entity.setEarningsTotal(earningsTotal);
                entity.setInvestMoney(investMoney);
                entity.setMitigateEndTime(mitigateEndTime);
                entity.setMitigateStartTime(mitigateStartTime);
                if (i == 0) {
                    entity.setSelected(true);
                    lastSelected = entity;
                } else entity.setSelected(false);
                investmentTypeEntities.add(entity);
            }
            if (lastSelected == null) {
                btnCalculate.setVisibility(View.GONE);
            }
            // The calculate panel is shown before the adapter is attached, replacing any earlier
            // message panel.
            switchPannel(rlCalculate.getId());

            adapter = new InvestmentTypeAdapter(PropertyFeeInvestmentPayActivity.this, investmentTypeEntities);
            lvInvestmentType.setAdapter(adapter);
            lvInvestmentType.expandGroup(0);
        }

        /**
         * 判断当前房间是否已下单，无法确认时按已下单处理
         *
         * @param data
         * @return
         */
        public boolean parseIsPaid(String[] data) {
            boolean result = true;
            int response = Integer.parseInt(data[0]);
            switch (response) {
                case 200:
                    String json = data[1];
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int verify = jsonObject.getInt("verify");
                        result = verify == 1;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            return result;
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in initPublic; nulling the field prevents a second
        // unregister.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    @Override
    void backClicked() {
        this.isBackAllowed = true;
    }

}
