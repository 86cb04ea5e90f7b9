/*
 * Shows and edits the current user's profile as a five-row list built from UserData (nickname,
 * gender, birthday, phone, email), plus an avatar image. Tapping a row either opens
 * ChangeUserInfoActivity, whose edits come back as EventBus Message events handled by
 * changePersonalInfo, or shows a gender or date picker. The picker updates the row and UserData,
 * then sends an ApiCenter request. The avatar goes camera or gallery, then system crop, then a
 * 200x200 circle bitmap saved under a phone-number-based file name, then upload. The server URL
 * returned to onSuccess is stored in preferences, and setHeadIcon falls back to it when no local
 * file exists. The EventBus and ApiCenter registrations made in onCreate are removed in onDestroy.
 */
package vr.show.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.limxing.library.AlertView;
import com.limxing.library.OnConfirmeListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import vr.show.R;
import vr.show.api.ApiCallback;
import vr.show.api.ApiCenter;
import vr.show.api.ApiConstant;
import vr.show.api.ApiResponse;
import vr.show.data.PersonalData;
import vr.show.data.UpdatePhotoData;
import vr.show.data.UserData;
import vr.show.ui.adapter.PersonalAdapter;
import vr.show.ui.popup.ChangeSexPop;
import vr.show.ui.popup.HeadModePop;
import vr.show.ui.popup.LoadingDialog;
import vr.show.utils.FileUtils;
import vr.show.utils.IconUtil;
import vr.show.utils.LogUtil;
import vr.show.utils.PreferencesUtil;

/**
 * 功能：个人中心
 */

