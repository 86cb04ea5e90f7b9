package vr.show.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import vr.show.utils.ToastUtil;

/**
 * Base of the app's tabs: mContext is the host activity; isLoaded is set once a tab has its data.
 */
public class BaseFragment extends Fragment {

    protected Context mContext;
    protected boolean isLoaded;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = getActivity();
    }

    public void showToast(String text) {
        ToastUtil.showToast(mContext, text);
    }

    public void intent2Activity(Class<?> cls) {
        startActivity(new Intent(mContext, cls));
    }
}
