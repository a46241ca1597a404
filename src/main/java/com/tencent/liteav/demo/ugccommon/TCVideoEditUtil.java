/*
 * Shared helpers for the short-video screens: permission checks paired with the result callback,
 * media store listing and labelling, simple scrolling pages, output paths, and handing a finished
 * video back by broadcast. Screens call askPermissions in onCreate and granted from
 * onRequestPermissionsResult, then build their page with page and addText.
 */
package com.tencent.liteav.demo.ugccommon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.tencent.ugc.TXVideoInfoReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 短视频页面共用：错误弹窗、权限、媒体库列表与结果广播
 */
public class TCVideoEditUtil {

	/**
	 * Returns the shown dialog so callers can attach a dismiss listener.
	 */
	public static AlertDialog showErrorDialog(Context context, String msg) {
		return new AlertDialog.Builder(context).setTitle("错误").setMessage(msg).setPositiveButton("知道了", null).show();
	}

	/**
	 * true when every permission is held; else asks for the missing ones and answers false
	 */
	public static boolean askPermissions(Activity activity, String... permissions) {
		List<String> missing = new ArrayList<>();
		for (String permission : permissions) {
			if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) missing.add(permission);
		}
		if (missing.isEmpty()) return true;
		// The request code is always 1; callers ignore it and pass the results to granted.
		ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), 1);
		return false;
	}

	/**
	 * A refusal closes the screen with a toast.
	 */
	public static boolean granted(Activity activity, int[] grantResults) {
		// An empty results array counts as granted.
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(activity, "需要开启相关权限才可以正常使用", Toast.LENGTH_SHORT).show();
				activity.finish();
				return false;
			}
		}
		return true;
	}

	/**
	 * Rows of {path, name, duration in ms} from the device's media store.
	 */
	public static List<String[]> queryMedia(Context context, Uri uri) {
		List<String[]> rows = new ArrayList<>();
		// Rows come newest first; a null cursor gives an empty list.
		try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
			while (cursor != null && cursor.moveToNext()) {
				// Images have no duration column, so their third item is null and label shows the
				// name alone.
				int duration = cursor.getColumnIndex("duration");
				rows.add(new String[]{cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)),
						cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)),
						duration < 0 ? null : cursor.getString(duration)});
			}
		}
		return rows;
	}

	public static String label(String[] media) {
		if (media[2] == null) return media[1];
		// For name a.mp4 and duration 125000 ms this gives 125 s and the label "a.mp4  02:05".
		// Minutes do not wrap at an hour, so 3725 s shows 62:05.
		long seconds = Long.parseLong(media[2]) / 1000;
		return String.format("%s  %02d:%02d", media[1], seconds / 60, seconds % 60);
	}

	public static LinearLayout page(Activity activity) {
		ScrollView scroll = new ScrollView(activity);
		LinearLayout list = new LinearLayout(activity);
		list.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(list);
		// Replaces the whole content of the screen; rows added to the returned list scroll
		// together.
		activity.setContentView(scroll);
		return list;
	}

	public static TextView addText(LinearLayout parent, String text) {
		TextView view = new TextView(parent.getContext());
		view.setText(text);
		view.setTextSize(18);
		view.setPadding(24, 24, 24, 24);
		parent.addView(view);
		return view;
	}

	/**
	 * A new video path in <external cache>/videoFile, cleared at the next start; its cover goes beside it as .jpg.
	 */
	public static String newVideoPath(Context context) {
		File folder = new File(context.getExternalCacheDir(), "videoFile");
		folder.mkdirs();
		// Named by the current time in ms, so two calls in the same millisecond get the same path.
		return new File(folder, System.currentTimeMillis() + ".mp4").getAbsolutePath();
	}

	/**
	 * Saves the cover (unless the SDK wrote it), hands the video to LiteavPlug's Video_Record receiver and closes.
	 */
	public static void finishWithVideo(Activity activity, String videoPath, Bitmap cover) {
		// The .jpg path comes from text replacement, which matches where startRecord is told to
		// write the cover for paths from newVideoPath.
		String imagePath = videoPath.replace(".mp4", ".jpg");
		if (cover != null) {
			try (FileOutputStream out = new FileOutputStream(imagePath)) {
				cover.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} catch (IOException e) {
				// A failed cover write shows the error and leaves the screen open without sending
				// the result.
				showErrorDialog(activity, e.toString());
				return;
			}
		}
		Intent intent = new Intent("android.intent.action.Video_Record");
		// Limited to this app's package, so only its own receivers get the result.
		intent.setPackage(activity.getPackageName());
		intent.putExtra("code", "0");
		intent.putExtra("videoPath", videoPath);
		intent.putExtra("imagePath", imagePath);
		intent.putExtra("duration", TXVideoInfoReader.getInstance().getVideoFileInfo(videoPath).duration);
		activity.sendBroadcast(intent);
		activity.finish();
	}
}