@ContentView(R.layout.activity_personal)
public class PersonalCenterActivity extends BaseActivity implements
                                        AdapterView.OnItemClickListener, ApiCallback, View.OnClickListener
{
    @ViewInject(R.id.toolbar)
    private Toolbar mToolbar;

    /**
     * Wraps the same mDatas list instance, so changing an entry and calling notifyDataSetChanged
     * is enough to redraw a row.
     */
    private PersonalAdapter mAdapter;

    @ViewInject(R.id.personal_list)
    private ListView mPersonalList;

    /**
     * Row order is fixed by initData: index 0 nickname, 1 gender, 2 birthday, 3 phone, 4 email.
     * changePersonalInfo and onItemClick address rows by these indices, so reordering initData
     * means updating both.
     */
    private List<PersonalData> mDatas = new ArrayList<PersonalData>();

    //昵称
    private String nickname;
    //性别
    private Integer sex;
    //生日
    private String birthday;
    //手机号
    private String phoneNum;
    //邮箱
    private String email;

    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to tell
     * camera, gallery and crop results apart.
     */
    private static final int TAKE_PICTURE_FOR_RESULT = 0;

    private static final int PICK_PICTURE_FOR_RESULT = 1;
    private static final int PHOTO_REQUEST_CUT = 2;

    //头像Layout
    @ViewInject(R.id.personal_head_layout)
    private RelativeLayout headLayout;

    /**
     * Kept as a field so onActivityResult can dismiss the popup once the crop result arrives.
     */
    private HeadModePop headModePop;

    @ViewInject(R.id.personal_icon)
    private ImageView userPhoto;

    //Preference
    private PreferencesUtil preferences;

    /**
     * Shown when a gender or birthday request is sent, and dismissed in onSuccess or onFailed.
     */
    private LoadingDialog loadingDialog;
    //日期选择器
    private AlertView datePickerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields; it must run before initViews and setHeadIcon, which use
        // those views.
        x.view().inject(this);
        //取消默认标题
        setTitle("");


        // Must be set before setHeadIcon, which reads the stored avatar URL from it.
        preferences = PreferencesUtil.getInstance(this);

        // Fills mDatas before initViews hands the list to the adapter, so the first draw already
        // shows all five rows.
        initData();

        initViews();

        setHeadIcon();

        // Lets changePersonalInfo receive messages posted while ChangeUserInfoActivity is in
        // front; paired with unregister in onDestroy.
        EventBus.getDefault().register(this);

        // Makes onSuccess and onFailed receive API results; paired with
        // unRegisterApiResponseCallBack in onDestroy.
        ApiCenter.getInstance().registerApiResponseCallBack(this);
    }

    private void initViews()
    {
        setSupportActionBar(mToolbar);

        //左侧图标点击事件使能
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            //设置导航栏图标
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back);

            // With home-as-up enabled, the toolbar icon reports android.R.id.home to
            // onOptionsItemSelected, which finishes the activity.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        loadingDialog = new LoadingDialog(this);

        headLayout.setOnClickListener(this);

        mPersonalList.setOnItemClickListener(this);

        mAdapter = new PersonalAdapter(this, mDatas);

        mPersonalList.setAdapter(mAdapter);

    }

    /**
     * Runs on the main thread because it changes adapter data. The handled codes match the
     * modify_type values sent in onItemClick: 103 updates row 0 and 104 updates row 4. Any other
     * what value, including the 102 this activity posts after an avatar change, is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changePersonalInfo(Message event)
    {
        int msgEvent = event.what;

        switch (msgEvent)
        {
            //昵称设置
            case 103:
                Bundle bundle = new Bundle();
                // The fresh Bundle is replaced by the event's own data, which carries the new
                // value under "change_nickname" or "change_email".
                bundle = event.getData();
                String nickname = bundle.getString("change_nickname");
                LogUtil.log("更改后的昵称" + nickname);
                PersonalData data = mDatas.get(0);
                data.setContent(nickname);
                mAdapter.notifyDataSetChanged();
                break;
            //邮箱设置
            case 104:
                bundle = new Bundle();
                bundle = event.getData();
                String email = bundle.getString("change_email");
                LogUtil.log("更改后的邮箱：" + email);
                data = mDatas.get(4);
                data.setContent(email);
                mAdapter.notifyDataSetChanged();
            default:
                break;
        }
    }

    /**
     * Snapshots the profile fields from UserData, then appends one PersonalData per row in the
     * fixed index order.
     */
    private void initData()
    {
        //用户昵称
        nickname = UserData.getInstance().getNickname();
        //用户性别
        sex = UserData.getInstance().getSex();
        //用户生日
        birthday = UserData.getInstance().getBirthday();
        //用户手机号
        phoneNum = UserData.getInstance().getPhoneNumber();
        //用户邮箱
        email = UserData.getInstance().getEmail();

        PersonalData data = new PersonalData();
        data.setTitle(getString(R.string.nickname));
        //右侧展示
        data.setShowArrow(true);
        if(nickname != null)
            data.setContent(nickname);
        else
            data.setContent(getString(R.string.not_set));
        mDatas.add(data);

        data = new PersonalData();
        data.setTitle(getString(R.string.gender));
        data.setShowArrow(true);
        // Gender 0 shows male and 1 shows female. Any other non-null value sets no content, and
        // null shows "not set".
        if(sex != null)
        {
            if(sex == 0)
                data.setContent(getString(R.string.male));
            else if (sex == 1)
                data.setContent(getString(R.string.female));
        }
        else
            data.setContent(getString(R.string.not_set));

        mDatas.add(data);

        data = new PersonalData();
        data.setTitle(getString(R.string.birthday));
        data.setShowArrow(true);
        if(birthday != null)
            data.setContent(birthday);
        else
            data.setContent(getString(R.string.not_set));

        mDatas.add(data);

        // The phone and email rows set no arrow and take their text straight from UserData, with
        // no "not set" fallback.
        data = new PersonalData();
        data.setTitle(getString(R.string.phone_number));
        data.setContent(UserData.getInstance().getPhoneNumber());

        mDatas.add(data);

        data = new PersonalData();
        data.setTitle(getString(R.string.email));
        data.setContent(UserData.getInstance().getEmail());

        mDatas.add(data);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returns true without inflating any items, so the toolbar shows only the up icon.
        return true;
    }

    @Override
    public void onClick(View v) {

        int clickId = v.getId();

        switch (clickId)
        {
            // The avatar area opens a bottom popup offering two routes: take (camera) and pick
            // (gallery).
            case R.id.personal_head_layout:
                headModePop = new HeadModePop(this , new HeadModePop.HeadCallBack() {
                    @Override
                    public void take() {
                        Intent pickIntent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera is launched only if some app can handle ACTION_IMAGE_CAPTURE;
                        // otherwise the tap does nothing.
                        if (pickIntent.resolveActivity(getPackageManager()) != null)
                        {
                            File iconFileDir = new File(FileUtils.getIconDirPath());
                            if (!iconFileDir.exists())
                            {
                                iconFileDir.mkdirs();
                            }

                            // The path is the icon dir plus phone number plus "head.png";
                            // onActivityResult, saveIconBitmap and uploadIcon rebuild this same
                            // path. Removing the old file means the exists check after capture
                            // reflects the new photo only.
                            File iconFile = new File(iconFileDir, UserData.getInstance().getPhoneNumber() + "head" + ".png");
                            if (iconFile.exists())
                            {
                                iconFile.delete();
                            }
                            // 根据文件地址创建文件
                            pickIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(iconFile));
                            // Because EXTRA_OUTPUT is set, the camera writes to the file, and
                            // onActivityResult reads the image from that path rather than from the
                            // result intent.
                            startActivityForResult(pickIntent,
                                    TAKE_PICTURE_FOR_RESULT);
                        }
                    }

                    @Override
                    public void pick() {
                        // Picks from the external image store; the chosen item's Uri comes back as
                        // the result's data and is sent to cropImage.
                        Intent takeIntent = new Intent(Intent.ACTION_PICK, null);
                        takeIntent.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(takeIntent, PICK_PICTURE_FOR_RESULT);

                    }
                });
                headModePop.showAtLocation(mPersonalList, Gravity.BOTTOM, 0, 0);
                break;
            default:
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = null;
        switch (position)
        {
            //昵称设置
            case 0:
                intent = new Intent(PersonalCenterActivity.this, ChangeUserInfoActivity.class);
                // 103 is also the event code changePersonalInfo uses to update the nickname row
                // when the edit screen reports back.
                intent.putExtra("modify_type" , 103);
                intent.putExtra("nickname", UserData.getInstance().getNickname());
                startActivity(intent);
                break;
            //性别设置
            case 1:
                // The callback updates the row, UserData and the server request before any reply
                // arrives; onSuccess only logs the result and hides the loading dialog.
                ChangeSexPop changeSexPop = new ChangeSexPop(PersonalCenterActivity.this, new ChangeSexPop.SexCallBack() {
                    @Override
                    public void result(int SexValue) {

                        loadingDialog.show();

                        LogUtil.log("选择性别：" + SexValue);
                        PersonalData data = mDatas.get(position);
                        if(SexValue == 0)
                            data.setContent(getString(R.string.male));
                        else if(SexValue == 1)
                            data.setContent(getString(R.string.female));
                        mAdapter.notifyDataSetChanged();
                        //更新用户信息
                        UserData.getInstance().setSex(SexValue);
                        //发送性别修改消息

                        String vrShowId = Long.toString(UserData.getInstance().getVrShowId());

                        // The numeric user id is sent as a decimal string.
                        ApiCenter.getInstance().send(new ApiConstant.ApiSexModifyParam(vrShowId, SexValue));
                    }
                });

                changeSexPop.showAtLocation(mPersonalList, Gravity.BOTTOM, 0, 0);
                break;
            case 2:
                Calendar calendar = Calendar.getInstance();

                // The confirmed time string is used unchanged as the row text, the UserData
                // birthday and the request payload.
                datePickerView = new AlertView("请选择日期", PersonalCenterActivity.this, 1896, 2016, new OnConfirmeListener() {
                    @Override
                    public void result(String time) {

                        loadingDialog.show();

                        PersonalData data = mDatas.get(position);
                        data.setContent(time);
                        mAdapter.notifyDataSetChanged();

                        //更新用户信息
                        UserData.getInstance().setBirthday(time);

                        String vrShowId = Long.toString(UserData.getInstance().getVrShowId());

                        ApiCenter.getInstance().send(new ApiConstant.ApiBirthdayModify(vrShowId, time));
                    }
                });
                datePickerView.setConfirmBtnBackground(getResources().getColor(R.color.colorAccent));
                // A back press while the picker is showing is caught in onKeyDown, which dismisses
                // only the picker.
                datePickerView.setCancelable(true);
                datePickerView.show();
                break;
            //手机号
            case 3:
                // The phone row has no edit action.
                break;
            //邮箱
            case 4:
                intent = new Intent(PersonalCenterActivity.this, ChangeUserInfoActivity.class);
                // 104 is the event code changePersonalInfo uses to update the email row.
                intent.putExtra("modify_type", 104);
                intent.putExtra("email", UserData.getInstance().getEmail());
                startActivity(intent);
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Uri photoUri;
        LogUtil.log("获取拍照结果");
        // A cancelled or failed result is dropped for every request code, so no crop or upload
        // starts.
        if(RESULT_OK != resultCode){
            return;
        }
        switch (requestCode)
        {
            case TAKE_PICTURE_FOR_RESULT:
                // The camera saved its image to the EXTRA_OUTPUT file chosen in take(), so the
                // same path is rebuilt here; nothing happens if no file was written.
                File tmpImage = new File(FileUtils.getIconDirPath(), UserData.getInstance().getPhoneNumber() + "head" + ".png");
                if(tmpImage.exists())
                {
                    photoUri = Uri.fromFile(tmpImage);
                    cropImage(photoUri);
                }
                break;
            case PICK_PICTURE_FOR_RESULT:
                // The gallery result carries a content Uri for the chosen image, which goes
                // straight to cropping.
                photoUri = data.getData();
                cropImage(photoUri);
                break;
            case PHOTO_REQUEST_CUT:
                if (data != null) {
                    Bundle extras = data.getExtras();
                    // cropImage sets "return-data" to true, so the cropped bitmap arrives in the
                    // "data" extra.
                    Bitmap head = (Bitmap)extras.get("data");

                    // Example: the crop output is scaled to 200x200 and then made into a round
                    // icon before it is shown and saved.
                    head = IconUtil.createCircleIcon(IconUtil.resizeImage(head, 200, 200));
                    userPhoto.setImageBitmap(head);

                    //保存bitmap到本地
                    saveIconBitmap(head);

                    // Must follow saveIconBitmap, because uploadIcon sends the file on disk and
                    // skips the upload if the file does not exist.
                    uploadIcon();

                    // The avatar popup stays open during the camera and crop steps and is closed
                    // only here.
                    headModePop.dismiss();

                    // Posts what=102 on EventBus after the avatar changes; changePersonalInfo in
                    // this class does not handle this code.
                    Message message = new Message();
                    message.what = 102;
                    EventBus.getDefault().post(message);
                }
                break;
            default:
                break;
        }
    }

    private void cropImage(Uri uri){
        // Asks the system crop activity for a square (1:1) 200x200 result returned as a bitmap in
        // the result extras. The result comes back under PHOTO_REQUEST_CUT.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", true);

        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * Writes the bitmap as PNG to the shared avatar path, replacing any existing file. On any file
     * error it returns silently, leaving no new file.
     */
    private void saveIconBitmap(Bitmap bitmap)
    {
        File dir = new File(FileUtils.getIconDirPath());
        // Goes on only if the directory already exists or could be created.
        if(dir.exists() || dir.mkdirs())
        {
            File icon = new File(dir,UserData.getInstance().getPhoneNumber() + "head" + ".png");
            if(icon.exists())
            {
                icon.delete();
            }
            try {
                // If createNewFile returns false, the file could not be created fresh, so nothing
                // is written.
                boolean createNewIcon = icon.createNewFile();
                if(!createNewIcon)
                {
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            FileOutputStream fOut = null;
            try {
                fOut = new FileOutputStream(icon);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            }

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            try {
                fOut.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void uploadIcon()
    {
        // Uploads the file saveIconBitmap just wrote. If saving failed, no request is sent, and
        // the loading dialog is not involved.
        File iconFile = new File(FileUtils.getIconDirPath(), UserData.getInstance().getPhoneNumber() + "head" + ".png");
        if (iconFile.exists())
        {
            String vrShowId = Long.toString(UserData.getInstance().getVrShowId());
            ApiCenter.getInstance().send(new ApiConstant.ApiUpdateUserPhotoParam(vrShowId, iconFile));
        }
    }
    /**
     * 设置头像
     */
    public void setHeadIcon() {
        // Prefers the locally saved avatar file; a null decode (no file or unreadable) falls back
        // to the last uploaded URL.
        Bitmap bitmap = BitmapFactory.decodeFile(FileUtils.getIconDirPath() + UserData.getInstance().getPhoneNumber() + "head" + ".png");
        if(bitmap != null)
        {
            userPhoto.setImageBitmap(bitmap);
        }
        else
        {
            //获取单例 ImageLoader
            ImageLoader imageLoader = ImageLoader.getInstance();
            // Stored by onSuccess after a successful avatar upload. An empty value means no upload
            // is known, so the layout's default image stays.
            String headImageUrl = preferences.getUpdateHeadUrl();
            if(!headImageUrl.equals(""))
            {
                // Once the download finishes, the image is saved locally, so the next setHeadIcon
                // call finds the file and skips the network.
                imageLoader.displayImage(headImageUrl, userPhoto, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        //保存bitmap到本地

                        saveIconBitmap(loadedImage);
                    }
                });
            }


        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //获取选中的item的id
        boolean ret = false;
        int itemId = item.getItemId();


        switch (itemId)
        {
            case android.R.id.home:
                finish();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // When the date picker is showing, back dismisses only the picker and returns false. All
        // other keys, and back with no picker, go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && datePickerView != null && datePickerView.isShowing()) {
            datePickerView.dismiss();
            ret = false;
        }
        else{
            ret = super.onKeyDown(keyCode,event);
        }

        return ret;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without these removals, the singletons would keep calling this destroyed activity.
        EventBus.getDefault().unregister(this);

        ApiCenter.getInstance().unRegisterApiResponseCallBack(this);
    }

    @Override
    public void onSuccess(ApiResponse result) {
        // Dismissed for every response, including avatar uploads that never showed the dialog.
        loadingDialog.dismiss();
        if(result != null)
        {
            //性别修改
            if("vrShowBo/updateSex".equals(result.getApiPath()))
            {
                LogUtil.log(getString(R.string.sex_modify_success));
            }
            //生日修改
            else if("vrShowBo/updateBirthday".equals(result.getApiPath()))
            {
                LogUtil.log(getString(R.string.birth_mofify_success));
            }
            //上传用户头像
            else if("vrShowBo/uploadPic".equals(result.getApiPath()))
            {
                // Only resCode 0 counts as success. The returned absolute URL is then saved for
                // setHeadIcon to use when the local file is missing.
                UpdatePhotoData updatePhotoData = result.getUpdatePhotoData();
                int resCode = updatePhotoData.getResCode();
                LogUtil.log("上传头像返回值：" + resCode);
                if(resCode == 0){
                    String updateHeadUrl = updatePhotoData.getPicAbosolutePath();
                    preferences.setUpdateHeadUrl(updateHeadUrl);
                    LogUtil.log(getString(R.string.head_upload_success));
                }
            }
        }
    }

    @Override
    public void onFailed(String apiPath, Throwable ex) {

        if("vrShowBo/uploadPic".equals(apiPath))
        {
            LogUtil.log("上传头像失败");
        }
        // Dismissed for every failed request, whatever its path.
        loadingDialog.dismiss();
    }
}
