/*
 * Checks LiteavPlug's module calls and the app hook: licence set-up through Init, its video
 * receiver, uploads to a local VodServer, cancelling, the cleanup DemoApplication starts, and the
 * WeChat entry screen. Answers are read from the Host in order, with codes as strings. For work
 * done off the main thread, answered polls until a code shows up.
 */
package com.tencent.liteav.demo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dralero.train.wxapi.WXEntryActivity;
import com.taobao.weex.WXSDKEngine;
import com.tencent.rtmp.TXLiveBase;
import com.tencent.ugc.TXUGCBase;
import com.tencent.vod.VodServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {
    private final Host host = new Host();
    private VodServer vod;

    /**
     * A fresh server per test. Its upload URL goes into the tvc.upload.url system property before
     * any upload, and the URLs answered on success are fetched back from it.
     */
    @Before
    public void startVod() throws Exception {
        vod = new VodServer();
        System.setProperty("tvc.upload.url", vod.uploadUrl);
    }

    @After
    public void stopVod() {
        vod.stop();
    }

    /**
     * Takes keys and values in alternation, so keys must be Strings, and an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static JSONObject json(Object... pairs) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) json.put((String) pairs[i], pairs[i + 1]);
        return json;
    }

    private long videoReceivers() {
        return shadowOf(host.app).getRegisteredReceivers().stream()
                .map(ShadowApplication.Wrapper::getBroadcastReceiver).filter(r -> r instanceof LiteavPlug.VideoReceiver).count();
    }

    @Test
    public void hookRegistersTheTagAndClearsOldVideos() throws Exception {
        // An old recording in videoFile under the external cache, which onCreate is expected to
        // clear.
        File old = new File(host.app.getExternalCacheDir(), "videoFile/old.mp4");
        old.getParentFile().mkdirs();
        old.createNewFile();
        new DemoApplication().onCreate(host.app);
        assertEquals(LiveComponent.class, WXSDKEngine.components.get("rtmp-live-pusher"));
        // Deletion happens in the background, so this polls up to 100 times at 20 ms each, about
        // two seconds.
        for (int i = 0; i < 100 && old.exists(); i++) Thread.sleep(20);
        // The folder is kept but left empty.
        assertArrayEquals(new File[0], old.getParentFile().listFiles());
    }

    @Test
    public void initHandsOnTheLicenceAndRegistersTheReceiverOnce() {
        LiteavPlug plug = host.plug();
        plug.Init(json("setLicenceURL", "https://l/x.licence", "key", "k1", "appid", "7"), host);
        // A second Init must not register a second receiver.
        plug.Init(json("setLicenceURL", "https://l/x.licence", "key", "k1", "appid", "7"), host);
        assertEquals("0", host.last().getString("code"));
        assertEquals("7", TXLiveBase.appId);
        assertEquals("k1", TXLiveBase.getInstance().licenceKey);
        assertEquals("https://l/x.licence", TXUGCBase.getInstance().licenceUrl);
        assertEquals(1, videoReceivers());
        // Sent only to run the receiver; nothing about its effect is asserted.
        host.app.sendBroadcast(new Intent("android.intent.action.Video_Record").putExtra("code", "0"));
        Host.pass(0);

        plug.destroy();
        // Calling destroy twice is allowed and leaves no receiver registered.
        plug.destroy();
        assertEquals(0, videoReceivers());
    }

    @Test
    public void initNamesWhatIsMissingAndFallsBackToTheManifest() {
        LiteavPlug plug = host.plug();
        plug.Init(json("key", "k", "appid", "7"), host);
        plug.Init(json("setLicenceURL", "u", "appid", "7"), host);
        plug.Init(json("setLicenceURL", "u", "key", "k"), host);
        // A missing licence URL gives 1, a missing key 2 and a missing appid 3.
        assertEquals("[1, 2, 3]", host.answers.stream().map(a -> a.getString("code")).toList().toString());

        // With the key empty and the appid absent, Init falls back to the manifest metadata
        // liteAV:key and liteAV:appid. The int 42 becomes the string "42".
        PackageInfo info = shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName());
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("liteAV:key", "meta-key");
        info.applicationInfo.metaData.putInt("liteAV:appid", 42);
        plug.Init(json("setLicenceURL", "u", "key", ""), host);
        assertEquals("0", host.last().getString("code"));
        assertEquals("42", TXLiveBase.appId);
        assertEquals("meta-key", TXUGCBase.getInstance().licenceKey);
    }

    @Test
    public void weChatCallbackCloses() {
        // The entry screen finishes as soon as it is created.
        assertTrue(Robolectric.setupActivity(WXEntryActivity.class).isFinishing());
    }

    private boolean answered(String code, int from) throws InterruptedException {
        // Polls up to 500 times, sleeping 10 ms and running the looper between tries, about five
        // seconds in all. It looks only at answers from index from onward.
        for (int i = 0; i < 500; i++, Thread.sleep(10), Host.pass(0)) {
            if (host.answers.subList(from, host.answers.size()).stream().anyMatch(a -> code.equals(a.getString("code")))) return true;
        }
        return false;
    }

    @Test
    public void uploadSendsBothFilesAndAnswersWhereTheyAre() throws Exception {
        LiteavPlug plug = host.plug();
        plug.Init(json("setLicenceURL", "u", "key", "k", "appid", "7"), host);
        File video = host.mp4("a.mp4", 2000);
        File cover = new File(host.app.getFilesDir(), "a.jpg");
        Files.write(cover.toPath(), new byte[]{1, 2, 3});

        // Each empty field has its own code: videoPath 1, coverPath 2, fileName 3, signature 4. A
        // video path that does not exist answers 6 later, off the main thread. The leading 0 is
        // Init's answer.
        plug.uploadVideo(json("videoPath", "", "coverPath", "c", "fileName", "n", "signature", "s"), host);
        plug.uploadVideo(json("videoPath", "v", "coverPath", "", "fileName", "n", "signature", "s"), host);
        plug.uploadVideo(json("videoPath", "v", "coverPath", "c", "fileName", "", "signature", "s"), host);
        plug.uploadVideo(json("videoPath", "v", "coverPath", "c", "fileName", "n", "signature", ""), host);
        plug.uploadVideo(json("videoPath", "/none.mp4", "coverPath", cover.getPath(), "fileName", "n", "signature", "s"), host);
        assertTrue(answered("6", 0));
        assertEquals("[0, 1, 2, 3, 4, 6]", host.answers.stream().map(a -> a.getString("code")).toList().toString());

        // A real upload answers 5 first, at index 6, then 7 with the play and cover URLs. The
        // non-ASCII file name is accepted.
        plug.uploadVideo(json("videoPath", video.getPath(), "coverPath", cover.getPath(), "fileName", "片", "signature", "s"), host);
        assertTrue(answered("7", 0));
        assertEquals("5", host.answers.get(6).getString("code"));
        JSONObject done = host.last();
        assertEquals("7", done.getString("code"));
        try (InputStream played = new URL(done.getString("playUrl")).openStream(); InputStream shown = new URL(done.getString("coverUrl")).openStream()) {
            // Both files must read back byte for byte from the server.
            assertArrayEquals(Files.readAllBytes(video.toPath()), played.readAllBytes());
            assertArrayEquals(new byte[]{1, 2, 3}, shown.readAllBytes());
        }
    }

    @Test
    public void cancelStopsTheRunningUploadOrSaysNoneRuns() throws Exception {
        LiteavPlug plug = host.plug();
        plug.Init(json("setLicenceURL", "u", "key", "k", "appid", "7"), host);
        plug.cancleUpload(json(), host);
        // With nothing uploading, cancel answers 1.
        assertEquals("1", host.last().getString("code"));

        File video = new File(host.app.getFilesDir(), "big.mp4");
        // 16 << 20 is 16,777,216 zero bytes, large enough that the upload is still running when
        // cancel arrives. The same file also serves as the cover.
        Files.write(video.toPath(), new byte[16 << 20]);
        plug.uploadVideo(json("videoPath", video.getPath(), "coverPath", video.getPath(), "fileName", "n", "signature", "s"), host);
        plug.cancleUpload(json(), host);
        assertEquals("0", host.last().getString("code"));
        // Looks only past the cancel's own 0 for a second 0 carrying the cancelled message; the
        // upload must never reach 7.
        assertTrue(answered("0", host.answers.size()));
        assertEquals("已取消上传", host.last().getString("msg"));
        assertTrue(host.answers.stream().noneMatch(a -> "7".equals(a.getString("code"))));
    }
}
