/*
 * Collects order fields in a sorted map and turns them into a query-style string, either plain for
 * signing or with encoded values. Only the fields whose setter was called appear.
 */
package com.nornetia.gameplus.model;

import com.nornetia.gameplus.util.EncoderUtil;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

/**
 * 订单信息，PayActivity用它拼出签名原文与加密原文。
 */
public class OrderModel implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * TreeMap keeps keys in alphabetical order, so output order never depends on setter order. A
	 * setter called twice keeps only the last value.
	 */
	private final TreeMap<String, String> fields = new TreeMap<String, String>();

	public void setAppid(String appid) {
		fields.put("appid", appid);
	}

	public void setAreaid(String areaid) {
		fields.put("areaid", areaid);
	}

	public void setChannel(String channel) {
		fields.put("channel", channel);
	}

	public void setExtend(String extend) {
		fields.put("extend", extend);
	}

	public void setOrderid(String orderid) {
		fields.put("orderid", orderid);
	}

	public void setProductid(String productid) {
		fields.put("productid", productid);
	}

	public void setDeviceid(String deviceid) {
		fields.put("deviceid", deviceid);
	}

	public void setSimid(String simid) {
		fields.put("simid", simid);
	}

	public void setMac(String mac) {
		fields.put("mac", mac);
	}

	public void setToken(String token) {
		fields.put("token", token);
	}

	/** 签名原文：按键排序的key=value，以&连接 */
	public String getString() {
		return join(false);
	}

	/** 加密原文：同上，值经EncoderUtil编码 */
	public String getEncodeString() {
		return join(true);
	}

	private String join(boolean encode) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : fields.entrySet()) {
			if (sb.length() > 0)
				sb.append('&');
			// A field set to null still appears, as "key=" with an empty value.
			String value = e.getValue() == null ? "" : e.getValue();
			// Keys and separators are never encoded, only values. Example: appid "1" and token "t"
			// give "appid=1&token=t"; channel would sit between them.
			sb.append(e.getKey()).append('=').append(encode ? EncoderUtil.encode(value) : value);
		}
		return sb.toString();
	}
}
