// Stand-in for the Umeng share SDK's SinaShareContent: content shared to Sina weibo.
package com.umeng.socialize.media;

public class SinaShareContent extends ShareContent {
}
