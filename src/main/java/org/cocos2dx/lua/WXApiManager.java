/*
 * Connects Lua game scripts to the WeChat OpenSDK for login, payment and text, link or image
 * sharing, and also renders QR codes to a PNG file. init stores the Activity and channel string,
 * and regToWX then picks an app id from that channel and creates wxApi; every sending method
 * relies on both. Each request method stores the caller's JSON in a static field first. When the
 * response arrives, the matching onPay, onShareResp or onLoginResp adds result keys to that same
 * object, passes it to Lua through PSJNIHelper.callLuaFunction and clears the field.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import org.cocos2dx.utils.PSJNIHelper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pending request objects are static and there is one per kind, so a new login, pay or share
 * request replaces any earlier one of its kind that has not been answered yet.
 */
public class WXApiManager {

	private static Context contextInstance;
	private static String channelName;
	private static JSONObject mLoginJsonObject = null;
	private static JSONObject mPayJsonObject = null;
	public IWXAPI wxApi = null;
	private static WXApiManager instance = null;
	/**
	 * These are read only when regToWX runs. They are public and not final, so any value assigned
	 * before that call is the one that gets registered.
	 */
	public static String WEIXIN_ID = "<WEIXIN_APP_ID>";
	public static String WEIXIN_ID_QM = "<WEIXIN_APP_ID_QM>";
	public static String WEIXIN_ID_CJ = "<WEIXIN_APP_ID_CJ>";
	public static String WEIXIN_ID_JJ = "<WEIXIN_APP_ID_JJ>";
	public static String WEIXIN_ID_F = "<WEIXIN_APP_ID_F>";
	public static String WEIXIN_ID_LG = "<WEIXIN_APP_ID_LG>";
	public static String WEIXIN_ID_LGHB = "<WEIXIN_APP_ID_LGHB>";
	public static String WEIXIN_ID_MN = "<WEIXIN_APP_ID_MN>";
	public static String WEIXIN_ID_JB = "<WEIXIN_APP_ID_JB>";
	public static String WEIXIN_ID_WL = "<WEIXIN_APP_ID_WL>";
	
	public static String WEIXIN_ID_SX = "<WEIXIN_APP_ID_SX>";
	public static String WEIXIN_ID_FW = "<WEIXIN_APP_ID_FW>";
	public static String WEIXIN_ID_DWC = "<WEIXIN_APP_ID_DWC>";
	public static String WEIXIN_ID_DY = "<WEIXIN_APP_ID_DY>";
	/**
	 * Set by regToWX and cleared by unregisterReceiver; null means this object has no receiver
	 * registered.
	 */
	private BroadcastReceiver receiver;
	
	private static JSONObject  mShareJsonObject = null;
	
	/**
	 * Must run before regToWX.
	 */
	public static void init(Activity activity, String channel) {
		contextInstance = activity;
		channelName = channel;
	}
	
