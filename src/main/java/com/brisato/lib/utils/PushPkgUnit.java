/*
 * Keeps one package's push messages in memory, grouped by type in a SparseArray, and persists them
 * to a per-package preferences store as one delimited string per type. The constructors resolve
 * the storage directories and then call loadPushData, which parses the stored strings and drops
 * update messages that have expired or are already satisfied. The save, update and remove calls
 * change the lists while holding the lock on mMsgList, then call saveAllPushData to rewrite every
 * type's string. Files downloaded for a message (apk, icon, big image) sit under a per-package
 * directory and are checked and deleted together with the message. The same store also holds small
 * settings such as server time, version id and channel code.
 */
package com.brisato.lib.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.brisato.lib.BTUtil;
import com.brisato.lib.controller.GlobalLog;
import com.brisato.lib.controller.BrisatoCheckUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PushPkgUnit {
    private static final String TAG = "PushPkgUnit";
    static final long ONE_MIN = 60000;
    /**
     * 60,000 ms × 60 × 24 = 86,400,000 ms, the threshold isFirstData uses.
     */
    static final long ONE_DAY = ONE_MIN * 60 * 24;
    /**
     * These defaults are computed when the object is created; initPathInfo replaces them with
     * package-specific directories once packageName is known.
     */
    String SDPATH = Environment.getExternalStorageDirectory() + "/";
    String BASE_PATH = SDPATH + "BrisatoMsg/";
    String IMG_PATH = BASE_PATH + "img/";
    String BIG_IMG_PATH = BASE_PATH + "bigimg/";
    String FILE_PATH = BASE_PATH + "files/";
    String packageName;
    Context mContext;
    /**
     * Maps a message type to its list. The SparseArray object is also the monitor that load, save,
     * update and remove synchronize on.
     */
    SparseArray<List<PushData>> mMsgList = new SparseArray<List<PushData>>();
    PreferencesUtil mPref;
    public PushPkgUnit(Context context,Bundle bun){
    	if(bun!=null){
    		// Reads the same "pkg" key that getBundle writes, so a unit can be rebuilt from its
    		// bundle. With a null bundle, every field keeps its default value.
    		packageName = bun.getString("pkg");
        	mContext = context;
        	// The store name includes the package, so each package's messages and settings are
        	// kept apart.
        	mPref = new PreferencesUtil(mContext, "data_" + packageName);
        	initPathInfo(context);
    		loadPushData();
    	}
    }
    public PushPkgUnit(Context context, String pkg){
    	packageName = pkg;
    	mContext = context;
    	mPref = new PreferencesUtil(mContext, "data_" + packageName);
    	
    	initPathInfo(context);
		loadPushData();
    }
    public Bundle getBundle(){
    	Bundle bun = new Bundle();
    	bun.putString("pkg", packageName);
    	
    	return bun;
    }
    public void clear(){
    	mPref.clearAll();
    	Log.v("BrisatoControllerService", "preference is clear: " + packageName);
    }
    /**
     * Creates the directory with any missing parents, then widens permissions on it and on its
     * parent.
     */
    void addRight(String path){
    	File f = new File(path);
    	if (!f.exists()) {
			f.mkdirs();
		}
    	DownloadFileTask.chmod777(f.getParentFile());
    	DownloadFileTask.chmod777(f);
    }
    /**
     * Uses external storage when it is mounted and otherwise the parent of the app cache
     * directory. A package name of 3 characters or fewer leaves the default paths unchanged.
     * Example: with "com.x.app" and storage mounted, BASE_PATH becomes
     * <external>/BrisatoMsg/com.x.app/.
     */
    public void initPathInfo(Context context){
    	if(context==null)
    		return;
    	String sdcard = Environment.getExternalStorageState();
        if (!TextUtils.equals(sdcard, Environment.MEDIA_MOUNTED)) {
        	SDPATH = context.getCacheDir().getParent() + "/";
        } else {
			SDPATH = Environment.getExternalStorageDirectory() + "/";
		}
    	if(packageName==null || packageName.length()<=3)
    		return;
    	File f = new File(SDPATH + "BrisatoMsg/");
    	if(!f.exists()){
    		// mkdir creates only the last level, so this relies on the root directory already
    		// existing.
    		f.mkdir();
    	}
    	DownloadFileTask.chmod777(f.getParentFile());
    	DownloadFileTask.chmod777(f);
    	
    	BASE_PATH = SDPATH + "BrisatoMsg/"  + packageName + "/";
    	f = new File(BASE_PATH);
    	if(!f.exists()){
    		f.mkdir();
    	}
    	DownloadFileTask.chmod777(f.getParentFile());
    	DownloadFileTask.chmod777(f);
    	IMG_PATH = BASE_PATH + "img/";
    	FILE_PATH = BASE_PATH + "files/";
    	BIG_IMG_PATH = BASE_PATH + "bigimg/";
    	addRight(IMG_PATH);
    	addRight(FILE_PATH);
    	addRight(BIG_IMG_PATH);
    }
    /**
     * Uses the same root rule but takes the package name from the context, not from an instance.
     * The result matches an instance's BASE_PATH only when that instance was built for the
     * caller's own package.
     */
    protected static String getBasePath(Context context){
    	if(context==null)
    		return null;
    	String pkg = context.getPackageName();
    	String sdcard = Environment.getExternalStorageState();
        String SDPATH = "";
        if (!TextUtils.equals(sdcard, Environment.MEDIA_MOUNTED)) {
        	SDPATH = context.getCacheDir().getParent() + "/";
        } else {
			SDPATH = Environment.getExternalStorageDirectory() + "/";
		}
    	String BASE_PATH = SDPATH + "BrisatoMsg/"  + pkg + "/";
    	return BASE_PATH;
    }
    protected static String getFilePath(Context context){
    	if(context==null)
    		return null;
    	String BASE_PATH = getBasePath(context);
    	if(BASE_PATH==null)
    		return null;
    	String FILE_PATH = BASE_PATH + "files/";
    	return FILE_PATH;
    }
    
    /**
     * Stored format: key "msg_<type>", entries separated by '|', and 14 '#'-separated fields per
     * entry in the order saveAllPushData writes them. The lists are rebuilt from scratch under the
     * lock.
     */
    public void loadPushData(){
    	String msg;
    	synchronized (mMsgList) {
    		mMsgList.clear();
    		for (int i : PushData.PUSH_DATA_TYPES) {
    			msg = mPref.getStringData("msg_" + i);
    			if(msg==null){
    				// A type with nothing stored still gets an empty list, so lookups for known
    				// types return a list.
    				mMsgList.append(i, new ArrayList<PushData>());
    				continue;
    			}
    			// split takes a regex and '|' means alternation there, so it must be escaped.
    			String[] sp = msg.split("\\|");
    			List<PushData> data = new ArrayList<PushData>();
    			for (String item : sp) {
					PushData pushData = new PushData();
					String[] s = item.split("#");
					// Entries with fewer than 14 fields are skipped. If parsing fails partway, the
					// fields already set are kept, and the id/type check below decides whether the
					// entry survives.
					if(s.length<14)
						continue;
					try {
						pushData.id = Integer.parseInt(s[0]);
						pushData.type = Integer.parseInt(s[1]);
						pushData.imgId = Integer.parseInt(s[2]);
						pushData.title = s[3];
						pushData.content = s[4];
						pushData.url = s[5];
						pushData.packageName = s[6];
						pushData.version = Integer.parseInt(s[7]);
						pushData.bigimgId = Integer.parseInt(s[8]);
						pushData.fullContent = s[9];
						pushData.md5Img = s[10];
						pushData.md5ImgBig = s[11];
						pushData.md5File = s[12];
						pushData.extime = Long.parseLong(s[13]);
						pushData.belongPkg = packageName;
						// Converts the literal "null" written by saveAllPushData, or any value
						// under 3 characters, back into an empty md5File.
						if(pushData.md5File==null || pushData.md5File.length()<3 || pushData.md5File.equals("null")){
							pushData.md5File = "";
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(pushData.id<0 || pushData.type<0)
						continue;
					// A negative result means checkUpdateMsg has judged the update message stale
					// and removed it, so it is left out of the rebuilt list.
					if(checkUpdateMsg(pushData)<0)
						continue;
					data.add(pushData);
				}
				mMsgList.append(i, data);
			}
		}
    }
    /**
     * Searches the types in PUSH_DATA_TYPES order and returns a copy of the first message whose id
     * matches, so callers cannot change the cached entry. Returns null when nothing matches.
     */
    public PushData getPushData(long id){
    	PushData pushData = null;
    	synchronized (mMsgList) {
    		for (int key : PushData.PUSH_DATA_TYPES) {
    			List<PushData> list = mMsgList.get(key);
    			if(list==null || list.size()==0)
    				continue;
    			for (PushData data : list) {
    				if(data.id==id){
    					pushData = new PushData(data);
    					return pushData;
    				}
    			}
    		}
    	}
    	
    	return pushData;
    }
    public boolean isFirstData(){
    	long currentTime = System.currentTimeMillis();
    	// True once more than one day has passed since the time last recorded by saveFirstData.
    	return (currentTime - mPref.getLongData("last_first_day") > ONE_DAY);
    }
    public void saveFirstData(){
    	mPref.saveLongData("last_first_day",System.currentTimeMillis());
    }
    public long getServerTime(){
		return mPref.getLongData("server_time");
	}
	public void saveServerTime(long time){
		mPref.saveLongData("server_time", time);
	}
	
    /**
     * Appends a copy to the list for its type, creating that list if needed. Unlike
     * updatePushData, this does not replace an existing message with the same id.
     */
    public void savePushData(PushData data){
    	if(data==null || data.id<0 || data.type<0)
    		return;
    	PushData saveOne = new PushData(data);
    	
    	synchronized (mMsgList) {
    		List<PushData> list = mMsgList.get(saveOne.type);
    		if(list==null){
    			list = new ArrayList<PushData>();
    			mMsgList.append(saveOne.type,list);
    		}
    		list.add(saveOne);
		}
    	saveAllPushData();
    }
    
    public List<PushData> getAllPushData(){	
    	List<PushData> mList = new ArrayList<PushData>();
    	synchronized (mMsgList) {
    		for (int key : PushData.PUSH_DATA_TYPES) {
    			List<PushData> list = mMsgList.get(key);
    			if(list!=null)
    				mList.addAll(list);
    		}
		}
    	
    	return mList;
    }
    /**
     * Replaces the stored message with the same id when one is found in the cache, otherwise
     * appends the copy, then persists all types.
     */
    public void updatePushData(PushData data){
    	if(data==null || data.id<0 || data.type<0)
    		return;
        PushData saveOne = new PushData(data);
    	synchronized (mMsgList) {
    		List<PushData> list = mMsgList.get(saveOne.type);
    		if(list==null){
    			list = new ArrayList<PushData>();
    			mMsgList.append(saveOne.type,list);
    			list.add(saveOne);
    		}else{
    			// getPushData locks the same monitor again; Java monitors are reentrant, so this
    			// nested call does not block.
    			PushData oldOne = getPushData(saveOne.id); 
    			if(oldOne==null){
    				list.add(saveOne);
    			}else{
    				list.remove(oldOne);
    				list.add(saveOne);
    			}
    		}
		}
    	saveAllPushData();
    }
    /**
     * Rebuilds every type's string from the cache and overwrites its key. A type with no list is
     * written as an empty string. Example: id 7, type 1, with empty md5File, gives
     * "7#1#…#null#<extime>|".
     */
    public void saveAllPushData(){
    	synchronized (mMsgList) {
    		for (int key : PushData.PUSH_DATA_TYPES) {
    			List<PushData> list = mMsgList.get(key);
    			String content = "";
    			if(list!=null){
    				for (PushData data : list) {
    					if(data.fullContent!=null){
    						// '#' and '|' are stripped from the free-text fields so they cannot
    						// break the split in loadPushData. This edits the cached objects
    						// themselves.
    						data.fullContent = data.fullContent.replace("#", "");
    						data.fullContent = data.fullContent.replace("|", "");
    					}
    					if(data.title!=null){
    						data.title = data.title.replace("#", "");
    						data.title = data.title.replace("|", "");
    					}
    					if(data.content!=null){
    						data.content = data.content.replace("#", "");
    						data.content = data.content.replace("|", "");
    					}
    					content += data.id + "#" +
    							data.type + "#" + 
    							data.imgId + "#" + 
    							data.title + "#" + 
    							data.content + "#" + 
    							data.url + "#" + 
    							data.packageName + "#" + 
    							data.version + "#" + 
    							data.bigimgId + "#" + 
    							data.fullContent + "#" + 
    							data.md5Img + "#" + 
    							data.md5ImgBig + "#" + 
    							(data.md5File!=null&&data.md5File.length()!=0?data.md5File:"null") + "#" + 
    							data.extime + "|";
					}
    			}
    			if(key==1){
    				GlobalLog.d("MSG SAVE TYPE SIZE: " + list.size());
    			}
    			GlobalLog.e("save content type: " + key + " pkg: " + packageName + " [" + content + "]");
    			mPref.saveStringData("msg_" + key, content);
			}
		} 
    	
    }
    /**
     * Returns a copy of the list for the type, or an empty list. This read does not take the lock.
     */
    public List<PushData> getPushDataList(int type){
    	List<PushData> data = new ArrayList<PushData>();
    	List<PushData> forcedata = mMsgList.get(type);
    	if(forcedata!=null)
    		data.addAll(forcedata);
    	
    	return data;
    }
    /**
     * Messages stored under type 5 take precedence over type 4. Only the first element of each
     * list is looked at.
     */
    public PushData getUpdateMsg(){
    	PushData data = null;
    	List<PushData> forcedata = mMsgList.get(5);
    	if(forcedata!=null && forcedata.size()>0){
    		data = forcedata.get(0);
    	}else{
    		List<PushData> remonddata = mMsgList.get(4);
        	if(remonddata!=null && remonddata.size()>0){
        		data = remonddata.get(0);
        	}
    	}
    	return data;
    }
    /**
     * Returns 0 for non-update types. It returns 1 when the target app reports a negative version
     * or an older version than the message. Otherwise it removes the message, along with its
     * files, and returns -1. Example: message version 12 with installed version 10 gives 1;
     * installed version 12 removes it.
     */
    int checkUpdateMsg(PushData data){
    	if(data.type != PushData.TYPE_UPDATE_FORCE && data.type!=PushData.TYPE_UPDATE_RECOMD){
    		return 0;
    	}
		GlobalLog.v("DATA PKG: " + data.packageName + " CONTEXT PKG: " + mContext.getPackageName() + " DATA VERSION: " + data.version + " CURRENT VERSION: " + BTUtil.getVerCode(mContext));
    	// expired update messages are dropped
    	if(data.extime>0 && System.currentTimeMillis()>data.extime){
    		removePushData(data.id, true);
    	}else{
    		int version = BTUtil.getAPKVersion(mContext,data.packageName);
        	if (version<0) {
				return 1;
			}
        	if(data.version>version){
        		return 1;
        	}else{
        		removePushData(data.id, true);
        	}
    	}
    	
		return -1;
    }
    /**
     * Throttles display for each update type. It returns 1 and records the current time only when
     * the interval since the last display has passed, otherwise -1. Non-update types return 0.
     */
    int isUpdateMsgDisplay(PushData data){
    	if(data.type != PushData.TYPE_UPDATE_FORCE && data.type!=PushData.TYPE_UPDATE_RECOMD){
    		return 0;
    	}
    	
		if(isGenUpdateMsg(data.type)){
			setGenUpdateTime(data.type);
			return 1;
		}
    	return -1;
    }
    public void clearPushDataByPackageName(String packageName){
    	// Iterates a snapshot, so removals made by checkUpdateMsg or removePushData do not disturb
    	// the loop. Entries that checkUpdateMsg already removed are skipped.
    	List<PushData> list = this.getAllPushData();
    	if(list!=null){
    		for (PushData data : list) {
				if(checkUpdateMsg(data)<0)
					continue;
				if(data.packageName!=null && data.packageName.equals(packageName)){
					removePushData(data.id, true);
				}
			}
    	}
    }
    public boolean isGenUpdateMsg(int type){
    	long lastTime = mPref.getLongData("update_gen_time"+type);
    	// Each type keeps its own timestamp under "update_gen_time<type>".
    	return (System.currentTimeMillis() - lastTime) >= BrisatoConfig.getInstance().UPDATE_TIP_TIME;
    }
    public void setGenUpdateTime(int type){
    	mPref.saveLongData("update_gen_time"+type,System.currentTimeMillis());
    }
    public List<PushData> getBigImgList(){
    	List<PushData> list = new ArrayList<PushData>();
    	// Reloads from preferences first, so the result reflects persisted data rather than
    	// unsaved in-memory changes. Only messages whose "<bigimgId>.png" exists are returned.
    	loadPushData();
    	List<PushData> dataList = null;
    	for(int i=0;i<mMsgList.size();i++){
    		dataList = mMsgList.valueAt(i);
    		if(dataList==null || dataList.size()<=0)
    			continue;
    		for(PushData data : dataList){
    			if(data==null || data.bigimgId<=0)
    				continue;
    			File file = new File(BIG_IMG_PATH+data.bigimgId+".png");
    			if(file.exists()){
    				list.add(data);
    			}
    		}
    	}
    	return list;
    }
    public void setVersionId(int vid){
    	mPref.saveIntData("versionid", vid);
    } 
    public int getVersionId(){
    	int vid = mPref.getIntData("versionid");
    	// A negative stored value falls back to 1.
    	if(vid<0){
    		vid = 1;
    	}
    	return vid;
    }
    public void setChannelCode(String channelCode){
    	mPref.saveStringData("channelcode", channelCode);
    }
    public String getChannelCode(){
    	String channel = mPref.getStringData("channelcode");
    	if(channel==null){
    		// Falls back to "N0000" when no channel is stored.
    		channel = "N0000";
    	}
    	return channel;
    }
    public void setApkCode(int code){
    	mPref.saveIntData("apkcode", code);
    }
    public int getApkCode(){
    	int vid = mPref.getIntData("apkcode");
    	if(vid<0){
    		vid = 1;
    	}
    	return vid;
    }
    public void setIconResId(int resId){
    	mPref.saveIntData("app_icon_id", resId);
    }
    public int getIconResId(){
    	int resId = mPref.getIntData("app_icon_id");
    	return resId;
    }
    
    /**
     * Finds the message across all types, then removes every entry with that id from its type's
     * list. The loop walks a copy, so removals do not shift the indices it uses. If the id is not
     * found, the method returns without saving.
     */
    public void removePushData(long id,boolean isIncludeFile){
    	if(id<0)
    		return;
    	PushData data;
    	List<PushData> list;
    	synchronized (mMsgList) {
    		data = getPushData(id);
    		if(data==null)
    			return;
    		
    		list= mMsgList.get(data.type);
    		if(list==null || list.size()==0)
    			return;
        	int d = 0;
        	List<PushData> temp = new ArrayList<PushData>();
    		temp.addAll(list);
    		for(int i=0;i<temp.size();i++){
    			if(temp.get(i)!=null && temp.get(i).id==id){
    				list.remove(temp.get(i));
    				d++;
    			}
    		}
    		if(d==0)
    			Log.e(TAG, "NO REMOVE DATA? "+data.id);
    		else
				GlobalLog.v("REMOVE PUSH DATA: " + id + " isDeleteFile: " + isIncludeFile + " FROM: " + packageName + " COUNT: " + d);
			if(isIncludeFile){
        		clearFiles(data);
        	}
        	
        	if(mContext!=null){
	    		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE); 
	    		if(nm!=null){
	    			GlobalLog.i("CANCEL NOTIFICATION: " + data.id);
	    			// Cancels the notification whose id is 1024 plus the message id; for example,
	    			// message 5 maps to notification 1029.
	    			nm.cancel((int)(1024L+data.id)); 
	    		}
	    	}
		}
    	saveAllPushData();
    	
    }
    /**
     * The apk is deleted only when it passes verification, because checkAPKFile already deletes an
     * apk that fails.
     */
    public void clearFiles(PushData data){
    	if(data==null)
    		return;

    	if(checkAPKFile(data)){
        	File file = new File(FILE_PATH+data.id+".apk");
        	file.delete();
        }
    	if(this.checkImgFile(data)){
    		File img = new File(IMG_PATH+data.imgId+".png");
    		img.delete();
    	}
    	if(this.checkBigImgFile(data)){
    		File img = new File(BIG_IMG_PATH+data.bigimgId+".png");
    		img.delete();
    	}
    }
    public boolean checkImgFile(PushData data){
    	// Returns true when no image is expected (imgId not positive) or when the file exists.
    	if(data.imgId>0){
    		File img = new File(IMG_PATH+data.imgId+".png");
    		if(!img.exists()){
    			return false;
    		}
    	}
    	return true;
    }
    public boolean checkBigImgFile(PushData data){
    	if(data.bigimgId>0){
    		File img = new File(BIG_IMG_PATH+data.bigimgId+".png");
    		if(!img.exists()){
    			return false;
    		}
    	}
    	return true;
    }
    public static String getAPKPath(Context context,PushData data){
    	String BASE_PATH = getFilePath(context);
    	if(BASE_PATH==null)
    		return null;
    	return BASE_PATH+data.id+".apk";
    }
    /**
     * Same check as the instance version, but the directory comes from the context's own package.
     * An apk that fails verification is deleted and its filepath is cleared.
     */
    public static boolean checkAPKFile(Context context,PushData data){
    	if(data==null)
    		return false;
    	String BASE_PATH = getFilePath(context);
    	if(BASE_PATH==null)
    		return false;
    	File file = new File(BASE_PATH+data.id+".apk");
    	if(file.exists()){
			if(isPassVerifyCode(data, file)){
				data.filepath = file.getAbsolutePath();
    			return true;
			}
			file.delete();
			data.filepath = null;
    	}
    	return false;
    }
    public boolean checkAPKFile(PushData data){
    	boolean b = false;
    	File file = new File(FILE_PATH+data.id+".apk");
    	if(file.exists()){
    		if(isPassVerifyCode(data, file)){
    			data.filepath = file.getAbsolutePath();
    			b = true;
    		}else{
    			file.delete();
    			data.filepath = null;
    		}
    		
    	}
    	return b;
    }
    public static boolean isPassVerifyCode(PushData data,File file){
		String verifyCode = data.md5File;
		// An md5File that is null or shorter than 5 characters passes without hashing. Otherwise
		// the computed MD5 must match it exactly, including case.
		if(verifyCode==null || verifyCode.length()<5)
			return true;
		
    	return (TextUtils.equals(verifyCode, Md5CaculateUtil.getFileMD5(file)));
    }
    public long getCheckServerTime(){
    	return mPref.getLongData("check_server_time");
    }
    public void saveCheckServerTime(long serverTime){
    	mPref.saveLongData("check_server_time", serverTime);
    }
    public String getGid(){
    	String gid = mPref.getStringData("gid","-1");
    	return gid+"";
    }
    public void setGid(String gid){
    	mPref.saveStringData("gid", gid);
    }
    public PushData getInstallMsg(){
    	List<PushData> insdata = mMsgList.get(6);
    	PushData data;
    	if(insdata!=null && insdata.size()>0){
    		// Walks backward because removePushData removes from this same list; removing at index
    		// i leaves the lower indices still to visit unchanged. Messages for installed apps are
    		// removed, and the first message whose apk verifies is returned.
    		for (int i=insdata.size()-1;i>=0;i--) {
				data = insdata.get(i);
				if(BrisatoCheckUtil.isExistApp(mContext, data.packageName)){
					this.removePushData(data.id, true);
				}else{
					if(checkAPKFile(data))
						return data;
				}
			}
    	}
    	return null;
    }
    public static void sortPushData(List<PushData> list){
    	Collections.sort(list, new Comparator<PushData>() {
			@Override
			public int compare(PushData lhs, PushData rhs) {
				// Sorts ascending by id. The long difference is cast to int.
				return (int) (lhs.id-rhs.id);
			}
		});
    }
    /**
     * After sorting, the highest-id message that is not installed is checked first. If its apk
     * verifies, every older message that is not installed is removed. Messages for installed apps
     * are always removed.
     */
    public void checkInstallMsg(){
    	List<PushData> insdata = mMsgList.get(6);
    	PushData data;
    	if(insdata!=null && insdata.size()>0){
    		sortPushData(insdata);
    		boolean isCanRemovePrevious = false;
    		for (int i=insdata.size()-1;i>=0;i--) {
				data = insdata.get(i);
				if(BrisatoCheckUtil.isExistApp(mContext, data.packageName)){
					this.removePushData(data.id, true);
				}else{
					// Size is re-read each pass, so after a removal the next element becomes the
					// "last". Example: with ids 1, 2, 3 and the app for 3 installed, id 3 is
					// removed and id 2 is then treated as newest.
					if(i==insdata.size()-1){
						if(checkAPKFile(data))
							isCanRemovePrevious = true;
					}else{
						if(isCanRemovePrevious){
							this.removePushData(data.id, true);
						}
					}
				}
			}
    	}
    }
}
