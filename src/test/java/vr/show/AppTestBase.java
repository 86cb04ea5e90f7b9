package vr.show;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.server.AppHandler;
import stubs.server.StubServer;
import vr.show.ui.activity.MainActivity;
import vr.show.utils.PreferencesUtil;

/** The app's tests: server data reset, no saved login, and every launched screen closed after. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;
    private final List<ActivityController<?>> launched = new ArrayList<ActivityController<?>>();

    @Before
    public void startServer() throws Exception {
        StubServer.start();
        AppHandler.reset();
        AppHandler.CALLS.clear();
        app = RuntimeEnvironment.getApplication();
        PreferencesUtil prefs = PreferencesUtil.getInstance(app);
        prefs.setUserLogin(false);
        prefs.setUserAccount("");
        prefs.setPassword("");
    }

    @After
    public void closeScreens() {
        StubServer.forcedStatus = 0;
        StubServer.hold = null;
        for (int i = launched.size() - 1; i >= 0; i--) {
            ActivityController<?> c = launched.get(i);
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        AppRun.until(() -> true, 0);
    }

    protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        launched.add(c);
        return c.get();
    }

    protected MainActivity launchMain() {
        return launch(MainActivity.class, null);
    }

    /** Launches the screen activity started last. */
    protected Activity launchNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("no screen was started");
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return launch(cls, next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static void waitFor(String what, java.util.function.BooleanSupplier done) {
        if (!AppRun.until(done, 20000)) {
            throw new AssertionError("timed out waiting for " + what);
        }
    }

    protected void setNetwork(boolean on) {
        setNetwork(on ? ConnectivityManager.TYPE_WIFI : -1);
    }

    /** The active network: a connected one of type (ConnectivityManager.TYPE_*), none for -1. */
    protected void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    protected static boolean shown(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}
