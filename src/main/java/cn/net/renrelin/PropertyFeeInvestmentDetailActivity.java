/*
 * Shows a per-address breakdown of the prestored amounts for one fee model, whose total arrives
 * from the calling screen. onCreate wires the title and back button, looks up the views, shows the
 * "totalInvestAmount" extra and reads the "model" extra, then starts InvestmentDetailTask. The
 * task calls the investmentDetails endpoint with that model off the UI thread. It copies each
 * element of "resultData" into a string map in dataList and binds the list through
 * OrderDetailAdapter, which fills rows via ViewHolder. Empty or failing responses become toasts,
 * most of them posted through handler by message code.
 */
package cn.net.renrelin;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.caldavo.WebApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertyFeeInvestmentDetailActivity extends BaseActivity
{
    private TextView tvInvestmentTotalAmount;
    private TextView tvInvestmentAddressAmount;
    private ListView detailListView;
    private OrderDetailAdapter adapter;
    
    private WebApi webApi;
    
    /**
     * Rows shared by reference with the adapter; the list is created on the first non-empty
     * response and is only appended to, so the adapter shows new rows after notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, String>> dataList;
    /**
     * Number of elements in the last parsed "resultData" array, also shown as the address count.
     */
    private int total = 0;
    
    /**
     * Fee model from the "model" intent extra; it is sent as the query parameter and checked by
     * the adapter to relabel rows, so it must be set before the task starts and before any row is
     * bound.
     */
    private String model;
    
    /**
     * These constants are both the JSON field names read from each response element and the map
     * keys the adapter reads back, so renaming one changes both sides.
     */
    public static final String ORDER_WITHDRAWAL_AMOUNT = "orderWithdrawalAmount";
    public static final String ORDER_INVEST_AMOUNT_KEY = "investAmount";
    public static final String ORDER_INTEREST_AMOUNT_KEY = "orderInterestAmount";
    public static final String VALID_PERIOD_1_KEY = "validPeriod_1";
    public static final String VALID_PERIOD_2_KEY = "validPeriod_2";
    public static final String BILLING_ADDRESS_KEY = "billingAddress";
    
    /**
     * Message codes for handler; handleMessage matches them as the literals 1 and 0, so changing a
     * value here also requires changing its case label.
     */
    public static final int NETWORK_EXCEPTION = 1;
    protected static final int NO_MORE_DATA = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_fee_investment_detail);
        
        // initPublic creates webApi, which the task started by initData needs, and initView must
        // run before initData because initData writes to tvInvestmentTotalAmount.
        initPublic();
        initView();
        initData();
    }
    
    /**
     * Created as a field on the UI thread, so messages sent from onPostExecute run here afterwards
     * on the same thread and show a toast: 1 for a bad status or parse failure, 0 for an empty
     * result.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    ToastHelper.showMsg(PropertyFeeInvestmentDetailActivity.this, R.string.network_anomaly, false);
                    break;
                
                case 0:
                    ToastHelper.showMsg(PropertyFeeInvestmentDetailActivity.this, R.string.no_data, false);
                    break;
                
                default:
                    break;
            }
        }
    };
    
    private void initData()
    {
        // The caller passes the total as an already formatted string; a missing or empty value
        // leaves the layout's default text.
        String totalInvestAmount = getIntent().getStringExtra("totalInvestAmount");
        if (!TextUtils.isEmpty(totalInvestAmount))
        {
            tvInvestmentTotalAmount.setText(totalInvestAmount);
        }
        model = getIntent().getStringExtra("model");
        // A new task instance per call, because an AsyncTask can execute only once.
        new InvestmentDetailTask().execute();
    }
    
    /**
     * 初始化view
     */
    private void initView()
    {
        detailListView = (ListView)findViewById(R.id.detail_list);
        tvInvestmentAddressAmount = (TextView)findViewById(R.id.tv_investment_address_amount);
        tvInvestmentTotalAmount = (TextView)findViewById(R.id.tv_investment_total_amount);
    }
    
    private void initPublic()
    {
        Button backButton = (Button)findViewById(R.id.btn_back);
        TextView titleTextView = (TextView)findViewById(R.id.tv_title);
        
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        titleTextView.setText(getString(R.string.offset_property_fee_prestore_detail));
        
        // Built with this activity as its context; used only by InvestmentDetailTask.
        webApi = new WebApi(this);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Loads the detail list: shows a loading indicator, performs the GET in the background, then
     * parses and binds on the UI thread.
     */
    class InvestmentDetailTask extends AsyncTask<Void, Void, String[]>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            showLoading(getString(R.string.loading_data));
        }
        
        @Override
        protected String[] doInBackground(Void... params)
        {
            // The result carries the status code as text in element 0 and the body in element 1,
            // as onPostExecute reads them.
            return webApi.get("/1.0/activity/investmentDetails", "model=" + model);
        }
        
        @Override
        protected void onPostExecute(String[] result)
        {
            hideLoading();
            super.onPostExecute(result);
            // A null or empty result toasts directly instead of going through the handler.
            if (result != null && result.length > 0)
            {
                JSONObject jObject = null;
                JSONArray jsonArray = null;
                // result[0] must be a decimal status code; only 200 is parsed, any other code
                // reports a network anomaly.
                int respCode = Integer.parseInt(result[0]);
                switch (respCode)
                {
                    case 200:
                        if (result[1] != null && !TextUtils.isEmpty((result[1])))
                        {
                            try
                            {
                                jObject = new JSONObject(result[1]);
                                jsonArray = jObject.getJSONArray("resultData");
                                // Set from the array length before checking for emptiness, so an
                                // empty array shows 0 and then the no-data toast; three elements
                                // show "3".
                                total = jsonArray.length();
                                tvInvestmentAddressAmount.setText(String.valueOf(total));
                                if (jsonArray.length() > 0)
                                {
                                    if (dataList == null)
                                    {
                                        dataList = new ArrayList<HashMap<String, String>>();
                                    }
                                    for (int i = 0; i < jsonArray.length(); i++)
                                    {
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        JSONObject investmentDetail = jsonArray.getJSONObject(i);
                                        // Each getString throws JSONException if its key is
                                        // absent, which abandons the remaining elements and
                                        // reports a network anomaly; rows added before the failure
                                        // stay in dataList but are not bound.
                                        map.put(ORDER_INVEST_AMOUNT_KEY,
                                            investmentDetail.getString(ORDER_INVEST_AMOUNT_KEY));
                                        map.put(ORDER_INTEREST_AMOUNT_KEY,
                                            investmentDetail.getString(ORDER_INTEREST_AMOUNT_KEY));
                                        map.put(ORDER_WITHDRAWAL_AMOUNT,
                                            investmentDetail.getString(ORDER_WITHDRAWAL_AMOUNT));
                                        map.put(BILLING_ADDRESS_KEY,
                                            investmentDetail.getString(BILLING_ADDRESS_KEY));
                                        
                                        map.put(VALID_PERIOD_1_KEY, investmentDetail.getString(VALID_PERIOD_1_KEY));
                                        map.put(VALID_PERIOD_2_KEY, investmentDetail.getString(VALID_PERIOD_2_KEY));
                                        dataList.add(map);
                                    }
                                    
                                    // The first successful load creates the adapter over dataList;
                                    // later loads only notify it, since it already holds the same
                                    // list.
                                    if (adapter == null)
                                    {
                                        adapter = new OrderDetailAdapter(PropertyFeeInvestmentDetailActivity.this,
                                            dataList);
                                        detailListView.setAdapter(adapter);
                                    }
                                    else
                                    {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                                else
                                {
                                    handler.sendEmptyMessage(PropertyFeeInvestmentDetailActivity.NO_MORE_DATA);
                                }
                            } catch (JSONException e)
                            {
                                handler.sendEmptyMessage(PropertyFeeInvestmentDetailActivity.NETWORK_EXCEPTION);
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            handler.sendEmptyMessage(PropertyFeeInvestmentDetailActivity.NO_MORE_DATA);
                        }
                        break;
                    
                    default:
                        handler.sendEmptyMessage(PropertyFeeInvestmentDetailActivity.NETWORK_EXCEPTION);
                        break;
                }
                
            }
            else
            {
                ToastHelper.showMsg(PropertyFeeInvestmentDetailActivity.this, R.string.network_anomaly, false);
            }
            
        }
    }
    
    /**
     * Adapts the row maps to list items; the position serves as both index and item id.
     */
    class OrderDetailAdapter extends BaseAdapter
    {
        private List<HashMap<String, String>> dataList;
        private Context context;
        
        public OrderDetailAdapter(Context context, List<HashMap<String, String>> dataList)
        {
            this.dataList = dataList;
            this.context = context;
        }
        
        @Override
        public int getCount()
        {
            return dataList.size();
        }
        
        @Override
        public Object getItem(int position)
        {
            return dataList.get(position);
        }
        
        @Override
        public long getItemId(int position)
        {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            // Inflates and caches child views only for new rows; recycled rows reuse the
            // ViewHolder stored in their tag.
            if (convertView == null)
            {
                convertView = View.inflate(context, R.layout.list_item_property_fee_investment_detail, null);
                holder = new ViewHolder();
                holder.tvAddress = (TextView)convertView.findViewById(R.id.tv_payment_address);
                holder.tvInvestmentAmount = (TextView)convertView.findViewById(R.id.tv_investment_amount);
                holder.tvInterest = (TextView)convertView.findViewById(R.id.tv_interest);
                holder.tvTotalYield = (TextView)convertView.findViewById(R.id.tv_total_yield);
                holder.tvDiscountTime = (TextView)convertView.findViewById(R.id.tv_discount_time);
                holder.tvOffsetTimeTile = (TextView)convertView.findViewById(R.id.tv_offset_time);
                
                // The label is changed once at inflation for both the parking and property fee
                // models; for any other model the layout's own label stays.
                if (model.equals("ParkingFees")
                    || model.equals("PropertyFees"))
                {
                    holder.tvOffsetTimeTile.setText("冲抵时长：");
                }
                
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }
            
            HashMap<String, String> data = dataList.get(position);
            
            holder.tvAddress.setText(data.get(BILLING_ADDRESS_KEY));
            holder.tvInvestmentAmount.setText(data.get(ORDER_INVEST_AMOUNT_KEY));
            holder.tvInterest.setText(data.get(ORDER_INTEREST_AMOUNT_KEY));
            holder.tvTotalYield.setText(data.get(ORDER_WITHDRAWAL_AMOUNT));
            // Joins the two period values into a range, so "3" and "8" give "3月至8月"; a missing key
            // is rendered as "null".
            holder.tvDiscountTime.setText(data.get(VALID_PERIOD_1_KEY) + "月至" + data.get(VALID_PERIOD_2_KEY) + "月");
            // Also applied on every bind, so a recycled row keeps the property fee label.
            if ("PropertyFees".equals(model))
            {
                holder.tvOffsetTimeTile.setText("冲抵时长：");
            }
            return convertView;
        }
        
    }
    
    /**
     * Cached child views of one row, kept in the row's tag.
     */
    class ViewHolder
    {
        // 投资地址
        TextView tvAddress;
        
        // 投资金额
        TextView tvInvestmentAmount;
        
        // 预计收益
        TextView tvInterest;
        
        // 结束时的总收益
        TextView tvTotalYield;
        
        // 冲抵时段
        TextView tvDiscountTime;
        
        // 冲抵时长
        TextView tvOffsetTimeTile;
    }
    
    @Override
    void backClicked()
    {
        isBackAllowed = true;
    }
}
