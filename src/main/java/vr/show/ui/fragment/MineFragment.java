/*
 * Builds a personal-center screen with a header for the logged-in user's name, points and avatar,
 * a fixed four-row menu, and a log-out button. onCreateView finds the views, fills the menu rows,
 * then wires the adapter and listeners and, if preferences say the user is logged in, fills the
 * header from the UserData singleton. The fragment registers on the default EventBus so that
 * syncUserData can refresh the header when message codes arrive, and onDestroy unregisters it. The
 * avatar is read from a local PNG first; if that fails, it is downloaded from a URL kept in
 * preferences and written back to the same file. Log-out clears the stored credentials, resets the
 * header and posts a message with code 106.
 */
package vr.show.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vr.show.R;
import vr.show.data.PersonalData;
import vr.show.data.UserData;
import vr.show.ui.activity.AboutUsActivity;
import vr.show.ui.activity.DownloadManagerActivity;
import vr.show.ui.activity.LocalActivity;
import vr.show.ui.activity.LoginActivity;
import vr.show.ui.activity.PersonalCenterActivity;
import vr.show.ui.activity.SettingActivity;
import vr.show.ui.adapter.PersonalAdapter;
import vr.show.utils.FileUtils;
import vr.show.utils.LogUtil;
import vr.show.utils.PreferencesUtil;

/**
 * 个人中心模块
 */

