package vr.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Message;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import vr.show.data.UserData;
import vr.show.ui.activity.MainActivity;
import vr.show.ui.fragment.CommunityFragment;
import vr.show.utils.PreferencesUtil;
import vr.show.utils.Utils;

/** Community: the forum page, the logged-in sign-in post, the page's login call. */
public class CommunityTest extends AppTestBase {

    private static final String FORUM = "http://bbs.forum.example:8083/forum.php?mod=forumdisplay&fid=2&mobile=2";

    private CommunityFragment openCommunity(MainActivity main) {
        main.findViewById(R.id.tab_community).performClick();
        AppRun.until(() -> false, 200);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CommunityFragment) {
                return (CommunityFragment) f;
            }
        }
        throw new AssertionError("no community tab");
    }

    @Test
    public void forumLoadsAndItsLoginCallOpensLogin() {
        MainActivity main = launchMain();
        CommunityFragment community = openCommunity(main);
        WebView web = community.getWebView();
        assertEquals(FORUM, shadowOf(web).getLastLoadedUrl());

        ((CommunityFragment.WebAppInterface) shadowOf(web).getJavascriptInterface("Brisato")).login();
        assertEquals("vr.show.ui.activity.LoginActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLoggedInUserSignsInWithPhoneAndPasswordHash() {
        PreferencesUtil prefs = PreferencesUtil.getInstance(app);
        prefs.setUserAccount("13800000000");
        prefs.setPassword("123456");
        prefs.setUserLogin(true);
        MainActivity main = launchMain();
        waitFor("the login sent again", () -> "13800000000".equals(UserData.getInstance().getPhoneNumber())
                && "123456".equals(UserData.getInstance().getPassword()));
        CommunityFragment community = openCommunity(main);
        String post = community.PostData();
        assertEquals("username=13800000000&token=" + Utils.MD5Encode("123456")
                + "&emailaddr=fan@vrshow.example&islogin=1", post);
        assertEquals("e10adc3949ba59abbe56e057f20f883e", Utils.MD5Encode("123456"));

        Message logout = new Message();
        logout.what = 106;
        EventBus.getDefault().post(logout);
        assertEquals(FORUM, shadowOf(community.getWebView()).getLastLoadedUrl());
        assertTrue(community.getWebView().isShown());
    }
}
