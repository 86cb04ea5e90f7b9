package stubs.feedback;

import android.os.Bundle;
import android.os.RemoteException;

import com.brisato.lib.feedback.IFeedbackService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the feedback app's service (action com.brisato.feedback.service), which drives the
 * force-feedback hardware and is not rebuilt here. It keeps what the SDK asks of it, one line per
 * call: "motor player pos mode ms strength", "sync n", "start player id", "end player id".
 * Register it with Robolectric's bind hooks.
 */
public class FeedbackAppStub extends IFeedbackService.Stub {
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /** The last state bundles synced. */
    public Bundle[] lastSync;

    @Override
    public boolean controllMotor2(int player, int pos, int mode, long ms, float strength) throws RemoteException {
        calls.add("motor " + player + " " + pos + " " + mode + " " + ms + " " + strength);
        return true;
    }

    @Override
    public void syncFeedbackData(Bundle[] data) throws RemoteException {
        lastSync = data;
        calls.add("sync " + (data == null ? 0 : data.length));
    }

    @Override
    public void startEvent(Bundle event) throws RemoteException {
        calls.add("start " + event.getInt("player") + " " + event.getInt("id"));
    }

    @Override
    public void endEvent(int player, int id) throws RemoteException {
        calls.add("end " + player + " " + id);
    }
}
