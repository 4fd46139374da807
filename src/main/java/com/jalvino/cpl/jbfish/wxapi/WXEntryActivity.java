/*
 * Receives WeChat's replies to login and share requests and passes them on to WXApiManager. When
 * WeChat starts or re-delivers to this activity, onCreate and onNewIntent give the intent to the
 * shared WXAPI held by WXApiManager, which calls back onResp. onResp maps the error code to a
 * message, routes by response type, and then finishes the activity.
 */
package com.jalvino.cpl.jbfish.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.cocos2dx.lua.WXApiManager;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Requests that WeChat starts on its own are ignored.
     */
    public void onReq(BaseReq req) {
    }

    public void onResp(BaseResp baseResp) {
        String result;
        switch(baseResp.errCode) {
            case BaseResp.ErrCode.ERR_UNSUPPORT:
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                // ERR_UNSUPPORT, ERR_AUTH_DENIED and ERR_SENT_FAILED share one message, and
                // ERR_COMM below gets the same text.
                result = "用户拒绝授权";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = "用户取消";
                break;
            case BaseResp.ErrCode.ERR_COMM:
                result = "用户拒绝授权";
                break;
            case BaseResp.ErrCode.ERR_OK:
                // Success is passed as the literal ":ok" rather than a readable message like the
                // other cases.
                result = ":ok";
                break;
            default:
                // Any code not listed above gets a fallback message.
                result = "微信登录失败";
        }

        switch(baseResp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                // Only SENDAUTH replies carry the auth code, so the cast happens in this branch
                // alone.
                SendAuth.Resp authResp = (SendAuth.Resp)baseResp;
                WXApiManager.getInstance().onLoginResp(authResp.code, baseResp.errCode, result);
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                // Share replies have no code, so an empty string stands in; other response types
                // reach no listener.
                WXApiManager.getInstance().onShareResp("", baseResp.errCode, result);
        }

        // Runs for every response type, including the ones neither case handles.
        this.finish();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared WXAPI parses WeChat's extras in the launch intent and calls onResp on this
        // activity.
        WXApiManager.getInstance().getWXAPI().handleIntent(this.getIntent(), this);
    }

    public void onDestroy() {
        super.onDestroy();
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
        // After setIntent, getIntent() returns the new reply rather than the intent that first
        // launched the activity.
        WXApiManager.getInstance().getWXAPI().handleIntent(this.getIntent(), this);
    }
}
