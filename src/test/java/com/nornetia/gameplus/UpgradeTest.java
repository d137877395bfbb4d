/*
 * Exercises UpgradeUtility and its Unity wrapper against the test server's update service. It
 * covers querying for a package synchronously and asynchronously, and downloading it with
 * progress, resume, an MD5 check and cancelling. It also covers the network and update dialogs of
 * the auto-update flow. Setup mounts fake external storage, points
 * SdgUpgradeConst.UPDATE_SERVICE_URL at the server and writes a 300000-byte random temp file that
 * the server publishes as the package. Recorder turns callbacks into strings, so event order is
 * compared as plain lists. All downloads land in one target file, so tests that want a full
 * download delete it first.
 */
package com.nornetia.gameplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.nornetia.gameplus.upgrade.AutoUpgradeCallback;
import com.nornetia.gameplus.upgrade.CommonUtility;
import com.nornetia.gameplus.upgrade.SdgUpgradeConst;
import com.nornetia.gameplus.upgrade.UpgradeCallback;
import com.nornetia.gameplus.upgrade.UpgradeUtility;
import com.nornetia.gameplus.upgrade.sdgUpgradeU3dWrap;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

public class UpgradeTest extends ServerTestBase {
	private Activity activity;
	private File apk;
	/**
	 * The same instance carries state between calls: every test runs InitUpgrade before
	 * startUpdate, and aWrongMd5DeletesTheDownload shows the download is checked against what the
	 * query returned.
	 */
	private UpgradeUtility upgrade;

	/** Records each callback as text, e.g. "change 100/200". */
	private static class Recorder implements UpgradeCallback {
		final List<String> events = new ArrayList<String>();

		public void onUpgradeInfoResult(int result, String message) {
			events.add("info " + result);
		}

		public void onDownloadStart() {
			events.add("start");
		}

		public void onDownloadChange(int progress, int total) {
			events.add("change " + progress + "/" + total);
		}

		public void onDownloadFinish(boolean ok, String message) {
			events.add("finish " + ok);
		}

		public void onDownloadCancel() {
			events.add("cancel");
		}

		public void onMD5CheckStart() {
			events.add("md5 start");
		}

		public void onMD5CheckFinish(boolean ok, String message) {
			events.add("md5 " + ok);
		}

		public void onError(String message) {
			events.add("error " + message);
		}

		/**
		 * Gives an empty string when nothing was recorded, so callers can compare without checking
		 * the size.
		 */
		String last() {
			return events.isEmpty() ? "" : events.get(events.size() - 1);
		}
	}

