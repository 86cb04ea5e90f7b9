/*
 * Lets the user edit either the nickname or the email, chosen by the launch Intent's "modify_type"
 * extra (103 or 104), in a single text field. When the keyboard's Done key is pressed, the text is
 * checked and an update request goes out through the ApiCenter singleton. Replies come back
 * through onSuccess, which is only reachable between the register call in onCreate and the
 * unregister call in onDestroy. On a zero result code the new value is stored in UserData, posted
 * on the default EventBus as a Message, and the activity closes.
 */
package vr.show.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import vr.show.R;
import vr.show.api.ApiCallback;
import vr.show.api.ApiCenter;
import vr.show.api.ApiConstant;
import vr.show.api.ApiResponse;
import vr.show.data.UserData;
import vr.show.utils.ToastUtil;
import vr.show.utils.Utils;

/**
 * usage:用于修改用户信息
 */
@ContentView(R.layout.activity_change_nick)
public class ChangeUserInfoActivity extends BaseActivity implements ApiCallback {

    @ViewInject(R.id.mtoolbar)
    private Toolbar mToolbar;

    @ViewInject(R.id.edt_nickname)
    private EditText contentEdit;

    /**
     * Hold the text from the latest Done press; onSuccess saves whatever these fields hold when
     * the reply arrives.
     */
    private String nickName;
    private String email;
    /**
     * Any other value leaves the field empty and makes the Done key do nothing.
     */
    private int type;//用于区分修改的内容：103 昵称，104 邮箱

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews, which uses mToolbar and contentEdit; both are null until
        // injected.
        x.view().inject(this);

        setTitle("");
        initViews();

        // Every API reply reaches onSuccess, so onSuccess filters by API path.
        ApiCenter.getInstance().registerApiResponseCallBack(this);

        // The launching Intent must carry extras; with none, getExtras() returns null and this
        // line throws.
        type = getIntent().getExtras().getInt("modify_type");
        if(type == 103){
            // The "" default removes the need for a null check, and an empty value leaves the
            // field blank.
            nickName = getIntent().getExtras().getString("nickname", "");
            if (!nickName.equals("")) {
                contentEdit.setText(nickName);
            }
        }else if(type == 104){
            email = getIntent().getExtras().getString("email", "");
            if(!email.equals("")){
                contentEdit.setText(email);
            }
        }
        contentEdit.requestFocus();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initViews(){
        setSupportActionBar(mToolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        contentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is acted on; other actions are swallowed by the return
                // below.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    if(type == 103){
                        nickName = v.getText().toString();
                        // The toast reports a Utils.checkBlank hit as the nickname containing
                        // spaces.
                        if(Utils.checkBlank(nickName)){
                            ToastUtil.showToast(ChangeUserInfoActivity.this, "昵称中不能包含空格！");
                        }else if(nickName.length() > 16){
                            ToastUtil.showToast(ChangeUserInfoActivity.this, "昵称长度需满足16个字符以内！");
                        }else{
                            // Concatenating with "" turns the numeric id into the String the param
                            // expects.
                            ApiCenter.getInstance().send(new ApiConstant.ApiChangeNicknameParam(UserData.getInstance().getVrShowId() + "", nickName));
                        }

                    }else if(type == 104){
                        email = v.getText().toString();
                        if(email.equals("")){
                            ToastUtil.showToast(ChangeUserInfoActivity.this, "请输入邮箱");
                        }
                        else if(!Utils.isValidEmail(email)){
                            ToastUtil.showToast(ChangeUserInfoActivity.this, "请输入正确的邮箱");
                        }else{
                            ApiCenter.getInstance().send(new ApiConstant.ApiEmailModifyParam(UserData.getInstance().getVrShowId() + "", email));
                        }
                    }
                }
                // Returning true consumes every editor action, so the system's default Done
                // handling never runs.
                return true;
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated, so the menu stays empty; the toolbar's up button still reaches
        // onOptionsItemSelected.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onSuccess(ApiResponse result) {
        // A null reply is ignored and the screen stays open.
        if(result == null){
            return;
        }
        if ("vrShowBo/updateNickname".equals(result.getApiPath())) {
            // Only 0 counts as success; any other code is ignored and the activity stays open with
            // no message.
            int resCode = result.getNickNameResCode();

            if(resCode == 0){//设置成功
                //保存昵称
                UserData.getInstance().setNickname(nickName);

                //修改成功，通知界面更新昵称后直接finish掉
                Message message = new Message();
                // Subscribers tell the two edits apart by what (103 or 104) and read the value
                // under "change_nickname" or "change_email".
                message.what = 103;
                Bundle bundle = new Bundle();
                bundle.putString("change_nickname", nickName);
                message.setData(bundle);

                EventBus.getDefault().post(message);

                this.finish();
            }
        }else if("vrShowBo/updateEmail".equals(result.getApiPath())){
            int resCode = result.getEmailModifyResCode();

            if(resCode == 0){
                //修改成功，更新界面
                Message message = new Message();
                message.what = 104;
                Bundle bundle = new Bundle();
                bundle.putString("change_email", email);
                message.setData(bundle);
                EventBus.getDefault().post(message);

                UserData.getInstance().setEmail(email);
                this.finish();
            }
        }
    }

    /**
     * Failures are ignored, with no toast or retry.
     */
    @Override
    public void onFailed(String apiPath, Throwable ex) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate so the singleton stops calling back into a
        // destroyed activity.
        ApiCenter.getInstance().unRegisterApiResponseCallBack(this);
    }
}