public class MineFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener{
    private RelativeLayout headLayout;
    private ImageView userPhoto;
    private TextView nicknameTxt;    //用户名
    private TextView pointsTxt;   //积分
    private TextView loginStatusTxt;  //登录状态
    private ListView mListView;
    private PersonalAdapter mAdapter;
    /**
     * Menu rows in display order. onItemClick maps positions 0 to 3 onto activities by index, so
     * reordering rows here changes where each click leads.
     */
    private List<PersonalData> mDatas = new ArrayList<>();
    private Button loginOutBtn;
    /**
     * Assigned in initView before any read. setHeadIcon and the header click depend on it, and the
     * log-out branch fetches it again before writing.
     */
    private PreferencesUtil preferences;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine , container , false);
        headLayout = (RelativeLayout) view.findViewById(R.id.header_layout);
        userPhoto = (ImageView) view.findViewById(R.id.personal_icon);
        nicknameTxt = (TextView) view.findViewById(R.id.personal_nickname);
        pointsTxt = (TextView) view.findViewById(R.id.personal_points);
        loginStatusTxt = (TextView) view.findViewById(R.id.personal_status);
        mListView = (ListView) view.findViewById(R.id.list);
        loginOutBtn = (Button) view.findViewById(R.id.login_out);
        // initData must fill mDatas before initView builds the adapter on that list, so the
        // adapter sees all four rows from the start.
        initData();
        initView();
        // The view can be recreated while the same fragment instance lives, and unregister happens
        // only in onDestroy. This guard avoids the exception EventBus throws on a second
        // registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    private void initData() {
        // Clearing keeps the list at exactly four rows when onCreateView runs again on the same
        // instance.
        mDatas.clear();
        PersonalData data1 = new PersonalData();
        data1.setResId(R.drawable.ic_local);
        data1.setTitle(getString(R.string.local_video));
        data1.setShowArrow(true);
        mDatas.add(data1);

        PersonalData data2 = new PersonalData();
        data2.setResId(R.drawable.ic_download);
        data2.setTitle(getString(R.string.download_manager));
        data2.setShowArrow(true);
        mDatas.add(data2);

        PersonalData data3 = new PersonalData();
        data3.setResId(R.drawable.ic_setting);
        data3.setTitle(getString(R.string.settings));
        data3.setShowArrow(true);
        // Only the settings row gets a gap, which visually splits the menu into two groups.
        data3.setShowGap(true);
        mDatas.add(data3);

        PersonalData data4 = new PersonalData();
        data4.setResId(R.drawable.ic_about_us);
        data4.setTitle(getString(R.string.about_us));
        data4.setShowArrow(true);
        mDatas.add(data4);
    }

    private void initView() {
        preferences = PreferencesUtil.getInstance(getActivity());
        // The button is only made visible here. When logged out, it keeps whatever visibility the
        // layout gives it.
        if(preferences.getUserLogin()) {
            //显示注销按钮
            loginOutBtn.setVisibility(View.VISIBLE);
        }
        mAdapter = new PersonalAdapter(mContext , mDatas);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        headLayout.setOnClickListener(this);
        loginOutBtn.setOnClickListener(this);

        if(preferences.getUserLogin()) {
            String nickName = UserData.getInstance().getNickname();
            double accumulatePoints = UserData.getInstance().getAccumulatePoints();
            // A null nickname falls back to the user id as text, for example id 12345 is shown as
            // "12345".
            if(nickName == null) {
                nickName = "" + UserData.getInstance().getVrShowId();
            }

            String points;
            // An exact zero is shown as "0" instead of "0.0". Other values go through
            // Double.toString, so 12.5 is shown as "12.5" and 12.0 as "12.0".
            if(accumulatePoints == 0.00){
                points = "0";
            }else {
                points = Double.toString(accumulatePoints);
            }
            nicknameTxt.setText(nickName);
            pointsTxt.setText(points +" "+ getString(R.string.integral));
            loginStatusTxt.setText(getString(R.string.edit));
            //设置头像
            setHeadIcon();
        }
    }

    /**
     * MAIN thread mode lets this handler update views directly, whichever thread posted the
     * message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void syncUserData(Message message) {
        LogUtil.log("登陆返回值为："+ "username");
        int eventMsg = message.what;
        // Code 101 repeats initView's header fill and also shows the log-out button. Code 102
        // reloads only the avatar, and 103 replaces only the nickname, without the id fallback.
        // Other codes, including the 106 this fragment posts itself, fall through with no effect.
        if(eventMsg == 101){
            String nickName = UserData.getInstance().getNickname();
            double accumulatePoints = UserData.getInstance().getAccumulatePoints();
            if(nickName == null) {
                nickName = "" + UserData.getInstance().getVrShowId();
            }

            String points;
            if(accumulatePoints == 0.00){
                points = "0";
            }else {
                points = Double.toString(accumulatePoints);
            }
            nicknameTxt.setText(nickName);
            pointsTxt.setText(points +" "+ getString(R.string.integral));

            loginStatusTxt.setText(getString(R.string.edit));
            //设置头像
            setHeadIcon();

            //显示注销按钮
            loginOutBtn.setVisibility(View.VISIBLE);
        } else if(eventMsg == 102){
            setHeadIcon();
        }else if(eventMsg == 103){
            String nickname = UserData.getInstance().getNickname();
            nicknameTxt.setText(nickname);
        }
    }

    //设置头像
    public void setHeadIcon() {
        // The file name is the phone number followed by "head.png", the same name saveIconBitmap
        // writes, so a cached avatar skips the download.
        Bitmap bitmap = BitmapFactory.decodeFile(FileUtils.getIconDirPath() + UserData.getInstance().getPhoneNumber() + "head.png");
        if (bitmap != null) {
            userPhoto.setImageBitmap(bitmap);
        } else {
            ImageLoader mImageLoader = ImageLoader.getInstance();
            String headImageUrl = preferences.getUpdateHeadUrl();
            // An empty stored URL means there is nothing to fetch, and the avatar view is left
            // unchanged.
            if(!headImageUrl.equals("")) {
                mImageLoader.displayImage(headImageUrl, userPhoto, new SimpleImageLoadingListener(){
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Caching the downloaded bitmap lets the next setHeadIcon call load it
                        // from disk.
                        saveIconBitmap(loadedImage); //保存头像到本地
                    }
                });
            }
        }
    }

    //保存头像到本地
    private void saveIconBitmap(Bitmap bitmap) {
        File iconDir = new File(FileUtils.getIconDirPath());
        // Saving goes ahead only if the icon directory already exists or can be created. Otherwise
        // the call returns without writing.
        if(iconDir.exists() || iconDir.mkdirs()) {
            File file = new File(iconDir, UserData.getInstance().getPhoneNumber() + "head.png");
            // Any old file is deleted first so that createNewFile can succeed. If createNewFile
            // returns false, the method stops, while an IOException there is only logged before
            // the stream is opened.
            if(file.exists()) {
                file.delete();
            }

            try {
                if (!file.createNewFile()) {
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            FileOutputStream fOut = null;
            try {
                fOut = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            }

            //以PNG格式写入文件
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            try {
                fOut.flush();
                fOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.header_layout:
                // Tapping the header opens the profile screen when logged in and the login screen
                // otherwise.
                if(preferences.getUserLogin()) {
                    intent2Activity(PersonalCenterActivity.class);
                }else {
                    intent2Activity(LoginActivity.class);
                }
                break;
            case R.id.login_out:
                preferences = PreferencesUtil.getInstance(getActivity());
                preferences.setUserAccount("");
                preferences.setPassword("");
                preferences.setUserLogin(false);
                preferences.setUserId("");
                nicknameTxt.setText("");
                pointsTxt.setText("");
                loginStatusTxt.setText(getString(R.string.login));
                // INVISIBLE rather than GONE keeps the button's space, so the layout does not
                // shift after log-out.
                loginOutBtn.setVisibility(View.INVISIBLE);
                userPhoto.setImageDrawable(getResources().getDrawable(R.drawable.ic_avatar));

                // Code 106 tells other subscribers about the log-out. This fragment's own
                // syncUserData has no branch for it.
                Message message = new Message();
                message.what = 106;
                EventBus.getDefault().post(message);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow the order of rows built in initData; any other position does nothing.
        if(position == 0){
            intent2Activity(LocalActivity.class);
        } else if(position == 1){
            intent2Activity(DownloadManagerActivity.class);
        }else if(position == 2){
            intent2Activity(SettingActivity.class);
        }else if(position == 3){
            intent2Activity(AboutUsActivity.class);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded register call in onCreateView.
        EventBus.getDefault().unregister(this);
    }
}
