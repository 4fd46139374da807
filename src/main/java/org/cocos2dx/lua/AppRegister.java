package org.cocos2dx.lua;

/**
 * Keeps the WeChat app id that WXApiManager.regToWX picked.
 */
public class AppRegister {
	private static AppRegister instance = null;
	private String appId;

	public static AppRegister getInstance() {
		if(instance == null) {
			instance = new AppRegister();
		}
		return instance;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}
}
