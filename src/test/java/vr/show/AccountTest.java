package vr.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AppHandler;
import vr.show.ui.activity.LoginActivity;
import vr.show.ui.activity.MainActivity;
import vr.show.ui.activity.RegisterActivity;
import vr.show.utils.PreferencesUtil;

/** Login and register, from the mine tab's header. */
public class AccountTest extends AppTestBase {

    private final List<Integer> events = new ArrayList<Integer>();

    @Subscribe
    public void onEvent(Message message) {
        events.add(message.what);
    }

    private Activity openLogin(MainActivity main) {
        main.findViewById(R.id.tab_mine).performClick();
        AppRun.until(() -> main.findViewById(R.id.header_layout) != null, 2000);
        main.findViewById(R.id.header_layout).performClick();
        Activity login = launchNext(main);
        assertTrue(login instanceof LoginActivity);
        return login;
    }

    private void submit(Activity screen, int button, String phone, String password) {
        ((EditText) screen.findViewById(R.id.username)).setText(phone);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        ShadowToast.reset();
        screen.findViewById(button).performClick();
    }

    private void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loginFillsTheMineTabAndPostsItsEvents() {
        MainActivity main = launchMain();
        Activity login = openLogin(main);
        EventBus.getDefault().register(this);
        try {
            submit(login, R.id.login, "13800000000", "123456");
            waitFor("login to finish", login::isFinishing);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals(java.util.Arrays.asList(101, 105), events);
        assertEquals("VR达人", ((TextView) main.findViewById(R.id.personal_nickname)).getText().toString());
        PreferencesUtil prefs = PreferencesUtil.getInstance(app);
        assertTrue(prefs.getUserLogin());
        assertEquals("10001", prefs.getUserId());
        assertEquals("13800000000", prefs.getUserAccount());
    }

    @Test
    public void wrongPasswordAndUnknownUserAreRefused() {
        Activity login = openLogin(launchMain());
        submit(login, R.id.login, "13800000000", "bad-one");
        waitForToast(app.getString(R.string.wrong_password));
        submit(login, R.id.login, "13900000009", "123456");
        waitForToast(app.getString(R.string.username_not_exits));
        assertFalse(login.isFinishing());
        assertFalse(PreferencesUtil.getInstance(app).getUserLogin());
        submit(login, R.id.login, "", "123456");
        assertEquals(app.getString(R.string.username), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerANewNumberThenTheSameOneAgain() {
        Activity login = openLogin(launchMain());
        login.findViewById(R.id.go_register).performClick();
        Activity register = launchNext(login);
        assertTrue(register instanceof RegisterActivity);

        submit(register, R.id.register, "13712345678", "abc123");
        waitForToast(app.getString(R.string.register_success));
        assertTrue(AppHandler.USERS.containsKey("13712345678"));
        assertEquals(LoginActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());

        submit(register, R.id.register, "13712345678", "abc123");
        waitForToast(app.getString(R.string.username_already_exits));
    }

    @Test
    public void emptyOrMalformedInputIsRefusedWithoutARequest() {
        Activity register = launch(RegisterActivity.class, null);
        String[][] cases = {
                {"", "abc123", "phonenumber_empty"},
                {"13712345678", "", "password_empty"},
                {"12345", "abc123", "phonenumber_err"},
                {"13712345678", "12", "password_format_err"},
        };
        for (String[] c : cases) {
            submit(register, R.id.register, c[0], c[1]);
            int id = app.getResources().getIdentifier(c[2], "string", app.getPackageName());
            assertEquals(app.getString(id), ShadowToast.getTextOfLatestToast());
        }
        AppRun.until(() -> false, 200);
        assertFalse(AppHandler.CALLS.contains("vrShowBo/register"));
    }
}
