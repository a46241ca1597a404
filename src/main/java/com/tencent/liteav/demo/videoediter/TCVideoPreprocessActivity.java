/*
 * Trims one video. It loads the path from the intent and shows the cover and two seek bars for
 * start and end in ms. On generate it cuts that range into a new file, reports progress, and
 * returns the file through finishWithVideo.
 */
package com.tencent.liteav.demo.videoediter;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.liteav.demo.ugccommon.TCVideoEditUtil;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;
import com.tencent.ugc.TXVideoInfoReader;

/**
 * 视频编辑：选取保留的片段并生成
 */
public class TCVideoPreprocessActivity extends Activity implements SeekBar.OnSeekBarChangeListener, TXVideoEditer.TXVideoGenerateListener {
	private TXVideoEditer mEditer;
	private TXVideoEditConstants.TXVideoInfo mInfo;
	private SeekBar mStart, mEnd;
	private TextView mStatus;
	private String mOutput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("视频编辑");
		String path = getIntent().getStringExtra("key_video_editer_path");
		mEditer = new TXVideoEditer(this);
		mInfo = TXVideoInfoReader.getInstance().getVideoFileInfo(path);
		// An unreadable file shows an error whose dismissal closes the screen; returning here
		// leaves the bars and status unset.
		if (mInfo == null || mEditer.setVideoPath(path) != 0) {
			TCVideoEditUtil.showErrorDialog(this, "视频文件无法读取").setOnDismissListener(dialog -> finish());
			return;
		}
		LinearLayout page = TCVideoEditUtil.page(this);
		ImageView cover = new ImageView(this);
		cover.setImageBitmap(mInfo.coverImage);
		cover.setAdjustViewBounds(true);
		cover.setMaxHeight(600);
		page.addView(cover);
		mStatus = TCVideoEditUtil.addText(page, "");
		mStart = new SeekBar(this);
		mEnd = new SeekBar(this);
		for (SeekBar bar : new SeekBar[]{mStart, mEnd}) {
			// Both bars range over the duration in ms, so their progress maps straight to cut
			// times.
			bar.setMax((int) mInfo.duration);
			bar.setOnSeekBarChangeListener(this);
			page.addView(bar);
		}
		// Set after the listener is attached, so the status line fills at once: for duration 12345
		// it reads 0.0 to 12.3 seconds.
		mEnd.setProgress((int) mInfo.duration);
		Button generate = new Button(this);
		generate.setText("生成");
		generate.setOnClickListener(v -> generate());
		page.addView(generate);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Reads both bars whichever one moved, so the line always shows the full range.
		mStatus.setText(String.format("保留 %.1f 秒 - %.1f 秒", mStart.getProgress() / 1000f, mEnd.getProgress() / 1000f));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	private void generate() {
		// An empty or reversed range is refused with a toast.
		if (mEnd.getProgress() <= mStart.getProgress()) {
			Toast.makeText(this, "结束时间须晚于开始时间", Toast.LENGTH_SHORT).show();
			return;
		}
		mEditer.setCutFromTime(mStart.getProgress(), mEnd.getProgress());
		mEditer.setVideoGenerateListener(this);
		mOutput = TCVideoEditUtil.newVideoPath(this);
		mStatus.setText("生成中 0%");
		mEditer.generateVideo(TXVideoEditConstants.VIDEO_COMPRESSED_540P, mOutput);
	}

	@Override
	public void onGenerateProgress(float progress) {
		mStatus.setText("生成中 " + (int) (progress * 100) + "%");
	}

	@Override
	public void onGenerateComplete(TXVideoEditConstants.TXGenerateResult result) {
		if (result.retCode == 0) {
			// The cover read at start is saved beside the output.
			TCVideoEditUtil.finishWithVideo(this, mOutput, mInfo.coverImage);
		} else {
			TCVideoEditUtil.showErrorDialog(this, result.descMsg);
		}
	}
}
