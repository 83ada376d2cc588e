package cn.brivevan.outside.util;

import android.app.ProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * multipart/form-data方式上传文本参数和文件，上传进度（0-100）显示在传入的ProgressDialog上。
 * 在子线程中调用。
 *
 */
public class SocketHttpRequester {

	/**
	 * Every part starts with "--" plus this boundary, so the boundary must not occur inside any
	 * parameter value or file.
	 */
	private static final String BOUNDARY = "---------------------------7da2137580612";
	private static final String ENDLINE = "\r\n";

	/**
	 * 上传，服务器返回200时为true
	 */
	public static boolean post(String path, Map<String, String> params,
			FormFile[] files, ProgressDialog progressDialog) throws IOException {
		// True whenever the server answered 200, even with an empty body.
		return upload(path, params, files, progressDialog) != null;
	}

	/**
	 * 上传，返回服务器的响应内容；服务器没有返回200时为null
	 */
	public static String posts(String path, Map<String, String> params,
			FormFile[] files, ProgressDialog progressDialog) throws IOException {
		return upload(path, params, files, progressDialog);
	}

	/**
	 * Builds every header up front because the exact request length must be known before the first
	 * byte is sent. params and files must not be null, though either may be empty.
	 */
	private static String upload(String path, Map<String, String> params,
			FormFile[] files, ProgressDialog progressDialog) throws IOException {
		// 文本参数
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			text.append("--").append(BOUNDARY).append(ENDLINE);
			text.append("Content-Disposition: form-data; name=\"")
					.append(entry.getKey()).append("\"").append(ENDLINE);
			text.append("Content-Type: text/plain; charset=").append(GlobalVar.CODE_FORMART).append(ENDLINE);
			text.append(ENDLINE);
			// A null value is sent as an empty part, not left out.
			text.append(entry.getValue() == null ? "" : entry.getValue()).append(ENDLINE);
		}
		byte[] textBytes = text.toString().getBytes(GlobalVar.CODE_FORMART);
		// 每个文件的头部
		byte[][] fileHeads = new byte[files.length][];
		// The CRLF that ends each file's content before the next boundary.
		byte[] endBytes = (ENDLINE).getBytes(GlobalVar.CODE_FORMART);
		byte[] lastBytes = ("--" + BOUNDARY + "--" + ENDLINE).getBytes(GlobalVar.CODE_FORMART);
		// The total counts encoded bytes, not characters. With no parameters and no files it is
		// just the closing line.
		long total = textBytes.length + lastBytes.length;
		for (int i = 0; i < files.length; i++) {
			FormFile formFile = files[i];
			StringBuilder head = new StringBuilder();
			head.append("--").append(BOUNDARY).append(ENDLINE);
			head.append("Content-Disposition: form-data; name=\"")
					.append(formFile.getParameterName()).append("\"; filename=\"")
					.append(formFile.getFilname()).append("\"").append(ENDLINE);
			head.append("Content-Type: ").append(formFile.getContentType()).append(ENDLINE);
			head.append(ENDLINE);
			fileHeads[i] = head.toString().getBytes(GlobalVar.CODE_FORMART);
			// The file size is read now, but the file is sent later. If the file grows or shrinks
			// in between, the bytes sent no longer match the declared length.
			total += fileHeads[i].length + formFile.getFile().length() + endBytes.length;
		}

		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(60 * 1000);
			conn.setRequestProperty("Charset", GlobalVar.CODE_FORMART);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			// The body is streamed under this fixed Content-Length rather than buffered in memory,
			// so total must match exactly what is written below.
			conn.setFixedLengthStreamingMode((int) total);

			OutputStream out = conn.getOutputStream();
			long sent = 0;
			out.write(textBytes);
			sent += textBytes.length;
			// Progress is measured against total. For example, 500 of 2000 bytes sent shows 25.
			setProgress(progressDialog, sent, total);
			byte[] buffer = new byte[4096];
			for (int i = 0; i < files.length; i++) {
				out.write(fileHeads[i]);
				sent += fileHeads[i].length;
				InputStream in = new FileInputStream(files[i].getFile());
				try {
					int len;
					// The buffer is shared between all files and later reused for the response.
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						sent += len;
						setProgress(progressDialog, sent, total);
					}
				} finally {
					in.close();
				}
				out.write(endBytes);
				sent += endBytes.length;
			}
			out.write(lastBytes);
			out.flush();
			out.close();
			// The closing boundary is not counted in the loop, so 100 is set once the whole body
			// is out.
			setProgress(progressDialog, total, total);

			// The body of a non-200 response is never read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			in.close();
			// The response is decoded with the same charset the request declared.
			return new String(bos.toByteArray(), GlobalVar.CODE_FORMART);
		} finally {
			// Runs on every path, including the null return and thrown IOExceptions.
			conn.disconnect();
		}
	}

	private static void setProgress(ProgressDialog progressDialog, long sent, long total) {
		// The total > 0 check keeps the division safe.
		if (progressDialog != null && total > 0) {
			progressDialog.setProgress((int) (sent * 100 / total));
		}
	}
}
