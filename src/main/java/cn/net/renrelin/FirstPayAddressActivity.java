/*
 * Lets the user pick a community, a building and a room for property-fee payment, then saves that
 * address to the server. GetAddressTask fetches buildings or units into colourBuildsList,
 * caldavoId and colourUnitList, then offers their names in a RegionSpinnerDialog that fills
 * tv_build or tv_room. The unit fetch and the save both use buildId, a list position read from
 * tv_build's tag. ProFeeTask posts the choice and on success either returns RESULT_OK (offset-fee
 * mode) or opens PropertyFeeActivity. GetIdcardSwith and a rejected save both toggle the ID-card
 * input through the Handler.
 */
package cn.net.renrelin;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantebex.app.entity.caldavo.AddressEntity;
import com.lantebex.app.entity.caldavo.ColourAccount;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.caldavo.GetInvestDescriptionTask;
import com.lantebex.app.wcf.caldavo.WebApi;
import com.lantebex.weitown.ui.RegionSpinnerDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstPayAddressActivity extends BaseActivity implements View.OnClickListener {
    TextView curaddressTextView, tv_build, tv_room;

    Button sureButton, changeAddressButton, saveAddressButton;
    LinearLayout ll_build, ll_room;
    String idcardSwith;
    WebApi webApi;
    EditText usernameEditText, edit_user_idcard;
    String id_card;
    /**
     * Buildings of the current community from the last successful building fetch; its positions
     * are what buildId, getAddress and ProFeeTask use as indices.
     */
    List<AddressEntity> colourBuildsList;
    /**
     * Units of the selected building from the last unit fetch; ProFeeTask indexes it with the
     * position held in tv_room's tag.
     */
    List<AddressEntity> colourUnitList;

    TextView text_user_idcard_detail, text_user_idcard_reset;
    /**
     * Runs on the main thread: what 1 shows the ID-card input and its detail text, and what 0
     * hides them.
     */
    private Handler handler;

    String propertyAddress;
    String community;
    int communityId;
    int userId;
    String build;
    String room;
    /**
     * buildId is the selected building's position in colourBuildsList, assigned only when the room
     * row is tapped.
     */
    int buildId, roomId;

    private TextView tvDesc;

    private LinearLayout llPropertyOffsetDesc;

    private GetInvestDescriptionTask.GetInvestDescriptionCallBack callBack;

    /**
     * Set to 1 by the is_activity extra, which switches to the offset-fee titles and description.
     * In that mode a successful save returns RESULT_OK instead of opening PropertyFeeActivity. The
     * value is also sent to the server as is_activity.
     */
    private int isActivity = 0;
    /**
     * Read from the "model" extra; used only to choose which stored offset description to show.
     */
    private int model = 0;

    /**
     * "property" selects the property title; the value is forwarded unchanged to
     * PropertyFeeActivity after a successful save.
     */
    private String type;

    String[] caldavoId;
    /**
     * Error text written by GetAddressTask.doInBackground and shown by its onPostExecute when the
     * result is 400 or 500.
     */
    String message;
    RegionSpinnerDialog regionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_pay_address);
        webApi = new WebApi(this);
        isActivity = getIntent().getIntExtra("is_activity", 0);
        model = getIntent().getIntExtra("model", 0);
        type=getIntent().getStringExtra("type");
        edit_user_idcard = (EditText) findViewById(R.id.edit_user_idcard);
        tv_build = (TextView) findViewById(R.id.tv_build);
        tv_room = (TextView) findViewById(R.id.tv_room);

        // The handler reads text_user_idcard_detail, which is assigned a few lines below. That is
        // in time because GetIdcardSwith sends its message from onPostExecute, on the main thread,
        // after onCreate has returned.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    edit_user_idcard.setVisibility(View.VISIBLE);
                    text_user_idcard_detail.setVisibility(View.VISIBLE);
                } else if (msg.what == 0) {
                    edit_user_idcard.setVisibility(View.GONE);
                    text_user_idcard_detail.setVisibility(View.GONE);
                }
            }
        };

        text_user_idcard_detail = (TextView) findViewById(R.id.text_user_idcard_detail);

        // Asks the server whether ID-card verification is on; the reply only changes whether the
        // ID-card field is visible.
        new GetIdcardSwith("/1.0/getIdcardSwith").execute();

        Button backButton = (Button) findViewById(R.id.btn_back);
        TextView titleTextView = (TextView) findViewById(R.id.tv_title);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvAddressTitile = (TextView) findViewById(R.id.tv_address_titile);
        TextView tvAddressTips = (TextView) findViewById(R.id.tv_address_tips);
        // Offset-fee mode replaces the title, heading and tip texts and shows the description
        // block; otherwise only the title changes, chosen by type.
        if (isActivity == 1) {
            titleTextView.setText(getString(R.string.e_payment_set_offset_fee_address));
            tvAddressTitile.setText(R.string.e_payment_set_offset_fee_address_title);
            tvAddressTips.setText(R.string.e_payment_no_items_open);

            setPropertyOffsetDesc();

        } else {
			if("property".equals(type)){
				titleTextView.setText(getString(R.string.firstpayaddressactivity_text_1));
			}else{
				titleTextView.setText(getString(R.string.firstpayaddressactivity_text_5));
			}
           
        }
        // The starting community comes from the stored account. Its id string goes through
        // Integer.parseInt, so a non-numeric id throws here.
        ColourAccount account = SharePreferenceHelper.getColourAccount(this);

        communityId = Integer.parseInt(account.getCommunity_id());
        community = account.getCommunity_name();
        curaddressTextView = (TextView) findViewById(R.id.cur_address);
        curaddressTextView.setText(community);
        changeAddressButton = (Button) findViewById(R.id.change_address_button);
        ll_build = (LinearLayout) findViewById(R.id.ll_first_fee_build);
        ll_room = (LinearLayout) findViewById(R.id.ll_first_fee_room);

        usernameEditText = (EditText) findViewById(R.id.edit_free_add_username);
        saveAddressButton = (Button) findViewById(R.id.save_first_payaddress_button);

        ll_build.setOnClickListener(this);
        ll_room.setOnClickListener(this);

        changeAddressButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FirstPayAddressActivity.this, ParkingFeeAddressActivity.class);
                // Request code 0; onActivityResult ignores the code and reacts only to whether
                // data came back.
                startActivityForResult(intent, 0);
            }
        });

        saveAddressButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkAddress()) {
                    new ProFeeTask().execute();
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent leaves the current community as it was. Otherwise build and room are
        // cleared, because the fetched lists and their indices belonged to the previous community.
        if (data != null) {
            Bundle bundle = data.getBundleExtra("communityInfo");
            communityId = bundle.getInt("communityId");
            community = bundle.getString("community");
            curaddressTextView.setText(community);
            propertyAddress = bundle.getString("property_address");

            tv_build.setText(null);
            tv_room.setText(null);
        }
    }

    /**
     * 验证地址信息是否完整
     */
    private boolean checkAddress() {
        // 没有选择楼栋或房间
        if (StringUtils.isEmpty(tv_build.getText().toString())) {
            ToastHelper.showMsg(FirstPayAddressActivity.this, getString(R.string.e_payment_select_build), false);
            return false;
        } else if (StringUtils.isEmpty(tv_room.getText().toString())) {
            ToastHelper.showMsg(FirstPayAddressActivity.this, getString(R.string.e_payment_select_room), false);
            return false;
        }
        // Reached only with both fields filled; checks run building first, then room, and stop at
        // the first empty one with a toast.
        return true;
    }

    /**
     * 获取地址信息
     */
    private String[] getAddress(int addressType, int addressId) {
        String methodName = null;
        String param = null;
        System.out.println("addressId==" + addressId);
        // addressId means different things per type. For 0 it is the community id, sent as is. For
        // 1 it is a position in colourBuildsList, so buildId 2 sends the third building's id as
        // colorcloud_building.
        switch (addressType) {
            case 0: // 楼栋信息
                methodName = "/1.0/building";
                param = "community_id=" + addressId;
                break;
            case 1: // 单元信息
                methodName = "/1.0/unit";
                param = "colorcloud_building="
                        + colourBuildsList.get(addressId).getAddressId();
                break;

            default:
                break;
        }
        // Callers read the result as [0] = status code text, which they parse with
        // Integer.parseInt, and [1] = body or error text.
        return webApi.get(methodName, param);
    }

    /**
     * @category 获取地址信息
     */
    class GetAddressTask extends AsyncTask<Integer, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading(getString(R.string.loading_data));
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            hideLoading();
            // params[0] is the address type (0 building, 1 unit) and params[1] the community id or
            // building position that getAddress expects.
            String[] content = getAddress(params[0], params[1]);
            int code = Integer.parseInt(content[0]);
            String result = content[1];
            try {
                // Status 500 carries plain text in content[1], so it is stored before any JSON
                // parsing; all other statuses are parsed as JSON.
                if (code == 500) {
                    message = content[1];
                    return 500;
                }
                JSONObject jsonObject = new JSONObject(result);
                // The returned int tells onPostExecute which list was filled: 0 for buildings, 1
                // for units. 400 and 500 mean message holds the error text.
                if (code == 200) {
                    switch (params[0]) {
                        case 0: // 楼栋信息
                            JSONArray jsonArray = new JSONArray(
                                    jsonObject.getString("buildings"));
                            // Every successful fetch replaces the list, so positions picked from
                            // an earlier list are not valid against the new one.
                            colourBuildsList = new ArrayList<AddressEntity>();

                            // caldavoId is indexed in step with colourBuildsList. ProFeeTask
                            // reads both with the same buildId.
                            caldavoId = new String[jsonArray.length()];
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = (JSONObject) jsonArray
                                        .opt(i);
                                String builds_id = object.getString("id");
                                String builds_name = object.getString("name");
                                colourBuildsList.add(new AddressEntity(builds_id, builds_name));

                                caldavoId[i] = object.getString("colorcloud");
                                System.out.println(caldavoId[i]);
                            }
                            return 0;
                        case 1: // 单元信息
                            JSONArray jsonArray2 = new JSONArray(
                                    jsonObject.getString("units"));
                            System.out.println("5----" + jsonArray2.length());
                            colourUnitList = new ArrayList<AddressEntity>();
                            for (int i = 0; i < jsonArray2.length(); i++) {
                                JSONObject objects = (JSONObject) jsonArray2.opt(i);
                                String unit_id = objects.getString("id");
                                String unit_name = objects.getString("name");
                                System.out.println(unit_name);
                                colourUnitList.add(new AddressEntity(unit_id, unit_name));
                            }
                            return 1;
                        default:
                            break;
                    }
                } else {
                    // Any status other than 200 or 500 expects JSON with a message field; if the
                    // field is missing, the exception path returns -1.
                    message = jsonObject.getString("message");
                    return 400;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Parsing failures return -1, for which onPostExecute opens no dialog.
                return -1;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            hideLoading();
            // On errors the task only shows a toast: no dialog opens, and the lists keep what the
            // last successful fetch left in them.
            if (result == 500 || result == 400) {
                ToastHelper.showMsg(FirstPayAddressActivity.this, message, false);
                return;
            }
            TextView tv = null;
            String title = null;
            String[] data = null;
            switch (result) {
                case 0:
                    title = getString(R.string.firstpayaddressactivity_msg_1);
                    if (colourBuildsList != null) {
                        data = new String[colourBuildsList.size()];
                        // Names are copied in list order, so a position picked in the dialog is
                        // the same index in colourBuildsList.
                        for (int i = 0; i < colourBuildsList.size(); i++) {
                            data[i] = colourBuildsList.get(i).getAddressName();
                        }
                        tv = tv_build;
                    }
                    break;
                case 1:
                    title = getString(R.string.firstpayaddressactivity_msg_2);
                    data = new String[colourUnitList.size()];
                    for (int i = 0; i < colourUnitList.size(); i++) {
                        data[i] = colourUnitList.get(i).getAddressName();
                    }
                    tv = tv_room;
                    break;

                default:
                    break;
            }

            // The dialog needs a title and a name array, and is not shown once the activity is
            // finishing.
            if (title != null && title.length() > 0 && data != null && !isFinishing()) {
                regionDialog = new RegionSpinnerDialog(tv, FirstPayAddressActivity.this, title, R.style.qr_dialog, data);
                regionDialog.show();
            }
        }

    }

    /**
     * @category 保存物业费信息
     */
    class ProFeeTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading(getString(R.string.loading_data));
        }

        @Override
        protected String[] doInBackground(Void... params) {
            // Builds the form for /1.0/propertyAddress. buildId and the tv_room tag are list
            // positions. For example, buildId 1 with room tag 3 sends caldavoId[1], the id of
            // colourBuildsList[1] and the id of colourUnitList[3], together with the displayed
            // building and room names.
            List<BasicNameValuePair> addressPrama = new ArrayList<BasicNameValuePair>();
            addressPrama.add(new BasicNameValuePair("v", "2"));
            addressPrama.add(new BasicNameValuePair("community_id", String.valueOf(communityId)));
            System.out.println("caldavoId[buildId]=" + caldavoId[buildId]);
            // buildId matches the shown building because choosing a building clears the room. A
            // room, and with it buildId, must be picked again before checkAddress lets this task
            // start.
            addressPrama.add(new BasicNameValuePair("colorcloud_id", caldavoId[buildId]));
            addressPrama.add(new BasicNameValuePair("build", tv_build.getText().toString()));
            addressPrama.add(new BasicNameValuePair("room", tv_room.getText().toString()));
            addressPrama.add(new BasicNameValuePair("customer", ""));
            addressPrama.add(new BasicNameValuePair("build_id", colourBuildsList.get(buildId).getAddressId()));
            addressPrama.add(new BasicNameValuePair("room_id", colourUnitList.get((Integer) tv_room.getTag()).getAddressId()));
            // Sent whether or not the ID-card field is visible; a hidden field contributes
            // whatever text it holds.
            addressPrama.add(new BasicNameValuePair("id_card", edit_user_idcard.getText().toString()));
            addressPrama.add(new BasicNameValuePair("is_activity", String.valueOf(isActivity)));
            String[] data = webApi.post("/1.0/propertyAddress", addressPrama);
            return data;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            hideLoading();
            // result[0] is parsed before anything else is checked, so the status text must be
            // numeric.
            int code = Integer.parseInt(result[0]);
            String content = result[1];
            if (code == 500) {
                ToastHelper.showMsg(FirstPayAddressActivity.this, content, false);
                return;
            }
            try {
                if (code == 200) {
                    JSONObject jsonObject = new JSONObject(content);
                    // type "1" means the address was accepted. Any other type shows a toast and
                    // reveals the ID-card input through the handler.
                    if (jsonObject.getString("type").equals("1")) {
                        // In offset-fee mode the caller receives RESULT_OK and this page closes.
                        // Otherwise PropertyFeeActivity opens with the same type extra, and this
                        // page closes too.
                        if (isActivity == 1) {
                            setResult(RESULT_OK);
                            finish();

                            return;
                        }

						Intent payIntent = new Intent(FirstPayAddressActivity.this,PropertyFeeActivity.class);
						payIntent.putExtra("type", type);
						startActivity(payIntent);

                        finish();
                    } else {
                        ToastHelper.showMsg(FirstPayAddressActivity.this, R.string.firstpayaddressactivity_msg_5, false);
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    // Other statuses carry a JSON message; a body that is not JSON is only logged
                    // by the catch.
                    JSONObject jsonObject = new JSONObject(content);
                    ToastHelper.showMsg(FirstPayAddressActivity.this, jsonObject.getString("message"), false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @category 获取系统设置信息
     */
    class GetIdcardSwith extends AsyncTask<Void, Void, String[]> {
        String methodName;

        public GetIdcardSwith(String methodName) {
            this.methodName = methodName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String[] doInBackground(Void... params) {
            // Uses the one-argument get, with no query parameters.
            return webApi.get(methodName);
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            int code = Integer.parseInt(result[0]);
            String content = result[1];
            // Only status 200 changes visibility: "on" shows the ID-card input and any other
            // verify value hides it. Other statuses leave the visibility set by the layout.
            if (code == 200) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String verify = jsonObject.getString("verify");
                    if (verify.equals("on")) {
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(0);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking; the onResume and onPause calls are paired so each visit to this
        // page is counted.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

	

    private void setPropertyOffsetDesc() {
        tvDesc = (TextView) findViewById(R.id.tv_property_offset_desc);
        llPropertyOffsetDesc = (LinearLayout) findViewById(R.id.ll_property_offset_desc);
        // The description is stored as HTML under the key model - 1. For example, model 3 reads
        // key "2", and the default model 0 reads key "-1".
        String value = SharePreferenceHelper.getValue(this, (model - 1) + "", String.class);
        tvDesc.setText(Html.fromHtml(value));
        // The block is shown only in offset-fee mode, since this method is called only when
        // isActivity is 1.
        llPropertyOffsetDesc.setVisibility(View.VISIBLE);
    }

    @Override
    void backClicked() {
        // Sets the flag inherited from BaseActivity and does nothing else.
        isBackAllowed = true;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_first_fee_build:
                // Picking a building again clears the room, since the unit list and its positions
                // belong to the previous building.
                tv_room.setText(null);
                new GetAddressTask().execute(0, communityId);
                break;

            case R.id.ll_first_fee_room:
                if (StringUtils.isEmpty(tv_build.getText().toString())) {
                    ToastHelper.showMsg(this, getString(R.string.e_payment_select_build), false);
                    return;
                }
                // 楼栋在列表中的位置
                buildId = (Integer) tv_build.getTag();

                // The unit fetch is keyed by the building's list position, which getAddress turns
                // into that building's id.
                new GetAddressTask().execute(1, buildId);
                break;
            default:
                break;
        }
    }
}
