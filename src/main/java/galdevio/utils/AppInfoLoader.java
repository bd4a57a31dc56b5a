/*
 * Process-wide cache of app labels and icons. Each is loaded from the package manager on first
 * request and then kept per package name. Both loaders hold the instance lock, so lookups run one
 * at a time. Nothing is ever evicted, so an app updated or removed later keeps its cached entry.
 */
package galdevio.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/**
 * Labels and icons of installed apps, kept once loaded.
 */
public final class AppInfoLoader {
    private static AppInfoLoader instance;
    private final PackageManager packageManager;
    private final Map<String, String> labels = new HashMap<String, String>();
    private final Map<String, Bitmap> icons = new HashMap<String, Bitmap>();

    private AppInfoLoader(Context context) {
        // The application context is used, so the single instance does not hold the first caller's
        // activity.
        packageManager = context.getApplicationContext().getPackageManager();
    }

    /**
     * The first caller's context decides the package manager; contexts passed later are ignored.
     */
    public static synchronized AppInfoLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AppInfoLoader(context);
        }
        return instance;
    }

    /**
     * The app's label, or the package name when it is not installed.
     */
    public synchronized String loadLabel(String packageName) {
        String label = labels.get(packageName);
        if (label == null) {
            try {
                label = packageManager.getApplicationInfo(packageName, 0).loadLabel(packageManager).toString();
            } catch (PackageManager.NameNotFoundException e) {
                // The fallback is not cached, so a package installed later still gets its real
                // label.
                return packageName;
            }
            labels.put(packageName, label);
        }
        return label;
    }

    /**
     * The app's icon, or null when it is not installed.
     */
    public synchronized Bitmap loadIcon(String packageName) {
        Bitmap icon = icons.get(packageName);
        if (icon == null) {
            Drawable drawable;
            try {
                drawable = packageManager.getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
            if (drawable instanceof BitmapDrawable) {
                // The drawable's own bitmap is returned and shared with the drawable.
                icon = ((BitmapDrawable) drawable).getBitmap();
            } else {
                // Other drawables are drawn at their intrinsic size. A size of -1, meaning no
                // intrinsic size, is raised to 1 because createBitmap rejects sizes below 1.
                icon = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                        Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(icon);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
            }
            icons.put(packageName, icon);
        }
        return icon;
    }
}
