/*
 * Checks whether the microphone and camera can actually be used by opening the hardware briefly
 * and then releasing it. Access counts as missing when an exception is thrown or the recorder does
 * not reach the recording state. Each check is static and self-contained, and no state is shared
 * between calls. A separate helper looks through the device's camera list for a given facing.
 */
package com.tencent.liteav.demo;

import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

public class CheckAudioPermission {
	/**
	 * 录音判断
	 */
	public static boolean isAudioCanUse() {
		// The recorder uses 44.1 kHz stereo 16-bit audio, and the minimum buffer size for exactly
		// that format is passed to the constructor.
		int SAMPLE_RATE_IN_HZ = 44100;
		int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ,
				AudioFormat.CHANNEL_IN_STEREO,
				AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
				SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_STEREO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize);

		// startRecording throws IllegalStateException when the recorder failed to initialise. That
		// case counts as no access, and the native recorder is released before returning.
		try {
			audioRecord.startRecording();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			audioRecord.release();
			return false;
		}

		// Some devices start without throwing but stay out of the recording state, so the state is
		// checked as well.
		if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
			audioRecord.release();
			return false;
		}
		audioRecord.stop();
		audioRecord.release();
		return true;
	}

	public static boolean isVoicePermission() {
		AudioRecord audioRecord = null;
		try {

			// This probe uses 22050 Hz mono. Any exception, including one from the constructor,
			// yields false, and finally releases whichever recorder is still held.
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
					22050,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT,
					AudioRecord.getMinBufferSize(22050,
							AudioFormat.CHANNEL_CONFIGURATION_MONO,
							AudioFormat.ENCODING_PCM_16BIT)

			);

			audioRecord.startRecording();
			// 启动后仍处于停止状态说明没有录音权限
			if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
				return false;
			}
			// The first recorder is released and its reference cleared before the second one is
			// created, so finally only releases the recorder currently held.
			audioRecord.release();
			audioRecord = null;
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
					22050,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT,
					AudioRecord.getMinBufferSize(22050,
							AudioFormat.CHANNEL_CONFIGURATION_MONO,
							AudioFormat.ENCODING_PCM_16BIT)

			);

			audioRecord.startRecording();
			audioRecord.getRecordingState();
			return true;
		} catch (Exception e) {

			return false;
		} finally {
			if (audioRecord != null)
				audioRecord.release();
		}

	}

	/**
	 * 检查相机权限
	 */
	public static boolean isCameraCanUse() {

		boolean canUse = true;
		Camera camera = null;
		try {
			// If Camera.open finds no back-facing camera it returns null. getParameters then
			// throws, the catch turns that into false, and the null check below skips release.
			camera = Camera.open();
			Camera.Parameters parameters = camera.getParameters();
			camera.setParameters(parameters);
		} catch (Exception e) {
			canUse = false;
		}
		if (camera != null) {
			camera.release();
		}
		return canUse;
	}

	// 判断是否有摄像头（前置后置）
	private static boolean checkCameraFacing(final int facing) {
		// Camera.getNumberOfCameras and CameraInfo need API 9, so older releases report no
		// matching camera.
		if (getSdkVersion() < Build.VERSION_CODES.GINGERBREAD) {
			return false;
		}
		try {
			final int cameraCount = Camera.getNumberOfCameras();
			final Camera.CameraInfo info = new Camera.CameraInfo();
			// The result is true on the first CameraInfo.facing equal to facing, such as
			// CAMERA_FACING_FRONT. It is false when nothing matches or when any query throws.
			for (int i = 0; i < cameraCount; i++) {
				Camera.getCameraInfo(i, info);
				if (facing == info.facing) {
					return true;
				}
			}
		} catch (final Exception e) {
			return false;
		}
		return false;
	}

	// 获取手机当前android版本号
	private static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}
}
