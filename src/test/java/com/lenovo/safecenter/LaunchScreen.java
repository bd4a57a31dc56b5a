/*
 * Starts the activity the manifest resolves for MAIN with LAUNCHER in this package and advances
 * the main looper three seconds. If that activity started another one, it builds that one instead,
 * following one hop only. It then prints the activity's class, title and visible non-empty texts
 * as an indented tree. Finally it lays the decor view out at 480 by 1600 pixels, draws it into a
 * bitmap and writes it as a PNG to the screenshot property's path or the default under target.
 */
package com.lenovo.safecenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (not part of the normal test run; its name matches no surefire pattern):
 *
 *   mvn -q test -Dtest=LaunchScreen [-Dscreenshot=target/screenshots/main.png]
 *
 * Starts the MAIN/LAUNCHER activity of the manifest under Robolectric, lets the splash hand over,
 * then prints the visible texts of the screen it opened and saves a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchScreen {

    @Test
    public void launch() throws Exception {
        Intent query = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(query, 0);
        if (info == null) {
            throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
        }
        Activity activity = start(query.setClassName(info.activityInfo.packageName, info.activityInfo.name));
        // Advances three seconds of looper time so that work posted with delays up to that runs.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            activity = start(next);
        }
        View root = activity.getWindow().getDecorView();
        StringBuilder out = new StringBuilder();
        out.append("== ").append(activity.getClass().getName()).append(" title=\"").append(activity.getTitle()).append("\"\n");
        dump(root, 0, out);
        System.out.print(out);

        // Exact measure specs fix the size at 480 by 1600 whatever the layout asks for, so the
        // bitmap below always has that size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("screenshot", "target/screenshots/main.png")).getAbsoluteFile();
        // Creates any missing parent directories; an existing file is overwritten.
        file.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("== screenshot " + root.getWidth() + "x" + root.getHeight() + " -> " + file);
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Stops at any view that is not VISIBLE, skipping its whole subtree. A TextView with text is
     * printed indented two spaces per depth, and every ViewGroup's children are visited one level
     * deeper.
     */
    private static void dump(View v, int depth, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                for (int i = 0; i < depth; i++) out.append("  ");
                out.append(v.getClass().getSimpleName()).append(": ").append(t).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), depth + 1, out);
            }
        }
    }
}
