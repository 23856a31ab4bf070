// Stand-in for the Umeng update SDK's UpdateResponse: the update check's answer, passed back to showUpdateDialog.
package com.umeng.update;

public class UpdateResponse {
}
