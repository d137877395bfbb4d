/*
 * Receives a result as a code, a message and one string of data.
 */
package com.nornetia.gameplus.callback;

public interface ConfigurationCallback {

    public void callback(int code, String message, String data);

}
