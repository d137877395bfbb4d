/*
 * Abstract dialog base that owns a non-cancelable progress dialog and a Handler bound to the main
 * looper. Subclasses call sendMessage from any thread: SHOW_PROGRESS and REMOVE_PROGRESS drive the
 * progress dialog, and every other what code goes to onHandleMessage on the main thread. onStop
 * dismisses the progress dialog.
 */
package com.nornetia.gameplus.impl;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.nornetia.gameplus.util.ResourceUtil;
import com.nornetia.gameplus.util.ToastUtil;

/**
 * SDK基础Dialog类实现
 */
public abstract class BaseDialog extends Dialog {
	
    public static final int SHOW_PROGRESS = 0;
    public static final int REMOVE_PROGRESS = 1;

    private ProgressDialog mProgressDialog;
    protected LayoutInflater factory;

    /**
     * Subclasses set this; it is reset to false only when a REMOVE_PROGRESS message is handled.
     */
    protected boolean processingFlag = false;
    
    protected final void sendMessage(int what) {
        mHandler.sendMessage(mHandler.obtainMessage(what));
    }

    protected final void sendMessage(int what, Object obj) {
        mHandler.sendMessage(mHandler.obtainMessage(what, obj));
    }

    /**
     * For example, a delayed SHOW_PROGRESS of 500 ms never appears if REMOVE_PROGRESS is handled
     * first, because that case removes pending SHOW_PROGRESS messages.
     */
    protected final void sendMessageDelayed(int what, long millis) {
        mHandler.sendMessageDelayed(mHandler.obtainMessage(what), millis);
    }

    /**
     * Subclass message codes must avoid 0 and 1, which the handler consumes itself.
     */
    protected void onHandleMessage(Message msg) {
    }

    protected BaseDialog(Context context, int theme) {
        super(context, theme);
        factory = LayoutInflater.from(context);
    	
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(context.getString(ResourceUtil.getStringId(context, "gl_waitting")));
        mProgressDialog.setCancelable(false);
    }

    protected void onNetworkError() {
    	ToastUtil.showMessage(getContext(), ResourceUtil.getStringId(getContext(), "gl_networkerrorinfo"), Toast.LENGTH_LONG);
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SHOW_PROGRESS:
                // If the progress dialog cannot be shown, the exception is printed rather than
                // passed up the main looper.
                try {
                    mProgressDialog.show();
                    // The listener is set again on every show and swallows only the search key;
                    // all other keys pass through.
                    mProgressDialog.setOnKeyListener(new OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        	//禁用搜索键
                            if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                                return true;
                            }
                            return false;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case REMOVE_PROGRESS:
                try {
                    processingFlag = false;
                    mHandler.removeMessages(SHOW_PROGRESS);
                    // hide keeps the dialog for reuse by later SHOW_PROGRESS messages; onStop does
                    // the final dismiss.
                    mProgressDialog.hide();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                onHandleMessage(msg);
                break;
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        try {
            mProgressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
