/*
 * Sends one file to a URL as a multipart/form-data POST and returns the server's reply as text.
 * uploadByEntity writes the part header, streams the file through copy, and ends the body with the
 * closing boundary. It then reads the reply through copy again. Any exception is logged and turned
 * into null, and the finally block disconnects the connection.
 */
package com.mellabex.taok.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Multipart file upload over HTTP.
 */
public class HttpUpload {

	private static final String TAG = "HttpUpload";
	private static final String CRLF = "\r\n";

	/**
	 * POSTs the file as multipart/form-data under fieldName to url and returns the response
	 * body, or null when the upload fails or the server answers other than 200. Blocks: call it
	 * off the main thread.
	 */
	public static String uploadByEntity(File file, String fieldName, String url) {
		// The same boundary string goes into the Content-Type header and around the part, so both
		// must use this one value.
		String boundary = "----Upload" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(60000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.writeBytes("--" + boundary + CRLF);
			// This header line is encoded as UTF-8 because writeBytes keeps only the low byte of
			// each char, which would mangle non-ASCII field or file names.
			out.write(("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\""
					+ file.getName() + "\"" + CRLF).getBytes("UTF-8"));
			out.writeBytes("Content-Type: application/octet-stream" + CRLF + CRLF);
			InputStream in = new FileInputStream(file);
			try {
				copy(in, out);
			} finally {
				in.close();
			}
			// The CRLF ends the file data, and the boundary followed by "--" marks the last part.
			out.writeBytes(CRLF + "--" + boundary + "--" + CRLF);
			out.flush();
			out.close();

			// Reading the status waits for the server's answer; a non-200 reply gives null without
			// its body being read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "upload answered " + conn.getResponseCode());
				return null;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream resp = conn.getInputStream();
			try {
				copy(resp, body);
			} finally {
				resp.close();
			}
			return new String(body.toByteArray(), "UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "upload failed", e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}
}
