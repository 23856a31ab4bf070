// Stand-in for the Umeng share SDK's WeiXinShareContent: content shared to a WeChat friend.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.ShareContent;

public class WeiXinShareContent extends ShareContent {
}
