/*
 * Robolectric tests that drive WXApiManager the way the Lua scripts do after AppActivity has
 * started, and play the WeChat side by starting each flavour's callback activities with answer
 * extras. WXAPIFactory keeps every registered app id and every sent request in static lists, which
 * the tests clear before each run and read back to check what was sent. Answers written by the
 * callback activities land in the same JSONObject that the Lua call passed in, so each test keeps
 * that object and checks its keys afterwards. Sharing, paying, login and QR image creation are
 * each checked for both their request and their answer.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import com.igexin.sdk.PushManager;
import com.jalvino.cpl.lg.R;
import com.ralleren.game.push.LocalPushManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the Lua scripts by calling WXApiManager after AppActivity has started, and plays WeChat by
 * installing com.tencent.mm and starting the callback activities with the stand-in's answer extras.
 */
@RunWith(RobolectricTestRunner.class)
public class WXApiManagerTest {

    /**
     * Each name is a package segment under com.jalvino.cpl. Every flavour must hold
     * wxapi.WXEntryActivity and wxapi.WXPayEntryActivity, because activity() loads them by name.
     */
    static final String[] FLAVOURS = {"bbhby", "jbfish", "lg", "lghb", "mfby", "mfbyyx"};

    private Application app;
    private ActivityController<AppActivity> start;

