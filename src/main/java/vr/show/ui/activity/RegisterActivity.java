/*
 * Registration screen that checks a phone-number username and a password on the device, then sends
 * a register request through ApiCenter. The outcome depends on the server's result code in
 * onSuccess: 0 shows success and opens the login screen, 1 and 2 show their own messages. A text
 * link leads to the login screen instead. The ApiCenter callback registered in onCreate is removed
 * in onDestroy.
 */
package vr.show.ui.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import vr.show.R;
import vr.show.api.ApiCallback;
import vr.show.api.ApiCenter;
import vr.show.api.ApiConstant;
import vr.show.api.ApiResponse;
import vr.show.data.RegisterData;
import vr.show.utils.ToastUtil;
import vr.show.utils.Utils;

/**
 * 功能：注册
 */
@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity implements View.OnClickListener , ApiCallback{

    //登录
    @ViewInject(R.id.go_login)
    private TextView loginTxt;
    //注册
    @ViewInject(R.id.register)
    private Button registerBtn;
    //用户名
    @ViewInject(R.id.username)
    private EditText usernameEdit;
    //密码
    @ViewInject(R.id.password)
    private EditText passwordEdit;

    private String username;

    private String password;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //绑定控件
        x.view().inject(this);
        //设置下划线
        loginTxt.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        //添加点击事件
        registerBtn.setOnClickListener(this);
        // The login link and the register button share onClick, which tells them apart by view id.
        loginTxt.setOnClickListener(this);

        // Lets onSuccess and onFailed receive the register result; removed again in onDestroy.
        ApiCenter.getInstance().registerApiResponseCallBack(this);
    }

    @Override
    public void onClick(View v) {

        int clickId = v.getId();

        switch (clickId)
        {
            case R.id.register:
                username = usernameEdit.getText().toString();

                password = passwordEdit.getText().toString();

                // Checks run in order: empty username, empty password, phone format, password
                // format. The first failure shows its toast and no request is sent.
                if(username.equals("")){
                    ToastUtil.showToast(this, getString(R.string.phonenumber_empty));
                }
                else if(password.equals("")){
                    ToastUtil.showToast(this, getString(R.string.password_empty));
                }
                else if(!Utils.isPhoneNumber(username)){
                    ToastUtil.showToast(this, getString(R.string.phonenumber_err));
                }
                else if(!Utils.isPasswdLegal(password)){
                    ToastUtil.showToast(this, getString(R.string.password_format_err));
                }
                else
                {
                    ApiCenter.getInstance().send(new ApiConstant.ApiRegisterParam(username,password));
                }

                break;
            case R.id.go_login:
                //跳转到登录页面
                intent2Activity(LoginActivity.class);

                // Finishing after opening login keeps this screen off the back stack for the link
                // path.
                finish();

                break;
            default:
                break;
        }

    }

    @Override
    public void onSuccess(ApiResponse result) {
        if(result != null)
        {
            // Only the register path is handled; other responses reaching this callback are
            // ignored.
            if("vrShowBo/register".equals(result.getApiPath()))
            {
                RegisterData registerData = result.getRegisterData();
                int resCode = registerData.getResCode();
                // Code 0 opens login but, unlike the login link, does not finish this activity.
                // Code 1 means failure and 2 means the username already exists; other codes show
                // nothing.
                if( resCode == 0)
                {
                    ToastUtil.showToast(this, getString(R.string.register_success));
                    intent2Activity(LoginActivity.class);
                }
                else if(resCode == 1){
                    ToastUtil.showToast(this, getString(R.string.register_failed));
                }
                else if(resCode == 2)
                {
                    ToastUtil.showToast(this, getString(R.string.username_already_exits));
                }
            }
        }
    }

    @Override
    public void onFailed(String apiPath, Throwable ex) {
        // Shows the same network-error toast for every failed request, whatever apiPath is.
        ToastUtil.showToast(this, "网络异常，请检查网络连接");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ApiCenter.getInstance().unRegisterApiResponseCallBack(this);
    }
}
