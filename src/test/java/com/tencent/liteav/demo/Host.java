/*
 * Acts for the Robolectric tests as both host page and JSCallback. It builds an application, a
 * set-up activity and a Weex instance on it, and records every callback answer in arrival order.
 * Tests pass a Host as the callback, call pass to run main-looper work the calls posted, then read
 * last or answers. nextScreen and open follow started activities, and find, seekBars and press
 * drive their views by text.
 */
package com.tencent.liteav.demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.ugc.TXVideoInfoReader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part for the tests: a page, its Weex instance, and the answers its callbacks get.
 */
public class Host implements JSCallback {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built anew for every test, since JUnit makes a new test-class instance, and so a new Host,
     * per test method.
     */
    final Activity page = Robolectric.setupActivity(Activity.class);
    final WXSDKInstance instance = new WXSDKInstance(page);
    final List<JSONObject> answers = new ArrayList<>();

    @Override
    public void invoke(Object data) {
        // The cast assumes every answer is a JSONObject; any other payload throws
        // ClassCastException here.
        answers.add((JSONObject) data);
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        // Keep-alive answers are recorded like one-shot ones, so a callback that answers several
        // times leaves several entries.
        invoke(data);
    }

    LiteavPlug plug() {
        LiteavPlug plug = new LiteavPlug();
        plug.mWXSDKInstance = instance;
        return plug;
    }

    JSONObject last() {
        // Throws IndexOutOfBoundsException while no answer has arrived yet.
        return answers.get(answers.size() - 1);
    }

    static void pass(long ms) {
        // Runs main-looper tasks due within ms while moving the fake clock forward; pass(0) runs
        // only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    Intent nextScreen() {
        // Consumes the recorded intent, so each call gives the next started activity, and null
        // once none remain.
        return shadowOf(app).getNextStartedActivity();
    }

    public static Activity open(Intent intent) throws ClassNotFoundException {
        // Creates, starts and resumes the activity class the intent names, handing it that intent.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    File mp4(String name, long ms) throws IOException {
        File file = new File(app.getFilesDir(), name);
        TXVideoInfoReader.writeMp4(file.getPath(), ms);
        return file;
    }

    public static View find(View view, String text) {
        // Depth-first search for the first TextView, buttons included, whose text starts with the
        // prefix; for example "two.mp4" matches a longer label beginning with it. Returns null
        // when nothing matches.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    public static List<SeekBar> seekBars(View view, List<SeekBar> found) {
        if (view instanceof SeekBar) found.add((SeekBar) view);
        // Pre-order walk, so index 0 is the first bar in layout order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) seekBars(((ViewGroup) view).getChildAt(i), found);
        return found;
    }

    static void press(Activity screen, String text) {
        // Throws NullPointerException when no view has that text; pass(0) then runs what the click
        // posted.
        find(screen.getWindow().getDecorView(), text).performClick();
        pass(0);
    }
}
