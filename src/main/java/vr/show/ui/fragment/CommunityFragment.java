/*
 * Hosts a forum page inside a WebView that is built in code and placed under the fragment's
 * overlay views, and switches between that page, a progress bar and an empty-state prompt. When
 * the view is created it checks connectivity: offline shows the disconnect prompt; online either
 * loads the public forum list or, if preferences mark the user as logged in, posts the stored
 * account fields to the forum's auth check page. A connectivity receiver and EventBus messages
 * later trigger reloads. A page load error tears the WebView down so that a later reconnect builds
 * a new one, and onDestroy undoes both registrations.
 */
package vr.show.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.apache.http.util.EncodingUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vr.show.R;
import vr.show.data.UserData;
import vr.show.receiver.NetworkStateReceiver;
import vr.show.ui.activity.LoginActivity;
import vr.show.utils.LogUtil;
import vr.show.utils.PreferencesUtil;
import vr.show.utils.Utils;

public class CommunityFragment extends BaseFragment implements NetworkStateReceiver.OnNetStateChangeListener {
    private WebView               mWebView;
    private ProgressBar           progressBar;
    private RelativeLayout        emptyLayout;
    private TextView              promptText;
    private RelativeLayout        parentLayout;
    /**
     * Connectivity as seen when the view was created; onNetStateChanged sets it to true after the
     * first reconnect, so the first-connect branch runs only once.
     */
    private boolean               isNetworkAvailable;
    /**
     * Cleared by onReceivedError after the WebView has been destroyed; a later connect event sees
     * false and rebuilds the WebView before loading again.
     */
    private boolean               isNetworkAvailableInside=true;
    private String                baseUrl;
    private NetworkStateReceiver  mReceiver;

    private PreferencesUtil preferences;

