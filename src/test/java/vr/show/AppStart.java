package vr.show;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.StubServer;
import vr.show.ui.activity.MainActivity;

/**
 * Starts the VR Show app (not a test): the stand-in server, MyApplication, MainActivity; waits
 * until the home tab shows the server's banner, topic and video rows, then prints the visible
 * texts and writes target/screens/app_main.png. Run:
 * mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.content_list);
        boolean loaded = AppRun.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 20000);
        // give the thumbnails a moment to arrive
        AppRun.until(() -> false, 1500);
        View root = activity.getWindow().getDecorView();
        System.out.println("=== VR Show: " + activity.getClass().getSimpleName() + " ===");
        for (String text : AppRun.texts(root)) {
            System.out.println(text);
        }
        System.out.println("=== screen: " + AppRun.png(root, "app_main").getPath() + " ===");
        assertTrue("the home tab got no data from the server", loaded);
    }
}
