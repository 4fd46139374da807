/*
 * Launches a WeChat Pay request from string extras in its launch intent and reports the result.
 * onCreate builds an API object for the intent's app id and sends a PayReq unless handleIntent
 * recognizes the intent as a WeChat callback. Callbacks arriving through onNewIntent also go
 * through handleIntent to onResp, which toasts the outcome, forwards errCode and errStr to
 * WXApiManager and finishes.
 */
package com.jalvino.cpl.lghb.wxapi;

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
    private IWXAPI api;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keys are case-sensitive, e.g. "timeStamp" and "prepayId"; a missing key leaves that
        // request field null.
        Bundle bundle = getIntent().getExtras();
        String appid = bundle.getString("appId");
        String partnerId = bundle.getString("partnerId");
        String prepayid = bundle.getString("prepayId");
        String packageValue = bundle.getString("packageValue");
        String nonceStr = bundle.getString("nonceStr");
        String timestamp = bundle.getString("timeStamp");
        String sign = bundle.getString("sign");

        api = WXAPIFactory.createWXAPI(SdkManager.getContext(), appid, false);
        try {
            // Guarded so that a launch intent which is not a WeChat callback cannot block the
            // payment request below. A WeChat callback is only handled, and sends no request.
            if (api.handleIntent(getIntent(), this))
                return;
        } catch (Exception e) {
            e.printStackTrace();
        }

        PayReq req = new PayReq();
        req.appId = appid;
        req.partnerId = partnerId;
        req.prepayId = prepayid;
        req.packageValue = packageValue;
        req.nonceStr = nonceStr;
        req.timeStamp = timestamp;
        req.sign = sign;
        // The activity stays open here; it finishes in onResp once the result arrives.
        api.sendReq(req);
        //获取参数，拉起微信
    }

    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        this.setIntent(newIntent);
        // Uses the api created in onCreate for this activity instance.
        api.handleIntent(newIntent, this);
    }

    @Override
    public void onReq(BaseReq req){}
    
    @Override
    public void onResp(BaseResp resp){//支付结果
        // Only pay responses are toasted and forwarded; any other type just finishes.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                Toast.makeText(this, "支付成功", Toast.LENGTH_LONG).show();
            }
            else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL){
                Toast.makeText(this,"取消支付",Toast.LENGTH_LONG).show();
            }
            else {
                // The failure text is followed by the numeric code, e.g. errCode -1 appends "-1".
                Toast.makeText(this, "支付失败"+resp.errCode, Toast.LENGTH_LONG).show();
            }
            WXApiManager.getInstance().onPay(resp.errCode, resp.errStr);
        }
        finish();
    }
}
