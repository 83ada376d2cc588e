// Stand-in for the dhroid framework (net.duohuo.dhroid), written from the app's callers: an HTTP request
// with form parameters (UTF-8), run on a pool of Const.net_pool_size threads over HttpURLConnection.
// The NetTask is called back on the main looper; the *InDialog forms show a progress dialog on the
// task's Activity until then.
package net.duohuo.dhroid.net;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import net.duohuo.dhroid.Const;
import net.duohuo.dhroid.dialog.DialogImpl;

public class DhNet {
	private static ExecutorService pool;

	private final String url;
	private final Map<String, Object> params = new LinkedHashMap<String, Object>();

	public DhNet(String url) {
		this.url = url;
	}

	/** Sets a parameter (again: replaces it); the value is sent as String.valueOf, null is left out. */
	public void addParam(String key, Object value) {
		params.put(key, value);
	}

	public void addParams(Map<String, ?> map) {
		params.putAll(map);
	}

	public void doGet(NetTask task) {
		send("GET", task, false);
	}

	public void doPost(NetTask task) {
		send("POST", task, false);
	}

	public void doGetInDialog(NetTask task) {
		send("GET", task, true);
	}

	public void doPostInDialog(NetTask task) {
		send("POST", task, true);
	}

	private void send(final String method, final NetTask task, boolean inDialog) {
		final String form = form(params);
		final Dialog dialog = inDialog ? DialogImpl.showProgress(task.netTaskContext()) : null;
		pool().execute(new Runnable() {
			@Override
			public void run() {
				String body = null;
				for (int attempt = 0; body == null && attempt < (Const.net_error_try ? 2 : 1); attempt++) {
					try {
						body = fetch(method, form);
					} catch (IOException e) {
						Log.w("DhNet", method + " " + url + ": " + e);
					}
				}
				final Response response = new Response(body, body != null);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						DialogImpl.dismiss(dialog);
						if (response.isSuccess()) {
							task.doInUI(response, 0);
						} else {
							task.onErray(response);
						}
					}
				});
			}
		});
	}

	/** The body of a 2xx reply; an IOException otherwise. */
	private String fetch(String method, String form) throws IOException {
		boolean get = method.equals("GET");
		String target = get && form.length() > 0 ? url + (url.contains("?") ? "&" : "?") + form : url;
		HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod(method);
			if (!get) {
				byte[] bytes = form.getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(bytes.length);
				OutputStream out = conn.getOutputStream();
				out.write(bytes);
				out.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code > 299) {
				throw new IOException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			for (int n; (n = in.read(chunk)) != -1;) {
				buffer.write(chunk, 0, n);
			}
			in.close();
			return buffer.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static String form(Map<String, Object> params) {
		StringBuilder form = new StringBuilder();
		try {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				if (e.getValue() != null) {
					form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
							.append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return form.toString();
	}

	private static synchronized ExecutorService pool() {
		if (pool == null) {
			pool = Executors.newFixedThreadPool(Math.max(1, Const.net_pool_size), new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "DhNet");
					thread.setDaemon(true);
					return thread;
				}
			});
		}
		return pool;
	}
}
