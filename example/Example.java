/*
 * Replays a JSON list of scripted calls against the native plugins inside a Robolectric test, and
 * prints what the app does in reply. run sets up the emulated device and builds each module or
 * component named in package.json through reflection. For every call it performs one action, lets
 * the main looper advance for the call's wait, and has report print fired events, new toasts and
 * dialogs, and closed and opened screens. Module and component callbacks go through callback,
 * which prints the data and checks any URLs and file paths it holds.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.providers.media.MediaProvider;
import com.tencent.liteav.demo.Host;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.tencent.vod.VodServer;

import io.dcloud.weex.AppHookProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * The host's part, played from a calls file (-Dcalls=...): see README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * Stack of live screens, with the current one on top. The base activity pushed in run is never
     * popped, so peek always has a window to search.
     */
    private final Deque<Activity> screens = new ArrayDeque<>();
    /**
     * Shared by every module and component created here; report drains its firedEvents after each
     * step.
     */
    private WXSDKInstance instance;
    /**
     * The last toast and dialog already printed, compared by identity so each one is reported only
     * once.
     */
    private Object lastToast, lastDialog;

    @Test
    public void run() throws Exception {
        // The calls file defaults to example/calls.json when no calls property is set.
        // package.json supplies the hooks class and the table that maps plugin names to classes.
        JSONArray calls = JSON.parseArray(read(System.getProperty("calls", "example/calls.json")));
        JSONObject android = JSON.parseObject(read("package.json")).getJSONObject("_dp_nativeplugin").getJSONObject("android");
        Application app = RuntimeEnvironment.getApplication();
        // Granting permissions up front lets screens that call askPermissions go straight on
        // instead of waiting for a request result.
        shadowOf(app).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.READ_MEDIA_VIDEO",
                "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_AUDIO");
        // A MediaProvider registered under the media authority answers media store queries; media
        // calls add files to it.
        ProviderInfo media = new ProviderInfo();
        media.authority = "media";
        Robolectric.buildContentProvider(MediaProvider.class).create(media);
        VodServer vod = new VodServer();
        // Points TVCClient's uploads at the local VodServer, which this test starts here and stops
        // at the end.
        System.setProperty("tvc.upload.url", vod.uploadUrl);

        ((AppHookProxy) Class.forName(android.getString("hooksClass")).getConstructor().newInstance()).onCreate(app);
        screens.push(Robolectric.setupActivity(Activity.class));
        instance = new WXSDKInstance(screens.peek());
        Map<String, WXSDKEngine.DestroyableModule> modules = new HashMap<>();
        WXComponent<?> tag = null;
        for (Object item : calls) {
            JSONObject call = (JSONObject) item;
            System.out.println("> " + call.toJSONString());
            if (call.containsKey("module")) {
                // A module call is named plugin.method; for example, a.b gives plugin a and method
                // b. Each plugin is built once and reused for later calls.
                String[] name = call.getString("module").split("\\.");
                WXSDKEngine.DestroyableModule module = modules.get(name[0]);
                if (module == null) {
                    // The plugin name must match a plugins entry in package.json.
                    for (Object plugin : android.getJSONArray("plugins")) {
                        if (name[0].equals(((JSONObject) plugin).getString("name"))) {
                            module = (WXSDKEngine.DestroyableModule) Class.forName(((JSONObject) plugin).getString("class")).getConstructor().newInstance();
                        }
                    }
                    module.mWXSDKInstance = instance;
                    modules.put(name[0], module);
                }
                JSONObject args = call.getJSONObject("args");
                // The method must take (JSONObject, JSCallback); a call without args passes an
                // empty object.
                module.getClass().getMethod(name[1], JSONObject.class, JSCallback.class)
                        .invoke(module, args == null ? new JSONObject() : args, callback(name[1]));
            } else if (call.containsKey("tag")) {
                // A tag call needs attrs and an events array. The component is built with no
                // parent container and becomes the target of later update and call steps.
                BasicComponentData data = new BasicComponentData(call.getJSONObject("attrs"), new HashSet<>(call.getJSONArray("events").toJavaList(String.class)));
                tag = (WXComponent<?>) WXSDKEngine.components.get(call.getString("tag"))
                        .getConstructor(WXSDKInstance.class, WXVContainer.class, BasicComponentData.class).newInstance(instance, null, data);
                tag.createView();
                tag.bindData(tag);
            } else if (call.containsKey("update")) {
                tag.updateAttrs(call.getJSONObject("update"));
            } else if (call.containsKey("call")) {
                // Every public method with this name that carries JSMethod is invoked. Parameters
                // are filled left to right: JSCallback slots get a printing callback, and the
                // others take the next JSON arg converted to their type. So for (String,
                // JSCallback) with args ["x"], the values are ["x", callback].
                for (Method method : tag.getClass().getMethods()) {
                    if (method.getName().equals(call.getString("call")) && method.isAnnotationPresent(JSMethod.class)) {
                        JSONArray args = call.containsKey("args") ? call.getJSONArray("args") : new JSONArray();
                        Object[] values = new Object[method.getParameterCount()];
                        for (int i = 0, next = 0; i < values.length; i++) {
                            Class<?> type = method.getParameterTypes()[i];
                            values[i] = type == JSCallback.class ? callback(method.getName()) : args.getObject(next++, type);
                        }
                        method.invoke(tag, values);
                    }
                }
            } else if (call.containsKey("media")) {
                MediaProvider.files.add(new File(call.getString("media")));
            } else if (call.containsKey("press")) {
                // A press looks inside the last dialog while it is showing, and otherwise in the
                // top screen.
                View view = Host.find(lastDialog instanceof AlertDialog && ((AlertDialog) lastDialog).isShowing()
                        ? ((AlertDialog) lastDialog).getWindow().getDecorView() : screens.peek().getWindow().getDecorView(), call.getString("press"));
                if (view == null) System.out.println("nothing reads " + call.getString("press"));
                else view.performClick();
            } else if (call.containsKey("seek")) {
                JSONArray values = call.getJSONArray("seek");
                int i = 0;
                // Seek bars take the values in the order Host.seekBars lists them, one value per
                // bar.
                for (SeekBar bar : Host.seekBars(screens.peek().getWindow().getDecorView(), new java.util.ArrayList<>())) bar.setProgress(values.getIntValue(i++));
            }
            // Waits in steps of at most 100 ms of looper time, reporting after each step. A wait
            // of 250 idles 100, 100 and 50. A wait of 0 still runs once: it idles 0 and sleeps 50
            // ms of real time, so background threads can post their results.
            long wait = call.getLongValue("wait");
            for (long waited = 0; waited <= wait; waited += 100) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, wait - waited)));
                Thread.sleep(wait == 0 ? 50 : 20);
                report(app);
            }
        }
        // Teardown after the last call: the modules, the component and the upload server.
        for (WXSDKEngine.DestroyableModule module : modules.values()) module.destroy();
        if (tag != null) tag.onActivityDestroy();
        vod.stop();
    }

    /**
     * Prints only what changed since the previous report, so it can run after every looper step.
     */
    private void report(Application app) throws Exception {
        for (JSONObject event : instance.firedEvents) System.out.println("event " + event.toJSONString());
        instance.firedEvents.clear();
        if (ShadowToast.getLatestToast() != lastToast) {
            lastToast = ShadowToast.getLatestToast();
            System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        }
        if (ShadowAlertDialog.getLatestAlertDialog() != lastDialog) {
            lastDialog = ShadowAlertDialog.getLatestAlertDialog();
            System.out.println("dialog " + shadowOf((AlertDialog) lastDialog).getMessage());
        }
        // Pops finished screens from the top, stopping at the base activity.
        while (screens.size() > 1 && screens.peek().isFinishing()) {
            System.out.println("closed " + screens.pop().getClass().getSimpleName());
        }
        // Each started activity is built by Host.open and becomes the top screen. Its extras are
        // printed as JSON; an intent without extras prints {}.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            JSONObject extras = new JSONObject();
            Bundle bundle = intent.getExtras();
            for (String key : bundle == null ? new HashSet<String>() : bundle.keySet()) extras.put(key, bundle.get(key));
            screens.push(Host.open(intent));
            System.out.println("screen " + screens.peek().getClass().getSimpleName() + " " + extras.toJSONString());
        }
    }

    /**
     * The callback prints the data. For a JSONObject it then prints each value that is a local
     * http URL, which it fetches and reports with a byte count, or an existing file, which it
     * reports with its size. A read error is printed instead of thrown.
     */
    private static JSCallback callback(String method) {
        return new JSCallback() {
            @Override
            public void invoke(Object data) {
                System.out.println("callback " + method + " " + JSON.toJSONString(data));
                for (Object value : data instanceof JSONObject ? ((JSONObject) data).values() : new HashSet<>()) {
                    try {
                        if (String.valueOf(value).startsWith("http://127.0.0.1")) {
                            System.out.println("  " + value + " serves " + new java.net.URL((String) value).openStream().readAllBytes().length + " bytes");
                        } else if (new File(String.valueOf(value)).isFile()) {
                            System.out.println("  " + value + " is a file of " + new File((String) value).length() + " bytes");
                        }
                    } catch (java.io.IOException e) {
                        System.out.println("  " + value + " " + e);
                    }
                }
            }

            // Keep-alive callbacks print the same way and may fire many times for one call.
            @Override
            public void invokeAndKeepAlive(Object data) {
                invoke(data);
            }
        };
    }

    private static String read(String path) throws java.io.IOException {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }
}
