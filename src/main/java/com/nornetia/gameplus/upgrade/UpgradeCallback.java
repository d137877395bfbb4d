/*
 * Events an upgrade run reports to its listener: info result, download start, progress, finish and
 * cancel, MD5 check start and finish, and errors.
 */
package com.nornetia.gameplus.upgrade;

public interface UpgradeCallback {
	void onUpgradeInfoResult(int result, String message);

	void onDownloadStart();

	void onDownloadChange(int progress, int total);

	void onDownloadFinish(boolean finishResult, String message);

	void onDownloadCancel();

	void onMD5CheckStart();

	void onMD5CheckFinish(boolean finishResult, String message);

	void onError(String message);
}
