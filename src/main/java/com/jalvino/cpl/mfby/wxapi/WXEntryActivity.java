package com.jalvino.cpl.mfby.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.cocos2dx.lua.WXApiManager;

/**
 * Receives WeChat login and share results, hands each one to WXApiManager, then closes itself.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    public WXEntryActivity() {
    }

    public void onReq(BaseReq req) {
    }

    public void onResp(BaseResp resp) {
        int errCode = resp.errCode;
        String message;
        // Codes -1, -3, -4 and -5 all get the refusal message, -2 gets the cancel message, 0 gets
        // the success text, and any other code gets the generic failure message.
        if (errCode != -5 && errCode != -4 && errCode != -3) {
            if (errCode == -2) {
                message = "用户取消";
            } else if (errCode != -1) {
                if (errCode != 0) {
                    message = "微信登录失败";
                } else {
                    // The success message comes out as ":ok".
                    StringBuilder builder = new StringBuilder();
                    builder.append("");
                    builder.append(":");
                    builder.append("ok");
                    message = builder.toString();
                }
            } else {
                message = "用户拒绝授权";
            }
        } else {
            message = "用户拒绝授权";
        }

        // 1: login (SendAuth), 2: share
        int type = resp.getType();
        if (type == 1) {
            // This cast holds only because type 1 marks a login response.
            SendAuth.Resp authResp = (SendAuth.Resp)resp;
            WXApiManager.getInstance().onLoginResp(authResp.code, errCode, message);
        } else if (type == 2) {
            WXApiManager.getInstance().onShareResp("", errCode, message);
        }

        // Runs for every response type, so the activity never stays open after a callback.
        this.finish();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXApiManager.getInstance().getWXAPI().handleIntent(this.getIntent(), this);
    }

    public void onDestroy() {
        super.onDestroy();
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Must come before handleIntent, which reads getIntent(), so the newest callback is the
        // one parsed.
        this.setIntent(intent);
        WXApiManager.getInstance().getWXAPI().handleIntent(this.getIntent(), this);
    }
}
