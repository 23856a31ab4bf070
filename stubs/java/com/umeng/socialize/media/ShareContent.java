// Stand-in for the Umeng share SDK's share content base: the title, text, link and image that one platform's share carries.
package com.umeng.socialize.media;

public class ShareContent {

	private String title, shareContent, targetUrl;
	private UMImage shareImage;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setShareImage(UMImage shareImage) {
		this.shareImage = shareImage;
	}
}
