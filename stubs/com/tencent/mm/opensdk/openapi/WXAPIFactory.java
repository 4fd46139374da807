/*
 * Stand-in for WeChat's open SDK (see README): WeChat is not on these machines, so nothing is sent
 * to it. Requests are kept in SENT_REQUESTS, and WeChat's answer comes back as an intent carrying
 * the EXTRA_* extras below.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.List;

public final class WXAPIFactory {
    /** The answer's command type: 1 login, 2 share, 5 pay. */
    public static final String EXTRA_TYPE = "wxstub_type";
    public static final String EXTRA_ERR_CODE = "wxstub_errCode";
    public static final String EXTRA_ERR_STR = "wxstub_errStr";
    /** A login answer's code. */
    public static final String EXTRA_CODE = "wxstub_code";

    /** Every request sent through any IWXAPI, oldest first. */
    public static final List<BaseReq> SENT_REQUESTS = new ArrayList<BaseReq>();
    /** Every app id registered through any IWXAPI, oldest first. */
    public static final List<String> REGISTERED_APP_IDS = new ArrayList<String>();

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                REGISTERED_APP_IDS.add(id);
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(BaseReq req) {
                SENT_REQUESTS.add(req);
                System.out.println("WeChat stand-in: sendReq " + req.getClass().getName());
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
                    return false;
                }
                final int type = intent.getIntExtra(EXTRA_TYPE, 0);
                BaseResp resp;
                if (type == ConstantsAPI.COMMAND_SENDAUTH) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra(EXTRA_CODE);
                    resp = auth;
                } else {
                    resp = new BaseResp() {
                        @Override
                        public int getType() {
                            return type;
                        }
                    };
                }
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
                resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
