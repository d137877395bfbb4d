package com.nornetia.gameplus.network;

import com.nornetia.gameplus.config.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.entity.ContentType;

/**
 * HTTP to the account server; every call returns the reply body as text.
 */
public class HttpConnecter {
	private static final int TIMEOUT = 15000;

	public static String get(String uri) throws IOException {
		return read(open(uri, "GET"));
	}

	/** POST body as given, with the sign and token headers. */
	public static String post(String uri, String postStr, String signStr) throws IOException {
		HttpURLConnection conn = open(uri, "POST");
		conn.setRequestProperty("sign", signStr == null ? "" : signStr);
		conn.setRequestProperty("token", Config.TOKEN == null ? "" : Config.TOKEN);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		byte[] body = (postStr == null ? "" : postStr).getBytes(StandardCharsets.UTF_8);
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body);
		}
		return read(conn);
	}

	/** POST a url-encoded form. */
	public static String post(String uri, List<NameValuePair> params) throws IOException {
		return post(uri, new UrlEncodedFormEntity(params, "UTF-8"));
	}

	/** POST the form and the files as multipart/form-data. */
	public static String post(String uri, List<NameValuePair> params, List<File> files) throws IOException {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		ContentType text = ContentType.create("text/plain", StandardCharsets.UTF_8);
		if (params != null) {
			for (NameValuePair pair : params)
				builder.addPart(pair.getName(), new StringBody(pair.getValue(), text));
		}
		for (File file : files)
			builder.addPart(file.getName(), new FileBody(file));
		return post(uri, builder.build());
	}

	private static String post(String uri, HttpEntity entity) throws IOException {
		HttpURLConnection conn = open(uri, "POST");
		conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			entity.writeTo(out);
		}
		return read(conn);
	}

	private static HttpURLConnection open(String uri, String method) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws IOException {
		try {
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in == null)
				return null;
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) > 0)
				buf.write(chunk, 0, n);
			in.close();
			return buf.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
