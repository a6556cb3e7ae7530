/*
 * Summary screen for one fee-prestore model chosen by the "model" intent extra;
 * "PropertyActivity", "PropertyFees" and "ParkingFees" select the title, the invest target and
 * some button labels. onCreate reads the model first, sets up the header, API client and finish
 * broadcast receiver, binds the views and starts LoadDataTask. The task fetches the withdrawable,
 * invested and received-interest totals, formats them to two decimals and keeps them in fields
 * that onClick forwards to the withdraw and detail screens. The receiver registered in initPublic
 * is unregistered in onDestroy.
 */
package cn.net.renrelin;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.net.renrelin.caldavo.receiver.FinishActivityReceiver;

import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.helper.caldavo.DensityUtil;
import com.lantebex.app.wcf.caldavo.WebApi;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class PropertyFeeInvestmentMainActivity extends BaseActivity
{
    private final static String TAG = PropertyFeeInvestmentMainActivity.class.getCanonicalName();
    
    private TextView tvWithdrawMoney;
    private TextView tvTotalInvestmentMoney;
    private TextView tvTotalInterest;
    
    private WebApi webApi;
    private DecimalFormat df;
    private FinishActivityReceiver receiver;
    /**
     * Formatted totals from the last successful load; they stay null until then, so a tap on the
     * withdraw or detail entry before loading completes passes a null extra.
     */
    private String totalInvestAmount;
    private String recievedInterest;
    private String withdrawalAmount;
    private Button toDetail;
    private String model;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_fee_investment_main);
        
        // Read before initPublic and initView, since both compare it against the model names.
        model = getIntent().getStringExtra("model");
        initPublic();
        initView();
        initData();
    }
    
    private void initData()
    {
        // "#0.00" keeps at least one integer digit and exactly two decimals, so 5 becomes "5.00"
        // and 1234.5 becomes "1234.50".
        df = new DecimalFormat("#0.00");
        new LoadDataTask().execute();
    }
    
    /**
     * 初始化view
     */
    private void initView()
    {
        toDetail = (Button)findViewById(R.id.btn_property_fee_discount_detail);
        // A model matching neither name keeps the layout's button text.
        if (model.equals("PropertyFees"))
        {
            toDetail.setText("往期费用冲抵明细");
        }
        else if (model.equals("ParkingFees"))
        {
            toDetail.setText("停车费冲抵明细");
        }
        tvWithdrawMoney = (TextView)findViewById(R.id.tv_withdraw_money);
        
        tvTotalInvestmentMoney = (TextView)findViewById(R.id.tv_total_investment_money);
        
        tvTotalInterest = (TextView)findViewById(R.id.tv_total_interest);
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
        if (model.equals("PropertyActivity"))
        {
            titleTextView.setText(getString(R.string.offset_property_fee_activity_title));
        }
        else if (model.equals("PropertyFees"))
        {
            titleTextView.setText(getString(R.string.offset_arrears_activity_title));
        }
        else if (model.equals("ParkingFees"))
        {
            titleTextView.setText(getString(R.string.offset_parking_fee_title));
            Button btnInvest = (Button)findViewById(R.id.btn_invest);
            btnInvest.setText("为其他车牌预存");
        }
        
        webApi = new WebApi(this);
        
        // Listens for the "com.caldavo.finishactivity" broadcast for the life of this activity;
        // paired with the unregister in onDestroy.
        receiver = new FinishActivityReceiver(this);
        IntentFilter filter = new IntentFilter("com.caldavo.finishactivity");
        registerReceiver(receiver, filter);
    }
    
    /**
     * Dispatches taps by view id; the withdraw and detail screens receive the totals captured by
     * LoadDataTask, while the invest, discount-record and record screens get the model or a class
     * chosen from it.
     */
    public void onClick(android.view.View v)
    {
        Intent intent;
        switch (v.getId())
        {
            // 提现金额
            case R.id.ll_withdraw:
                intent = new Intent(this, PropertyFeeInvestmentWithdrawActivity.class);
                intent.putExtra("withdrawalAmount", withdrawalAmount);
                startActivity(intent);
                break;
            // 投资明细
            case R.id.tv_investment_detail:
                intent = new Intent(this, PropertyFeeInvestmentDetailActivity.class);
                intent.putExtra("totalInvestAmount", totalInvestAmount);
                intent.putExtra("model", model);
                startActivity(intent);
                break;
            // 预存
            case R.id.btn_invest:
                // Each model opens its own payment screen; this intent carries no extras.
                intent = new Intent();
                // 往期费用， 停车费， 活动
                if ("PropertyActivity".equals(model))
                {
                    intent.setClass(this, PropertyFeeInvestmentPayActivity.class);
                }
                else if ("PropertyFees".equals(model))
                {
                    intent.setClass(this, PropertyArrearsInvestPayActivity.class);
                }
                else if ("ParkingFees".equals(model))
                {
                    intent.setClass(this, ParkingFeeInvestmentPayActivity.class);
                }
                startActivity(intent);
                break;
            case R.id.btn_property_fee_discount_detail:
                intent = new Intent();
                intent.setClass(getBaseContext(), PropertyDiscountRecordActivity.class);
                intent.putExtra("model", model);
                startActivity(intent);
                break;
            case R.id.btn_investment_record:
                intent = new Intent(this, PropertyDiscountOrderActivity.class);
                intent.putExtra("model", model);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
    
    /**
     * Loads the summary totals for model in the background and fills the three amount views on the
     * UI thread.
     */
    class LoadDataTask extends AsyncTask<Void, Void, String[]>
    {
        @Override
        protected void onPreExecute()
        {
            showLoading(getString(R.string.loading_data));
        }
        
        @Override
        protected String[] doInBackground(Void... params)
        {
            // Element 0 holds the status code as text and element 1 the body, as onPostExecute
            // expects.
            String[] result = webApi.get("/1.0/activity/totalInvestmentmingxi", "model=" + model);
            return result;
        }
        
        @Override
        protected void onPostExecute(String[] result)
        {
            hideLoading();
            JSONObject jsonObject;
            
            if (result != null && result.length > 0)
            {
                int respCode = Integer.parseInt(result[0]);
                
                try
                {
                    switch (respCode)
                    {
                        // Expects resultData with three numeric strings; each is parsed as a
                        // double and reformatted, so "1234.5" is shown as "1234.50".
                        case 200:
                            jsonObject = new JSONObject(result[1]);
                            jsonObject = jsonObject.getJSONObject("resultData");
                            totalInvestAmount = jsonObject.getString("totalInvestAmount");
                            recievedInterest = jsonObject.getString("recievedInterest");
                            withdrawalAmount = jsonObject.getString("withdrawalAmount");
                            
                            withdrawalAmount = df.format(Double.parseDouble(withdrawalAmount));
                            totalInvestAmount = df.format(Double.parseDouble(totalInvestAmount));
                            recievedInterest = df.format(Double.parseDouble(recievedInterest));
                            
                            // Eight or more characters, such as "12345.67", switch the total to
                            // 11dp converted to pixels so it fits; shorter values keep the layout
                            // size.
                            if (totalInvestAmount.length() > 7)
                            {
                                tvTotalInvestmentMoney.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(PropertyFeeInvestmentMainActivity.this,
                                    11.0F));
                            }
                            tvWithdrawMoney.setText(withdrawalAmount);
                            tvTotalInvestmentMoney.setText(totalInvestAmount);
                            tvTotalInterest.setText(recievedInterest);
                            break;
                        
                        // On 500 the raw body is toasted as the message; for other codes the body
                        // is parsed as JSON and its "message" field is shown.
                        case 500:
                            ToastHelper.showMsg(PropertyFeeInvestmentMainActivity.this, result[1], false);
                            break;
                        default:
                            jsonObject = new JSONObject(result[1]);
                            String messageString = jsonObject.getString("message");
                            ToastHelper.showMsg(PropertyFeeInvestmentMainActivity.this, messageString, false);
                            break;
                    }
                } catch (JSONException e)
                {
                    // A malformed body or missing field only logs the trace; fields assigned
                    // before the failure keep their new values and no view is updated.
                    e.printStackTrace();
                }
            }
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
    }
    
    @Override
    protected void onDestroy()
    {
        // Checked and cleared so the receiver is unregistered at most once.
        if (receiver != null)
        {
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }
    
    @Override
    void backClicked()
    {
        isBackAllowed = true;
    }
}
