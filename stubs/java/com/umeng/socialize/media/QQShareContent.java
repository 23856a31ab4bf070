// Stand-in for the Umeng share SDK's QQShareContent: content shared to QQ.
package com.umeng.socialize.media;

public class QQShareContent extends ShareContent {
}
