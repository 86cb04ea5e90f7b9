/*
 * Handles broadcasts from the JPush push SDK by action. A custom message becomes a system
 * notification whose tap sends a broadcast to NotifyClickReceiver; the broadcast action comes from
 * the "type" field of the JSON extra, and the raw extra is attached. A notification the SDK posts
 * itself is only logged when it arrives. When that notification is tapped, notifyHandle parses the
 * same kind of extra and starts a category, video detail or main screen directly. Registration and
 * connection-change broadcasts are ignored.
 */
package vr.show.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONException;
import org.json.JSONObject;

import vr.show.R;
import vr.show.message.NotifyInterface;
import vr.show.ui.activity.CategoryActivity;
import vr.show.ui.activity.MainActivity;
import vr.show.ui.activity.VideoDetailsActivity;
import vr.show.utils.LogUtil;

/**
 * 自定义相关接收器，用于接收自定义的消息和通知栏消息
 */
public class JPushReceiver extends BroadcastReceiver {

    private static final String TAG = "JPush";


    /**
     * Type codes are compared as strings with the "type" field of the extra JSON. "2" has no
     * branch of its own in either route, so it falls through to the main-screen case.
     */
    private static final String SPECIAL_TOPIC = "0";//专题内容
    private static final String VIDEO_DETAIL = "1";//影片详情
    private static final String GAME_DETAIL = "2";//游戏详情

    @Override
    public void onReceive(Context context, Intent intent) {
        // The three handled branches all read from this bundle, so they expect the SDK to deliver
        // extras with these actions.
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            //系统注册后返回RegistrationId，不做处理
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {

            //自定义消息，用户可以接收
            LogUtil.log("自定义消息推送");
            //获取标题
            String title = bundle.getString(JPushInterface.EXTRA_TITLE);
            //内容
            String content = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            //额外内容
            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            LogUtil.log("title::" + title);
            LogUtil.log("message::" + content);
            LogUtil.log("extra::" + extra);
            Intent notifyIntent = new Intent(context,NotifyClickReceiver.class);
            // A null or empty extra skips parsing and routes the tap to the main screen.
            if(extra != null && !extra.equals("") ){
                try {
                    JSONObject jsonObject = new JSONObject(extra);
                    // getString throws JSONException when "type" is absent, and the catch below
                    // then routes to the main screen.
                    String type = jsonObject.getString("type");
                    if(type.equals(SPECIAL_TOPIC)){
                        notifyIntent.setAction(NotifyInterface.ACTION_SPECIAL_TOPIC);
                    }else if(type.equals(VIDEO_DETAIL)){
                        notifyIntent.setAction(NotifyInterface.ACTION_VIDEO_DETAIL);
                    }else{
                        notifyIntent.setAction(NotifyInterface.ACTION_MAIN_ACTIVITY);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // without a readable type the tap opens the main screen
                    notifyIntent.setAction(NotifyInterface.ACTION_MAIN_ACTIVITY);
                }

            }else{
                notifyIntent.setAction(NotifyInterface.ACTION_MAIN_ACTIVITY);
            }
            // The raw extra string travels with the click broadcast so NotifyClickReceiver can
            // parse vid, title, moduleId and sid from it again.
            notifyIntent.putExtra("extra",extra);
            // The request code is the current time in seconds, truncated to int. Two messages with
            // the same action inside one second get the same PendingIntent, and
            // FLAG_UPDATE_CURRENT lets the later extras replace the earlier ones.
            int notifyCode = (int) (System.currentTimeMillis() / 1000);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,notifyCode,notifyIntent,PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            // The notification title is always the app name; the pushed title is only logged.
            builder.setContentTitle(context.getString(R.string.app_name));
            builder.setContentText(content);

            builder.setWhen(System.currentTimeMillis());
            builder.setSmallIcon(R.drawable.notify_small_icon);
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
            builder.setLargeIcon(bitmap);
            builder.setContentIntent(pendingIntent);
            Notification notification = builder.build();
            // Plain assignment replaces any flags the builder set with auto-cancel alone, so a tap
            // dismisses the notification.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            // The id is fixed at 1, so each new custom message replaces the previous one in the
            // status bar instead of stacking.
            notificationManager.notify(1, notification);

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            // Notifications the SDK displays itself are only logged here; their taps arrive later
            // as ACTION_NOTIFICATION_OPENED.
            LogUtil.log("消息通知推送");
            String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
            String content = bundle.getString(JPushInterface.EXTRA_ALERT);
            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            String contentType = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);
            String fileHtml = bundle.getString(JPushInterface.EXTRA_RICHPUSH_HTML_PATH);
            bundle.getString(JPushInterface.EXTRA_RICHPUSH_HTML_RES);
            String messageId = bundle.getString(JPushInterface.EXTRA_MSG_ID);
            LogUtil.log("title::" + title);
            LogUtil.log("content::" + content);
            LogUtil.log("extra::" + extra);
            LogUtil.log("notificationId::" + notificationId);
            LogUtil.log("type::" + contentType);
            LogUtil.log("fileHtml::" + fileHtml);
            LogUtil.log("messgeId::" + messageId);

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            //点击通知栏事件
            LogUtil.log("点击通知栏通知~~~");
            String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
            String content = bundle.getString(JPushInterface.EXTRA_ALERT);
            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            String messageId = bundle.getString(JPushInterface.EXTRA_MSG_ID);
            LogUtil.log("title::" + title);
            LogUtil.log("content::" + content);
            LogUtil.log("extra::" + extra);
            LogUtil.log("notificationId::" + notifactionId);
            LogUtil.log("messageId::" + messageId);
            // A JSONException from notifyHandle is caught here, so a missing key or type means no
            // screen opens. Such a key can be type, vid, or one of the four topic keys.
            try {
                notifyHandle(context, extra);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {

        }

    }


    /**
     * 处理通知事件
     */
    private void notifyHandle(Context context, String extras) throws JSONException {
        JSONObject jsonObject = new JSONObject(extras);
        String type = jsonObject.getString("type");
        if (type.equals(SPECIAL_TOPIC)) {//专题内容
            // All four keys must be present, or getString throws and nothing starts. moduleId, sid
            // and source must be decimal integer text, e.g. "12" is sent on as the int 12.
            String title = jsonObject.getString("title");
            String moduleId = jsonObject.getString("moduleId");
            String sid = jsonObject.getString("sid");
            String source = jsonObject.getString("source");
            Intent intent = new Intent(context, CategoryActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("moduleId", Integer.parseInt(moduleId));
            intent.putExtra("sid", Integer.parseInt(sid));
            intent.putExtra("source", Integer.parseInt(source));
            // NEW_TASK is required because startActivity is called from a receiver's Context
            // rather than from an Activity. CLEAR_TOP reuses an existing instance of the target
            // screen in that task.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (type.equals(VIDEO_DETAIL)) {//影片详情
            String videoId = jsonObject.getString("vid");
            // An empty vid opens nothing; there is no fallback to the main screen in this branch.
            if (videoId != null && !videoId.equals("")) {
                Intent intent = new Intent(context, VideoDetailsActivity.class);
                intent.putExtra("vid", Integer.parseInt(videoId));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else {//默认进入主界面
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
