/*
 * Starts a WeChat Pay request from order fields passed as extras, then shows WeChat's result and
 * forwards it. On a first launch, onCreate reads seven order strings, builds its own IWXAPI for
 * the given appId, and sends a PayReq. WeChat's answer comes back through onNewIntent or a fresh
 * onCreate, where handleIntent routes it to onResp. onResp shows a toast, reports the result to
 * WXApiManager, and finishes; the api field set in onCreate is reused by onNewIntent.
 */
package com.jalvino.cpl.lg.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.netease.game.sdk.SdkManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.lua.WXApiManager;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Created in onCreate with the order's appId; onNewIntent uses this same instance.
     */
    private IWXAPI api;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the string extras appId, partnerId, prepayId, packageValue, nonceStr, timeStamp
        // and sign; any missing key leaves null in that field.
        Bundle bundle = this.getIntent().getExtras();
        String appId = bundle.getString("appId");
        String partnerId = bundle.getString("partnerId");
        String prepayId = bundle.getString("prepayId");
        String packageValue = bundle.getString("packageValue");
        String nonceStr = bundle.getString("nonceStr");
        String timeStamp = bundle.getString("timeStamp");
        String sign = bundle.getString("sign");
        // Registered with SdkManager's context rather than this activity, and with the
        // checkSignature argument false.
        this.api = WXAPIFactory.createWXAPI(SdkManager.getContext(), appId, false);

        // Errors here are only printed, so the payment request below is still sent. A WeChat
        // callback is only handled, and sends no request.
        try {
            if (this.api.handleIntent(this.getIntent(), this))
                return;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each of the seven fields is copied unchanged from the extras into the request.
        PayReq request = new PayReq();
        request.appId = appId;
        request.partnerId = partnerId;
        request.prepayId = prepayId;
        request.packageValue = packageValue;
        request.nonceStr = nonceStr;
        request.timeStamp = timeStamp;
        request.sign = sign;
        // The payment result does not come back from this call; it arrives later as an intent that
        // handleIntent passes to onResp.
        this.api.sendReq(request);
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
        // A reply delivered to the running activity is handed straight to onResp through the api
        // built in onCreate.
        this.api.handleIntent(intent, this);
    }

    public void onReq(BaseReq req) {
    }

    public void onResp(BaseResp resp) {
        // Only pay responses show a toast and reach WXApiManager; any other type just finishes.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                Toast.makeText(this, "支付成功", Toast.LENGTH_LONG).show();
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                Toast.makeText(this, "取消支付", Toast.LENGTH_LONG).show();
            } else {
                // The failure toast appends the raw code, for example -1 for ERR_COMM.
                Toast.makeText(this, "支付失败" + resp.errCode, Toast.LENGTH_LONG).show();
            }
            // WXApiManager gets the raw code and the SDK's errStr, not the toast text.
            WXApiManager.getInstance().onPay(resp.errCode, resp.errStr);
        }

        // Runs whatever the response type, so the activity closes after each reply.
        this.finish();
    }
}
