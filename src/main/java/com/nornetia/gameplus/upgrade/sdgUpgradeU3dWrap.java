/*
 * Static entry points let Unity script code drive an UpgradeUtility against the current Unity
 * activity. The network check and the initialization with a timeout run on the calling thread and
 * return the utility's integer result. Asynchronous initialization, starting and stopping are
 * posted to the activity's UI thread instead. The asynchronous initialization and the start share
 * one static callback, which is bound to a Unity object name only once.
 */
package com.nornetia.gameplus.upgrade;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class sdgUpgradeU3dWrap {
    private static String TAG = "U3DWRAP";
    private static UpgradeUtility s_updateUtil = new UpgradeUtility();
    private static sdgUpgradeU3dCallback s_callback = new sdgUpgradeU3dCallback();
    /**
     * Set by whichever of InitUpgradeAsync or startUpdate runs first, so the callback keeps the
     * first Unity object name; names passed in later calls are ignored.
     */
    private static boolean bCallbackInit = false;


    public static int checkNetworkStatus()
    {
        Log.v(TAG, "call checkNetworkStatus,in[" + UnityPlayer.currentActivity + "]");
        Integer iResult = s_updateUtil.checkNetworkStatus(UnityPlayer.currentActivity, false);
        Log.v(TAG, "end call checkNetworkStatus,Result[" + iResult + "]");
        return iResult;
    }

    public static int InitUpgrade()
    {
        return InitUpgradeEx(2000);
    }

    public static int InitUpgradeEx(int nTimeout)
    {
        Log.v(TAG, "call InitUpgrade");
        Integer iResult = s_updateUtil.InitUpgrade(UnityPlayer.currentActivity, nTimeout);
        Log.v(TAG, "end call InitUpgrade,Result[" + iResult + "]");
        return iResult;
    }

    public static void InitUpgradeAsync(String _unityObj)
    {
        Log.v(TAG, "call InitUpgradeAsync");
        if (!bCallbackInit){
            s_callback.Init(_unityObj);
            bCallbackInit = true;
        }

        // The utility call runs later on the UI thread, so this method logs its end and returns
        // before the upgrade work begins.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                s_updateUtil.InitUpgradeAsync(UnityPlayer.currentActivity,s_callback);
            }
        });
        Log.v(TAG, "end call InitUpgradeAsync");
    }

    public static void startUpdate(String _unityObj)
    {
        Log.v(TAG, "call startUpdate,in[" + _unityObj + "]");
        if (!bCallbackInit){
            s_callback.Init(_unityObj);
            bCallbackInit = true;
        }

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                s_updateUtil.startUpdate(s_callback);
            }
        });
        Log.v(TAG,"end call startUpdate");
    }


    public static void  stopUpdate()
    {
        Log.v(TAG, "call stopUpdate");
        // Posted like the start call, so the stop request runs in posting order on the UI thread.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                s_updateUtil.stopUpdate();
            }
        });
        Log.v(TAG,"end call stopUpdate");
    }




}
