/*
 * Opens screens when a notification posted by JPushReceiver is tapped, choosing the branch from
 * the intent action set there. For the video and topic branches, the "extra" JSON is parsed again.
 * The main screen is started first and the target screen second, so the target ends up on top. An
 * action matching none of the three constants starts nothing, and so does a JSON failure.
 */
package vr.show.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import vr.show.message.NotifyInterface;
import vr.show.ui.activity.CategoryActivity;
import vr.show.ui.activity.MainActivity;
import vr.show.ui.activity.VideoDetailsActivity;

/**
 * 通知相关响应接收器
 */

public class NotifyClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // JPushReceiver always puts the "extra" key, but its value can be null when the push
        // carried no extra.
        String extra = intent.getExtras().getString("extra");
        // The main-screen intent is built up front because all three branches start it.
        Intent mainIntent = new Intent(context,MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        switch (action) {
            case NotifyInterface.ACTION_MAIN_ACTIVITY://默认跳转到主界面
                context.startActivity(mainIntent);
                break;
            case NotifyInterface.ACTION_VIDEO_DETAIL://影片详情
                try {
                    JSONObject jsonObject = new JSONObject(extra);
                    String videoId = jsonObject.getString("vid");
                    if (videoId != null && !videoId.equals("")) {
                        Intent videoIntent = new Intent(context, VideoDetailsActivity.class);
                        videoIntent.putExtra("vid", Integer.parseInt(videoId));
                        videoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Both screens are started here; if the JSON is missing "vid" or vid is
                        // empty, neither one starts.
                        context.startActivity(mainIntent);
                        context.startActivity(videoIntent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case NotifyInterface.ACTION_SPECIAL_TOPIC://专题内容
                try {
                    JSONObject jsonObject = new JSONObject(extra);
                    String title = jsonObject.getString("title");
                    String moduleId = jsonObject.getString("moduleId");
                    // No "source" is sent, so CategoryActivity reads its default of -1 and keeps
                    // its header visible.
                    String sid = jsonObject.getString("sid");
                    Intent topicIntent = new Intent(context, CategoryActivity.class);
                    topicIntent.putExtra("title", title);
                    topicIntent.putExtra("moduleId", Integer.parseInt(moduleId));
                    topicIntent.putExtra("sid", Integer.parseInt(sid));
                    // Only NEW_TASK is set here, unlike the CLEAR_TOP plus NEW_TASK used for the
                    // other two screens.
                    topicIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mainIntent);
                    context.startActivity(topicIntent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
