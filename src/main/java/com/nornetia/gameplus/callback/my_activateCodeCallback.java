/*
 * Single-method callback that receives a result map whose key and value types are left open.
 */
package com.nornetia.gameplus.callback;

import java.util.Map;

public interface my_activateCodeCallback {

    public void callback(Map<?, ?> data);

}
