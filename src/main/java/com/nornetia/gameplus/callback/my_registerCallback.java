/*
 * Receives its whole result as one map with untyped keys and values.
 */
package com.nornetia.gameplus.callback;

import java.util.Map;

public interface my_registerCallback {

    public void callback(Map<?, ?> data);

}
