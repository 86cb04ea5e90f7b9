package stubs.server;

import com.brisato.stat.sdk.StatData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The stat server: keeps each uploaded LogInfo's records and answers ResCode rescode=1. */
public final class StatHandler {

    public static final List<StatData.LogInfo.OperationRecord> RECORDS =
            Collections.synchronizedList(new ArrayList<StatData.LogInfo.OperationRecord>());
    /** The device id of the last upload. */
    public static volatile String deviceId;

    private StatHandler() {
    }

    static void register() {
        StubServer.route("/statistics/upload", ex -> {
            StatData.LogInfo info = StatData.LogInfo.parseFrom(StubServer.body(ex));
            RECORDS.addAll(info.getOprecordList());
            deviceId = info.getDeviceid();
            StubServer.send(ex, 200, "application/octet-stream", new byte[] {8, 1});
        });
    }
}
