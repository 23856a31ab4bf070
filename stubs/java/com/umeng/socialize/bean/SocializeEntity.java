// Stand-in for the Umeng share SDK's SocializeEntity: the shared entity passed to the share listener (the app reads nothing from it).
package com.umeng.socialize.bean;

public class SocializeEntity {
}