	@Before
	public void setUpStorageAndPackage() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers the external storage directory with many free blocks so space checks against
		// it see room for the download.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		SdgUpgradeConst.UPDATE_SERVICE_URL = server.url() + "/update/query";
		apk = File.createTempFile("game", ".apk");
		// Seed 1 makes the package bytes identical in every run; seed 2, used later, gives
		// different bytes of the same length.
		writeRandom(apk, 1);
		upgrade = new UpgradeUtility();
		UnityPlayer.currentActivity = activity;
	}

	private static void writeRandom(File file, long seed) throws Exception {
		byte[] bytes = new byte[300000];
		new Random(seed).nextBytes(bytes);
		Files.write(file.toPath(), bytes);
	}

	private File target() {
		// A leftover file here is resumed rather than replaced, as aPartialDownloadIsResumed
		// shows, which is why most tests delete it first.
		return new File(CommonUtility.getStoreageDir() + "GamePlus Demo2.0.apk");
	}

	private void setNetwork(int type) {
		ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
		// Marks the given type connected and the other disconnected; passing -1 matches neither,
		// so both Wi-Fi and mobile end up disconnected.
		for (int t : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE })
			shadowOf(cm).setNetworkInfo(t, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, t, 0,
					t == type, t == type ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	@Test
	public void initUpgradeAnswersFromTheUpdateService() throws Exception {
		server.publishPackage(2000, "G10", 2, "2.0", true, apk);
		// With the package published under 2000, which differs from the gameid 1000 the query
		// sends, the result is 3. With version 1, the same as the query's versionCode 1, it is 0.
		// With version 2 it is 1 when the flag is true and 2 when it is false.
		assertEquals(3, upgrade.InitUpgrade(activity));
		server.publishPackage(1000, "G10", 1, "1.0", true, apk);
		assertEquals(0, upgrade.InitUpgrade(activity));
		server.publishPackage(1000, "G10", 2, "2.0", true, apk);
		// The overload taking 3000 gives the same result, and getUpdateRet then reports the
		// published file's size of 300000 bytes.
		assertEquals(1, upgrade.InitUpgrade(activity, 3000));
		assertEquals(apk.length(), upgrade.getUpdateRet().getFileSize());
		server.publishPackage(1000, "G10", 2, "2.0", false, apk);
		assertEquals(2, upgrade.InitUpgrade(activity));
		// get(0) is this test's first query, so its channel and versionCode fields show what every
		// query sends.
		assertEquals("G10", server.requests("/update/query").get(0).fields.get("channel"));
		assertEquals("1", server.requests("/update/query").get(0).fields.get("versionCode"));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Removed storage gives 7, a URL that returns the package file instead of a query answer
		// gives 5, and a stopped server gives 4.
		assertEquals(7, upgrade.InitUpgrade(activity));
		SdgUpgradeConst.UPDATE_SERVICE_URL = server.url() + "/packages/" + apk.getName();
		assertEquals(5, upgrade.InitUpgrade(activity));
		server.stop();
		assertEquals(4, upgrade.InitUpgrade(activity));
	}

	private int asyncResult() {
		Recorder recorder = new Recorder();
		upgrade.InitUpgradeAsync(activity, recorder);
		await("upgrade info", () -> !recorder.events.isEmpty());
		// The only event here is "info N", so the text after the five-character prefix is the
		// result code.
		return Integer.parseInt(recorder.last().substring(5));
	}

	@Test
	public void initUpgradeAsyncAnswersThroughTheCallback() throws Exception {
		server.publishPackage(2000, "G10", 2, "2.0", true, apk);
		// Same cases and results as the synchronous test, delivered through onUpgradeInfoResult.
		assertEquals(3, asyncResult());
		server.publishPackage(1000, "G10", 1, "1.0", true, apk);
		assertEquals(0, asyncResult());
		server.publishPackage(1000, "G10", 2, "2.0", true, apk);
		assertEquals(1, asyncResult());
		server.publishPackage(1000, "G10", 2, "2.0", false, apk);
		assertEquals(2, asyncResult());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals(7, asyncResult());
		SdgUpgradeConst.UPDATE_SERVICE_URL = server.url() + "/packages/" + apk.getName();
		assertEquals(5, asyncResult());
		server.stop();
		assertEquals(4, asyncResult());
	}

	private Recorder update() {
		Recorder recorder = new Recorder();
		upgrade.startUpdate(recorder);
		// Waits for either MD5 outcome or a failed download, whichever arrives first.
		await("update done", () -> recorder.events.contains("md5 true") || recorder.events.contains("md5 false")
				|| recorder.events.contains("finish false"));
		return recorder;
	}

	@Test
	public void startUpdateDownloadsChecksAndInstalls() throws Exception {
		target().delete();
		server.publishPackage(1000, "G10", 2, "2.0", true, apk);
		assertEquals(1, upgrade.InitUpgrade(activity));
		Recorder recorder = update();
		assertEquals("start", recorder.events.get(0));
		// Progress is reported as bytes received over the total, reaching 300000/300000 for the
		// full file.
		assertTrue(recorder.events.contains("change 300000/300000"));
		int finish = recorder.events.indexOf("finish true");
		// After a successful download only the two MD5 events follow, in that order.
		assertEquals(List.of("md5 start", "md5 true"), recorder.events.subList(finish + 1, recorder.events.size()));
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer intent opens the downloaded file by file URI with the APK MIME type.
		assertEquals("file://" + target().getPath(), install.getDataString());
		assertTrue(Files.readAllBytes(target().toPath()).length == 300000);
	}

	@Test
	public void aPartialDownloadIsResumed() throws Exception {
		server.publishPackage(1000, "G10", 2, "2.0", true, apk);
		assertEquals(1, upgrade.InitUpgrade(activity));
		target().getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(target())) {
			// Writing the package's first 1000 bytes to the target leaves a partial file, so the
			// download asks only for the rest with a range starting at byte 1000.
			out.write(Files.readAllBytes(apk.toPath()), 0, 1000);
		}
		Recorder recorder = update();
		assertEquals("md5 true", recorder.last());
		assertEquals("bytes=1000-", server.requests("/packages/" + apk.getName()).get(0).fields.get("range"));
	}

	@Test
	public void aWrongMd5DeletesTheDownload() throws Exception {
		target().delete();
		server.publishPackage(1000, "G10", 2, "2.0", true, apk);
		assertEquals(1, upgrade.InitUpgrade(activity));
		writeRandom(apk, 2); // the package changed on the server after the query
		Recorder recorder = update();
		assertEquals("md5 false", recorder.last());
		// A failed check removes the file and starts no installer.
		assertFalse(target().exists());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void stopUpdateEndsInCancel() throws Exception {
		target().delete();
		server.publishPackage(1000, "G10", 2, "2.0", true, apk);
		assertEquals(1, upgrade.InitUpgrade(activity));
		Recorder recorder = new Recorder();
		upgrade.startUpdate(recorder);
		// stopUpdate right after startUpdate must end in a cancel, never in a finished download.
		upgrade.stopUpdate();
		await("cancel", () -> recorder.events.contains("cancel"));
		assertFalse(recorder.events.contains("finish true"));
	}

	private AlertDialog awaitDialog(String message) {
		// A dialog counts only once its message matches, since an earlier dialog stays the latest
		// until a new one appears.
		await("dialog " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void networkStatusAndAutoUpdateDialogs() throws Exception {
		target().delete();
		setNetwork(-1);
		// checkNetworkStatus returns 0 with no connected network and 2 on mobile; with true it
		// also shows the no-network dialog.
		assertEquals(0, upgrade.checkNetworkStatus(activity, true));
		AlertDialog noNetwork = awaitDialog("请设置好网络后按确定按钮！");
		// Wi-Fi that is switched on but joined to no network is no network either.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.DISCONNECTED));
		assertEquals(0, upgrade.checkNetworkStatus(activity, false));
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		assertEquals(2, upgrade.checkNetworkStatus(activity, false));

		server.publishPackage(1000, "G10", 2, "2.0", true, apk);
		press(noNetwork, DialogInterface.BUTTON_NEGATIVE); // 确定: starts the auto update again
		// Retrying on mobile data leads to the mobile-network prompt, which is dismissed with the
		// negative button.
		press(awaitDialog("目前为移动网络环境，是否更新?"), DialogInterface.BUTTON_NEGATIVE);

		setNetwork(ConnectivityManager.TYPE_WIFI);
		// With the flag false the prompt asks whether to update. With the flag true it offers only
		// a confirm button, which downloads the package and opens the installer.
		server.publishPackage(1000, "G10", 2, "2.0", false, apk);
		upgrade.startAutoUpdate(activity);
		press(awaitDialog("发现新版本，是否更新?"), DialogInterface.BUTTON_NEGATIVE);

		server.publishPackage(1000, "G10", 2, "2.0", true, apk);
		upgrade.startAutoUpdate(activity);
		press(awaitDialog("发现新版本，请点击确定更新。"), DialogInterface.BUTTON_POSITIVE);
		await("installer", () -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals("file://" + target().getPath(), shadowOf(activity).getNextStartedActivity().getDataString());

		// Counts the queries so far so the retry below is recognised by exactly one more.
		int queries = server.requests("/update/query").size();
		SdgUpgradeConst.UPDATE_SERVICE_URL = server.url() + "/packages/" + apk.getName();
		upgrade.startAutoUpdate(activity);
		// The previous dialog is kept so the wait can tell the new error dialog apart from it.
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		await("error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != error
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("错误类型：[5]"));
		// The URL is restored before pressing retry so the retried query reaches the update
		// service.
		SdgUpgradeConst.UPDATE_SERVICE_URL = server.url() + "/update/query";
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE); // 重试
		await("retry", () -> server.requests("/update/query").size() == queries + 1);
	}

	@Test
	public void initUpgradeDebugUsesTheGivenRequest() {
		server.publishPackage(1000, "G10", 2, "2.0", false, apk);
		String request = server.url() + "/update/query?gameid=1000&versionCode=1&versionName=1.0&channel=G10";
		// InitUpgradeDebug sends the given request with isDebug "1" added and returns 2, as
		// InitUpgrade does for a package whose flag is false.
		assertEquals(2, upgrade.InitUpgradeDebug(activity, request));
		assertEquals("1", server.requests("/update/query").get(0).fields.get("isDebug"));
	}

	private static JSONObject unity(String method) throws Exception {
		await(method, () -> unityMessage(method) != null);
		// The wrapper reports to the receiver named in the call, here Updater.
		assertEquals("Updater", unityMessage(method)[0]);
		return new JSONObject(unityMessage(method)[2]);
	}

	@Test
	public void unityWrapperRunsOnTheCurrentActivity() throws Exception {
		target().delete();
		server.publishPackage(1000, "G10", 2, "2.0", true, apk);
		setNetwork(ConnectivityManager.TYPE_WIFI);
		// The wrapper takes no activity; it runs on UnityPlayer.currentActivity, set in setup.
		assertEquals(1, sdgUpgradeU3dWrap.checkNetworkStatus());
		assertEquals(1, sdgUpgradeU3dWrap.InitUpgrade());
		assertEquals(1, sdgUpgradeU3dWrap.InitUpgradeEx(5000));
		sdgUpgradeU3dWrap.InitUpgradeAsync("Updater");
		assertEquals(1, unity("onUpgradeInfoResult").getInt("code"));
		sdgUpgradeU3dWrap.startUpdate("Updater");
		unity("onDownloadStart");
		// The MD5 result is awaited before progress is read, so the last progress message is the
		// final one and equals the total.
		assertEquals(1, unity("onMD5CheckFinish").getInt("code"));
		JSONObject change = unity("onDownloadChange").getJSONObject("data");
		assertEquals(change.getInt("total"), change.getInt("progress"));

		// The target is deleted first so this run downloads again and can be cancelled.
		target().delete();
		sdgUpgradeU3dWrap.startUpdate("Updater");
		sdgUpgradeU3dWrap.stopUpdate();
		unity("onDownloadCancel");
	}
}
