// Stand-in for the Umeng share SDK's CircleShareContent: content shared to WeChat moments.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.ShareContent;

public class CircleShareContent extends ShareContent {
}
