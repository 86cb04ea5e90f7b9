package vr.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import vr.show.api.ApiConstant;
import vr.show.ui.activity.MainActivity;
import vr.show.ui.activity.SettingActivity;
import vr.show.utils.PreferencesUtil;

/** Settings: clear cache, the Wi-Fi switch, the update check. */
public class SettingsTest extends AppTestBase {

    private SettingActivity openSettings() {
        MainActivity main = launchMain();
        main.findViewById(R.id.tab_mine).performClick();
        AppRun.until(() -> main.findViewById(R.id.list) != null, 2000);
        ListView rows = (ListView) main.findViewById(R.id.list);
        rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
        return (SettingActivity) launchNext(main);
    }

    private static View row(SettingActivity settings, int position) {
        ListView list = (ListView) settings.findViewById(R.id.setting_list);
        return list.getAdapter().getView(position, null, list);
    }

    private static void tap(SettingActivity settings, int position) {
        ListView list = (ListView) settings.findViewById(R.id.setting_list);
        list.performItemClick(row(settings, position), position, position);
    }

    @Test
    public void clearCacheAsksThenEmptiesTheImageCache() throws Exception {
        File dir = ImageLoader.getInstance().getDiskCache().getDirectory();
        dir.mkdirs();
        for (File old : dir.listFiles()) {
            old.delete();
        }
        try (RandomAccessFile f = new RandomAccessFile(new File(dir, "cached-image"), "rw")) {
            f.setLength(1024 * 1024);
        }
        SettingActivity settings = openSettings();
        String tip = ((TextView) row(settings, 0).findViewById(R.id.setting_tip)).getText().toString();
        // 1 MB plus the thumbnails the home tab has cached meanwhile
        assertTrue(tip, tip.endsWith("M") && Double.parseDouble(tip.substring(0, tip.length() - 1)) >= 1.0);

        tap(settings, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(app.getString(R.string.clear_cache_success), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) row(settings, 0).findViewById(R.id.setting_tip)).getText().toString());
        assertFalse(new File(dir, "cached-image").exists());

        ShadowToast.reset();
        tap(settings, 0);
        assertEquals(app.getString(R.string.no_cache_prompt), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wifiSwitchSetsTheDownloadRule() {
        PreferencesUtil prefs = PreferencesUtil.getInstance(app);
        prefs.setDownloadWifi(true);
        SettingActivity settings = openSettings();
        ToggleButton toggle = (ToggleButton) row(settings, 1).findViewById(R.id.setting_switch_btn);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        assertFalse(prefs.getDownloadWifi());
        toggle.performClick();
        assertTrue(prefs.getDownloadWifi());
    }

    @Test
    public void aNewerVersionIsDownloadedAndHandedToTheInstaller() {
        ApiConstant.VERSION = "1";
        SettingActivity settings = openSettings();
        tap(settings, 2);
        waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final Intent[] install = new Intent[1];
        waitFor("the installer", () -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(install[0].getData().getPath());
        assertEquals("VRShow_2.apk", apk.getName());
        assertEquals(65536, apk.length());
    }

    @Test
    public void noNewerVersionSaysLatest() {
        ApiConstant.VERSION = "2";
        SettingActivity settings = openSettings();
        ShadowToast.reset();
        tap(settings, 2);
        waitFor("the prompt", () -> app.getString(R.string.latest_version).equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        tap(settings, 2);
        waitFor("the prompt at the next tap", () -> app.getString(R.string.latest_version).equals(ShadowToast.getTextOfLatestToast()));
    }
}
