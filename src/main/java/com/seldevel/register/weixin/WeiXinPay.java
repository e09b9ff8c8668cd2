/*
 * Fetches the signed prepay fields for one order from the pay server, copies them into a WeChat
 * PayReq and launches the payment with it. setOrderPayData starts an asynchronous GET. Its
 * callback either hands the request to WeChat or calls fail, which toasts the reason and hides the
 * screen's progress layout. The app id from the reply is kept in the static APP_ID before the
 * request is sent, because WXPayEntryActivity creates its API object with that id when WeChat
 * returns.
 */
package com.seldevel.register.weixin;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.seldevel.register.R;
import com.seldevel.register.utils.APIUtil;
import com.seldevel.register.utils.L;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Asks the order's pay server for the WeChat prepay data and hands the payment to WeChat. The
 * result comes back to wxapi.WXPayEntryActivity.
 */
public class WeiXinPay {

    /**
     * The app id the last payment was registered with; WXPayEntryActivity reads it.
     */
    public static String APP_ID = "";

    /**
     * The screen the payment starts from. It is the context for the WeChat API and for the toasts,
     * and fail looks up its progress layout.
     */
    private Activity activity;

    public WeiXinPay(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only orderId and payServerUrl shape the request; name and total are only logged. The reply,
     * or a network error, arrives in the callback below.
     */
    public void setOrderPayData(String name, String orderId, String payServerUrl, String total) {
        L.e("WeiXinPay----" + name + "----" + orderId + "----" + total);
        OkHttpUtils.get()
                .headers(APIUtil.getHeadMap())
                .url(payServerUrl + "/api/WeiXinPay")
                .addParams("orderid", orderId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        L.e("WeiXinPay----" + e.toString());
                        fail("网络连接失败!");
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        L.e("WeiXinPay----" + s);
                        try {
                            JSONObject json = new JSONObject(s);
                            // A reply is used only when ErrCode is 0 and Data is not null.
                            // Otherwise the server's ErrMsg is shown, or "获取订单失败!" when ErrMsg is
                            // absent.
                            if (json.getInt("ErrCode") != 0 || json.isNull("Data")) {
                                fail(json.optString("ErrMsg", "获取订单失败!"));
                                return;
                            }
                            // getString throws if any of the seven keys is missing. The catch
                            // below then shows "数据异常!" instead of sending a half-filled request.
                            JSONObject data = json.getJSONObject("Data");
                            PayReq req = new PayReq();
                            req.appId = data.getString("appid");
                            req.partnerId = data.getString("partnerid");
                            req.prepayId = data.getString("prepayid");
                            req.packageValue = data.getString("package");
                            req.nonceStr = data.getString("noncestr");
                            req.timeStamp = data.getString("timestamp");
                            req.sign = data.getString("sign");
                            // Set before sendReq, so the entry activity that WeChat starts later
                            // registers with the same id.
                            APP_ID = req.appId;
                            IWXAPI api = WXAPIFactory.createWXAPI(activity, req.appId);
                            api.registerApp(req.appId);
                            // A false return means WeChat was not opened and no result will reach
                            // the entry activity, so the progress is hidden here.
                            if (!api.sendReq(req)) {
                                fail("调起微信支付失败!");
                            }
                        } catch (Exception e) {
                            L.e("WeiXinPay----" + e.toString());
                            fail("数据异常!");
                        }
                    }
                });
    }

    /**
     * Tells why no payment started and hides the progress the pay screen showed, so it can be
     * tried again.
     */
    private void fail(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        View progress = activity.findViewById(R.id.layout_progressbar);
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }
}
