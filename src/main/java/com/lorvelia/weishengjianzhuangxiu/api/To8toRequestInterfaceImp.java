/*
 * Runs an HTTP request described by To8toParameters on a new background thread. The parsed JSON
 * object, or the exception, goes back to a To8toResponseListener on the main thread together with
 * the caller's tag. request picks one of three forms: GET with the fields in the query string, a
 * url-encoded POST, or a multipart POST when there are attachments.
 */
package com.lorvelia.weishengjianzhuangxiu.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lorvelia.weishengjianzhuangxiu.utile.ToolUtil;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class To8toRequestInterfaceImp {

	public void dorequest(final To8toParameters params, final To8toResponseListener listener, Context context, final String tag) {
		// Bound to the main looper, so listener callbacks run on the UI thread no matter which
		// thread called dorequest.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				try {
					// A body that is not a JSON object throws JSONException here and reaches
					// onException just like a network error.
					final JSONObject json = new JSONObject(request(params));
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onComplete(json, tag);
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onException(e, tag);
						}
					});
				}
			}
		}.start();
	}

	private String request(To8toParameters params) throws IOException {
		// Works on a copy, so removing the url and requestype control keys leaves the caller's
		// parameters untouched.
		Map<String, String> fields = new LinkedHashMap<String, String>(params.getParams());
		String url = fields.remove("url");
		// Only the exact value "post" selects POST; a missing or different value means GET.
		boolean post = "post".equals(fields.remove("requestype"));
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> e : fields.entrySet()) {
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		Map<String, FileItem> attachments = params.getAttachments();
		// Example: url "a.php?x=1" with field id=5 becomes "a.php?x=1&id=5"; if the url has no
		// "?", that character is the separator.
		if (!post && attachments.isEmpty() && query.length() > 0) {
			url += (url.contains("?") ? "&" : "?") + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(30 * 1000);
		conn.setReadTimeout(30 * 1000);
		// With attachments the body is always multipart, and setDoOutput turns the request into a
		// POST; fields are written as raw text parts, not URL-encoded.
		if (!attachments.isEmpty()) {
			// The timestamp makes the boundary specific to this request.
			String boundary = "----To8toBoundary" + System.currentTimeMillis();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			for (Map.Entry<String, String> e : fields.entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
			}
			for (Map.Entry<String, FileItem> e : attachments.entrySet()) {
				byte[] content = e.getValue().getContent();
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\"" + e.getValue().getFileName()
						+ "\"\r\nContent-Type: " + ToolUtil.getMimeType(content) + "\r\n\r\n").getBytes("UTF-8"));
				out.write(content);
				out.write("\r\n".getBytes("UTF-8"));
			}
			// The trailing "--" after the boundary ends the multipart body.
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
		} else if (post) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(query.toString().getBytes("UTF-8"));
			out.close();
		}
		int code = conn.getResponseCode();
		// Integer division groups status codes: 200 to 299 give 2 and pass, while 404 / 100 = 4
		// throws an IOException with the code and url.
		if (code / 100 != 2) {
			conn.disconnect();
			throw new IOException("HTTP " + code + " " + url);
		}
		InputStream in = conn.getInputStream();
		// The finally block closes the stream and the connection even when reading fails.
		try {
			return IOUtils.toString(in, "UTF-8");
		} finally {
			in.close();
			conn.disconnect();
		}
	}
}
