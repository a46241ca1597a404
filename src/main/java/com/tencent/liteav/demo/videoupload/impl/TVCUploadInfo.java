/*
 * Holds one upload request as final package-private fields: the video's type and path, the cover's
 * type and path, and a file name, all fixed at construction.
 */
package com.tencent.liteav.demo.videoupload.impl;

/**
 * 上传的视频与封面
 */
public class TVCUploadInfo {
	final String fileType;
	final String filePath;
	final String coverType;
	final String coverPath;
	final String fileName;

	public TVCUploadInfo(String fileType, String filePath, String coverType, String coverPath, String fileName) {
		this.fileType = fileType;
		this.filePath = filePath;
		this.coverType = coverType;
		this.coverPath = coverPath;
		this.fileName = fileName;
	}
}
