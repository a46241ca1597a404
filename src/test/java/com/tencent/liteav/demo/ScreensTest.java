/*
 * Checks the screens LiteavPlug opens for recording, editing, joining and pictures-to-video. Each
 * test calls a plug method, follows the started intents through Host, presses buttons by their
 * Chinese labels and moves the fake clock. It then asserts on intent extras, toasts, dialogs and
 * the final answer. The media provider is fed files directly, so the choose screens list exactly
 * those files.
 */
package com.tencent.liteav.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.SeekBar;

import com.alibaba.fastjson.JSONObject;
import com.android.providers.media.MediaProvider;
import com.tencent.liteav.demo.ugccommon.TCVideoJoinChooseActivity;
import com.tencent.liteav.demo.videoediter.TCVideoEditChooseActivity;
import com.tencent.liteav.demo.videoediter.TCVideoPreprocessActivity;
import com.tencent.liteav.demo.videorecord.TCVideoRecordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Host host = new Host();
    private LiteavPlug plug;

    @Before
    public void init() {
        // Granted up front so no screen stops to ask.
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES);
        // Registers the provider under the "media" authority. Its file list is static, so it is
        // cleared before each test.
        ProviderInfo media = new ProviderInfo();
        media.authority = "media";
        Robolectric.buildContentProvider(MediaProvider.class).create(media);
        MediaProvider.files.clear();
        plug = host.plug();
        plug.Init(JSONObject.parseObject("{setLicenceURL: 'u', key: 'k', appid: '1'}"), host);
        // Drops Init's answer so answers hold only the screens' results.
        host.answers.clear();
    }

    /**
     * A finished video answers code 0, its length in whole seconds, an existing video file and a
     * non-empty cover image.
     */
    private void assertVideo(int seconds) {
        Host.pass(0);
        JSONObject result = host.last();
        assertEquals(0, result.getIntValue("code"));
        assertEquals(seconds, result.getIntValue("duration"));
        assertTrue(new File(result.getString("videoPath")).isFile());
        assertTrue(new File(result.getString("imagePath")).length() > 0);
    }

    @Test
    public void recorderVideoHandsOnItsSettings() {
        // Expected mapping: '4/3' gives aspect 1 and 'high' gives quality 3. Min and max become
        // milliseconds, 3 to 3000 and 8 to 8000. customize.bite becomes the bit rate, resolution
        // is 2 and fps 20.
        plug.recorderVideo(JSONObject.parseObject("{ratio: '4/3', quality: 'high', min: 3, max: 8, customize: {bite: 1800}}"), host);
        Intent intent = host.nextScreen();
        assertEquals(TCVideoRecordActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("record_config_aspect_ratio", -1));
        assertEquals(3, intent.getIntExtra("record_config_recommend_quality", -1));
        assertEquals(3000, intent.getIntExtra("record_config_min_duration", -1));
        assertEquals(8000, intent.getIntExtra("record_config_max_duration", -1));
        assertEquals(2, intent.getIntExtra("record_config_resolution", -1));
        assertEquals(1800, intent.getIntExtra("record_config_bite_rate", -1));
        assertEquals(20, intent.getIntExtra("record_config_fps", -1));
    }

    @Test
    public void recordingPastTheMinimumAnswersTheCall() throws Exception {
        plug.recorderVideo(JSONObject.parseObject("{min: 2, max: 10, ratio: '1/1'}"), host);
        Activity screen = Host.open(host.nextScreen());
        Host.press(screen, "录制");
        Host.pass(1000);
        Host.press(screen, "停止");
        // Stopping after 1 s with a 2 s minimum is refused with a toast and no answer.
        assertEquals("录制时间不能少于 2 秒", ShadowToast.getTextOfLatestToast());
        assertTrue(host.answers.isEmpty());
        Host.pass(2000);
        Host.press(screen, "停止");
        // 1 s plus 2 s of fake time gives 3 s; the answer comes and the screen closes.
        assertVideo(3);
        assertTrue(screen.isFinishing());
        Bitmap cover = BitmapFactory.decodeFile(host.last().getString("imagePath"));
        // The '1/1' ratio gives a square cover.
        assertEquals(cover.getWidth(), cover.getHeight());
    }

    @Test
    public void recordingToEditOpensTheEditScreen() throws Exception {
        plug.recorderVideo(JSONObject.parseObject("{min: 1, isedit: true}"), host);
        Activity screen = Host.open(host.nextScreen());
        Host.press(screen, "录制");
        // Stop is never pressed: within 20 s of fake time the recording ends by itself. Because of
        // isedit, the preprocess screen then opens with the recording instead of an answer being
        // sent.
        Host.pass(20000);
        Intent edit = host.nextScreen();
        assertEquals(TCVideoPreprocessActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(new File(edit.getStringExtra("key_video_editer_path")).isFile());
        assertTrue(host.answers.isEmpty());
    }

    @Test
    public void editVideoOpensWhatThePathAsks() throws Exception {
        File video = host.mp4("five.mp4", 5000);
        // The key is spelled paht, as the plug reads it. A missing file shows an alert dialog.
        plug.editVideo(JSONObject.parseObject("{paht: 'file:///none.mp4'}"), host);
        assertEquals("视频文件不存在", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        plug.editVideo(new JSONObject(), host);
        Intent choose = host.nextScreen();
        assertEquals(TCVideoEditChooseActivity.class.getName(), choose.getComponent().getClassName());
        MediaProvider.files.add(video);
        // List items show the name and an mm:ss length, so five.mp4 at 5000 ms reads "00:05".
        // Choosing it opens the editor.
        Host.press(Host.open(choose), "five.mp4  00:05");

        plug.editVideo(JSONObject.parseObject("{paht: 'file://" + video.getPath() + "'}"), host);
        // Two editor intents are expected, one from the choose screen and one from the file URL,
        // both with the plain path and the import flag.
        for (Intent edit : new Intent[]{host.nextScreen(), host.nextScreen()}) {
            assertEquals(TCVideoPreprocessActivity.class.getName(), edit.getComponent().getClassName());
            assertEquals(video.getPath(), edit.getStringExtra("key_video_editer_path"));
            assertTrue(edit.getBooleanExtra("key_video_editer_import", false));
        }
    }

    @Test
    public void editScreenKeepsThePartChosen() throws Exception {
        File video = host.mp4("five.mp4", 5000);
        plug.editVideo(JSONObject.parseObject("{paht: '" + video.getPath() + "'}"), host);
        Activity screen = Host.open(host.nextScreen());
        List<SeekBar> bars = Host.seekBars(screen.getWindow().getDecorView(), new ArrayList<>());
        // The first two bars are expected to set the start and end of the kept part: 1000 to 3000
        // gives 2000 ms, answered as 2 seconds.
        bars.get(0).setProgress(1000);
        bars.get(1).setProgress(3000);
        Host.press(screen, "生成");
        assertVideo(2);

        File text = new File(host.app.getFilesDir(), "notes.mp4");
        // A text file with an .mp4 name cannot be read. The editor shows a dialog and closes once
        // it is dismissed.
        Files.write(text.toPath(), "no video".getBytes());
        plug.editVideo(JSONObject.parseObject("{paht: '" + text.getPath() + "'}"), host);
        screen = Host.open(host.nextScreen());
        assertEquals("视频文件无法读取", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        Host.pass(0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void joiningNeedsTwoVideosAndAddsTheirDurations() throws Exception {
        MediaProvider.files.add(host.mp4("two.mp4", 2000));
        MediaProvider.files.add(host.mp4("three.mp4", 3000));
        plug.stitchingVideo(new JSONObject(), host);
        Intent intent = host.nextScreen();
        // Choose type 1 is joining.
        assertEquals(1, intent.getIntExtra("CHOOSE_TYPE", -1));
        Activity screen = Host.open(intent);
        Host.press(screen, "two.mp4");
        Host.press(screen, "拼接");
        // A single video is refused with a toast.
        assertEquals("请至少选择两个视频", ShadowToast.getTextOfLatestToast());
        Host.press(screen, "three.mp4");
        Host.press(screen, "拼接");
        // 2 s plus 3 s gives 5.
        assertVideo(5);
    }

    @Test
    public void picturesMakeAVideoCoveredByTheFirst() throws Exception {
        for (int size : new int[]{40, 20, 10}) {
            File picture = new File(host.app.getFilesDir(), "p" + size + ".png");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                // Pictures of 40x80, 20x40 and 10x20, each listed as an image by its .png name.
                Bitmap.createBitmap(size, size * 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            MediaProvider.files.add(picture);
        }
        plug.imageVideo(new JSONObject(), host);
        Intent intent = host.nextScreen();
        // Choose type 3 is pictures.
        assertEquals(3, intent.getIntExtra("CHOOSE_TYPE", -1));
        Activity screen = Host.open(intent);
        for (String name : new String[]{"p40", "p20", "p10", "合成"}) Host.press(screen, name);
        // Three pictures are expected to give a 9-second video.
        assertVideo(9);
        Bitmap cover = BitmapFactory.decodeFile(host.last().getString("imagePath"));
        assertEquals(40, cover.getWidth());
        // The cover takes the first picture's 40x80 size.
        assertEquals(80, cover.getHeight());
    }
}