    @Before
    public void startGame() {
        // The lists are static and outlive a single test, so they are cleared before AppActivity
        // starts; REGISTERED_APP_IDS then holds only this start's registration.
        WXAPIFactory.SENT_REQUESTS.clear();
        WXAPIFactory.REGISTERED_APP_IDS.clear();
        start = Robolectric.buildActivity(AppActivity.class).setup();
        app = start.get().getApplication();
        // Gives the shadow package manager an application icon for this package, so code that
        // loads the app's own icon gets R.drawable.icon.
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), app.getDrawable(R.drawable.icon));
    }

    /**
     * Registers a package named com.tencent.mm with the shadow package manager. Until this runs,
     * share reports that WeChat is not installed and sends nothing.
     */
    private void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
    }

    /**
     * For example, flavour "lg" and name "WXEntryActivity" load
     * com.jalvino.cpl.lg.wxapi.WXEntryActivity. asSubclass throws if the class is not an Activity.
     */
    private static Class<? extends Activity> activity(String flavour, String name) throws Exception {
        return Class.forName("com.jalvino.cpl." + flavour + ".wxapi." + name).asSubclass(Activity.class);
    }

    /** WeChat's answer, as the stand-in reads it. */
    private Intent answer(Class<? extends Activity> target, int type, int errCode) {
        // The tests use type 1 for login, 2 for share and 5 for pay answers. The error string and
        // code are derived from errCode; for example, errCode 0 gives "err0" and "code0", and -1
        // gives "err-1".
        return new Intent(app, target)
                .putExtra(WXAPIFactory.EXTRA_TYPE, type)
                .putExtra(WXAPIFactory.EXTRA_ERR_CODE, errCode)
                .putExtra(WXAPIFactory.EXTRA_ERR_STR, "err" + errCode)
                .putExtra(WXAPIFactory.EXTRA_CODE, "code" + errCode);
    }

    private Object lastSent() {
        // The most recently sent request; this throws if nothing has been sent.
        return WXAPIFactory.SENT_REQUESTS.get(WXAPIFactory.SENT_REQUESTS.size() - 1);
    }

    @Test
    public void startRegistersTheChannelsAppIdAndPushClient() {
        // onCreate picked the app id from R.string.channel, so in this build both AppRegister and
        // the single registration hold WEIXIN_ID_LG. The push client has an id once start-up
        // finishes.
        assertEquals(WXApiManager.WEIXIN_ID_LG, AppRegister.getInstance().getAppId());
        assertEquals(Arrays.asList(WXApiManager.WEIXIN_ID_LG), WXAPIFactory.REGISTERED_APP_IDS);
        assertNotNull(PushManager.getInstance().getClientid(app));

        // The refresh broadcast reaches the receiver that regToWX registered, which registers the
        // same app id again, making a second list entry.
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        app.sendBroadcast(refresh);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, WXAPIFactory.REGISTERED_APP_IDS.size());
        assertEquals(WXApiManager.WEIXIN_ID_LG, WXAPIFactory.REGISTERED_APP_IDS.get(1));

        // Destroying the activity runs onDestroy, which unregisters the receiver, so the next
        // broadcast adds nothing and the count stays at 2.
        start.destroy();
        app.sendBroadcast(refresh);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, WXAPIFactory.REGISTERED_APP_IDS.size());
    }

    @Test
    public void channelTablePicksEachAppId() {
        // Each row pairs a channel with the app id it should select. Both an unlisted channel and
        // null fall back to WEIXIN_ID_CJ.
        String[][] table = {
            {"yyddz", WXApiManager.WEIXIN_ID}, {"hlfish", WXApiManager.WEIXIN_ID_F},
            {"dwcfish", WXApiManager.WEIXIN_ID_DWC}, {"dragonhb", WXApiManager.WEIXIN_ID_LGHB},
            {"dragon", WXApiManager.WEIXIN_ID_LG}, {"angle", WXApiManager.WEIXIN_ID_DY},
            {"sxfish", WXApiManager.WEIXIN_ID_SX}, {"jjfish", WXApiManager.WEIXIN_ID_JJ},
            {"qmfish", WXApiManager.WEIXIN_ID_QM}, {"mnfish", WXApiManager.WEIXIN_ID_MN},
            {"wlfish", WXApiManager.WEIXIN_ID_WL}, {"jbfish", WXApiManager.WEIXIN_ID_JB},
            {"fwfish", WXApiManager.WEIXIN_ID_FW}, {"other", WXApiManager.WEIXIN_ID_CJ},
            {null, WXApiManager.WEIXIN_ID_CJ},
        };
        for (String[] row : table) {
            // Each row re-initialises the singleton and unregisters its receiver before the next
            // row, so at most one receiver is registered while the table runs.
            WXApiManager.init(start.get(), row[0]);
            WXApiManager.getInstance().regToWX();
            WXApiManager.getInstance().unregisterReceiver();
            // row[0] is the assertion message, so a failure names the channel, printed as "null"
            // for the null row.
            assertEquals(row[0], row[1], AppRegister.getInstance().getAppId());
        }
    }

    @Test
    public void loginAnswersReachLuaThroughEveryFlavour() throws Exception {
        // The same manager instance serves every flavour; only the callback activity that receives
        // the answer changes.
        for (String flavour : FLAVOURS) {
            JSONObject lua = new JSONObject();
            WXApiManager.getInstance().wxLogin(lua);
            SendAuth.Req req = (SendAuth.Req) lastSent();
            assertEquals("snsapi_message,snsapi_userinfo,snsapi_friend,snsapi_contact", req.scope);
            assertEquals("yyqipaicpl", req.state);
            // Only create() is needed, because the entry activity handles the answer as it is
            // created. errCode 0 copies the code extra ("code0") into session and sets loginType
            // and isSuccess on the JSON passed to wxLogin.
            Robolectric.buildActivity(activity(flavour, "WXEntryActivity"), answer(activity(flavour, "WXEntryActivity"), 1, 0)).create();
            assertEquals(flavour, "code0", lua.getString("session"));
            assertEquals("weixin", lua.getString("loginType"));
            assertTrue(lua.getBoolean("isSuccess"));

            JSONObject cancelled = new JSONObject();
            WXApiManager.getInstance().wxLogin(cancelled);
            // errCode -2 takes the cancel path. It sets the fixed error text, errorCode -2 and
            // isCancel, and leaves isSuccess unset.
            Robolectric.buildActivity(activity(flavour, "WXEntryActivity"), answer(activity(flavour, "WXEntryActivity"), 1, -2)).create();
            assertEquals(flavour, "用户取消", cancelled.getString("error"));
            assertEquals(-2, cancelled.getInt("errorCode"));
            assertTrue(cancelled.getBoolean("isCancel"));
            assertFalse(cancelled.has("isSuccess"));
        }
    }

    @Test
    public void sharesSendTheirContentAndAnswersReachLua() throws Exception {
        // Without WeChat installed, share writes code "1001", error "wxnotinstall" and result
        // "failed" into the JSON and sends no request.
        JSONObject notInstalled = new JSONObject().put("kind", 1).put("txt", "hi");
        WXApiManager.getInstance().share(notInstalled);
        assertEquals("1001", notInstalled.getString("code"));
        assertEquals("wxnotinstall", notInstalled.getString("error"));
        assertEquals("failed", notInstalled.getString("result"));
        assertTrue(WXAPIFactory.SENT_REQUESTS.isEmpty());

        installWeChat();
        Class<? extends Activity> entry = activity("lg", "WXEntryActivity");
        // kind selects the content (1 text, 2 web page, 3 image, as the casts below show). The
        // JSON's type becomes the request's scene.
        JSONObject text = new JSONObject().put("kind", 1).put("txt", "hello").put("type", 1);
        WXApiManager.getInstance().share(text);
        SendMessageToWX.Req req = (SendMessageToWX.Req) lastSent();
        assertEquals(1, req.scene);
        assertEquals("hello", ((WXTextObject) req.message.mediaObject).text);
        // A type-2 answer with errCode 0 marks the pending share's JSON with result "success".
        Robolectric.buildActivity(entry, answer(entry, 2, 0)).create();
        assertEquals("success", text.getString("result"));

        JSONObject page = new JSONObject().put("kind", 2).put("url", "https://example.org/")
                .put("title", "T").put("desc", "D").put("type", 0);
        WXApiManager.getInstance().share(page);
        req = (SendMessageToWX.Req) lastSent();
        assertEquals("https://example.org/", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("T", req.message.title);
        // The web page share carries a thumbnail that decodes to 120 pixels wide.
        Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
        assertEquals(120, thumb.getWidth());
        // errCode -1 turns into result "failed" plus the raw errorCode on that share's JSON.
        Robolectric.buildActivity(entry, answer(entry, 2, -1)).create();
        assertEquals("failed", page.getString("result"));
        assertEquals(-1, page.getInt("errorCode"));

        // Writes a 300 × 150 solid blue PNG for the image share to read.
        File picture = new File(app.getCacheDir(), "picture.png");
        Bitmap drawn = Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888);
        drawn.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            drawn.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        JSONObject image = new JSONObject().put("kind", 3).put("imagePath", picture.getPath()).put("type", 1);
        WXApiManager.getInstance().share(image);
        req = (SendMessageToWX.Req) lastSent();
        // The image share copies the picture byte for byte to shareimg.jpg on external storage and
        // sends that path, not the original. For this 300 × 150 picture the thumbnail is 150 × 75,
        // which keeps the same aspect ratio.
        File shared = new File(Environment.getExternalStorageDirectory(), "shareimg.jpg");
        assertArrayEquals(java.nio.file.Files.readAllBytes(picture.toPath()), java.nio.file.Files.readAllBytes(shared.toPath()));
        assertEquals(shared.getPath(), ((WXImageObject) req.message.mediaObject).imagePath);
        assertEquals(1, req.scene);
        thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
        assertEquals(150, thumb.getWidth());
        assertEquals(75, thumb.getHeight());
    }

    @Test
    public void payFromLuaSendsThePayReqAndAnswersReachLua() throws Exception {
        for (String flavour : FLAVOURS) {
            // pay maps the Lua keys onto PayReq: "extra" becomes appId, "package" becomes
            // packageValue, and "orderId" becomes extData.
            JSONObject lua = new JSONObject().put("extra", "wxapp").put("partnerId", "p").put("prepayId", "pp")
                    .put("nonceStr", "n").put("timeStamp", "t").put("package", "Sign=WXPay").put("sign", "s")
                    .put("orderId", "order1");
            WXApiManager.getInstance().pay(lua);
            PayReq req = (PayReq) lastSent();
            assertEquals("wxapp", req.appId);
            assertEquals("Sign=WXPay", req.packageValue);
            assertEquals("order1", req.extData);

            Class<? extends Activity> payEntry = activity(flavour, "WXPayEntryActivity");
            // A type-5 answer with errCode -1 writes the error string "err-1" and errorCode -1
            // into the JSON given to pay.
            Robolectric.buildActivity(payEntry, answer(payEntry, 5, -1)).create();
            assertEquals(flavour, "err-1", lua.getString("error"));
            assertEquals(-1, lua.getInt("errorCode"));

            // A fresh copy of the JSON, already carrying the error keys, becomes the pending
            // object, so a success must set errorCode 0 on it.
            JSONObject paid = new JSONObject(lua.toString());
            WXApiManager.getInstance().pay(paid);
            Robolectric.buildActivity(payEntry, answer(payEntry, 5, 0)).create();
            assertEquals(0, paid.getInt("errorCode"));
        }
    }

    @Test
    public void payFromExtrasSendsThePayReqAndToastsTheAnswer() throws Exception {
        // WXPayEntryActivity can also pay on its own: it reads these intent extras by these exact
        // key names and sends the PayReq with no Lua JSON involved.
        String[] keys = {"appId", "partnerId", "prepayId", "packageValue", "nonceStr", "timeStamp", "sign"};
        for (String flavour : FLAVOURS) {
            Class<? extends Activity> payEntry = activity(flavour, "WXPayEntryActivity");
            Intent extras = new Intent(app, payEntry);
            for (String key : keys) {
                extras.putExtra(key, key + "-value");
            }
            ActivityController<? extends Activity> pay = Robolectric.buildActivity(payEntry, extras).create();
            PayReq req = (PayReq) lastSent();
            assertEquals("appId-value", req.appId);
            assertEquals("partnerId-value", req.partnerId);
            assertEquals("prepayId-value", req.prepayId);
            assertEquals("packageValue-value", req.packageValue);
            assertEquals("nonceStr-value", req.nonceStr);
            assertEquals("timeStamp-value", req.timeStamp);
            assertEquals("sign-value", req.sign);

            // newIntent delivers each answer to the same running activity. errCode 0 and -2 each
            // show their own fixed toast, and any other code shows the failure text with the code
            // appended, as in "支付失败-1". The activity is finishing after the answers.
            pay.newIntent(answer(payEntry, 5, 0));
            assertEquals(flavour, "支付成功", ShadowToast.getTextOfLatestToast());
            pay.newIntent(answer(payEntry, 5, -2));
            assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
            pay.newIntent(answer(payEntry, 5, -1));
            assertEquals("支付失败-1", ShadowToast.getTextOfLatestToast());
            assertTrue(pay.get().isFinishing());
        }
    }

    @Test
    public void qrImageIsWrittenAndReported() throws Exception {
        // createQRImage renders the url into a PNG of the requested width and height at
        // filesDir/4ocean/ewm.png. It reports the file path as returl and sets result to
        // "success".
        JSONObject lua = new JSONObject().put("url", "https://example.org/qr").put("width", 200).put("height", 160);
        WXApiManager.getInstance().createQRImage(lua);
        assertEquals("success", lua.getString("result"));
        File png = new File(app.getFilesDir(), "4ocean/ewm.png");
        assertEquals(png.getPath(), lua.getString("returl"));
        Bitmap qr = BitmapFactory.decodeFile(png.getPath());
        assertEquals(200, qr.getWidth());
        assertEquals(160, qr.getHeight());
        // Scans the middle row (y = 80) and requires both pure black and pure white pixels,
        // showing that a code pattern was drawn rather than a blank image.
        boolean dark = false, light = false;
        for (int x = 0; x < 200; x++) {
            int pixel = qr.getPixel(x, 80);
            dark |= pixel == Color.BLACK;
            light |= pixel == Color.WHITE;
        }
        assertTrue(dark && light);

        // An empty url yields result "fail", spelled differently from the "failed" that share
        // reports.
        JSONObject empty = new JSONObject().put("url", "").put("width", 200).put("height", 160);
        WXApiManager.getInstance().createQRImage(empty);
        assertEquals("fail", empty.getString("result"));
    }

    @Test
    public void pushClientIdIsThePushClientsId() {
        // LocalPushManager.getPushClientId returns the same id the push client reports for this
        // application.
        assertEquals(PushManager.getInstance().getClientid(app), LocalPushManager.getPushClientId());
    }
}
