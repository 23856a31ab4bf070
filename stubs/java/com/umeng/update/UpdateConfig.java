// Stand-in for the Umeng update SDK's UpdateConfig: the debug switch, which the stand-in ignores.
package com.umeng.update;

public class UpdateConfig {

	public static void setDebug(boolean debug) {
	}
}
