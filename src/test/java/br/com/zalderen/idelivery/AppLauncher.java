/*
 * Runs one activity of the app under Robolectric from a plain main method and reports what it
 * shows. main passes the backend URL, the activity's simple name and an optional PNG path to the
 * launch test as system properties, then runs that test through JUnitCore. The test sets up the
 * activity and pumps the main looper for a while so answers from other threads reach the UI. It
 * then prints the shown view tree and the latest toast, and draws the window into a PNG when a
 * path was given.
 */
package br.com.zalderen.idelivery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * The host's part, not a test: starts one activity of the app under Robolectric, pointed at a
 * running backend, lets its requests finish, prints the visible views with their texts and, given a
 * path, saves a PNG of the screen.
 * Arguments: BASE_URL [ACTIVITY (default MenuActivity)] [PNG_PATH]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    public static void main(String[] args) {
        // args[0] is required; with no arguments this throws before any test runs. All three
        // properties must be set before JUnitCore runs, because launch reads them back inside the
        // test.
        System.setProperty("idelivery.baseUrl", args[0]);
        System.setProperty("launch.activity", args.length > 1 ? args[1] : "MenuActivity");
        // An empty string is the "no screenshot" value that launch checks with isEmpty.
        System.setProperty("launch.png", args.length > 2 ? args[2] : "");
        Result result = new JUnitCore().run(AppLauncher.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Every failure's stack trace is printed first; the exit code is 0 only if the run had no
        // failures.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        // The simple name is joined to the app's package, so ACTIVITY must name a class directly
        // in that package; the cast is unchecked here.
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(
                "br.com.zalderen.idelivery." + System.getProperty("launch.activity"));
        Activity activity = Robolectric.buildActivity(activityClass).setup().get();
        // There is no stop condition: 300 rounds of idle plus a 10 ms sleep take at least about
        // three seconds, and each idle runs whatever the app's request threads posted to the main
        // looper meanwhile.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        View root = activity.getWindow().getDecorView();
        print(root, "");
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        String png = System.getProperty("launch.png");
        if (!png.isEmpty()) {
            // The size comes from the decor view after setup's layout; a zero width or height
            // would make createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png);
        }
    }

    /**
     * Prints depth first, parent before children, with two more spaces per level; a view that is
     * not shown is skipped together with its whole subtree.
     */
    private static void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        // Only positive ids are resolved to their resource entry names; views without an id print
        // no "#" part, giving lines such as TextView "Total".
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
