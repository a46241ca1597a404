/*
 * Checks the live-push tag. Each test builds a LiveComponent from attribute JSON and the event
 * names the page listens to, and pulls its private pusher out by reflection. It then calls tag
 * methods with the Host as callback and asserts on the pusher's fields, the answers and the events
 * fired on the Weex instance.
 */
package com.tencent.liteav.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.ui.action.BasicComponentData;
import com.tencent.live2.V2TXLiveDef;
import com.tencent.live2.V2TXLivePusher;
import com.tencent.rtmp.TXLiveBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class LiveComponentTest {
    private final Host host = new Host();
    private LiveComponent tag;
    private V2TXLivePusher pusher;

    /**
     * May run twice in one test, and each call replaces tag and pusher. Only the events named here
     * fire, as eventsFireOnlyWhenThePageListens checks. Renaming mLivePusher in LiveComponent
     * makes every test fail with NoSuchFieldException.
     */
    private void make(String attrs, String... events) throws Exception {
        tag = new LiveComponent(host.instance, null, new BasicComponentData(JSONObject.parseObject(attrs), new HashSet<>(Arrays.asList(events))));
        tag.createView();
        tag.bindData(tag);
        Field field = LiveComponent.class.getDeclaredField("mLivePusher");
        field.setAccessible(true);
        pusher = (V2TXLivePusher) field.get(tag);
    }

    private void grant() {
        // Without this grant, start asks for the permissions instead of pushing, as
        // startWaitsForBothPermissions shows.
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    private List<Object> codes(String event) {
        // Gives detail.code of each fired event with that name, in firing order.
        return host.instance.firedEvents.stream().filter(e -> event.equals(e.getString("event")))
                .map(e -> e.getJSONObject("detail").get("code")).collect(Collectors.toList());
    }

    @Test
    public void attributesReachThePusher() throws Exception {
        grant();
        // Lower-case 'hd' is expected to give 1280x720, and muted 'true' means the microphone is
        // off.
        make("{url: 'rtmp://h/live/a', mode: 'hd', aspect: '3:4', muted: 'true', 'enable-camera': 'true'}");
        // The wait leaves time for work done off the main thread before pass(0) runs what reached
        // the main looper.
        Thread.sleep(500);
        Host.pass(0);
        assertEquals(V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution1280x720, pusher.videoParam.videoResolution);
        assertEquals(V2TXLiveDef.V2TXLiveVideoResolutionMode.V2TXLiveVideoResolutionModeLandscape, pusher.videoParam.videoResolutionMode);
        assertFalse(pusher.microphoneOn);
        assertTrue(pusher.cameraOn);

        // Only the given keys change. Upper-case 'FHD' gives 1920x1080, so mode names match
        // regardless of case, and the resolution mode stays landscape.
        tag.updateAttrs(JSONObject.parseObject("{muted: 'false', 'enable-camera': 'false', mode: 'FHD'}"));
        assertTrue(pusher.microphoneOn);
        assertFalse(pusher.cameraOn);
        assertEquals(V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution1920x1080, pusher.videoParam.videoResolution);
        assertEquals(V2TXLiveDef.V2TXLiveVideoResolutionMode.V2TXLiveVideoResolutionModeLandscape, pusher.videoParam.videoResolutionMode);
    }

    @Test
    public void pushReportsItsStates() throws Exception {
        grant();
        make("{url: 'rtmp://h/live/a'}", "statechange");
        tag.start(host);
        // The "start:ok" answer arrives through the main looper, hence pass(0) before reading it.
        Host.pass(0);
        assertEquals("start:ok", host.last().getString("errMsg"));
        assertTrue(pusher.cameraOn && pusher.microphoneOn);
        tag.pause(host);
        assertTrue(pusher.videoPaused);
        tag.stop(host);
        Host.pass(0);
        // One state code per call, in the order start, pause, stop.
        assertEquals("[1003, 1001, 1002]", codes("statechange").toString());
        tag.onActivityDestroy();
        // Destroying the page must switch off both camera and microphone.
        assertFalse(pusher.cameraOn || pusher.microphoneOn);

        // With no url, start answers "error:-2" at once, without waiting on the looper.
        make("{}", "statechange");
        tag.start(host);
        assertEquals("error:-2", host.last().getString("errMsg"));
    }

    @Test
    public void startWaitsForBothPermissions() throws Exception {
        make("{url: 'rtmp://h/live/a'}");
        tag.start(host);
        // Both permissions are asked for under request code 1005, which the result must carry
        // back.
        assertEquals(1005, shadowOf(host.page).getLastRequestedPermission().requestCode);
        // Grant results use Android's values, 0 for granted and -1 for denied. One denial gives no
        // answer and only a toast; a later all-granted result starts pushing to the url.
        tag.onRequestPermissionsResult(1005, new String[2], new int[]{0, -1});
        assertEquals(0, host.answers.size());
        assertNotNull(ShadowToast.getLatestToast());

        tag.onRequestPermissionsResult(1005, new String[2], new int[]{0, 0});
        assertEquals("start:ok", host.last().getString("errMsg"));
        assertTrue(pusher.cameraOn && pusher.microphoneOn);
        assertEquals("rtmp://h/live/a", pusher.pushUrl);
    }

    @Test
    public void snapshotIsSavedThenDeleted() throws Exception {
        grant();
        // SD mode is expected to give a 540x960 snapshot.
        make("{mode: 'SD'}");
        tag.startPreview(host);
        tag.switchCamera(host);
        // The false in the answer matches frontCamera after the switch.
        assertEquals("switchCamera:false", host.last().getString("errMsg"));
        assertFalse(pusher.getDeviceManager().frontCamera);
        tag.snapshot(host);
        // The snapshot is answered through the main looper, with the image path and its size.
        Host.pass(0);
        JSONObject shot = host.last();
        assertEquals("snapshot:ok", shot.getString("errMsg"));
        assertEquals(540, shot.getIntValue("width"));
        assertEquals(960, shot.getIntValue("height"));
        File jpeg = new File(shot.getString("tempImagePath"));
        assertTrue(jpeg.length() > 0);
        tag.deleteSnapshot();
        // The whole folder that held the jpeg is removed, not just the file.
        assertFalse(jpeg.getParentFile().exists());
    }

    @Test
    public void settingsAreMappedAndUnknownValuesIgnored() throws Exception {
        make("{}");
        tag.setRenderRotation(90);
        // Values with no mapping, such as 45 degrees, mirror 7 or audio quality 9, are ignored.
        // The last mapped value stays in place: 90, enabled, music.
        tag.setRenderRotation(45);
        assertEquals(V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation90, pusher.rotation);
        tag.setRenderMirror(1);
        tag.setRenderMirror(7);
        assertEquals(V2TXLiveDef.V2TXLiveMirrorType.V2TXLiveMirrorTypeEnable, pusher.renderMirror);
        tag.setAudioQuality(2);
        tag.setAudioQuality(9);
        assertEquals(V2TXLiveDef.V2TXLiveAudioQuality.V2TXLiveAudioQualityMusic, pusher.audioQuality);

        // An empty licence key leaves the licence URL unset; a non-empty key hands the URL over.
        tag.setLicence(JSONObject.parseObject("{licenceURL: 'https://l/tag', licenceKey: ''}"));
        assertFalse("https://l/tag".equals(TXLiveBase.getInstance().licenceUrl));
        tag.setLicence(JSONObject.parseObject("{licenceURL: 'https://l/tag', licenceKey: 'k'}"));
        assertEquals("https://l/tag", TXLiveBase.getInstance().licenceUrl);
    }

    @Test
    public void otherSourcesReplaceTheCamera() throws Exception {
        make("{}");
        // A missing image gives a toast and no virtual camera.
        tag.startVirtualCamera("file:///none.png");
        assertEquals("图片路径不存在~", ShadowToast.getTextOfLatestToast());
        assertNull(pusher.virtualCamera);
        File png = new File(host.app.getFilesDir(), "p.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A file URL to a real picture becomes the virtual camera; its width of 32 shows the PNG
        // was decoded.
        tag.startVirtualCamera("file://" + png.getPath());
        assertEquals(32, pusher.virtualCamera.getWidth());
        tag.stopVirtualCamera();
        assertNull(pusher.virtualCamera);
    }

    /**
     * A null type means no active network. The broadcast is what makes the component's receiver
     * react.
     */
    private void network(Integer type) {
        ConnectivityManager manager = host.app.getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(type == null ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.pass(0);
    }

    @Test
    public void eventsFireOnlyWhenThePageListens() throws Exception {
        make("{}", "netstatus", "error");
        network(ConnectivityManager.TYPE_WIFI);
        network(ConnectivityManager.TYPE_MOBILE);
        network(null);
        // Calls the pusher's observer directly, as the SDK would.
        pusher.observer.onError(-1301, "camera", null);
        pusher.observer.onWarning(1101, "slow", null);
        pusher.observer.onMicrophoneVolumeUpdate(40);
        // Wi-Fi gives 1, mobile 0 and no network -1. The warning and the volume update add no
        // event, so there are four in all.
        assertEquals("[1, 0, -1]", codes("netstatus").toString());
        assertEquals("[-1301]", codes("error").toString());
        assertEquals(4, host.instance.firedEvents.size());

        tag.onActivityDestroy();
        network(ConnectivityManager.TYPE_WIFI);
        // After destroy the receiver is unregistered, so a new broadcast fires nothing more.
        assertEquals(4, host.instance.firedEvents.size());
        assertTrue(shadowOf(host.app).getRegisteredReceivers().stream().noneMatch(r -> r.getBroadcastReceiver() instanceof NetworkChangeReceiver));
    }
}
