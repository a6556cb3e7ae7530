/*
 * Wraps card-related server calls (adding and removing favorites, removing an online card, paging
 * recommended cards) as asynchronous POSTs whose replies become listener callbacks. Each public
 * method builds RequestParams, appends the value returned by CaldaVoTokenHelper.FetchToken for an
 * endpoint path to a fixed base address, and posts through AsyncHttpServiceHelper. Results arrive
 * later in handler callbacks, not as return values. The three business-agent calls send a module
 * name, a func name and a Gson-encoded map under "params", while recommendCard sends plain form
 * fields. The context and gson used throughout come from BaseService, and FavReplyHandler adds
 * handling of non-object replies for the two favorite calls.
 */
package com.lantebex.app.wcf;

import android.content.Context;
import android.util.Log;

import cn.net.renrelin.R;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.CardStoreResp;
import com.lantebex.app.helper.CaldaVoTokenHelper;
import com.lantebex.app.wcf.listener.GetListListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class HomeService extends BaseService {

    /**
     * The context is handed to BaseService, and the handlers read it later to look up the
     * parse-error string resource, so it must still be usable when replies arrive.
     */
    public HomeService(Context context) {
        super(context);
    }

    /**
     * 收藏卡
     */
    public void addCard(String cardId, String cardType, final PostRecordResponseListener listener) {
        // The card id and type are serialized together by Gson into one JSON string sent as the
        // "params" form field, e.g. {"cardId":"12","cardType":"1"}; HashMap does not fix the key
        // order in that string.
        Map<String, String> pars = new HashMap<String, String>();
        pars.put("cardId", cardId);
        pars.put("cardType", cardType);

        RequestParams params = new RequestParams();
        params.put("module", "favcard");
        params.put("func", "addfav");
        params.put("params", gson.toJson(pars));

        // The path and an empty string go through FetchToken, and the result is concatenated with
        // no separator added, so that result must itself supply the leading slash after the host.
        String url = "https://api.service.example" + CaldaVoTokenHelper.FetchToken(context, "/1.0/wetown/businessagentRequest", "");

        // FavReplyHandler is subclassed so that JSON-object replies are handled below, while
        // array, plain-text and non-object failure replies fall to its parse-error overrides.
        AsyncHttpServiceHelper.post(url, params,
                new FavReplyHandler(listener) {
                    @Override
                    public void onSuccess(int i, org.apache.http.Header[] headers, JSONObject jsonObject) {
                        super.onSuccess(i, headers, jsonObject);
                        try {
                            Log.i("ender", jsonObject.toString());
                            // Both "result" and "reason" are read before the branch, so a reply
                            // missing either key, even a successful one such as {"result":0},
                            // throws and ends in the parse-error message instead of success.
                            // Because result is compared as text, numeric 0 and the string "0"
                            // both count as success.
                            String code = jsonObject.get("result").toString();
                            //0表示成功
                            String message = jsonObject.get("reason").toString();

                            if (code.equalsIgnoreCase("0")) {
                                if (listener != null)
                                    listener.onFinish("收藏成功");
                            } else {
                                if (listener != null)
                                    listener.onFailed(message);
                            }

                        } catch (Exception ex) {
                            // Any exception here ends as the generic json_analysis_wrong string
                            // resource, including a null reply object, which fails at the logging
                            // call above.
                            if (listener != null)
                                listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                        }
                    }

                    @Override
                    public void onFailure(int i, org.apache.http.Header[] headers, Throwable throwable, JSONObject jsonObject) {
                        super.onFailure(i, headers, throwable, jsonObject);
                        // A failure that carries no parsed JSON body gets the fixed network-error
                        // text and stops here.
                        if (jsonObject == null) {
                            if (listener != null)
                                listener.onFailed("网络连接失败，请检查网络!");
                            return;
                        }
                        try {
                            // The "code" value is fetched and discarded, so it serves only as a
                            // presence check. A body like {"message":"x"} without "code" throws
                            // and yields the parse-error text, while {"code":1,"message":"x"}
                            // passes "x" to the listener.
                            jsonObject.get("code").toString();
                            String message = jsonObject.get("message").toString();
                            if (listener != null)
                                listener.onFailed(message);
                        } catch (Exception ex) {
                            if (listener != null)
                                listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                        }
                    }
                });
    }

    /**
     * 移除收藏
     */
    public void removeCard(String cardId, String cardType, final PostRecordResponseListener listener) {
        // The request shape and reply handling match addCard. Only the func name "removefav" and
        // the success text differ.
        Map<String, String> pars = new HashMap<String, String>();
        pars.put("cardId", cardId);
        pars.put("cardType", cardType);

        RequestParams params = new RequestParams();
        params.put("module", "favcard");
        params.put("func", "removefav");
        params.put("params", gson.toJson(pars));

        String url = "https://api.service.example" + CaldaVoTokenHelper.FetchToken(context, "/1.0/wetown/businessagentRequest", "");

        AsyncHttpServiceHelper.post(url, params,
                new FavReplyHandler(listener) {
                    @Override
                    public void onSuccess(int i, org.apache.http.Header[] headers, JSONObject jsonObject) {
                        super.onSuccess(i, headers, jsonObject);
                        try {
                            Log.i("ender", jsonObject.toString());
                            String code = jsonObject.get("result").toString();
                            //0表示成功
                            String message = jsonObject.get("reason").toString();

                            // On result "0" the listener receives a fixed removal text rather than
                            // the server's reason.
                            if (code.equalsIgnoreCase("0")) {
                                if (listener != null)
                                    listener.onFinish("收藏移除");
                            } else {
                                if (listener != null)
                                    listener.onFailed(message);
                            }

                        } catch (Exception ex) {
                            if (listener != null)
                                listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                        }
                    }

                    @Override
                    public void onFailure(int i, org.apache.http.Header[] headers, Throwable throwable, JSONObject jsonObject) {
                        super.onFailure(i, headers, throwable, jsonObject);
                        if (jsonObject == null) {
                            if (listener != null)
                                listener.onFailed("网络连接失败，请检查网络!");
                            return;
                        }
                        try {
                            jsonObject.get("code").toString();
                            String message = jsonObject.get("message").toString();
                            if (listener != null)
                                listener.onFailed(message);
                        } catch (Exception ex) {
                            if (listener != null)
                                listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                        }
                    }
                });
    }

    /**
     * 退卡
     */
    public void removeOnlineCard(String cardId, final PostRecordResponseListener listener) {
        // Only the card id is sent. Unlike the favorite calls, there is no card type, and the
        // module is "membercard".
        Map<String, String> pars = new HashMap<String, String>();
        pars.put("cardId", cardId);

        RequestParams params = new RequestParams();
        params.put("module", "membercard");
        params.put("func", "removeonlinecard");
        params.put("params", gson.toJson(pars));

        String url = "https://api.service.example" + CaldaVoTokenHelper.FetchToken(context, "/1.0/wetown/businessagentRequest", "");

        // A plain JsonHttpResponseHandler is used here. A successful reply that is an array or
        // plain text, or a failure whose body is not a JSON object, therefore reaches the
        // library's own callbacks, and no listener method is called for it.
        AsyncHttpServiceHelper.post(url, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, org.apache.http.Header[] headers, JSONObject jsonObject) {
                        super.onSuccess(i, headers, jsonObject);
                        try {
                            Log.i("ender", jsonObject.toString());
                            String code = jsonObject.get("result").toString();
                            //0表示成功
                            String message = jsonObject.get("reason").toString();

                            if (code.equalsIgnoreCase("0")) {
                                if (listener != null)
                                    listener.onFinish("退卡成功");
                            } else {
                                if (listener != null)
                                    listener.onFailed(message);
                            }

                        } catch (Exception ex) {
                            if (listener != null)
                                listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                        }
                    }

                    @Override
                    public void onFailure(int i, org.apache.http.Header[] headers, Throwable throwable, JSONObject jsonObject) {
                        super.onFailure(i, headers, throwable, jsonObject);
                        if (jsonObject == null) {
                            if (listener != null)
                                listener.onFailed("网络连接失败，请检查网络!");
                            return;
                        }
                        try {
                            jsonObject.get("code").toString();
                            String message = jsonObject.get("message").toString();
                            if (listener != null)
                                listener.onFailed(message);
                        } catch (Exception ex) {
                            if (listener != null)
                                listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                        }
                    }
                });
    }

    /**
     * 获取推荐卡
     */
    public void recommendCard(String last_id, String pagesize, final GetListListener<CardStoreResp> listener) {
        // last_id and pagesize are sent as plain form fields rather than a JSON "params" string,
        // and the last_id found in the reply is handed to the listener alongside the cards.
        RequestParams params = new RequestParams();
        params.put("last_id", last_id);
        params.put("pagesize", pagesize);

        // This endpoint uses a different path from the business-agent calls but is built with the
        // same FetchToken concatenation.
        String url = "https://api.service.example" + CaldaVoTokenHelper.FetchToken(context, "/1.0/wetown/membercardRecommendcard", "");

        AsyncHttpServiceHelper.post(url, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, org.apache.http.Header[] headers, JSONObject jsonObject) {
                        super.onSuccess(i, headers, jsonObject);
                        try {
                            Log.i("CARD_RECOMMEND_URL", jsonObject.toString());
                            String code = jsonObject.get("result").toString();
                            String message = jsonObject.get("reason").toString();

                            if (code.equalsIgnoreCase("0")) {
                                // A success code with a missing or JSON-null "list" is reported as
                                // a failure carrying the server's reason, not as an empty page. An
                                // empty array [] instead passes through as an empty list.
                                if (!jsonObject.isNull("list")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                                    // Once "list" is present, "last_id" must be present too, or
                                    // the lookup throws and the parse-error text is sent.
                                    String lastid = jsonObject.get("last_id").toString();

                                    // The anonymous TypeToken subclass keeps the generic element
                                    // type, so Gson builds CardStoreResp objects rather than
                                    // untyped maps.
                                    Type listCardStoreRespType = new TypeToken<List<CardStoreResp>>() {
                                    }.getType();
                                    List<CardStoreResp> cards = gson.fromJson(jsonArray.toString(), listCardStoreRespType);

                                    // The second argument to onFinish is the literal "0" here, not
                                    // the server's result field. A null list from Gson is reported
                                    // with the network-error text.
                                    if (cards != null) {
                                        if (listener != null)
                                            listener.onFinish(cards, "0", lastid);
                                    } else {
                                        if (listener != null)
                                            listener.onFailed("网络连接失败，请检查网络!");
                                    }
                                } else {
                                    if (listener != null)
                                        listener.onFailed(message);
                                }

                            } else {
                                if (listener != null)
                                    listener.onFailed(message);
                            }

                        } catch (Exception ex) {
                            if (listener != null)
                                listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                        }
                    }

                    @Override
                    public void onFailure(int i, org.apache.http.Header[] headers, Throwable throwable, JSONObject jsonObject) {
                        super.onFailure(i, headers, throwable, jsonObject);
                        if (jsonObject == null) {
                            if (listener != null)
                                listener.onFailed("网络连接失败，请检查网络!");
                            return;
                        }
                        try {
                            // As in the other failure handlers, a body lacking "code" or "message"
                            // ends in the parse-error text, and otherwise the server's message is
                            // passed on.
                            String code = jsonObject.get("code").toString();
                            String message = jsonObject.get("message").toString();
                            if (listener != null)
                                listener.onFailed(message);
                        } catch (Exception ex) {
                            if (listener != null)
                                listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
                        }
                    }
                });
    }

    /**
     * The reply handling shared by addCard and removeCard: a reply that is not a JSON object
     * ends as the generic parse error.
     */
    private class FavReplyHandler extends JsonHttpResponseHandler {
        /**
         * Holds its own reference to the listener, the same object that the anonymous subclasses
         * capture, so these overrides can report without the enclosing method's local variable. As
         * an inner class, it also reaches the outer context for the string resource.
         */
        private final PostRecordResponseListener listener;

        FavReplyHandler(PostRecordResponseListener listener) {
            this.listener = listener;
        }

        /**
         * A success reply that parses as a JSON array does not fit the object layout the favorite
         * calls read, so it is reported as a parse error.
         */
        @Override
        public void onSuccess(int i, org.apache.http.Header[] headers, JSONArray jsonArray) {
            super.onSuccess(i, headers, jsonArray);
            if (listener != null)
                listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
        }

        /**
         * Non-JSON text that arrives with a success status likewise becomes the parse-error
         * message.
         */
        @Override
        public void onSuccess(int i, org.apache.http.Header[] headers, String responseString) {
            super.onSuccess(i, headers, responseString);
            if (listener != null)
                listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
        }

        /**
         * A failure whose body is plain text gets the parse-error text, not the network-error text
         * that the object handlers use when the JSON body is null.
         */
        @Override
        public void onFailure(int i, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(i, headers, responseString, throwable);
            if (listener != null)
                listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
        }

        /**
         * Failure bodies that parse as a JSON array are treated the same way, so the favorite
         * calls report each of these reply shapes through onFailed when a listener is set.
         */
        @Override
        public void onFailure(int i, org.apache.http.Header[] headers, Throwable throwable, JSONArray jsonArray) {
            super.onFailure(i, headers, throwable, jsonArray);
            if (listener != null)
                listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
        }
    }
}
