// Stand-in for the Umeng share SDK's SocializeConfig: keeps the sign-in handler and whether toasts are shown.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	private UMSsoHandler ssoHandler;
	private boolean showToast = true;

	public void setSsoHandler(UMSsoHandler handler) {
		ssoHandler = handler;
	}

	public void closeToast() {
		showToast = false;
	}
}
