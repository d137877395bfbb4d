package com.nornetia.gameplus.upgradeutil;

import com.nornetia.gameplus.upgradeutil.exception.HttpException;
import com.nornetia.gameplus.upgradeutil.http.HttpHandler;
import com.nornetia.gameplus.upgradeutil.http.RequestParams;
import com.nornetia.gameplus.upgradeutil.http.ResponseInfo;
import com.nornetia.gameplus.upgradeutil.http.callback.RequestCallBack;
import com.nornetia.gameplus.upgradeutil.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.entity.UrlEncodedFormEntity;

/**
 * Asynchronous HTTP for the upgrade module: a form request and a resumable file download.
 */
public class HttpUtils {
	private static final int TIMEOUT = 15000;

	/** Sends the request; the reply body comes back as text. */
	public HttpHandler<String> send(final HttpRequest.HttpMethod method, final String url,
			final RequestParams params, RequestCallBack<String> callBack) {
		HttpHandler<String> handler = new HttpHandler<String>(callBack) {
			protected ResponseInfo<String> execute() throws IOException {
				HttpURLConnection conn = open(url);
				try {
					conn.setRequestMethod(method.name());
					if (method == HttpRequest.HttpMethod.POST && params != null) {
						UrlEncodedFormEntity form = new UrlEncodedFormEntity(params.getBodyParams(), "UTF-8");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", form.getContentType().getValue());
						try (OutputStream out = conn.getOutputStream()) {
							form.writeTo(out);
						}
					}
					int status = conn.getResponseCode();
					InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					if (in != null)
						copy(in, body, -1, 0, this);
					return new ResponseInfo<String>(status, body.toString("UTF-8"));
				} finally {
					conn.disconnect();
				}
			}
		};
		start(handler);
		return handler;
	}

	/**
	 * Downloads url into target. With autoResume, a partial file is continued with a Range request
	 * when the server answers 206.
	 */
	public HttpHandler<File> download(final String url, final String target, final boolean autoResume,
			RequestCallBack<File> callBack) {
		HttpHandler<File> handler = new HttpHandler<File>(callBack) {
			protected ResponseInfo<File> execute() throws IOException, HttpException {
				File file = new File(target);
				long have = autoResume && file.isFile() ? file.length() : 0;
				HttpURLConnection conn = open(url);
				try {
					if (have > 0)
						conn.setRequestProperty("Range", "bytes=" + have + "-");
					int status = conn.getResponseCode();
					if (status >= 400)
						throw new HttpException(status, conn.getResponseMessage(), null);
					boolean append = have > 0 && status == HttpURLConnection.HTTP_PARTIAL;
					if (!append)
						have = 0;
					long length = conn.getContentLengthLong();
					long total = length < 0 ? -1 : length + have;
					File dir = file.getParentFile();
					if (dir != null && !dir.exists() && !dir.mkdirs())
						throw new HttpException(0, "cannot create " + dir, null);
					try (InputStream in = conn.getInputStream();
							OutputStream out = new FileOutputStream(file, append)) {
						copy(in, out, total, have, this);
					}
					return new ResponseInfo<File>(status, file);
				} finally {
					conn.disconnect();
				}
			}
		};
		start(handler);
		return handler;
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	/** Copies until the end or until the handler is cancelled, reporting progress when total is known. */
	private static void copy(InputStream in, OutputStream out, long total, long done, HttpHandler<?> handler)
			throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while (!handler.isCancelled() && (n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
			done += n;
			if (total > 0)
				handler.onLoading(total, done);
		}
	}

	private static void start(HttpHandler<?> handler) {
		Thread thread = new Thread(handler, "HttpUtils");
		thread.setDaemon(true);
		thread.start();
	}
}
