/*
 * Lists the device's videos newest first once read access is held, and opens the trimming screen
 * for the one tapped.
 */
package com.tencent.liteav.demo.videoediter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.LinearLayout;

import com.tencent.liteav.demo.ugccommon.TCVideoEditUtil;

/**
 * 选择要编辑的视频
 */
public class TCVideoEditChooseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("选择视频");
		// API 33 and above ask for video read access alone; older levels need general storage
		// read.
		String read = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_EXTERNAL_STORAGE;
		if (TCVideoEditUtil.askPermissions(this, read)) showVideos();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (TCVideoEditUtil.granted(this, grantResults)) showVideos();
	}

	private void showVideos() {
		LinearLayout list = TCVideoEditUtil.page(this);
		for (final String[] video : TCVideoEditUtil.queryMedia(this, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
			// The chooser finishes as the editor opens, so leaving the editor goes back past this
			// list.
			TCVideoEditUtil.addText(list, TCVideoEditUtil.label(video)).setOnClickListener(v -> {
				Intent intent = new Intent(this, TCVideoPreprocessActivity.class);
				intent.putExtra("key_video_editer_import", true);
				intent.putExtra("key_video_editer_path", video[0]);
				startActivity(intent);
				finish();
			});
		}
		// With no rows the page would be blank, so a placeholder line explains why.
		if (list.getChildCount() == 0) TCVideoEditUtil.addText(list, "没有找到视频");
	}
}
