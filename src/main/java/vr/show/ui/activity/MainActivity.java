package vr.show.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.widget.RadioGroup;

import org.greenrobot.eventbus.EventBus;

import vr.show.R;
import vr.show.api.ApiCallback;
import vr.show.api.ApiCenter;
import vr.show.api.ApiConstant;
import vr.show.api.ApiResponse;
import vr.show.data.LoginData;
import vr.show.data.UserData;
import vr.show.ui.fragment.CommunityFragment;
import vr.show.ui.fragment.HomeFragment;
import vr.show.ui.fragment.MineFragment;
import vr.show.ui.fragment.VideoFragment;
import vr.show.utils.PreferencesUtil;

/**
 * The launcher: the home, video, community and mine tabs. At start a saved login (account and
 * password kept by LoginActivity) is sent again, and its reply fills UserData and posts event 101.
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, ApiCallback {

    /** loginType of the login sent again at start (LoginActivity's own is 0). */
    private static final int LOGIN_SYNC = 1;

    private static final String[] TAGS = {"home", "video", "community", "mine"};

    private int mCurrent = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        RadioGroup tabs = (RadioGroup) findViewById(R.id.main_tab_group);
        tabs.setOnCheckedChangeListener(this);
        showTab(0);

        PreferencesUtil preferences = PreferencesUtil.getInstance(this);
        if (preferences.getUserLogin()) {
            ApiCenter.getInstance().registerApiResponseCallBack(this);
            ApiCenter.getInstance().send(new ApiConstant.ApiLoginParam(preferences.getUserAccount(),
                    preferences.getPassword(), LOGIN_SYNC));
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.tab_home:
                showTab(0);
                break;
            case R.id.tab_video:
                showTab(1);
                break;
            case R.id.tab_community:
                showTab(2);
                break;
            case R.id.tab_mine:
                showTab(3);
                break;
            default:
                break;
        }
    }

    /** Shows tab index, creating its fragment the first time; the others are hidden. */
    private void showTab(int index) {
        if (index == mCurrent) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (mCurrent >= 0) {
            Fragment current = fm.findFragmentByTag(TAGS[mCurrent]);
            if (current != null) {
                ft.hide(current);
            }
        }
        Fragment fragment = fm.findFragmentByTag(TAGS[index]);
        if (fragment == null) {
            ft.add(R.id.main_content, newTab(index), TAGS[index]);
        } else {
            ft.show(fragment);
        }
        ft.commit();
        mCurrent = index;
    }

    private Fragment newTab(int index) {
        switch (index) {
            case 1:
                return new VideoFragment();
            case 2:
                return new CommunityFragment();
            case 3:
                return new MineFragment();
            default:
                return new HomeFragment();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No toolbar here: each tab has its own search button.
        return true;
    }

    @Override
    public void onSuccess(ApiResponse result) {
        if ("vrShowBo/login".equals(result.getApiPath()) && ApiConstant.loginType == LOGIN_SYNC) {
            ApiCenter.getInstance().unRegisterApiResponseCallBack(this);
            LoginData data = result.getLoginData();
            if (data != null && data.getResCode() == 0 && data.getDbUser() != null) {
                UserData.getInstance().setData(data.getDbUser());
                Message message = new Message();
                message.what = 101;
                Bundle bundle = new Bundle();
                bundle.putString("username", data.getDbUser().getVrShowId() + "");
                message.setData(bundle);
                EventBus.getDefault().post(message);
            } else if (data != null && data.getResCode() != 0) {
                // the saved password is refused: logged out, as MineFragment's logout leaves it
                PreferencesUtil preferences = PreferencesUtil.getInstance(this);
                preferences.setUserAccount("");
                preferences.setPassword("");
                preferences.setUserLogin(false);
                preferences.setUserId("");
                Message message = new Message();
                message.what = 106;
                EventBus.getDefault().post(message);
            }
        }
    }

    @Override
    public void onFailed(String apiPath, Throwable ex) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ApiCenter.getInstance().unRegisterApiResponseCallBack(this);
    }
}
