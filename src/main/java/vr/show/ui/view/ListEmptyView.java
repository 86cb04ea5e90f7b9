/*
 * Wraps an empty-state view for an AdapterView. It finds a progress bar, a prompt text and a retry
 * button inside that view, attaches it to the list, and then switches which of them show according
 * to a state constant. If it is built with a null view, every later reset returns at once. The
 * retry listener has to be set before the server-error state is applied, or the button will not
 * get it.
 */
package vr.show.ui.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import vr.show.R;
import vr.show.utils.LogUtil;

public class ListEmptyView {

    private ProgressBar mProgressBar;
    private TextView mPromptText;
    private Button mRetryBtn;
    private boolean mLoading = true;
    private boolean mNull;
    private View.OnClickListener retryClickListener;

    public static final int STATE_INIT = 0;
    public static final int STATE_NO_NETWORK = 1;
    public static final int STATE_SERVER_ERROR = 2;
    public static final int STATE_NO_DATA = 3;

    /**
     * When emptyView is null, the three widgets stay null and mNull is set, so resetEmptyView
     * never touches them. Otherwise the view starts in its loading look (spinner and prompt shown,
     * retry hidden) and is registered as the list's empty view, which the AdapterView displays
     * while its adapter has no items.
     */
    public ListEmptyView(AdapterView<?> list, View emptyView) {

        if (emptyView == null) {
            mProgressBar = null;
            mPromptText = null;
            mRetryBtn = null;
            mNull = true;
            LogUtil.log("Empty view is null");
            return;
        }

        // The casts assume the layout holds these ids with these widget types. A missing id yields
        // null, and the setVisibility calls below then throw a NullPointerException.
        mProgressBar = (ProgressBar) emptyView.findViewById(R.id.empty_loading);
        mPromptText = (TextView) emptyView.findViewById(R.id.empty_prompt);
        mRetryBtn = (Button) emptyView.findViewById(R.id.retry);

        mProgressBar.setVisibility(View.VISIBLE);
        mPromptText.setVisibility(View.VISIBLE);
        mRetryBtn.setVisibility(View.GONE);

        list.setEmptyView(emptyView);

        mNull = false;
    }

    /**
     * A state outside 0 to 3 matches no case and leaves the widgets as they are. For example,
     * resetEmptyView(3) hides the spinner and shows the no_data string with retry hidden.
     */
    public void resetEmptyView(int state) {

        if (mNull || !mLoading) {
            return;
        }

        switch (state) {
            case STATE_INIT:
                mProgressBar.setVisibility(View.VISIBLE);
                mPromptText.setVisibility(View.VISIBLE);
                mPromptText.setText(mPromptText.getContext().getString(R.string.loading));
                mRetryBtn.setVisibility(View.GONE);
                break;
            case STATE_NO_NETWORK:
                mProgressBar.setVisibility(View.GONE);
                mPromptText.setVisibility(View.VISIBLE);
                mPromptText.setText(mPromptText.getContext().getString(R.string.check_network));
                mRetryBtn.setVisibility(View.GONE);
                break;
            // Only the retry button remains visible. The listener is attached here and nowhere
            // else, so a listener set after this call reaches the button only when this state is
            // applied again.
            case STATE_SERVER_ERROR:
                mProgressBar.setVisibility(View.GONE);
                mPromptText.setVisibility(View.GONE);
                mRetryBtn.setVisibility(View.VISIBLE);
                if (retryClickListener != null) {
                    mRetryBtn.setOnClickListener(retryClickListener);
                }
                break;
            case STATE_NO_DATA:
                mProgressBar.setVisibility(View.GONE);
                mPromptText.setVisibility(View.VISIBLE);
                mPromptText.setText(mPromptText.getContext().getString(R.string.no_data));
                mRetryBtn.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Only stores the listener; it takes effect on the next resetEmptyView(STATE_SERVER_ERROR).
     */
    public void setRetryClickListener(View.OnClickListener listener) {
        this.retryClickListener = listener;
    }
}