	/**
	 * Finishes a pending payment by writing the error text and code into the JSON saved by pay and
	 * sending it to Lua. With no pending payment it does nothing, so a second call for the same
	 * payment is ignored because the field was already cleared.
	 */
	public void onPay(int errCode, String err) {
		if(mPayJsonObject != null) {
			try {
				mPayJsonObject.putOpt("error", err);
				mPayJsonObject.putOpt("errorCode", errCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			PSJNIHelper.callLuaFunction(mPayJsonObject.toString());
			mPayJsonObject = null;
		}
	}

	/**
	 * Adds "code" to the stored share JSON, then marks it failed with the error details or marks
	 * it successful. For example, share() without WeChat installed passes 1001, which differs from
	 * ERR_OK, so Lua gets result "failed". The field is cleared even when nothing was pending.
	 */
	public void onShareResp(String code, int errCode, String err) {
		if (mShareJsonObject != null) {
			try {
				mShareJsonObject.putOpt("code", code);
				if (errCode != BaseResp.ErrCode.ERR_OK) {
					mShareJsonObject.putOpt("error", err);
					mShareJsonObject.putOpt("errorCode", errCode);
					mShareJsonObject.putOpt("result", "failed");
				}
				else {
					mShareJsonObject.putOpt("result", "success");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			PSJNIHelper.callLuaFunction(mShareJsonObject.toString());
		}
		mShareJsonObject = null;
	}

	/**
	 * The auth code goes to Lua under the key "session". The else below pairs with the errCode !=
	 * ERR_OK test despite its indentation, so isSuccess is set only on ERR_OK, and isCancel is
	 * added only for a user cancel.
	 */
	public void onLoginResp(final String code, final int errCode,final String err) {
		if(mLoginJsonObject != null) {
			try {
				mLoginJsonObject.putOpt("session", code);
				mLoginJsonObject.putOpt("loginType", "weixin");
				if (errCode != BaseResp.ErrCode.ERR_OK) {
					mLoginJsonObject.putOpt("error", err);
					mLoginJsonObject.putOpt("errorCode", errCode);
					if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL)
						mLoginJsonObject.putOpt("isCancel", true);
					}
					else
					mLoginJsonObject.putOpt("isSuccess", true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				PSJNIHelper.callLuaFunction(mLoginJsonObject.toString());
			}
		mLoginJsonObject = null;
	}
	
	public IWXAPI getWXAPI() {
		return wxApi;
	}
	
	/**
	 * Creates the shared instance on the first call. Its wxApi stays null until regToWX runs on
	 * it.
	 */
	public static WXApiManager getInstance() {
		if(instance == null) {
			instance = new WXApiManager();
		}
		return instance;
	}

	/**
	 * Tests run top to bottom and the first match wins, so the order matters. "dragon" together
	 * with "hb" must be tested before plain "dragon": "dragonhb" gives WEIXIN_ID_LGHB, while
	 * "dragon1" gives WEIXIN_ID_LG. A null channel, or one matching none of the tests, falls
	 * through to WEIXIN_ID_CJ.
	 */
	public void regToWX() {
		// Declared final so the anonymous receiver below can capture it and re-register with
		// exactly the same id.
		final String weixinid;
		if (channelName != null && channelName.contains("yyddz")) {
			weixinid = WEIXIN_ID;
		} 
		else if (channelName != null && channelName.contains("hlfish")) {
			weixinid = WEIXIN_ID_F;
		}
		else if (channelName != null && channelName.contains("dwcfish")) {
			weixinid = WEIXIN_ID_DWC;
		}	
		else if (channelName != null && channelName.contains("dragon") && channelName.contains("hb")) {
			weixinid = WEIXIN_ID_LGHB;
		}
		else if (channelName != null && channelName.contains("dragon")) {
			weixinid = WEIXIN_ID_LG;
		}
		else if (channelName != null && channelName.contains("angle")) {
			weixinid = WEIXIN_ID_DY;
		}
		else if (channelName != null && channelName.contains("sxfish")) {
			weixinid = WEIXIN_ID_SX;
		}
		else if (channelName != null && channelName.contains("jjfish")) {
			weixinid = WEIXIN_ID_JJ;
		}
		else if (channelName != null && channelName.contains("qmfish")) {
			weixinid = WEIXIN_ID_QM;
		}
		else if (channelName != null && channelName.contains("mnfish")) {
			weixinid = WEIXIN_ID_MN;
		}
		else if (channelName != null && channelName.contains("wlfish")) {
			weixinid = WEIXIN_ID_WL;
		}
		else if (channelName != null && channelName.contains("jbfish")) {
			weixinid = WEIXIN_ID_JB;
		}
		else if (channelName != null && channelName.contains("fwfish")) {
			weixinid = WEIXIN_ID_FW;
		}
		else {
			weixinid = WEIXIN_ID_CJ;
		}
		
		AppRegister.getInstance().setAppId(weixinid);

		wxApi = WXAPIFactory.createWXAPI(contextInstance, weixinid, true);
		
		wxApi.registerApp(weixinid);

		// re-register whenever WeChat asks apps to refresh
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) 
			{   
				System.out.println("registerReceiver onReceive " + weixinid);
				wxApi.registerApp(weixinid);
			}
		};
		// Registered on the Activity given to init, so unregisterReceiver must run while that same
		// context is still the one stored.
		contextInstance.registerReceiver(receiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));  
    }

    /**
     * Safe to call repeatedly because the field is nulled after the first unregister.
     */
    public void unregisterReceiver() {
        if (receiver != null) {
            contextInstance.unregisterReceiver(receiver);
            receiver = null;
        }
    }
	
	/**
	 * The JSON is stored before parsing, so onPay can report either a parse failure here or
	 * WeChat's later response. The app id comes from the "extra" key. "orderId" is optional and
	 * leaves extData null when it is absent.
	 */
	public void pay(JSONObject jsonObject) {
		mPayJsonObject = jsonObject;
		PayReq req = new PayReq();
		try {
			req.appId = jsonObject.getString("extra");
			req.partnerId = jsonObject.getString("partnerId");
			req.prepayId = jsonObject.getString("prepayId");
			req.nonceStr = jsonObject.getString("nonceStr");
			req.timeStamp = jsonObject.getString("timeStamp");
			req.packageValue = jsonObject.getString("package");
			req.sign = jsonObject.getString("sign");
			req.extData = jsonObject.optString("orderId", null);
		} catch (Exception ex) {
			// A missing key is reported to Lua as a failed payment, and nothing is sent.
			onPay(-1, ex.getMessage());
			return;
		}
		wxApi.sendReq(req);
	}

	/**
	 * The JSON is stored first so that onShareResp, including the not-installed case, reports on
	 * this request. "kind" selects the content: 1 is text, 2 is a link, 3 is an image. A missing
	 * or other kind sends nothing and leaves the JSON stored with no callback.
	 */
	public void share(JSONObject jsonObject) {
		mShareJsonObject = jsonObject;
		if (!isWXAppInstalled()) {
			onShareResp("1001", 1001, "wxnotinstall");
			return;
		}
		
		// The app icon is loaded once into the static bmIcon and reused by later link shares for
		// their thumbnail.
		if (bmIcon == null) {
			getIconBitmap();
		}
		
		
		int type = jsonObject.optInt("kind");
		if (type == 1) {
			shareTxt(jsonObject);
		} else if (type == 2) {
			shareURL(jsonObject);
		} else if (type == 3) {
			shareIMG(jsonObject);
		}
	}

    private void shareTxt(JSONObject jsonObject){
        String text = jsonObject.optString("txt");
        // "type" is passed unchanged as the WeChat scene, and it defaults to 0 when missing.
        int scene = jsonObject.optInt("type");

        //初始化一个 WXTextObject 对象
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        //用 WXTextObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = text;

        //构造一个 Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text"); //transaction 字段用于唯一标识一个请求
        req.message = msg;
        req.scene = scene;
        
        //调用 api 接口发送数据到微信
        wxApi.sendReq(req);
    }

    
    /**
     * Appends the current time in milliseconds to the type label, for example "text" followed by
     * the millisecond count. Two calls in the same millisecond give the same id.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    
    /**
     * Width in pixels of image-share thumbnails; their height is scaled to keep the aspect ratio.
     */
    private static int THUMB_SIZE = 150;
    
    /**
     * Draws the bitmap onto a same-size RGB_565 copy, which has no alpha channel, then encodes
     * that copy as JPEG at quality 100 and recycles the copy. The caller's bitmap is left
     * untouched.
     */
    public static byte[] bmpToByteArrayCompress(Bitmap oldbmp, boolean needRecycle) {
      int wid=oldbmp.getWidth();
      int hgt=oldbmp.getHeight();
      Bitmap newbmp=Bitmap.createBitmap(wid, hgt, Bitmap.Config.RGB_565);
      Canvas canvasTemp = new Canvas(newbmp);
      Rect dstRect = new Rect(0, 0, wid, hgt);

      canvasTemp.drawBitmap(oldbmp, dstRect, dstRect, null);
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      newbmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
      newbmp.recycle();
      byte[] result = baos.toByteArray();
      try {
                baos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
    }
    
    /**
     * Encodes as PNG, which keeps the alpha channel, and recycles the source bitmap only when
     * needRecycle is true.
     */
    private static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

	private void shareURL(JSONObject jsonObject) {
		WXWebpageObject webpage = new WXWebpageObject();
		int type = jsonObject.optInt("type");
		String url = jsonObject.optString("url");
		String title = jsonObject.optString("title");
		String description = jsonObject.optString("desc");
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		
		
		// Builds a 120x120 white thumbnail with the icon scaled to width 120 and drawn at the
		// top-left. A 192x96 icon becomes 120x60, leaving the lower 60 rows white, while a taller
		// icon is cut off at the bottom.
		if (bmIcon != null) {
			int w = bmIcon.getWidth(), h = bmIcon.getHeight();
			int ts = 120;
			Bitmap resizeBmp = Bitmap.createBitmap(ts, ts, Bitmap.Config.ARGB_8888);
			Bitmap bmp = Bitmap.createScaledBitmap(bmIcon, ts, h * ts / w, true);
			Canvas canvas = new Canvas(resizeBmp);
			canvas.drawColor(contextInstance.getResources().getColor(
					android.R.color.white));
			canvas.drawBitmap(bmp, 0, 0, new Paint());
			
			msg.thumbData= bmpToByteArrayCompress(resizeBmp, true);
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = type;
		wxApi.sendReq(req);
	}

    /**
     * Deletes any existing target and then copies in 1444-byte chunks, printing the running byte
     * total. If the source is missing nothing is deleted or copied. Errors are printed, not
     * thrown.
     */
    private void copyFile(String oldPath, String newPath) {
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { //文件存在时
                File newPathdir = new File(newPath);
                
                if (newPathdir != null && newPathdir.exists()) {
                    newPathdir.delete();
                }
                
                try (InputStream inStream = new FileInputStream(oldPath); //读入原文件
                        FileOutputStream fs = new FileOutputStream(newPath)) {
                    byte[] buffer = new byte[1444];
                    while ( (byteread = inStream.read(buffer)) != -1) {
                        bytesum += byteread; //字节数 文件大小
                        System.out.println(bytesum);
                        fs.write(buffer, 0, byteread);
                    }
                }
            }
        }
        catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        }

    }  
    
    /**
     * Decodes at reduced size to save memory. The decoder treats a sample size of 3 as 2, so a
     * 1200x800 file decodes to about 600x400. Returns null when the file cannot be decoded.
     */
    private Bitmap loadPicture(String uriString){  
		BitmapFactory.Options opts = new BitmapFactory.Options();  
		opts.inJustDecodeBounds = false;  
		opts.inSampleSize = 3;  
		return BitmapFactory.decodeFile(uriString, opts);
    } 
    /**
     * The image is copied to a fixed file in external storage, and WeChat is given that file's
     * path rather than the image bytes. An empty path or an undecodable file returns without
     * sending anything and without calling back Lua.
     */
    private void shareIMG(JSONObject jsonObject) {
		String imagePath = jsonObject.optString("imagePath");
		if (TextUtils.isEmpty(imagePath)) {
			return;
		}
		

		 // "/shareimg" + ".jpg" is the same path rebuilt on the next line, so the share uses the
		 // fresh copy.
		 copyFile(imagePath, Environment.getExternalStorageDirectory()+ "/shareimg" + ".jpg");
		 
		 imagePath = Environment.getExternalStorageDirectory() + "/shareimg.jpg";
		 
	String title = jsonObject.optString("title");
	String desc = jsonObject.optString("desc");
	
		int type = jsonObject.optInt("type");
		
		
		
		WXMediaMessage msg = new WXMediaMessage();
		msg.description = desc;
		Bitmap bitmap = loadPicture(imagePath);  
		if (bitmap == null) {
			return;
		}
		WXImageObject imageObject = new WXImageObject();     
		imageObject.setImagePath(imagePath);
		msg.mediaObject = imageObject;
		 int w = bitmap.getWidth(),h = bitmap.getHeight();  
		 // Thumbnail height keeps the aspect ratio. A decoded 600x400 bitmap gives 150x100,
		 // because 400*150/600 = 100.
		 msg.thumbData =  bmpToByteArrayCompress(Bitmap.createScaledBitmap(bitmap,THUMB_SIZE,h*THUMB_SIZE/w,true),true);  
		bitmap.recycle();
		msg.title = title;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		req.transaction = buildTransaction("image");
		req.scene = type;
		wxApi.sendReq(req);
	}

	/**
	 * Stores the JSON so onLoginResp can fill it when WeChat returns an auth code. The scope and
	 * state strings are fixed.
	 */
	public void wxLogin(JSONObject jsonObject) {
		mLoginJsonObject = jsonObject;
		
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_message,snsapi_userinfo,snsapi_friend,snsapi_contact";
		req.state = "yyqipaicpl";
		wxApi.sendReq(req);
		
	}
	
	/**
	 * Needs regToWX to have run first, because getWXAPI returns wxApi as it stands.
	 */
	public boolean isWXAppInstalled() {
		return getWXAPI().isWXAppInstalled();
	}
	
	/**
	 * Width and height default to 0 when missing, and the margin defaults to 2 modules. Lua gets
	 * result "success" with returl only when the URL is non-empty and encoding succeeds. An empty
	 * URL or a WriterException falls through to the "fail" report below.
	 */
	public void createQRImage(JSONObject jsonObject) {
		String url = jsonObject.optString("url");
		int QR_WIDTH = jsonObject.optInt("width");
		int QR_HEIGHT = jsonObject.optInt("height");
		int margin = jsonObject.optInt("margin",2);
		try {
			// 判断URL合法性
			if (url != null && !"".equals(url) && url.length() >= 1) {
			Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			hints.put(EncodeHintType.MARGIN, margin);
			// 图像数据转换，使用了矩阵转换
			BitMatrix bitMatrix = new QRCodeWriter().encode(url,
					BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
			// The pixels are stored row by row. With width 200, the module at x=5, y=2 lands at
			// index 2*200+5 = 405.
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			// 下面这里按照二维码的算法，逐个生成二维码的图片，
			// 两个for循环是图片横列扫描的结果
			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					if (bitMatrix.get(x, y)) {
						pixels[y * QR_WIDTH + x] = Color.BLACK;
					} else {
						pixels[y * QR_WIDTH + x] = Color.WHITE;
					}
				}
			}
			// 生成二维码图片的格式，使用ARGB_8888
			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
					Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			// returl is an empty string when the file could not be created, but result is still
			// "success".
			String ret = saveBitmapFile(bitmap);
			try {
				jsonObject.put("returl", ret);
				jsonObject.put("result", "success");
				PSJNIHelper.callLuaFunction(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return;
			}
		} catch (WriterException e) {
			e.printStackTrace();
		}
		try {
			jsonObject.put("result", "fail");
			PSJNIHelper.callLuaFunction(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always writes to the same file name under the app's private files directory, so each QR code
	 * replaces the previous one. Returns the full path, or "" if creating the file throws. A
	 * failed write only prints a trace and still returns the path.
	 */
	public String saveBitmapFile(Bitmap bitmap) {
		String path = contextInstance.getFilesDir().getPath() + File.separator
				+ "4ocean" + File.separator;
		if (!path.equals("")) {
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
			try {
				File file2 = new File(path + "ewm" + ".png");
				file2.createNewFile();
				try (BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(file2))) {

					bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
					bos.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return path + "ewm" + ".png";
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return "";
	}
	private static Bitmap bmIcon;
	 /**
	  * Looks up this app's own icon through the package manager and caches its bitmap in bmIcon
	  * for link-share thumbnails.
	  */
	 private void getIconBitmap() {
	    ApplicationInfo ai = null;
	    PackageManager pm  = null;
	    
	    try 
	    {
	    	pm = contextInstance.getApplicationContext().getPackageManager();
	        ai = pm.getApplicationInfo(contextInstance.getPackageName(), 0);
	    } 
	    catch (final PackageManager.NameNotFoundException e)
	    {
	        ai = null;
	    }

	    Drawable applicationIcon = pm.getApplicationIcon(ai);

	    bmIcon = ((BitmapDrawable)applicationIcon).getBitmap();

	}
	 
	/**
	 * Decodes an icon from the app's assets, and returns null when the asset cannot be opened.
	 */
	private Bitmap getXiaomiIconBitmap() {
		InputStream is = null;
		try {
		  is = contextInstance.getAssets().open("res/res_share/appIcon.png"); 
		} catch (Exception e) {
		  Log.d("file not found", e.getMessage());
		}
		
		if (is == null) {
			return null;
		} else {
			return BitmapFactory.decodeStream(is);
		}
	 }
}
