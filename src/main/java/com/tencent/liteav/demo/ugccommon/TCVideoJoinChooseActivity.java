/*
 * Lets the user tick media in order, then either joins the ticked videos or turns the ticked
 * pictures into one video, depending on whether CHOOSE_TYPE is 3. Ticks build mPicked in tick
 * order, and make hands that list to the SDK. The two progress callbacks update one status line,
 * and onComplete either returns the video through finishWithVideo or shows the SDK error.
 */
package com.tencent.liteav.demo.ugccommon;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;
import com.tencent.ugc.TXVideoInfoReader;
import com.tencent.ugc.TXVideoJoiner;

import java.util.ArrayList;
import java.util.List;

/**
 * 多选：CHOOSE_TYPE 1 拼接视频，3 图片合成视频
 */
public class TCVideoJoinChooseActivity extends Activity implements TXVideoJoiner.TXVideoJoinerListener, TXVideoEditer.TXVideoGenerateListener {
	/**
	 * Paths in the order they were ticked. Unticking removes a path, so ticking a and b and then
	 * unticking a leaves [b].
	 */
	private final List<String> mPicked = new ArrayList<>();
	private boolean mPictures;
	private TextView mStatus;
	private String mOutput;
	private Bitmap mCover;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPictures = getIntent().getIntExtra("CHOOSE_TYPE", 1) == 3;
		setTitle(mPictures ? "选择图片" : "选择视频");
		// Below API 33 one storage permission covers both kinds; newer levels need the permission
		// for the kind being shown.
		String read = Build.VERSION.SDK_INT < 33 ? Manifest.permission.READ_EXTERNAL_STORAGE
				: mPictures ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_MEDIA_VIDEO;
		if (TCVideoEditUtil.askPermissions(this, read)) showMedia();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (TCVideoEditUtil.granted(this, grantResults)) showMedia();
	}

	private void showMedia() {
		LinearLayout list = TCVideoEditUtil.page(this);
		Button make = new Button(this);
		make.setText(mPictures ? "合成" : "拼接");
		make.setOnClickListener(v -> make());
		list.addView(make);
		mStatus = TCVideoEditUtil.addText(list, mPictures ? "按顺序选择图片" : "按顺序选择至少两个视频");
		for (final String[] media : TCVideoEditUtil.queryMedia(this, mPictures
				? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
			CheckBox box = new CheckBox(this);
			box.setText(TCVideoEditUtil.label(media));
			box.setOnCheckedChangeListener((view, checked) -> {
				if (checked) mPicked.add(media[0]);
				else mPicked.remove(media[0]);
			});
			list.addView(box);
		}
		// Two children means only the button and the status line, so no media rows were added.
		if (list.getChildCount() == 2) mStatus.setText(mPictures ? "没有找到图片" : "没有找到视频");
	}

	private void make() {
		// At least one picture or two videos are needed.
		if (mPicked.size() < (mPictures ? 1 : 2)) {
			Toast.makeText(this, mPictures ? "请至少选择一张图片" : "请至少选择两个视频", Toast.LENGTH_SHORT).show();
			return;
		}
		mOutput = TCVideoEditUtil.newVideoPath(this);
		int ret;
		if (mPictures) {
			List<Bitmap> pictures = new ArrayList<>();
			for (String path : mPicked) pictures.add(BitmapFactory.decodeFile(path));
			mCover = pictures.get(0);
			TXVideoEditer editer = new TXVideoEditer(this);
			// A file that BitmapFactory cannot decode gives null, which becomes error code -1
			// without calling the SDK.
			ret = pictures.contains(null) ? -1 : editer.setPictureList(pictures, 20);
			// The listener is set before generation starts, so no progress or completion is
			// missed.
			editer.setVideoGenerateListener(this);
			if (ret == 0) editer.generateVideo(TXVideoEditConstants.VIDEO_COMPRESSED_540P, mOutput);
		} else {
			TXVideoJoiner joiner = new TXVideoJoiner(this);
			ret = joiner.setVideoPathList(mPicked);
			// The first video's cover becomes the cover of the result.
			mCover = ret == 0 ? TXVideoInfoReader.getInstance().getVideoFileInfo(mPicked.get(0)).coverImage : null;
			joiner.setVideoJoinerListener(this);
			if (ret == 0) joiner.joinVideo(TXVideoEditConstants.VIDEO_COMPRESSED_540P, mOutput);
		}
		// On failure the screen stays open, so the user can change the selection.
		if (ret != 0) TCVideoEditUtil.showErrorDialog(this, "文件无法读取: " + ret);
		else mStatus.setText("处理中 0%");
	}

	@Override
	public void onJoinProgress(float progress) {
		mStatus.setText("处理中 " + (int) (progress * 100) + "%");
	}

	@Override
	public void onJoinComplete(TXVideoEditConstants.TXJoinerResult result) {
		onComplete(result.retCode, result.descMsg);
	}

	private void onComplete(int retCode, String descMsg) {
		if (retCode == 0) TCVideoEditUtil.finishWithVideo(this, mOutput, mCover);
		else TCVideoEditUtil.showErrorDialog(this, descMsg);
	}

	@Override
	public void onGenerateProgress(float progress) {
		// Both SDK paths share one status text.
		onJoinProgress(progress);
	}

	@Override
	public void onGenerateComplete(TXVideoEditConstants.TXGenerateResult result) {
		onComplete(result.retCode, result.descMsg);
	}
}
