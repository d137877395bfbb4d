/*
 * A WebView whose doBackKeyClick steps back one page when its history allows and returns true,
 * otherwise returns false so the caller handles the key.
 */
package com.quararex.gsk.ui;

import android.content.Context;
import android.webkit.WebView;

/**
 * WebView of the pay page; the back key walks back through the page history first.
 */
public class WebViewGsk extends WebView {

	public WebViewGsk(Context context) {
		super(context);
	}

	/**
	 * @return true when the page went back, false when there is nothing to go back to
	 */
	public boolean doBackKeyClick() {
		if (canGoBack()) {
			goBack();
			return true;
		}
		return false;
	}
}
