/*
 * Records a short video with the camera. onCreate reads the optional buttons JSON and asks for
 * permissions. startPreview then builds the preview page, configures the recorder from intent
 * extras, and adds the record button plus optional ratio, beauty and music buttons. One press
 * starts recording into a new cache path, and a later press stops it once the minimum length has
 * passed. onRecordComplete sends the result to the editor, to a preview page, or straight back by
 * broadcast.
 */
package com.tencent.liteav.demo.videorecord;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.liteav.demo.ugccommon.TCVideoEditUtil;
import com.tencent.liteav.demo.videoediter.TCVideoPreprocessActivity;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;
import com.tencent.ugc.TXUGCRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 短视频录制
 */
public class TCVideoRecordActivity extends Activity implements TXRecordCommon.ITXVideoRecordListener {
	private TXUGCRecord mRecorder;
	private LinearLayout mRecordPage;
	private Button mRecordButton;
	/**
	 * Button flags from the buttons extra; a missing extra gives an empty object, so every
	 * optional button stays off.
	 */
	private JSONObject mButtons;
	private int mAspectRatio;
	/**
	 * mRecording is set when startRecord succeeds and cleared only in onRecordComplete, so the
	 * button keeps its stop label until the recorder reports.
	 */
	private boolean mRecording, mBeauty;
	private long mStartedAt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("录制视频");
		mButtons = JSON.parseObject(getIntent().getStringExtra("buttons"));
		if (mButtons == null) mButtons = new JSONObject();
		List<String> permissions = new ArrayList<>();
		permissions.add(Manifest.permission.CAMERA);
		permissions.add(Manifest.permission.RECORD_AUDIO);
		// Audio read access is requested only when the music button will be shown.
		if (mButtons.getIntValue("music") == 1) {
			permissions.add(Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE);
		}
		if (TCVideoEditUtil.askPermissions(this, permissions.toArray(new String[0]))) startPreview();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (TCVideoEditUtil.granted(this, grantResults)) startPreview();
	}

	private void startPreview() {
		Intent intent = getIntent();
		// Durations are in ms, defaulting to 5 and 20 seconds; the front camera is used only when
		// isCamera is first.
		int min = intent.getIntExtra("record_config_min_duration", 5000);
		int max = intent.getIntExtra("record_config_max_duration", 20000);
		boolean front = "first".equals(intent.getStringExtra("isCamera"));
		boolean touchFocus = intent.getBooleanExtra("record_config_touch_focus", false);
		mAspectRatio = intent.getIntExtra("record_config_aspect_ratio", 0);

		mRecordPage = new LinearLayout(this);
		mRecordPage.setOrientation(LinearLayout.VERTICAL);
		TXCloudVideoView preview = new TXCloudVideoView(this);
		mRecordPage.addView(preview, new LinearLayout.LayoutParams(-1, 0, 1));
		LinearLayout bar = new LinearLayout(this);
		mRecordPage.addView(bar);
		setContentView(mRecordPage);

		mRecorder = TXUGCRecord.getInstance(this);
		mRecorder.setVideoRecordListener(this);
		// The detailed config is used only when a resolution extra is present; otherwise the
		// simpler quality-based config applies.
		if (intent.hasExtra("record_config_resolution")) {
			TXRecordCommon.TXUGCCustomConfig config = new TXRecordCommon.TXUGCCustomConfig();
			config.videoResolution = intent.getIntExtra("record_config_resolution", 2);
			config.videoBitrate = intent.getIntExtra("record_config_bite_rate", 2400);
			config.videoFps = intent.getIntExtra("record_config_fps", 20);
			config.videoGop = intent.getIntExtra("record_config_gop", 3);
			config.minDuration = min;
			config.maxDuration = max;
			config.isFront = front;
			config.touchFocus = touchFocus;
			mRecorder.startCameraCustomPreview(config, preview);
		} else {
			TXRecordCommon.TXUGCSimpleConfig config = new TXRecordCommon.TXUGCSimpleConfig();
			config.videoQuality = intent.getIntExtra("record_config_recommend_quality", 2);
			config.minDuration = min;
			config.maxDuration = max;
			config.isFront = front;
			config.touchFocus = touchFocus;
			mRecorder.startCameraSimplePreview(config, preview);
		}
		// Applied after the preview starts, with the same ratio value the scale button later
		// cycles.
		mRecorder.setAspectRatio(mAspectRatio);

		mRecordButton = addButton(bar, "录制", v -> {
			if (!mRecording) {
				String video = TCVideoEditUtil.newVideoPath(this);
				// The cover goes beside the video, with the same name and a .jpg extension.
				if (mRecorder.startRecord(video, video.replace(".mp4", ".jpg")) == 0) {
					mRecording = true;
					mStartedAt = SystemClock.uptimeMillis();
					mRecordButton.setText("停止");
				}
			} else if (SystemClock.uptimeMillis() - mStartedAt < min) {
				Toast.makeText(this, "录制时间不能少于 " + min / 1000 + " 秒", Toast.LENGTH_SHORT).show();
			} else {
				mRecorder.stopRecord();
			}
		});
		if (mButtons.getIntValue("scale") == 1) {
			// Cycles the ratio through 0, 1, 2 and back to 0.
			addButton(bar, "比例", v -> mRecorder.setAspectRatio(mAspectRatio = (mAspectRatio + 1) % 3));
		}
		if (mButtons.getIntValue("beauty") == 1) {
			// Toggles between the fixed non-zero depths and all zeros.
			addButton(bar, "美颜", v -> mRecorder.setBeautyDepth(0, (mBeauty = !mBeauty) ? 5 : 0, mBeauty ? 3 : 0, mBeauty ? 2 : 0));
		}
		if (mButtons.getIntValue("music") == 1) {
			addButton(bar, "音乐", v -> {
				// Songs are queried on each tap, so files added while the screen is open still
				// appear.
				final List<String[]> songs = TCVideoEditUtil.queryMedia(this, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
				String[] names = new String[songs.size()];
				for (int i = 0; i < names.length; i++) names[i] = TCVideoEditUtil.label(songs.get(i));
				new AlertDialog.Builder(this).setTitle("背景音乐").setItems(names, (dialog, which) -> mRecorder.setBGM(songs.get(which)[0])).show();
			});
		}
	}

	private Button addButton(LinearLayout bar, String text, View.OnClickListener listener) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(listener);
		bar.addView(button);
		return button;
	}

	@Override
	public void onRecordComplete(final TXRecordCommon.TXRecordResult result) {
		mRecording = false;
		mRecordButton.setText("录制");
		if (result.retCode != 0) {
			TCVideoEditUtil.showErrorDialog(this, result.descMsg);
		} else if (getIntent().getBooleanExtra("record_config_go_editer", false)) {
			// With go_editer set, the recording opens the trimming screen and this screen closes.
			Intent intent = new Intent(this, TCVideoPreprocessActivity.class);
			intent.putExtra("key_video_editer_import", true);
			intent.putExtra("key_video_editer_path", result.videoPath);
			startActivity(intent);
			finish();
		} else if (getIntent().getBooleanExtra("showPreview", false)) {
			LinearLayout page = new LinearLayout(this);
			page.setOrientation(LinearLayout.VERTICAL);
			VideoView video = new VideoView(this);
			page.addView(video, new LinearLayout.LayoutParams(-1, 0, 1));
			LinearLayout bar = new LinearLayout(this);
			page.addView(bar);
			// Confirm returns the take; retake puts back the saved record page with its preview
			// view.
			addButton(bar, "确定", v -> TCVideoEditUtil.finishWithVideo(this, result.videoPath, null));
			addButton(bar, "重拍", v -> setContentView(mRecordPage));
			setContentView(page);
			video.setVideoPath(result.videoPath);
			video.start();
		} else {
			TCVideoEditUtil.finishWithVideo(this, result.videoPath, null);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The recorder is null when permission was refused before the preview started.
		if (mRecorder != null) mRecorder.stopCameraPreview();
	}
}
