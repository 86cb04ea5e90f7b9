package vr.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AppHandler;
import vr.show.data.UserData;
import vr.show.ui.activity.ChangeUserInfoActivity;
import vr.show.ui.activity.MainActivity;
import vr.show.ui.activity.PersonalCenterActivity;
import vr.show.utils.PreferencesUtil;

/** Profile (gender, birthday, avatar), nickname and e-mail. */
public class ProfileTest extends AppTestBase {

    private MainActivity main;

    @Before
    public void loggedIn() {
        PreferencesUtil prefs = PreferencesUtil.getInstance(app);
        prefs.setUserAccount("13800000000");
        prefs.setPassword("123456");
        prefs.setUserLogin(true);
        prefs.setUpdateHeadUrl("");
        UserData.getInstance().setNickname(null);
        main = launchMain();
        waitFor("the login sent again", () -> "VR达人".equals(UserData.getInstance().getNickname()));
    }

    private PersonalCenterActivity openProfile() {
        main.findViewById(R.id.tab_mine).performClick();
        AppRun.until(() -> main.findViewById(R.id.header_layout) != null, 2000);
        main.findViewById(R.id.header_layout).performClick();
        return (PersonalCenterActivity) launchNext(main);
    }

    private static String row(Activity profile, int position) {
        ListView list = (ListView) profile.findViewById(R.id.personal_list);
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.personal_content)).getText().toString();
    }

    private static void tap(Activity profile, int position) {
        ListView list = (ListView) profile.findViewById(R.id.personal_list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String serverUser(String field) {
        return AppHandler.USERS.get("13800000000").get(field).getAsString();
    }

    private ChangeUserInfoActivity edit(PersonalCenterActivity profile, int position, String text) {
        tap(profile, position);
        ChangeUserInfoActivity edit = (ChangeUserInfoActivity) launchNext(profile);
        EditText field = (EditText) edit.findViewById(R.id.edt_nickname);
        field.setText(text);
        ShadowToast.reset();
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return edit;
    }

    @Test
    public void nicknameChangeReachesServerProfileAndMineTab() {
        PersonalCenterActivity profile = openProfile();
        assertEquals("VR达人", row(profile, 0));
        ChangeUserInfoActivity edit = edit(profile, 0, "新昵称");
        waitFor("the change", edit::isFinishing);
        assertEquals("新昵称", serverUser("nickname"));
        assertEquals("新昵称", row(profile, 0));
        assertEquals("新昵称", ((TextView) main.findViewById(R.id.personal_nickname)).getText().toString());

        ChangeUserInfoActivity blank = edit(profile, 0, "有 空格");
        assertEquals("昵称中不能包含空格！", ShadowToast.getTextOfLatestToast());
        assertTrue(!blank.isFinishing());
    }

    @Test
    public void emailChangeAndAnInvalidOneRefused() {
        PersonalCenterActivity profile = openProfile();
        ChangeUserInfoActivity bad = edit(profile, 4, "not-an-email");
        assertEquals("请输入正确的邮箱", ShadowToast.getTextOfLatestToast());
        assertTrue(!bad.isFinishing());

        ChangeUserInfoActivity edit = edit(profile, 4, "new@vrshow.example");
        waitFor("the change", edit::isFinishing);
        assertEquals("new@vrshow.example", serverUser("email"));
        assertEquals("new@vrshow.example", row(profile, 4));
        assertEquals("new@vrshow.example", UserData.getInstance().getEmail());
    }

    @Test
    public void genderAndBirthdayReachServerAndScreen() {
        PersonalCenterActivity profile = openProfile();
        tap(profile, 1);
        PopupWindow sex = shadowOf(app).getLatestPopupWindow();
        sex.getContentView().findViewById(R.id.women_txt).performClick();
        sex.getContentView().findViewById(R.id.sex_confirm_btn).performClick();
        assertEquals(app.getString(R.string.female), row(profile, 1));
        waitFor("the server", () -> "1".equals(serverUser("sex")));

        tap(profile, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        find(root, DatePicker.class).updateDate(1995, 4, 20);
        find(root, Button.class).performClick();
        assertEquals("1995-05-20", row(profile, 2));
        waitFor("the server", () -> "1995-05-20".equals(serverUser("birthday")));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aGalleryPictureIsCroppedUploadedAndShown() {
        PersonalCenterActivity profile = openProfile();
        profile.findViewById(R.id.personal_head_layout).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pick_picture).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "3")));

        Intent crop = shadowOf(profile).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff3366cc);
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));

        assertNotNull(((ImageView) profile.findViewById(R.id.personal_icon)).getDrawable());
        waitFor("the upload", () -> PreferencesUtil.getInstance(app).getUpdateHeadUrl().endsWith(".png"));
        assertEquals(1, AppHandler.UPLOADS.size());
        byte[] png = AppHandler.UPLOADS.values().iterator().next();
        assertEquals('P', png[1]);
        assertEquals(0xff3366cc, avatarPixel(main));
        assertEquals(0xff3366cc, avatarPixel(openProfile()));
    }

    private static int avatarPixel(Activity screen) {
        ImageView icon = (ImageView) screen.findViewById(R.id.personal_icon);
        return ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(100, 100);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
