// Stand-in for the Umeng update SDK's UmengUpdateListener: receives the update check's status (0 newer version, 1 none, 2 no wifi, 3 timeout).
package com.umeng.update;

public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
