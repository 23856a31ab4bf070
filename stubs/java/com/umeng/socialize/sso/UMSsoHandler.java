// Stand-in for the Umeng share SDK's UMSsoHandler: a platform sign-in handler that keeps its app id and key.
package com.umeng.socialize.sso;

public class UMSsoHandler {

	protected final String appId, appKey;
	protected boolean added;

	protected UMSsoHandler(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	public void addToSocialSDK() {
		added = true;
	}
}
