/*
 * Runs the checkout screen for one order, identified by the "sn" intent extra. It loads the order,
 * shows the total and the red-packet balance, and turns the server's pay-method list into radio
 * buttons. While the user types a red-packet amount, it keeps the amount still to pay in step. On
 * pay it submits the order and sends the reply to WeChat, Tenpay, Alipay or the result screen. The
 * two server callbacks and the text watcher share total, redpacketsBalance, hasBankPay, inputOK,
 * use_bank_or_not, payTypeList and paymentCode. These are valid only after the order-info callback
 * has filled them.
 */
package cn.net.renrelin;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.renrelin.caldavo.receiver.FinishActivityReceiver;

import com.caldavo.alipay.PayUtils;
import com.lantebex.app.helper.Contexts;
import com.lantebex.app.helper.MyImageUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.caldavo.asynctask.GetOrderInfoTask;
import com.lantebex.app.wcf.caldavo.asynctask.GetPayTypeImgAsyncTask;
import com.lantebex.app.wcf.caldavo.asynctask.PayOrderTask;
import com.lantebex.constant.CaldaVoConstant;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutActivity extends BaseActivity {

    /**
     * Used both to create and register the WeChat API object and as the appId of every PayReq
     * sent, so the two always match.
     */
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    Button btnCancel;
    Button btnPay;
    TextView tvTotal, tvTotalPay, tvRedpacketsBalance, tvPayTypeName;
    EditText edtRedpacketsCost;
    RadioGroup rdgPayType;
    /**
     * One map per server pay method, holding keys such as id, code, name and logoUrl. The list
     * index equals the id given to that method's RadioButton, so a checked radio id can be used
     * directly as an index. It stays null until the order-info callback reaches the pay-list
     * branch.
     */
    List<HashMap<String, String>> payTypeList;
    LayoutInflater inflater;
    LinearLayout llRedpackets, llPayType;
    FinishActivityReceiver receiver;
    GetOrderInfoTask.GetOrderInfoCallBack getOrderInfoCallBack;
    PayOrderTask.PayOrderCallBack payOrderCallBack;
    /**
     * Set at pay time to the checked method's code, or to "redpay" when there is no pay-method
     * list. The pay callback reads it to pick the payment SDK.
     */
    String paymentCode;
    String sn;
    /**
     * total comes from proList.amount and redpacketsBalance from redPacket.balance in the
     * order-info response. Until that response arrives, both stay 0.00.
     */
    double total = 0.00, redpacketsBalance = 0.00, redpacketsCost = 0.00, totalPay = 0.00;
    /**
     * Formats amounts with exactly two decimals, e.g. 30 becomes "30.00" and 29.5 becomes "29.50".
     */
    DecimalFormat df = new DecimalFormat("0.00");
    /**
     * "0" means the red-packet amount covers the whole order, so a 200 reply ends in the result
     * screen instead of a payment SDK. "1" means the rest still goes through the chosen pay
     * method. Only the text watcher changes it.
     */
    private String use_bank_or_not = "1";
    /**
     * hasBankPay is false only when the server's payList is empty; the screen then works in
     * red-packet-only mode. inputOK is used only in that mode and is true only when the typed
     * amount settles at the full total.
     */
    Boolean hasBankPay = true, inputOK = false;
    // 微信
    IWXAPI api;
    File cacheDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The four init steps run in this order because initData's text watcher and callbacks
        // touch views and listeners that initView must already have bound.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);

        initPublic();
        initPayment();
        initView();
        initData();
    }

    private void initPublic() {
        Button btnBack = (Button) findViewById(R.id.btn_back);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        // Sets the title, and makes the back button leave with result code 1002, the same code
        // every cancel path in this activity uses.
        tvTitle.setText(R.string.checkout_activity_title);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(1002);
                finish();
            }
        });
    }

    private void initPayment(){

        // Creates and registers the WeChat API object before any pay reply can need it. The pay
        // callback later uses it to check client support and to send the PayReq.
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID);
        api.registerApp(WX_APP_ID);
    }

    private void initView() {

        tvTotal = (TextView) findViewById(R.id.tv_total);
        tvRedpacketsBalance = (TextView) findViewById(R.id.tv_redpackets_balance);
        tvPayTypeName = (TextView) findViewById(R.id.tv_pay_type_name);
        tvTotalPay = (TextView) findViewById(R.id.tv_total_pay);
        edtRedpacketsCost = (EditText) findViewById(R.id.edt_redpackets_cost);
        rdgPayType = (RadioGroup) findViewById(R.id.rdg_pay_type);
        btnPay = (Button) findViewById(R.id.btn_pay);
        btnCancel = (Button) findViewById(R.id.btn_cancel);

        // When pay methods exist, the order's sn, the raw red-packet text and the checked method's
        // code go to PayOrderTask. In red-packet-only mode, inputOK must be true and "redpay" is
        // sent instead. The reply arrives in payOrderCallBack.
        btnPay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(hasBankPay){
                    // payTypeList is null until the order-info reply has been handled, so a tap
                    // before that only shows a message.
                    if (payTypeList == null) {
                        ToastHelper.showMsg(CheckoutActivity.this, "订单信息未加载，请稍后重试", false);
                        return;
                    }
                    int checkItemId = rdgPayType.getCheckedRadioButtonId();
                    // The checked radio id is the loop index i given in the order-info callback,
                    // e.g. the second method has id 1 and maps to payTypeList.get(1).
                    paymentCode = payTypeList.get(checkItemId).get("code");
                    new PayOrderTask(CheckoutActivity.this, payOrderCallBack).execute(new String[]{sn,   edtRedpacketsCost.getText().toString(),   paymentCode});
                }else{
                    if(!inputOK){
                        ToastHelper.showMsg(CheckoutActivity.this, "您输入的金额不对，请重新输入",  false);
                    }else{
                        paymentCode = "redpay";
                        new PayOrderTask(CheckoutActivity.this, payOrderCallBack).execute(new String[]{sn,   edtRedpacketsCost.getText().toString(),   paymentCode});
                    }
                }


            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(1002);
                finish();
            }
        });

        // Shows the newly chosen method's name as the label before the amount to pay. The checked
        // id is again used as a payTypeList index.
        rdgPayType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                tvPayTypeName
                        .setText(payTypeList.get(checkedId).get("name") + "：");
            }
        });
        inflater = LayoutInflater.from(this);
        llRedpackets = (LinearLayout) findViewById(R.id.ll_redpackets);
        llPayType = (LinearLayout) findViewById(R.id.ll_pay_type);

        // Both sections stay hidden until the order-info reply decides whether red packets and pay
        // methods apply.
        llRedpackets.setVisibility(View.GONE);
        llPayType.setVisibility(View.GONE);

        // The receiver gets broadcasts with action "com.caldavo.finishactivity" for as long as
        // this activity lives; onDestroy unregisters it.
        receiver = new FinishActivityReceiver(this);
        IntentFilter filter = new IntentFilter("com.caldavo.finishactivity");
        registerReceiver(receiver, filter);
    }

    private void initData() {
        // The order serial number is kept locally for every request and also copied into the
        // static CaldaVoConstant.sn.
        sn = getIntent().getStringExtra("sn");
        CaldaVoConstant.sn=sn;
        payOrderCallBack = new PayOrderTask.PayOrderCallBack() {

            @Override
            public void callBack(String[] result) {
                // result[0] holds the HTTP-style code and result[1] holds the JSON body. A JSON
                // error is logged and a message is shown.
                int responseCode = Integer
                        .parseInt(result[0]);
                String json = result[1];
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (responseCode == 200) {
                        // A whole-red-packet payment needs no payment SDK. It returns 1003 when
                        // Contexts.isFromHtml is set, and otherwise opens PayResultActivity for
                        // this sn. Either way this screen closes.
                        if (use_bank_or_not.equals("0")) {
                            if(Contexts.isFromHtml)
                            {
                                setResult(1003);
                                finish();
                            }
                            else{
                                Intent intent = new Intent();
                                intent.setClass(CheckoutActivity.this,
                                        PayResultActivity.class);
                                intent.putExtra("sn", sn);
                                startActivity(intent);
                                finish();
                            }


                        }else{
                            // In every SDK branch this activity stays open. The SDK or the opened
                            // screen takes over, and the fields read from the JSON must be present
                            // or the catch below handles it.
                            if("weixinMobile".equals(paymentCode)){
                                // 微信客户端需支持支付接口
                                if(api.getWXAppSupportAPI() >= 570425345) {
                                    // Every signing field of the request comes from the server
                                    // reply; only appId is filled locally.
                                    PayReq req = new PayReq();
                                    req.appId = WX_APP_ID;
                                    req.partnerId = jsonObject.getString("partnerid");
                                    req.prepayId = jsonObject.getString("prepayid");
                                    req.nonceStr = jsonObject.getString("noncestr");
                                    req.timeStamp = jsonObject.getString("timestamp");
                                    req.packageValue = jsonObject.getString("package");
                                    req.sign = jsonObject.getString("sign");
                                    api.sendReq(req);
                                }else{
                                    Toast.makeText(CheckoutActivity.this, "请安装或者升级最新版微信", Toast.LENGTH_SHORT).show();
                                }

                                // tenpay
                            }else if ("tenpayBank".equals(paymentCode)) {

                                // Tenpay gets the sn, the full order total, token_id and
                                // bargainor_id as a string array, plus token_id again under its
                                // own key.
                                Intent intent = new Intent(CheckoutActivity.this,
                                        PropertyFeeTenpayWapOrderActivity.class);
                                intent.putExtra("Value_Array", new String[] { sn,
                                        String.valueOf(total),
                                        jsonObject.getString("token_id"),
                                        jsonObject.getString("bargainor_id") });
                                intent.putExtra("tokenId",
                                        jsonObject.getString("token_id"));
                                startActivity(intent);
                            // alipay
                            }else if("alipay".equals(paymentCode)){
                                // The server's "str" value is handed as is to PayUtils.pay.
                                String info=jsonObject.getString("str");
                                PayUtils payUtils=new PayUtils(CheckoutActivity.this);
                                // 调用支付接口
                                payUtils.pay(info);
                            }
                        }
                    }  else {
                        // Any non-200 code shows the server's "message" text.
                        ToastHelper.showMsg(CheckoutActivity.this,
                                jsonObject.getString("message"), false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastHelper.showMsg(CheckoutActivity.this, "支付请求失败，请稍后重试", false);
                }
            }
        };

        edtRedpacketsCost.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after){}

            @Override
            public void afterTextChanged(Editable s){
                // tempString starts as the field text and is rewritten by each of the three
                // cleanup rules below. The amount checks further down parse tempString, not s.
                String tempString = s.toString();
                //判断小数点后只能输入两位
                if (tempString.contains(".")) {
                    // Keeps at most two digits after the point. "12.345" has length 6 and its
                    // point at index 2, so 6-1-2=3>2 and the text is cut to the first 5 chars,
                    // "12.34". setText calls this watcher again with the shorter text, and the
                    // cursor is moved to the end.
                    if (tempString.length() - 1
                            - tempString.toString().indexOf(".") > 2) {
                        tempString = String.valueOf(tempString.subSequence(0,
                                tempString.indexOf(".") + 3));
                        edtRedpacketsCost.setText(tempString);
                        edtRedpacketsCost.setSelection(edtRedpacketsCost.getText().length());
                    }
                }
                //如果第一个字符是小数点，则在前面添加0
                if (tempString.trim().substring(0).equals(".")) {
                    tempString = "0" + tempString;
                    edtRedpacketsCost.setText(tempString);
                    edtRedpacketsCost.setSelection(2);
                }

                // 以0开头且后面不是小数点时，只保留0
                if (tempString.startsWith("0")
                        && tempString.trim().length() > 1) {
                    if (!tempString.substring(1, 2)
                            .equals(".")) {
                        tempString = tempString.substring(0, 1);
                        edtRedpacketsCost.setText(tempString);
                        edtRedpacketsCost.setSelection(1);
                    }
                }

                // With pay methods, a red-packet amount that reaches the total hides the pay
                // methods and sets use_bank_or_not to "0". A smaller amount leaves the rest to the
                // checked method. In red-packet-only mode, the amount must match a total the
                // balance can cover.
                if (s.length() > 0) {
                    String inputValue = tempString;
                    Double tempInput = Double.parseDouble(inputValue);
                    if(hasBankPay){
                        // Here the balance can cover the whole order, so only the total limits the
                        // input. With total 50, typing 60 puts "50.0" back in the field and shows
                        // 50.00.
                        if (redpacketsBalance >= total) {
                            if (tempInput > total) {
                                edtRedpacketsCost.setText(total + "");

                                llPayType.setVisibility(View.GONE);
                                tvTotalPay.setText(df.format(total));
                                tvPayTypeName.setText("使用红包支付：");

                                use_bank_or_not = "0";
                            } else if (tempInput == total) {
                                llPayType.setVisibility(View.GONE);
                                tvTotalPay.setText(df.format(total));
                                tvPayTypeName.setText("使用红包支付：");

                                use_bank_or_not = "0";
                            } else {
                                // A part payment, e.g. total 50 and input 20, shows 30.00 still to
                                // pay through the checked method.
                                llPayType.setVisibility(View.VISIBLE);

                                int checkedItemId = rdgPayType
                                        .getCheckedRadioButtonId();
                                tvTotalPay.setText(df.format(total - tempInput));
                                tvPayTypeName.setText(payTypeList.get(checkedItemId).get(
                                        "name")
                                        + "：");
                                use_bank_or_not = "1";
                            }

                        } else {
                            // The balance is below the total, so some of the order must always go
                            // through a pay method.
                            use_bank_or_not = "1";
                            if (tempInput <= redpacketsBalance
                                    && tempInput <= total) {
                                llPayType.setVisibility(View.VISIBLE);

                                tvTotalPay.setText(df.format(total - tempInput));
                                int checkedItemId = rdgPayType
                                        .getCheckedRadioButtonId();
                                tvPayTypeName.setText(payTypeList.get(checkedItemId).get(
                                        "name")
                                        + "：");
                            } else {

                                // An amount above the balance or the total is clamped to the
                                // balance. With total 50, balance 30 and input 40, the field
                                // becomes "30.0", 20.00 is shown to pay, and the keyboard is
                                // hidden.
                                edtRedpacketsCost.setText(redpacketsBalance
                                        + "");

                                llPayType.setVisibility(View.VISIBLE);

                                tvTotalPay.setText(df.format(total - redpacketsBalance));
                                int checkedItemId = rdgPayType
                                        .getCheckedRadioButtonId();
                                tvPayTypeName.setText(payTypeList.get(checkedItemId).get(
                                        "name")
                                        + "：");
                                hideKeyBoard();
                            }
                        }
                    }else{
                        // Red-packet-only mode. inputOK becomes true only when the balance covers
                        // the total and the amount is at least the total; amounts above it are
                        // pulled back to the total. Otherwise the raw amount is echoed and paying
                        // stays blocked.
                        use_bank_or_not = "0";
                        if (redpacketsBalance >= total) {
                            if (tempInput > total) {
                                edtRedpacketsCost.setText(total + "");
                                tvTotalPay.setText(df.format(total));
                                tvPayTypeName.setText("使用红包支付：");
                                inputOK = true;
                            } else if (tempInput == total) {
                                tvTotalPay.setText(df.format(total));
                                tvPayTypeName.setText("使用红包支付：");
                                inputOK = true;
                            } else {
                                inputOK = false;
                                tvPayTypeName.setText("使用红包支付：");
                                tvTotalPay.setText(tempInput+"");

                            }

                        }else{
                            inputOK = false;
                            tvPayTypeName.setText("使用红包支付：");
                            tvTotalPay.setText(tempInput+"");
                        }
                    }
                } else {
                    // An emptied field means no red packet is used. With pay methods, the full
                    // total is shown again under the checked method's name. Without them, the
                    // amount is cleared and paying is blocked.
                    if(hasBankPay){
                        llPayType.setVisibility(View.VISIBLE);
                        tvTotalPay.setText(df.format(total));

                        int checkedItemId = rdgPayType.getCheckedRadioButtonId();
                        tvPayTypeName.setText(payTypeList.get(checkedItemId)
                                .get("name") + "：");
                    }else{
                        tvTotalPay.setText("");
                        tvPayTypeName.setText("使用红包支付：");
                        use_bank_or_not = "0";
                        inputOK = false;
                    }

                }
            }
        });

        getOrderInfoCallBack = new GetOrderInfoTask.GetOrderInfoCallBack() {

            @Override
            public void callBack(String[] result) {
                // Any exception, including a missing JSON field, is logged and a message is shown.
                // The screen then stays with whatever was set up to that point.
                try {
                    int responseCode = Integer.parseInt(result[0]);
                    JSONObject obj = new JSONObject(result[1]);

                    if (responseCode == 200) {
                        // The red-packet section is shown, and the balance read, only when
                        // redPacket.status is "1". Otherwise redpacketsBalance stays 0.
                        JSONObject redPacket = obj.getJSONObject("redPacket");
                        String redpacketSwitch = redPacket.getString("status");
                        if ("1".equals(redpacketSwitch)) {
                            llRedpackets.setVisibility(View.VISIBLE);
                            redpacketsBalance = redPacket.getDouble("balance");
                            tvRedpacketsBalance.setText(redpacketsBalance + "");
                        } else {
                            llRedpackets.setVisibility(View.GONE);
                        }

                        JSONObject proList = obj.getJSONObject("proList");
                        total = proList.getDouble("amount");
                        tvTotal.setText(total + "");
                        tvTotalPay.setText(total + "");

                        // Status "1" or "99" is treated as already paid: a message is shown and
                        // the screen closes without building the pay methods.
                        String status = proList.getString("status");
                        if (("1").equals(status) || "99".equals(status)) {
                            ToastHelper.showMsg(CheckoutActivity.this, "该订单已经支付成功！", false);
                            finish();
                        } else {
                            // payTypeList is created even when payList is empty, so after this
                            // point a pay tap no longer stops at the "not loaded" message.
                            payTypeList = new ArrayList<HashMap<String, String>>();
                            JSONArray jsonArray = new JSONArray(obj.getString("payList"));



                            if (jsonArray.length() > 0) {
                                hasBankPay = true;

                                llPayType.setVisibility(View.VISIBLE);
                                // Existing radios are removed first so the group holds only this
                                // reply's methods.
                                rdgPayType.removeAllViews();
                                if (jsonArray != null) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray
                                                .optJSONObject(i);
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("id", jsonObject.getString("id"));
                                        map.put("code",
                                                jsonObject.getString("code"));
                                        map.put("name",
                                                jsonObject.getString("name"));
                                        map.put("logoUrl",
                                                jsonObject.getString("logoUrl"));
                                        map.put("description",jsonObject.getString("description"));
                                        map.put("property_discount",jsonObject.getString("property_discount"));
                                        map.put("parking_discount",jsonObject.getString("parking_discount"));

                                        payTypeList.add(map);

                                        RadioButton rb = new RadioButton(
                                                CheckoutActivity.this);
                                        // Setting the id to the loop index keeps checked ids and
                                        // payTypeList indexes in step. The logo image is loaded
                                        // into the button asynchronously.
                                        rb.setId(i);
                                        showImage(jsonObject.getString("logoUrl"), rb);
                                        // 默认第一项为默认选择项
                                        if (i == 0) {
                                            // The first method is checked by default and its name
                                            // labels the full total. Every later method is
                                            // preceded by a divider row.
                                            rb.setChecked(true);
                                            tvPayTypeName.setText(jsonObject
                                                    .getString("name"));
                                            tvTotalPay.setText(total + "");

                                        }else{
                                            LinearLayout lineDiv = (LinearLayout) inflater.inflate(R.layout.divider_ll, null);
                                            rdgPayType.addView(lineDiv);
                                        }

                                        RadioGroup.LayoutParams rgl = new RadioGroup.LayoutParams(
                                                LayoutParams.WRAP_CONTENT,
                                                LayoutParams.WRAP_CONTENT);
                                        rgl.gravity = Gravity.CENTER_HORIZONTAL;// 此处将RadioButton的重心放在水平居中

                                        rdgPayType.addView(rb, rgl);


                                        //添加折扣说明
                                        LinearLayout descLine = (LinearLayout) inflater.inflate(R.layout.divider_discount_ll, null);
                                        TextView tvDescriptionValue = (TextView)descLine.findViewById(R.id.tv_discount_value);
                                        tvDescriptionValue.setTextColor(Color.RED);
                                        tvDescriptionValue.setText(jsonObject.getString("description"));

                                        descLine.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                                        rdgPayType.addView(descLine);


                                    }
                                }

                            }else{
                                // With no pay methods the screen switches to red-packet-only mode:
                                // the pay-method section is hidden and the amount to pay is left
                                // blank until the user types one.
                                hasBankPay = false;
                                tvPayTypeName.setText("使用红包支付：");
                                tvTotalPay.setText("");

                                llPayType.setVisibility(View.GONE);
                            }


                        }
                    } else {
                        ToastHelper.showMsg(CheckoutActivity.this, obj.getString("message"), false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastHelper.showMsg(CheckoutActivity.this, "订单信息加载失败，请稍后重试", false);
                }
            }
        };

        // The callbacks and the text watcher are set before the task starts, so the reply always
        // finds them ready.
        GetOrderInfoTask task = new GetOrderInfoTask(this, getOrderInfoCallBack);
        task.execute(new String[] { sn });

    }
    private void showImage(String path, RadioButton rb){
        // Hands the logo URL, the target RadioButton and the "paytype_img" folder under
        // MyImageUtils' cache dir to GetPayTypeImgAsyncTask. cacheDir is reassigned to the same
        // path on each call.
        GetPayTypeImgAsyncTask loadImageTask = new GetPayTypeImgAsyncTask(this);
        cacheDir = new File(MyImageUtils.getCacheDir(), "paytype_img");
        loadImageTask.execute(new Object[]{path, rb, cacheDir});


    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key leaves with result 1002 like the other cancel paths, and the event
        // is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(1002);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in initView. Nulling the field means a second call skips
        // unregistering.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    @Override
    void backClicked() {
        // Sets the shared cancel result 1002 and the inherited isBackAllowed flag.
        setResult(1002);
        isBackAllowed = true;
    }
}
