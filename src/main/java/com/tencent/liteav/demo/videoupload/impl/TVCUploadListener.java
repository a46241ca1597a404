/*
 * Gets upload progress as current and total sizes, then success URLs or an error code.
 */
package com.tencent.liteav.demo.videoupload.impl;

/**
 * 上传结果回调
 */
public interface TVCUploadListener {
	void onSucess(String fileId, String playUrl, String coverUrl);

	void onFailed(int errCode, String errMsg);

	void onProgress(long currentSize, long totalSize);
}
