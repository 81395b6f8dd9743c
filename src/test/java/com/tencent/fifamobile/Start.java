package com.tencent.fifamobile;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays the Android host for the game. It builds the MainRecording service for the
 * activity's bind, launches FifaMainActivity with the intent extras of -Dextras=key=value,...,
 * runs it to resumed, lets a few frames pass, then prints the engine's calls and every window
 * that shows with its views.
 *
 * mvn -q test -Dtest=Start -Dextras=level=3,mode=quick
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FifaMainActivity.class);
        for (String pair : System.getProperty("extras", "").split(",")) {
            if (pair.contains("=")) {
                intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        // The host's part: the recording service for the bind, an arm64 phone, the launch.
        FifaMainActivityStartTest.launch(intent);
        for (int frame = 0; frame < 5; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        }

        System.out.println("Engine calls:");
        for (String call : EngineLog.calls()) {
            System.out.println("  engine: " + call);
        }
        System.out.println("Windows:");
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            System.out.println("  window " + ((WindowManager.LayoutParams) window.getLayoutParams()).getTitle());
            print(window, "    ");
        }
    }

    private static void print(View view, String indent) {
        String line = indent + view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            try {
                line += " id/" + view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                line += " id/" + view.getId();
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
