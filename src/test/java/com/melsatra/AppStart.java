package com.melsatra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsatra.android.service.BackService;
import com.melsatra.app.NetViewApp;
import com.melsatra.manager.NVAppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandIn;

/**
 * The README's start command (not a test: `mvn -q test -Dtest=AppStart`). Starts the stand-in at
 * the manifest's address, runs the LAUNCHER activity (on the screen that -Dstart.qualifiers names,
 * if given), waits for its screen to settle, prints the texts on it and writes
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        String qualifiers = System.getProperty("start.qualifiers");
        if (qualifiers != null) {
            // e.g. a pad: sw800dp-w1280dp-h800dp-land; the app decides pad or phone as it starts
            RuntimeEnvironment.setQualifiers(qualifiers);
            NVAppManager.getInstance().isPadOrPhone(NetViewApp.app);
        }
        // Robolectric binds no service by itself: the player's BackService is bound as the system would
        shadowOf(NetViewApp.app).setComponentNameAndServiceForBindService(new ComponentName(NetViewApp.app,
                BackService.class), Robolectric.setupService(BackService.class).onBind(null));
        StandIn standIn = StandIn.start(18080, 18081);
        try {
            Intent launch = NetViewApp.app.getPackageManager().getLaunchIntentForPackage(NetViewApp.app.getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            Intent next = shadowOf(activity).peekNextStartedActivity();
            while (activity.isFinishing() && next != null) {
                // the screen handed over to another (the main screen, then on a pad the pad screen)
                launcher = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(launcher, next).setup().get();
                next = shadowOf(activity).peekNextStartedActivity();
            }
            View root = activity.getWindow().getDecorView();
            String texts = "";
            long stableSince = System.currentTimeMillis();
            for (long end = stableSince + 15000; System.currentTimeMillis() < end
                    && System.currentTimeMillis() - stableSince < 2000; Thread.sleep(100)) {
                shadowOf(Looper.getMainLooper()).idle();
                String now = texts(root, new StringBuilder()).toString();
                if (!now.equals(texts)) {
                    texts = now;
                    stableSince = System.currentTimeMillis();
                }
            }
            System.out.println("Screen " + launcher.getSimpleName() + ":");
            System.out.print(texts);
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            FileOutputStream out = new FileOutputStream(png);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            standIn.stop();
        }
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
        return out;
    }
}
