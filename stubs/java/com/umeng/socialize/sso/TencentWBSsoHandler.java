// Stand-in for the Umeng share SDK's TencentWBSsoHandler: the Tencent weibo sign-in handler.
package com.umeng.socialize.sso;

public class TencentWBSsoHandler extends UMSsoHandler {

	public TencentWBSsoHandler() {
		super(null, null);
	}
}
