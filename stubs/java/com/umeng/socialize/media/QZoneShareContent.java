// Stand-in for the Umeng share SDK's QZoneShareContent: content shared to QQ zone.
package com.umeng.socialize.media;

public class QZoneShareContent extends ShareContent {
}
