/*
 * Keeps a queue of push-message operations and this device's id in two PreferencesUtil stores, and
 * uploads the queue through NetworkManager. getInstance builds one shared instance, whose
 * constructor registers it as a NetworkManager task listener and resolves a device id from stored
 * values or a package unit, asking the server for one when none is valid. addOperation appends
 * JSON entries under the oplist key, sendStatisticMsg hands them to NetworkManager, and
 * onNetworkTaskStateChanged clears the queue after an upload succeeds and stores ids returned by
 * id generation. The isGidChecking flag and the static lastCheckTime limit repeated id requests.
 */
package com.brisato.lib.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.brisato.lib.controller.GlobalLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgStatisic implements OnNetworkTaskListener {
    private static final String TAG = "MsgStatisic";

    /**
     * Time of the last request sent by checkSelfGid; being static, it keeps the three-minute limit
     * across exit and a new instance.
     */
    static long lastCheckTime = 0;
    public static final int OP_START_NOTIFY   = 0;
    public static final int OP_HANDLE_BIG     = 1;
    public static final int OP_CANCEL_BIG     = 2;
    public static final int OP_START_WEB      = 3;
    public static final int OP_START_SHOW     = 4;
    public static final int OP_START_GAME     = 5;
    public static final int OP_DOWNLOAD_SUCC  = 7;
    public static final int OP_DOWNLOAD_CANCEL= 8;
    public static final int OP_START_INSTALL  = 9;

    Context mContext;
    NetworkManager mNetworkManager;
    private static MsgStatisic self = null;
    /**
     * Store named msg_statistic, holding the numeric gid and the oplist JSON queue; addOperation
     * and the upload callback lock on this object.
     */
    PreferencesUtil mPref;
    /**
     * Store named device_id, holding the device_id string and the cached uuid.
     */
    PreferencesUtil mPrefId;
    Handler mHandler;
    /**
     * Set while the server is generating an id, so checkSelfGid does not start another request.
     */
    boolean isGidChecking = false;

    PushDataInfoManager mDataManager;
    private MsgStatisic(Context context,Handler handler,PushDataInfoManager datamanager){
        mContext = context;
        mPref = new PreferencesUtil(context, "msg_statistic");
        mPrefId = new PreferencesUtil(context, "device_id");
        mDataManager = datamanager;
        mNetworkManager = NetworkManager.getInstance(handler,context);
        // Registration comes before initDeviceId, so results of a generateGid call made during
        // start-up reach onNetworkTaskStateChanged.
        mNetworkManager.addNetworkTaskListener(this);
        initDeviceId();
    }
    /**
     * Later calls return the existing instance and ignore their arguments.
     */
    public static synchronized MsgStatisic getInstance(Context context,Handler handler,PushDataInfoManager datamanager){
        if(self == null){
            self = new MsgStatisic(context,handler,datamanager);
        }
        return self;
    }

    /**
     * Unregisters from NetworkManager and clears the singleton so the next getInstance builds a
     * new one.
     */
    public void exit(){
        if(mNetworkManager != null){
            mNetworkManager.removeNetworkTaskListener(this);
            mNetworkManager = null;
        }
       self = null; 
    }
    
    /**
     * Tries sources in order: an existing valid device_id, a positive stored gid, a valid gid from
     * the unit getPkgUnit(null) returns, and finally a server request through checkSelfGid.
     */
    private void initDeviceId(){
        String gid = mPrefId.getStringData("device_id", null);
        if(isValidGid(gid) == false){
            long temp_id = mPref.getLongData("gid");
            if(temp_id > 0){
                mPrefId.saveStringData("device_id", ""+temp_id);    
            }else{
                PushPkgUnit gameUnit = mDataManager.getPkgUnit(null);
                if(gameUnit != null){
                    String char_id = gameUnit.getGid();
                    if(isValidGid(char_id)){
                        mPrefId.saveStringData("device_id", ""+char_id);
                        return;
                    }
                }
                checkSelfGid();
            }
        }
    }

    public boolean isValidGid(String id){
        // Treats null, the empty string, "-1", "null" and "unknown" as having no id.
        return !(id == null || id.length() == 0 || id.equals("-1") || id.equals("null") || id.equals("unknown"));
    }

    public String getUUID(){
        String uuid = mPrefId.getStringData("uuid", null);
        if(uuid == null){
            uuid = DeviceUuidFactory.getDeviceId(mContext);

            // Only values longer than three characters are cached; shorter ones are returned but
            // looked up again on the next call.
            if(uuid != null && uuid.length() > 3){
                mPrefId.saveStringData("uuid", uuid);
            }
        }  
        return uuid;
    }

    public void checkSelfGid(){
        String selfgid = mPrefId.getStringData("device_id", null);
        if(isValidGid(selfgid) == false){
            PushPkgUnit u = mDataManager.getPkgUnit(null);
            String uuid = getUUID();
            // Skips the request while one is running or within 180000 ms (3*60*1000) of the last;
            // because lastCheckTime starts at 0, the first call goes through.
            if(isGidChecking == false && System.currentTimeMillis() - lastCheckTime > 3*60*1000){
                lastCheckTime = System.currentTimeMillis();
                mNetworkManager.generateGid(uuid,u);
            }
        }
    }

    public String getSelfGid(){
        String gid = mPrefId.getStringData("device_id", null);
        // Without a valid device_id this falls back to the uuid, so the result may be a uuid or
        // null rather than a server-issued id.
        if(isValidGid(gid) == false){ 
            gid = mPrefId.getStringData("uuid", null);
            if(gid == null){
                gid = DeviceUuidFactory.getDeviceId(mContext);
                if(gid != null && gid.length() > 3){
                    mPrefId.saveStringData("uuid", gid);
                }
            }
        }
        return gid;
    }

    public void sendStatisticMsg(){
        long gid = mPref.getLongData("gid");
        // A negative stored gid empties the queue instead of sending it.
        if(gid < 0){
            GlobalLog.e("CANNOT GET GID SO ABANDON STAT");
            mPref.saveStringData("oplist", "");
            return;    
        }

        if(mNetworkManager != null){
            String uuid = null;
            String temp = mPrefId.getStringData("uuid");
            if(temp != null){
                uuid = temp;
            }
            String msg = mPref.getStringData("oplist");
            // An empty queue sends nothing.
            if(msg == null || msg.length() == 0) return;
            
            PushPkgUnit self = mDataManager.getPkgUnit(null);
            if(self == null) {
                GlobalLog.e("SELF UNIT IS NULL");
                return;
            }
            GlobalLog.d("SEND STAT MSG: " + gid);
            // The queue is not cleared here; onNetworkTaskStateChanged clears it when the upload
            // task reports state 0.
            mNetworkManager.sendStatisticMsg(gid,msg,self,uuid);
        }
    }

    public void addOperation(long pushId,int op){
        synchronized(mPref){
            String currentStr = mPref.getStringData("oplist");
            if(currentStr == null){
                currentStr =  "";
            }
            try{
                JSONArray array = null;
                // A stored string of one character or less starts a new array.
                if(currentStr == null || currentStr.length()<= 1){
                    array = new JSONArray();
                }else{
                    array = new JSONArray(currentStr);
                }
                int max_value = 50;
                // With 49 or more stored entries, only the newest 49 are kept before the new entry
                // is appended, so the queue holds at most 50; for 50 entries the loop copies
                // indexes 1 to 49.
                if(array.length() > max_value - 1){
                    JSONArray temp = new JSONArray();
                    for(int i = array.length() - max_value + 1; i < array.length() && i >= 0 ; i++){
                        temp.put(array.get(i));
                    }
                    array = temp;
                }
                JSONObject addone = new JSONObject();
                addone.put("mid",pushId);
                addone.put("op", op);
                addone.put("time", System.currentTimeMillis());
                array.put(addone);
                GlobalLog.v("SAVE STAT: " + array.toString());
                // Same monitor as the outer block, which this thread already holds, so this does
                // not block.
                synchronized(mPref){
                    mPref.saveStringData("oplist", array.toString());
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onNetworkTaskStateChanged(int taskType, String responseAddress,int state, NetworkTask reqTask) {
        // task 5: generate gid, task 6: statistics upload
        if(taskType ==  5){
            if(state == 11){
                isGidChecking = true;    
            }else if(state == 0) {
                isGidChecking = false;
                try{
                    // isGidChecking is already cleared, so a malformed response ends this attempt
                    // without storing anything.
                    JSONObject result = new JSONObject(reqTask.getResult());
                    PushPkgUnit unit = (PushPkgUnit)reqTask.attach;

                    if(result != null){
                        String gid = result.optString("id");
                        if(gid == null) return;

                        if(mPref != null){
                            // A null attach is handled like a request for this app itself.
                            if(unit == null){
                                Log.v(TAG,"GET GID1: " + gid);
                                mPrefId.saveStringData("device_id", gid + "");
                                try{
                                    // A non-numeric id stays in device_id but is not saved as gid;
                                    // only positive numbers update gid.
                                    long real_gid = Long.parseLong(gid);
                                    if(real_gid > 0){
                                        mPref.saveLongData("gid", real_gid);
                                    }
                                }catch(Exception e){};

                            }else{
                                // Units of other packages only get the id on the object; this
                                // app's own unit also stores it as the device id.
                                unit.setGid(gid+"");
                                String pkgName = unit.packageName;
                                if(TextUtils.equals(mContext.getPackageName(), pkgName)){
                                    Log.v(TAG,"GET GID0: " + gid);
                                    mPrefId.saveStringData("device_id", gid + "");
                                    try{
                                        long real_gid = Long.parseLong(gid);
                                        if(real_gid > 0){
                                            mPref.saveLongData("gid", real_gid);
                                        }
                                    }catch(Exception e){};
                                }
                            }

                        } 
                    }

                }catch(JSONException e){
                    e.printStackTrace();
                }
            }else if(state == -1){
                isGidChecking = false;
                Log.v(TAG,"GET GID FAILED");
            }
        }else if(taskType == 6){
            if(state == 0){
                // statis msg done
                synchronized(mPref){
                    // Clears the queue under the same lock that addOperation uses.
                    mPref.saveStringData("oplist", "");
                    Log.v(TAG,"STATISTIC SUCC");
                }
            }
        }
    }

    /**
     * For this app's unit the rate-limited checkSelfGid runs; for another package's unit a request
     * goes out at once unless its gid parses to a positive number, without checking isGidChecking
     * or lastCheckTime.
     */
    public void checkGID(PushPkgUnit unit){
       if(unit != null){
            String pkgName = unit.packageName;
            if(TextUtils.equals(mContext.getPackageName(), pkgName)){
                checkSelfGid();
            }else{
                String push_gid = unit.getGid();
                if(push_gid != null ){
                    try{
                        long temp_id = Long.parseLong(push_gid);
                        if(temp_id > 0) return;
                    }catch(Exception e){};
                }

                if(mNetworkManager != null){
                    mNetworkManager.generateGid(getUUID(),unit);
                }
            }
        } 
    }
}
