/*
 * Exposes methods to page script in a WebView through @JavascriptInterface; most store the given
 * ids in static HRapplication fields and post an EventBus event for native subscribers.
 * WeiXinOrderByHtml instead picks a payment server from systemid, fetches the order from it
 * asynchronously, and in the callback starts the WeiXin activity with the order name, id, amount
 * and server URL. That URL sits in an instance field which the callback reads only when the reply
 * arrives.
 */
package com.seldevel.register.androidjs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.seldevel.register.application.HRapplication;
import com.seldevel.register.event_bus_inter.ExamEvent;
import com.seldevel.register.event_bus_inter.FavListEvent;
import com.seldevel.register.event_bus_inter.MockExamDataEvent;
import com.seldevel.register.event_bus_inter.SummaryOfErrorsEvent;
import com.seldevel.register.event_bus_inter.VideoMessageEvent;
import com.seldevel.register.utils.APIUtil;
import com.seldevel.register.utils.L;
import com.seldevel.register.utils.NetWorkUtils;
import com.seldevel.register.utils.T;
import com.seldevel.register.weixin.WeiXin;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class JsInterface {
    /**
     * Set by each WeiXinOrderByHtml call and read again inside its response callback, so the
     * callback sees the value most recently set at that moment.
     */
    String Server_pay_back = "";

    public JsInterface(Context c) {
        context = c;
    }

    Context context;

    @JavascriptInterface
    public void showToast(String message) {
        T.show(context, "交互方法测试", 2000);
    }

    @JavascriptInterface
    public void sendOperationID(String projectFlag, String userID) {
        // The ids are written before the post, so a subscriber reading HRapplication during
        // delivery already sees the new values.
        Log.e("sendOperationID", projectFlag + "***" + userID);
        HRapplication.projectFlag = projectFlag;
        HRapplication.userID = userID;
        EventBus.getDefault().post(new VideoMessageEvent(projectFlag, userID));
    }

    @JavascriptInterface
    public void sendOperationID(String projectFlag, String userID, int videoType) {
        Log.e("sendOperationID", projectFlag + "***" + userID + "***" + videoType);
        HRapplication.projectFlag = projectFlag;
        HRapplication.userID = userID;
        EventBus.getDefault().post(new VideoMessageEvent(projectFlag, userID, videoType));
    }

    @JavascriptInterface
    public void sendExamInfo(String userID, int type) {
        Log.e("sendExamInfo", userID + "***" + type);
        // Only userID is updated; projectFlag keeps whatever an earlier sendOperationID left.
        HRapplication.userID = userID;
        EventBus.getDefault().post(new ExamEvent(userID, type));
    }

    @JavascriptInterface
    public void sendFavListInfo(String userID) {
        Log.e("sendFavListInfo", userID + "***");
        HRapplication.userID = userID;
        // FavListEvent carries no data, so the user id reaches native code only through
        // HRapplication.userID set above.
        EventBus.getDefault().post(new FavListEvent());
    }

    @JavascriptInterface
    public void sendSummaryOfErrors(String userID) {
        Log.e("sendSummaryOfErrors", userID + "***");
        HRapplication.userID = userID;
        EventBus.getDefault().post(new SummaryOfErrorsEvent());
    }

    @JavascriptInterface
    public void setMockExamData(String title, String sid, String operid, String kid, int time) {
        // time is multiplied by 1000 in int arithmetic before posting, e.g. 90 becomes 90000.
        try {
            EventBus.getDefault().post(new MockExamDataEvent(title, Integer.parseInt(sid), Integer.parseInt(operid), Integer.parseInt(kid), time * 1000));
        } catch (Exception e) {
            // If any parse fails, for example a null or non-numeric sid, an event with the title
            // and all numbers zero is still posted.
            EventBus.getDefault().post(new MockExamDataEvent(title, 0, 0, 0, 0L));
        }
    }

    @JavascriptInterface
    public void WeiXinOrderByHtml(String systemid, String ordernumber) {
        // Stored before the network check and server lookup, so it is set even when no request
        // goes out.
        HRapplication.orderId = ordernumber;
        // "1" and "8" share one server; any other value, such as "9", yields an empty URL and the
        // data-error toast below.
        switch (systemid) {
            case "1":
            case "8":
                Server_pay_back = "https://pay-a.example";
                break;
            case "2":
                Server_pay_back = "http://pay-b.example";
                break;
            case "3":
                Server_pay_back = "http://pay-c.example";
                break;
            case "4":
                Server_pay_back = "http://pay-d.example";
                break;
            case "5":
                Server_pay_back = "http://pay-e.example";
                break;
            case "6":
                Server_pay_back = "http://pay-f.example";
                break;
            case "7":
                Server_pay_back = "http://pay-g.example/";
                break;
            default:
                Server_pay_back = "";
                break;
        }
        if (NetWorkUtils.isNetworkConnected(context)) {
            if (!TextUtils.isEmpty(Server_pay_back)) {
                // Sends an asynchronous GET to the server URL plus /api/Order with orderid set to
                // the order number and the shared headers; the method returns before the reply.
                OkHttpUtils.get()
                        .headers(APIUtil.getHeadMap())
                        .url(Server_pay_back + "/api/Order")
                        .addParams("orderid", ordernumber)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int i) {
                                // Failures are only logged; no toast is shown and no activity
                                // starts.
                                L.e("服务器" + "----" + e.toString());
                            }

                            @Override
                            public void onResponse(String s, int i) {
                                L.e("服务器" + "----" + s);
                                try {
                                    // Data is read as text and parsed again to reach orderName,
                                    // orderId and practicalMoney; a missing key or bad JSON throws
                                    // JSONException, which is logged and opens no payment screen.
                                    JSONObject myjson = new JSONObject(s);
                                    String Data = myjson.getString("Data");
                                    JSONObject Datajson = new JSONObject(Data);
                                    String ordername = Datajson.getString("orderName");
                                    String orderId = Datajson.getString("orderId");
                                    String practicalMoney = Datajson.getString("practicalMoney");

                                    L.e("服务器" + "----ordername" + ordername + "\n orderId" + orderId + "\n practicalMoney" + practicalMoney);
                                    // The bundle carries the server's orderId rather than the
                                    // ordernumber argument, the amount as text, and the field's
                                    // current server URL.
                                    Intent intent = new Intent(context, WeiXin.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("ordername", ordername);
                                    bundle.putString("orderid", orderId);
                                    bundle.putString("Server_payback_url", Server_pay_back);
                                    bundle.putString("pay_total", practicalMoney);
                                    intent.putExtras(bundle);
                                    context.startActivity(intent);
                                } catch (JSONException e) {
                                    L.e("服务器" + "----" + e.toString());
                                }
                            }
                        });
            } else {
                Toast.makeText(context, "数据异常！", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, "没有网络哦！", Toast.LENGTH_SHORT).show();
        }
    }
}
