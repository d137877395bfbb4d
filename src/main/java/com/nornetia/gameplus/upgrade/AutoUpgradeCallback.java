/*
 * Runs the on-screen side of an upgrade run on Android by answering each UpgradeCallback event
 * with a progress dialog or an alert prompt. Prompt buttons call back into UpgradeUtility, either
 * startUpdate to download or InitUpgradeAsync to repeat the info query, and pass this object so
 * that later events come back here. The two ProgressDialogs are built once and reused for every
 * download and MD5 check. nDownloadProgress holds the highest percent shown so far. nNetworkStatus
 * is fixed when the object is built.
 */
package com.nornetia.gameplus.upgrade;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import org.apache.log4j.Logger;

public class AutoUpgradeCallback implements UpgradeCallback {
	private Context myContext = null;
	private Logger myLog = null;
	/**
	 * Compared only against 1 and 2, the values CommonUtility.isNetworkAvailable returns for wifi
	 * and mobile; it is never refreshed, so a network change after construction is not seen.
	 */
	private int nNetworkStatus = 0;
	private ProgressDialog md5CheckDialog;
	private ProgressDialog downloadDialog;
	/**
	 * Highest whole percent put on the bar; reset to 0 on start and cancel so each new download
	 * begins from an empty bar.
	 */
	private int nDownloadProgress = 0;
	private UpgradeUtility myUpgradeUtils = null;

	public AutoUpgradeCallback(Context context, UpgradeUtility upgradeUtils,
			int networkStatus) {
		myContext = context;
		myUpgradeUtils = upgradeUtils;
		nNetworkStatus = networkStatus;
		// Spinner style for the MD5 check because no progress is reported for it, horizontal bar
		// for the download.
		md5CheckDialog = new ProgressDialog(myContext);
		md5CheckDialog
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		downloadDialog = new ProgressDialog(myContext);
		downloadDialog
				.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	}

	public Logger getLogger() {
		if (null == myLog) {
			myLog = Logger
					.getLogger(AutoUpgradeCallback.class);
		}

		return myLog;
	}

	/**
	 * Result 0 shows nothing, 1 prompts according to network kind, 2 offers an optional update
	 * with a cancel button, and any other value is shown as an error code whose only button
	 * repeats the info query.
	 */
	@Override
	public void onUpgradeInfoResult(final int result, final String message) {
		getLogger().error(
				"onUpgradeInfoResult:result[" + result + "],message[" + message
						+ "]");
		// 根据更新类型和网络状态，进行提示动作
		if (result != 0) {
			if (result == 1) {
				// On wifi the dialog has no cancel button, so the only button starts the download;
				// with status 0 neither branch runs and no prompt appears.
				if (nNetworkStatus == 1) {
					new AlertDialog.Builder(myContext)
					.setTitle("发现更新")
					.setMessage("发现新版本，请点击确定更新。")
					.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dlg,
														int which) {
													myUpgradeUtils
															.startUpdate(AutoUpgradeCallback.this);
												}
											}).show();
				}
				// On a mobile network the user is asked first and may cancel.
				if (nNetworkStatus == 2) {
					new AlertDialog.Builder(myContext).setTitle("发现更新")
											.setMessage("目前为移动网络环境，是否更新?")
											.setNegativeButton("取消", null)
											.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface dialog,
														int which) {
													myUpgradeUtils.startUpdate(AutoUpgradeCallback.this); 
												}
											}).show();
				}
			} else if (result == 2) {
				new AlertDialog.Builder(myContext)
				.setTitle("发现更新")
				.setMessage("发现新版本，是否更新?")
				.setNegativeButton("取消", null)
				.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												myUpgradeUtils
														.startUpdate(AutoUpgradeCallback.this);
											}
										}).show();
			} else {
				// setCancelable(false) keeps back from closing it, so retrying the info query is
				// the only way out.
				new AlertDialog.Builder(myContext)
									.setTitle("执行更新操作出错")
									.setMessage(
											"错误类型：[" + result + "],错误消息["
													+ message + "]")
									.setCancelable(false)
									.setPositiveButton("重试",
											new DialogInterface.OnClickListener() {
						
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													myUpgradeUtils
															.InitUpgradeAsync(
																	myContext,
																	AutoUpgradeCallback.this);
												}
											}).show();
			}
		}
	}

	@Override
	public void onDownloadStart() {
		getLogger().debug("onDownloadStart");
		// Reset before show so the check in onDownloadChange starts from zero for this download.
		nDownloadProgress = 0;
		downloadDialog.setCancelable(false);
		downloadDialog.setMax(100);
		downloadDialog.setProgress(0);
		downloadDialog.setTitle("正在更新...");
		downloadDialog.show();
	}

	@Override
	public void onDownloadChange(int progress, int total) {
		getLogger().debug(
				"onDownloadChange，progress[" + progress + "],total[" + total
						+ "]");
		// Percent is computed in float and truncated, e.g. progress 512 of total 2048 gives 0.25 ×
		// 100 = 25. Lower values are ignored, so the bar never moves backwards.
		float fProgress = progress;
		fProgress = fProgress / total;
		fProgress = fProgress * 100;
		if ((int) fProgress >= nDownloadProgress) {
			nDownloadProgress = (int) fProgress;
			downloadDialog.setProgress(nDownloadProgress);
		}
	}

	@Override
	public void onDownloadFinish(boolean success, final String message) {
		getLogger().error(
				"onDownloadFinish，success[" + success + "],message[" + message
						+ "]");
		// A failed download offers only a retry of startUpdate. The progress dialog is dismissed
		// after the alert is shown on both paths.
		if (!success) {
			new AlertDialog.Builder(myContext).setTitle("文件下载出错")
					.setMessage(message).setCancelable(false)
					.setPositiveButton("重试", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							myUpgradeUtils.startUpdate(AutoUpgradeCallback.this);
						}
					}).show();
		} else 
		{
			// Forces the bar to 100 in case the last progress event truncated below it.
			nDownloadProgress = 100;
			downloadDialog.setProgress(nDownloadProgress);
		}
		downloadDialog.dismiss();
	}

	@Override
	public void onDownloadCancel() {
		getLogger().error("onDownloadCancel");
		downloadDialog.dismiss();
		nDownloadProgress = 0;
	}

	@Override
	public void onMD5CheckStart() {
		getLogger().debug("onMD5CheckStart");
		md5CheckDialog.setTitle("MD5文件校验中");
		md5CheckDialog.setMessage("正在检查已经下载完成的文件，请稍等！");
		md5CheckDialog.show();
	}

	@Override
	public void onMD5CheckFinish(boolean success, final String message) {
		getLogger().error(
				"onMD5CheckFinish，success[" + success + "],message[" + message
						+ "]");
		// Closed first so the error alert is not left under the spinner.
		md5CheckDialog.dismiss();

		if (!success) {
			new AlertDialog.Builder(myContext).setTitle("文件验证出错")
					.setMessage(message).setCancelable(false)
					.setPositiveButton("重试", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							myUpgradeUtils.startUpdate(AutoUpgradeCallback.this);
						}
					}).show();
		}
	}

	@Override
	public void onError(final String message) {
		getLogger().error("onError，message[" + message + "]");
		// Uses the same title as the file check failure. Retry repeats the info query rather than
		// the download.
		new AlertDialog.Builder(myContext).setTitle("文件验证出错")
				.setMessage(message).setCancelable(false)
				.setPositiveButton("重试", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						myUpgradeUtils.InitUpgradeAsync(myContext,
								AutoUpgradeCallback.this);						
					}
				}).show();
	}
}
