/*
 * Settings screen with three rows: cache clearing, a Wi-Fi download switch and an update check.
 * initSettingData builds the rows before initViews binds them to a SettingAdapter, and onItemClick
 * acts on rows 0 and 2 by position. An update check goes through ApiCenter; onSuccess either shows
 * the update dialog or reports that the app is up to date, and appUpdateTask allows only one check
 * at a time. Starting an update opens UpdateVersionPop over a dimmed window; pressing Back while
 * it is shown opens a prompt that can dismiss it, or end the process when the update is forced.
 */
package vr.show.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import vr.show.R;
import vr.show.api.ApiCallback;
import vr.show.api.ApiCenter;
import vr.show.api.ApiConstant;
import vr.show.api.ApiResponse;
import vr.show.data.SettingData;
import vr.show.ui.adapter.SettingAdapter;
import vr.show.ui.popup.UpdateVersionPop;
import vr.show.utils.DialogManager;
import vr.show.utils.FileSizeUtil;
import vr.show.utils.PreferencesUtil;
import vr.show.utils.ToastUtil;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity implements AdapterView.OnItemClickListener, ApiCallback {

    @ViewInject(R.id.toolbar)
    private Toolbar mToolbar;

    @ViewInject(R.id.setting_list)
    private ListView mSettingList;

    private SettingAdapter mAdapter;

    private List<SettingData> mSettingDataList = new ArrayList<>();

    private UpdateVersionPop updateVersionPop;

    private PreferencesUtil preferences;

    /**
     * Sent with the update request; onSuccess handles an update response only when
     * ApiConstant.updateType equals this value.
     */
    private String TAG="SettingActivity";

    /**
     * Set from the last update response and read later by the updating prompt to choose between
     * exiting the process and just closing the popup.
     */
    private boolean isAppForceUpdate;

    /**
     * Blocks duplicate update requests. It is cleared when a request is sent and set back on
     * failure, when no newer version exists, or when the update dialog is closed.
     */
    private boolean appUpdateTask = true;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // Must be assigned before initSettingData, which reads the Wi-Fi download preference.
        preferences = PreferencesUtil.getInstance(this);
        // The list is filled before initViews creates the adapter around it.
        initSettingData();
        initViews();
        ApiCenter.getInstance().registerApiResponseCallBack(this);
    }

    private void initViews() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        mAdapter = new SettingAdapter(this, mSettingDataList);
        mSettingList.setAdapter(mAdapter);
        mSettingList.setOnItemClickListener(this);
    }

    private void initSettingData() {
        // This insertion order fixes the positions onItemClick relies on: 0 is cache, 1 is Wi-Fi
        // and 2 is the update check.
        SettingData data = new SettingData();
        data.setTitle(getString(R.string.clear_cache));
        data.setType(0);
        data.setShowArrow(true);
        data.setShowSwitch(false);
        data.setChecked(false);
        // Measured once when the screen is created; afterwards it changes only when clearing sets
        // it to 0.
        data.setCacheSize(calculateCache());
        mSettingDataList.add(data);

        data = new SettingData();
        data.setTitle(getString(R.string.download_via_wifi));
        data.setType(1);
        data.setShowArrow(false);
        data.setShowSwitch(true);
        // The switch starts in the state stored in preferences.
        if (preferences.getDownloadWifi()) {
            data.setChecked(true);
        } else {
            data.setChecked(false);
        }
        mSettingDataList.add(data);

        data = new SettingData();
        data.setTitle(getString(R.string.check_update));
        data.setType(2);
        data.setShowArrow(true);
        data.setShowSwitch(false);
        data.setChecked(false);
        mSettingDataList.add(data);
    }

    /**
     * Measures the image loader's disk cache directory and rounds the value to two decimals by
     * formatting and parsing it, so 12.3456 becomes "12.35" and then 12.35. The US symbols
     * guarantee a '.' separator, which parseDouble requires.
     */
    public double calculateCache() {
        File imgCacheFile = ImageLoader.getInstance().getDiskCache().getDirectory();
        double imgsize = FileSizeUtil.getFileOrFilesSize(imgCacheFile.getAbsolutePath(), 3);
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));//格式化小数，不足的补0
        String cacheSize = df.format(imgsize);
        return Double.parseDouble(cacheSize);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // home is the up arrow enabled in initViews; it closes the screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
       if (position == 0) {
            // The exact comparison with zero works because clearing stores exactly 0, and a cache
            // that rounds to 0.00 in calculateCache also counts as empty.
            if (mSettingDataList.get(0).getCacheSize() != 0) {
                DialogManager.showCustomDialog(this, getString(R.string.clear_cache_sure), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // After confirmation the disk cache is cleared and the row is set to 0
                        // directly, without measuring again.
                        ImageLoader.getInstance().clearDiskCache();
                        mSettingDataList.get(0).setCacheSize(0);
                        mAdapter.notifyDataSetChanged();
                        ToastUtil.showToast(SettingActivity.this, getString(R.string.clear_cache_success));
                    }
                });
            } else {
                ToastUtil.showToast(this, getString(R.string.no_cache_prompt));
            }
        }
        else if (position == 2) {
            // A tap while a check is pending does nothing, because the flag is false until that
            // check ends.
            if (appUpdateTask) {
                appUpdateTask = false;
                ApiConstant.ApiAppUpdateParam param = new ApiConstant.ApiAppUpdateParam(TAG);
                ApiCenter.getInstance().send(param);
            }
        }
    }
    @Override
    public void onSuccess(ApiResponse result) {
        if (result != null) {
            if ("vr/AppUpdateAction".equals(result.getApiPath())) {
                if ((ApiConstant.updateType).equals(TAG)) {
                   String updateUrl = result.getAppUpdateUrl();
                    isAppForceUpdate = result.isAppForceUpdate();
                    // An empty URL means no newer version exists, so checks are allowed again at
                    // once; otherwise the flag stays false until the dialog closes.
                    if(!updateUrl.equals("")){
                        showUpdateDialog(result.getAppUpdateDesc(), isAppForceUpdate, updateUrl);
                    }else{
                        ToastUtil.showToast(this, getString(R.string.latest_version));
                        appUpdateTask = true;
                    }
                }

            }
        }
    }

    @Override
    public void onFailed(String apiPath, Throwable ex) {
        if ("vr/AppUpdateAction".equals(apiPath)){
            // A failed check only re-enables checking and shows no message.
            appUpdateTask = true;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ApiCenter.getInstance().unRegisterApiResponseCallBack(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the download popup is shown opens the stop-updating prompt, and the key is
        // not passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (updateVersionPop != null && updateVersionPop.isShowing()) {
                    showUpdatingPromptDialog();
                    return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Passes DialogManager two click listeners and a key listener; each path that closes the
     * dialog also sets appUpdateTask back to true.
     */
    public void showUpdateDialog(String content,final Boolean isForceUpdate,final String updateUrl) {
        DialogManager.showUpdateDialog(this, getString(R.string.update_title), content, getString(R.string.update_cancel), getString(R.string.update_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // When the update is forced, this listener only shows a toast and leaves the
                // dialog open.
                if (isForceUpdate) {
                    ToastUtil.showToast(SettingActivity.this, getString(R.string.forced_update));
                } else {
                    dialog.dismiss();
                    appUpdateTask = true;
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // Closes the dialog and shows the download popup for updateUrl in the center of
                // the list.
                dialog.dismiss();
               appUpdateTask = true;
                updateVersionPop = new UpdateVersionPop(SettingActivity.this,updateUrl);
                // The window stays at half opacity while the popup is shown; the dismiss listener
                // below sets it back to 1.0.
                changeWindowAlfa(0.5f);
                updateVersionPop.showAtLocation(mSettingList, Gravity.CENTER, 0, 0);
                updateVersionPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        changeWindowAlfa(1.0f);
                    }
                });
            }
        }, new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
                // The Back key closes the dialog whatever isForceUpdate is; returning true
                // consumes every key.
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    dialog.dismiss();
                    appUpdateTask = true;
                }
                return true;
            }
        });
    }

    /**
     * The first listener closes only the prompt, so the popup stays; the second ends the process
     * when the update is forced, and otherwise closes both the popup and the prompt.
     */
    public void showUpdatingPromptDialog() {
        DialogManager.showUpdateDialog(this, getString(R.string.update_title), getString(R.string.vrshow_updating), getString(R.string.cancel), getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                if (isAppForceUpdate) {
                    // System.exit(1) ends the whole process, not just this activity.
                    System.exit(1);
                } else {
                    // Dismissing the popup also fires its dismiss listener, which restores full
                    // window opacity.
                    updateVersionPop.dismiss();
                    dialog.dismiss();
                }
            }
        }, new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    dialog.dismiss();
                }
                return true;
            }
        });
    }

    /**
     * The alpha change takes effect only after the modified attributes are written back with
     * setAttributes.
     */
    void changeWindowAlfa(float alfa) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alfa;
        getWindow().setAttributes(params);
    }
}