    private static final String BBS_URL="http://bbs.forum.example:8083/forum.php?mod=forumdisplay&fid=2&mobile=2";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community,container,false);
        parentLayout=(RelativeLayout)view.findViewById(R.id.parent_layout);
        progressBar=(ProgressBar)view.findViewById(R.id.current_state_progressbar);
        emptyLayout=(RelativeLayout)view.findViewById(R.id.empty_layout);
        promptText=(TextView)view.findViewById(R.id.empty_prompt_txt);

        preferences=PreferencesUtil.getInstance(mContext);

        // The guard matters because EventBus throws if the same subscriber registers twice, which
        // could happen when the view is created again for the same fragment instance.
        if(!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        // Must run after parentLayout and the overlay views are looked up, since webViewCreate
        // adds the WebView to parentLayout.
        initWebView();
        return view;
    }

    private void initWebView(){
        webViewCreate();

        baseUrl="auth/check.php";
        isNetworkAvailable= Utils.isNetworkAvailable(mContext);
        // When offline, emptyLayout is left visible so that the disconnect text shows in place of
        // the page.
        if(!isNetworkAvailable){
            mWebView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            promptText.setText(getString(R.string.network_disconnect));
        }else{
            // A logged-in user gets the auth check POST so the forum can recognise the account;
            // everyone else gets the public forum list.
            if(!preferences.getUserLogin()){
                emptyLayout.setVisibility(View.INVISIBLE);
                mWebView.loadUrl(BBS_URL);
            }else{
                emptyLayout.setVisibility(View.INVISIBLE);
                mWebView.postUrl("http://bbs.forum.example:8083/auth/check.php", EncodingUtils.getBytes(PostData(),"base64"));
            }
        }
        // The receiver reports later connectivity changes to onNetStateChanged; it is registered
        // on mContext, so onDestroy must unregister it there.
        mReceiver = new NetworkStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(mReceiver,filter);
        mReceiver.registerNetStateListener(this);

    }
    /**
     * Builds a form-encoded body from the user's phone number (as username), an MD5 hash of the
     * stored password (as token) and the email, plus islogin=1; the values are joined as they are,
     * without escaping.
     */
    public String PostData(){
        String data= "username=" + UserData.getInstance().getPhoneNumber() +
                "&token=" + Utils.MD5Encode(UserData.getInstance().getPassword()) +
                "&emailaddr=" +UserData.getInstance().getEmail() +
                "&islogin=1";

        return data;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint({"SetJavaScriptEnabled","JavascriptInterface"})
    private void webViewCreate(){
        // Each call makes a new WebView; after an error the reconnect path calls this again to
        // replace the view that onReceivedError destroyed.
        mWebView = new WebView(mContext);
        RelativeLayout.LayoutParams layoutParams =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(layoutParams);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // With caching off, every load and post goes to the network, so an error here reflects the
        // current connection.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setVerticalScrollBarEnabled(false);
        // Exposes WebAppInterface to page JavaScript, so the forum page can open the native login
        // screen.
        mWebView.addJavascriptInterface(new WebAppInterface(mContext), "Brisato");
        mWebView.clearHistory();
        mWebView.setBackgroundColor(0);

        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every link in this same WebView and returns true, so navigation stays
                // inside the fragment.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogUtil.log("加载出错了~~~~onReceivedError111");
                // Clears the flag first so that the next connect event takes the rebuild branch of
                // onNetStateChanged.
                isNetworkAvailableInside=false;
                // The destroyed WebView is also removed from the layout, and the empty layout with
                // the disconnect text is shown in its place.
                mWebView.destroy();
                parentLayout.removeView(mWebView);
                emptyLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                promptText.setVisibility(View.VISIBLE);
                promptText.setText(getString(R.string.network_disconnect));
            }
        });
        // Index 0 puts the WebView first among parentLayout's children, so the progress bar and
        // empty layout draw above it.
        parentLayout.addView(mWebView,0);
    }
    //网络发生变化时调用
    @Override
    public void onNetStateChanged(int netType, boolean isConnect) {
        // Disconnect events are ignored; only a connect event can trigger a reload.
        if(isConnect){
            if(!isNetworkAvailable){//第一种情况：网络一开始未连接，之后连上
                LogUtil.log("第一种情况出现~~~");
                isNetworkAvailable=true;
                isNetworkAvailableInside=true;
                emptyLayout.setVisibility(View.INVISIBLE);
                mWebView.setVisibility(View.VISIBLE);
                // Reuses the WebView created in initWebView, which was only hidden, and always
                // posts the auth form here.
                mWebView.postUrl("http://bbs.forum.example:8083/auth/check.php", EncodingUtils.getBytes(PostData(),"base64"));
            }else if(!isNetworkAvailableInside) {//第二种情况：网络一开始连上，之后断开或者网页加载出错之后又连上
                LogUtil.log("第二种情况出现~~~");
                emptyLayout.setVisibility(View.INVISIBLE);
                isNetworkAvailableInside=true;
                // The old WebView was destroyed by onReceivedError, so a new one is built and
                // added before posting.
                webViewCreate();
                mWebView.postUrl("http://bbs.forum.example:8083/auth/check.php", EncodingUtils.getBytes(PostData(), "base64"));
            }
        }
    }
    public WebView getWebView(){
        return mWebView;
    }

    /**
     * Its only method, login, is called from page JavaScript and opens LoginActivity.
     */
    public class WebAppInterface {
        private Context mContext;
        public WebAppInterface(Context c) {
            mContext = c;
        }
        @JavascriptInterface
        public void login(){
               intent2Activity(LoginActivity.class);
        }
    }

    /**
     * Runs on the main thread because it changes views; it reacts only to messages whose what is
     * 105 or 106.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginCallBack(Message msg){
        int updateSignal= msg.what;
        // 105 posts the auth form through the current WebView, while 106 loads the public forum
        // list; both hide the progress bar and the empty layout first.
        if(updateSignal==105){
            mWebView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            emptyLayout.setVisibility(View.INVISIBLE);
            mWebView.postUrl("http://bbs.forum.example:8083/auth/check.php", EncodingUtils.getBytes(PostData(), "base64"));
        }else if(updateSignal==106){
            mWebView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            emptyLayout.setVisibility(View.INVISIBLE);
            mWebView.loadUrl(BBS_URL);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver may still be null if onCreateView never ran.
        if (mReceiver != null) {
            mReceiver.unregisterNetStateListener(this);
            mContext.unregisterReceiver(mReceiver);
        }
        // Pairs with the register call in onCreateView.
        EventBus.getDefault().unregister(this);
    }
}
