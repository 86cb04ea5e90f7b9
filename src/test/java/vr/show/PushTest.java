package vr.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;

import vr.show.ui.activity.CategoryActivity;
import vr.show.ui.activity.MainActivity;
import vr.show.ui.activity.VideoDetailsActivity;

/** Push: a custom message becomes a notification whose tap opens its target. */
public class PushTest extends AppTestBase {

    /** Sends a JPush custom message with extra and taps the notification it makes. */
    private void pushAndTap(String extra) throws Exception {
        launchMain();
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MESSAGE, "新片上线")
                .putExtra(JPushInterface.EXTRA_EXTRA, extra));
        AppRun.until(() -> false, 100);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("新片上线", shadowOf(n).getContentText().toString());
        assertEquals(app.getString(R.string.app_name), shadowOf(n).getContentTitle().toString());
        while (shadowOf(app).getNextStartedActivity() != null) {
            // forget the screens started before the tap
        }
        n.contentIntent.send();
        AppRun.until(() -> false, 100);
    }

    private String next() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void videoMessageOpensMainThenDetails() throws Exception {
        pushAndTap("{\"type\":\"1\",\"vid\":\"1001\"}");
        // the last started comes first: details above the main screen
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(1001, details.getIntExtra("vid", 0));
        assertEquals(MainActivity.class.getName(), next());
    }

    @Test
    public void topicMessageOpensTheAlbum() throws Exception {
        pushAndTap("{\"type\":\"0\",\"title\":\"全景\",\"moduleId\":\"1\",\"sid\":\"23\"}");
        Intent album = shadowOf(app).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(23, album.getIntExtra("sid", 0));
        assertEquals("全景", album.getStringExtra("title"));
        assertEquals(MainActivity.class.getName(), next());
    }

    @Test
    public void otherOrNoTypeOpensTheMainScreen() throws Exception {
        pushAndTap("");
        assertEquals(MainActivity.class.getName(), next());
        assertNull(next());
        pushAndTap("{\"title\":\"no type\"}");
        assertEquals(MainActivity.class.getName(), next());
        assertNull(next());
    }

    @Test
    public void anOpenedJPushNotificationGoesStraightToItsTarget() {
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"1\",\"vid\":\"1002\"}"));
        AppRun.until(() -> false, 100);
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(1002, details.getIntExtra("vid", 0));
    }
}
