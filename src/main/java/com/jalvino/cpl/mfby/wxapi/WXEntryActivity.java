/*
 * Receives WeChat login and share results: onCreate and onNewIntent pass the intent to
 * WXApiManager's shared API object with this activity as handler, and onResp maps errCode to a
 * message, forwards it with the login code or share result, then finishes.
 */
package com.jalvino.cpl.mfby.wxapi;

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
    public void onReq(BaseReq req) {
    }

    public void onResp(BaseResp resp) {
        int errCode = resp.errCode;
        String message;
        // Unsupported, auth-denied and send-failed codes share the authorization-denied message,
        // as does ERR_COMM below; cancel, OK and every other code get their own text.
        if (errCode != BaseResp.ErrCode.ERR_UNSUPPORT && errCode != BaseResp.ErrCode.ERR_AUTH_DENIED
                && errCode != BaseResp.ErrCode.ERR_SENT_FAILED) {
            if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                message = "用户取消";
            } else if (errCode != BaseResp.ErrCode.ERR_COMM) {
                if (errCode != BaseResp.ErrCode.ERR_OK) {
                    message = "微信登录失败";
                } else {
                    message = ":ok";
                }
            } else {
                message = "用户拒绝授权";
            }
        } else {
            message = "用户拒绝授权";
        }

        int type = resp.getType();
        if (type == ConstantsAPI.COMMAND_SENDAUTH) {
            // The cast holds because the type check confirmed a SendAuth response; its code goes
            // to the manager.
            SendAuth.Resp authResp = (SendAuth.Resp)resp;
            WXApiManager.getInstance().onLoginResp(authResp.code, errCode, message);
        } else if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            WXApiManager.getInstance().onShareResp("", errCode, message);
        }

        // Runs for every response, handled type or not, so the activity always closes.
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
        // Set first so getIntent returns this callback, not the launch intent.
        this.setIntent(intent);
        WXApiManager.getInstance().getWXAPI().handleIntent(this.getIntent(), this);
    }
}
