/*
 * Receives a result as a code, a message and a map of strings.
 */
package com.nornetia.gameplus.callback;

import java.util.Map;

public interface LoginCallback {

    public void callback(int code, String message, Map<String, String> data);

}
