/*
 * Builds multipart/form-data POST requests by hand. send writes every text field, then an optional
 * file part, then the closing boundary, and declares the exact body length before writing. post
 * uploads a file under the field name file and returns the trimmed response body on HTTP 200.
 * uploadVideoInfo adds id and name to a copy of the caller's fields and sends an optional image
 * under the field name image. Both methods turn any failure into null or false.
 */
package com.valberen.recorder.net;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 以multipart/form-data方式上传文件及参数
 */
public class SocketHttpRequester {
	private static final String BOUNDARY = "---------------------------7da2137580612";

	/**
	 * 上传视频文件
	 * @return 服务器返回的视频id，失败返回null
	 */
	public static String post(String url, Map<String, String> params, File file) {
		try {
			HttpURLConnection conn = send(url, params, "file", file);
			if (conn.getResponseCode() != 200) {
				return null;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			// Line breaks are dropped as the lines are joined, so a multi-line reply comes back as
			// a single string.
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				sb.append(line);
			}
			reader.close();
			return sb.toString().trim();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 上传视频信息及缩略图
	 * @param image 缩略图，可为null
	 * @return true:成功
	 */
	public static boolean uploadVideoInfo(File image, String id, String url, Map<String, String> params, String name) {
		try {
			// The copy keeps the caller's map unchanged; id and name overwrite any caller entries
			// that use those keys.
			Map<String, String> fields = new HashMap<String, String>(params);
			fields.put("id", id);
			fields.put("name", name);
			return send(url, fields, "image", image).getResponseCode() == 200;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private static HttpURLConnection send(String url, Map<String, String> params, String fileField, File file) throws IOException {
		// The head is buffered first so that its byte count is known for the fixed-length mode
		// below.
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			head.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
		}
		if (file != null) {
			head.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		}
		// This CRLF ends the file content; when there is no file, the last text field already ends
		// in CRLF.
		byte[] end = ((file != null ? "\r\n" : "") + "--" + BOUNDARY + "--\r\n").getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setConnectTimeout(5000);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		// The length is head bytes plus file size plus trailer; for example, 200 head bytes, a
		// 1000-byte file and a 50-byte trailer give 1250.
		conn.setFixedLengthStreamingMode(head.size() + (file != null ? file.length() : 0) + end.length);
		OutputStream out = conn.getOutputStream();
		head.writeTo(out);
		if (file != null) {
			FileInputStream in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			for (int len = in.read(buffer); len != -1; len = in.read(buffer)) {
				out.write(buffer, 0, len);
			}
			in.close();
		}
		out.write(end);
		out.close();
		return conn;
	}
}
