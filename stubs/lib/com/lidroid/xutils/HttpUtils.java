// Stand-in for xUtils (com.lidroid.xutils), which no registry serves: sends a request with
// java.net.HttpURLConnection on a background thread and answers on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class HttpUtils {

	/**
	 * onStart() is posted to the main thread at once (ProductDetails sends before it binds the views its
	 * onStart uses); onSuccess or onFailure is posted there once the answer is in. Both come after
	 * send() has returned, onStart first.
	 */
	public void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		// Each call starts its own thread, where xUtils runs requests on a shared thread pool;
		// send also returns nothing here, while xUtils returns a handler that can cancel the
		// request.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String result = execute(method, url, params);
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<String>(result));
						}
					});
				} catch (final IOException e) {
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(new HttpException(e.getMessage(), e), e.getMessage());
						}
					});
				}
			}
		}).start();
	}

	private static String execute(HttpMethod method, String url, RequestParams params) throws IOException {
		StringBuilder query = new StringBuilder();
		if (params != null) {
			for (String[] pair : params.queryStringParams) {
				if (pair[1] == null) {
					continue;
				}
				query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(pair[0], "UTF-8"))
						.append('=').append(URLEncoder.encode(pair[1], "UTF-8"));
			}
		}
		if (query.length() > 0) {
			url += (url.contains("?") ? "&" : "?") + query;
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		connection.setRequestMethod(method.name());
		if (method == HttpMethod.POST) {
			connection.setDoOutput(true);
			byte[] body = new byte[0];
			// Body parameters always go as multipart/form-data here, even without a file; xUtils
			// sends plain ones URL-encoded and uses multipart only when a file is among them.
			if (params != null && !params.bodyParams.isEmpty()) {
				String boundary = "----xutils" + System.nanoTime();
				connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				body = multipart(params, boundary);
			}
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
		}
		int code = connection.getResponseCode();
		if (code >= 300) {
			connection.disconnect();
			throw new IOException("HTTP " + code + " " + url);
		}
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		connection.disconnect();
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	private static byte[] multipart(RequestParams params, String boundary) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (Object[] part : params.bodyParams) {
			if (part[1] == null) {
				continue;
			}
			StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
					.append("Content-Disposition: form-data; name=\"").append(part[0]).append('"');
			byte[] content;
			if (part[1] instanceof File) {
				File file = (File) part[1];
				head.append("; filename=\"").append(file.getName()).append("\"\r\n")
						.append("Content-Type: application/octet-stream");
				content = Files.readAllBytes(file.toPath());
			} else {
				content = part[1].toString().getBytes(StandardCharsets.UTF_8);
			}
			head.append("\r\n\r\n");
			body.write(head.toString().getBytes(StandardCharsets.UTF_8));
			body.write(content);
			body.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return body.toByteArray();
	}
}
