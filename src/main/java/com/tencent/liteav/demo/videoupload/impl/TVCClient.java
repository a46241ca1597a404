/*
 * Uploads a video and its cover in one HTTP POST. The signature, key, names, types and video size
 * go in the query string, the body is the video bytes followed by the cover bytes, and the reply
 * JSON gives the file id and URLs. Progress, success and failure all arrive through the listener
 * on the calling thread, while cancleUpload may be called from another thread.
 */
package com.tencent.liteav.demo.videoupload.impl;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 点播上传：签名、视频与封面以一次 HTTP 请求发往上传地址（系统属性 tvc.upload.url）
 */
public class TVCClient {
	private final String customKey;
	private final String signature;
	private final String uploadUrl;
	private final int timeoutMs;
	private volatile boolean cancelled;
	private volatile HttpURLConnection connection;

	public TVCClient(Context context, String customKey, String signature, boolean resumeUpload, boolean enableHttps, int timeoutSeconds) {
		this.customKey = customKey;
		this.signature = signature;
		// The system property, when set, replaces the default endpoint; enableHttps only picks the
		// scheme of the default.
		this.uploadUrl = System.getProperty("tvc.upload.url", (enableHttps ? "https" : "http") + "://vod.tencentcloudapi.com/upload");
		this.timeoutMs = timeoutSeconds * 1000;
	}

	public void uploadVideo(TVCUploadInfo info, TVCUploadListener listener) {
		File video = new File(info.filePath);
		File cover = new File(info.coverPath);
		// The failure names the video when it is absent, and otherwise the cover.
		if (!video.isFile() || !cover.isFile()) {
			listener.onFailed(1001, "file not found: " + (video.isFile() ? cover : video));
			return;
		}
		long total = video.length();
		try {
			String query = "?signature=" + URLEncoder.encode(signature, "UTF-8") + "&key=" + URLEncoder.encode(customKey, "UTF-8")
					+ "&name=" + URLEncoder.encode(info.fileName, "UTF-8") + "&videoType=" + URLEncoder.encode(info.fileType, "UTF-8")
					+ "&coverType=" + URLEncoder.encode(info.coverType, "UTF-8") + "&videoSize=" + total;
			connection = (HttpURLConnection) new URL(uploadUrl + query).openConnection();
			connection.setConnectTimeout(timeoutMs);
			connection.setReadTimeout(timeoutMs);
			connection.setDoOutput(true);
			// The declared length covers both files together, so the body must be written in full
			// before the request can complete.
			connection.setFixedLengthStreamingMode(total + cover.length());
			try (OutputStream out = connection.getOutputStream()) {
				long sent = 0;
				byte[] buffer = new byte[64 * 1024];
				try (InputStream in = new FileInputStream(video)) {
					// Progress is reported after each 64 KiB chunk: a 200000 byte video reports
					// 65536, 131072, 196608 and 200000. Cancellation is checked between chunks.
					for (int n; !cancelled && (n = in.read(buffer)) > 0; ) {
						out.write(buffer, 0, n);
						sent += n;
						listener.onProgress(sent, total);
					}
				}
				if (cancelled) {
					listener.onFailed(1017, "upload cancelled");
					return;
				}
				out.write(readAll(new FileInputStream(cover)));
			}
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				// readAll treats a null error stream as empty.
				listener.onFailed(1002, "HTTP " + status + ": " + new String(readAll(connection.getErrorStream()), "UTF-8"));
				return;
			}
			JSONObject answer = JSON.parseObject(new String(readAll(connection.getInputStream()), "UTF-8"));
			listener.onSucess(answer.getString("fileId"), answer.getString("playUrl"), answer.getString("coverUrl"));
		} catch (IOException e) {
			// A disconnect from cancleUpload surfaces here as an IOException, so it is reported
			// with the cancel code.
			listener.onFailed(cancelled ? 1017 : 1003, e.toString());
		} finally {
			if (connection != null) connection.disconnect();
		}
	}

	public void cancleUpload() {
		cancelled = true;
		// Read once into a local, so the same connection is checked and then disconnected.
		HttpURLConnection running = connection;
		if (running != null) running.disconnect();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream stream = in) {
			byte[] buffer = new byte[8192];
			// Closes the stream after reading; a null stream yields an empty array.
			for (int n; stream != null && (n = stream.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}
}
