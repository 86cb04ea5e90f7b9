/*
 * Handles sign-in: checks that both fields are filled, sends a login request through the shared
 * ApiCenter and acts on its reply in onSuccess. The activity registers itself as a response
 * callback in onCreate and unregisters in onDestroy. On result code 0 it stores the user in
 * UserData, saves the account, password, login flag and user id in preferences, posts two EventBus
 * messages and closes. Codes 1 and 2 show an error toast and keep the screen open.
 */
package vr.show.ui.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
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
import vr.show.data.LoginData;
import vr.show.data.UserData;
import vr.show.utils.PreferencesUtil;
import vr.show.utils.ToastUtil;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity implements View.OnClickListener, ApiCallback {

    @ViewInject(R.id.username)
    private EditText usernameEdit;
    @ViewInject(R.id.password)
    private EditText passwordEdit;
    @ViewInject(R.id.login)
    private Button loginBtn;
    @ViewInject(R.id.go_register)
    private TextView mGoRegister;

    private int mode;
    private PreferencesUtil preferences;
    private String username;
    private String password;
    /**
     * Fixed at 0 and compared with ApiConstant.loginType in onSuccess, so a login reply is handled
     * only while that value is also 0.
     */
    private final int loginType;

    public LoginActivity() {
        loginType = 0;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // Underlines the register link's text.
        mGoRegister.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        loginBtn.setOnClickListener(this);
        mGoRegister.setOnClickListener(this);
        // Paired with the unregister in onDestroy.
        ApiCenter.getInstance().registerApiResponseCallBack(this);
        preferences = PreferencesUtil.getInstance(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                username = usernameEdit.getText().toString();
                password = passwordEdit.getText().toString();
                // An empty field shows a toast and stops before anything is sent.
                if (username == null || username.equals("")) {
                    ToastUtil.showToast(this, getString(R.string.username));
                    break;
                }
                if (password == null || password.equals("")) {
                    ToastUtil.showToast(this, getString(R.string.password));
                    break;
                }
                // The entered username and password stay in fields so onSuccess can save them once
                // the login succeeds.
                ApiCenter.getInstance().send(new ApiConstant.ApiLoginParam(username, password,
                        0));
                break;
            case R.id.go_register:
                // Finishing here means back from the register screen does not return to login.
                intent2Activity(RegisterActivity.class);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(final ApiResponse result) {
        if (result == null) {
            return;
        }
        // Only replies to the login path are acted on, and only while the login type matches.
        if ("vrShowBo/login".equals(result.getApiPath())
                && ApiConstant.loginType == loginType) {
            LoginData data = result.getLoginData();
            int resCode = data.getResCode();
            switch (resCode) {
                case 0: {
                    UserData.getInstance().setData(data.getDbUser());
                    preferences.setUserAccount(username);
                    preferences.setPassword(password);
                    preferences.setUserLogin(true);
                    // The numeric user id is stored as a string through concatenation.
                    preferences.setUserId(data.getDbUser().getVrShowId() + "");
                    // Message 101 carries the user id under the "username" key; message 105,
                    // posted next, carries no data.
                    Message message = new Message();
                    message.what = 101;
                    Bundle bundle = new Bundle();
                    bundle.putString("username",data.getDbUser().getVrShowId()+"");
                    message.setData(bundle);
                    EventBus.getDefault().post(message);
                    Message msg1 = new Message();
                    msg1.what=105;
                    EventBus.getDefault().post(msg1);
                    finish();
                    break;
                }
                case 1://用户名不存在
                    ToastUtil.showToast(this, getString(R.string.username_not_exits));
                    break;
                case 2://登录失败，密码错误
                    ToastUtil.showToast(this, getString(R.string.wrong_password));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onFailed(String apiPath, Throwable err) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops ApiCenter from calling back into a destroyed activity.
        ApiCenter.getInstance().unRegisterApiResponseCallBack(this);
    }
}
