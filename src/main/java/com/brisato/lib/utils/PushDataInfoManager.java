/*
 * Keeps an in-memory registry of per-package push units keyed by package name, creating a unit on
 * demand and persisting only the list of package names, as a pipe-joined string, in the
 * "push_service" preferences. Most public methods resolve a unit through getPkgUnit, where a null
 * name means the host app's own package, and then delegate to that unit. syncCheckPkgList reloads
 * the saved names, merges new components, drops units whose app is no longer installed, makes sure
 * the host package is present, and saves the name list. checkCurrentFiles deletes orphaned APK and
 * image files at most once every two hours, using a timestamp kept in the same preferences.
 */
package com.brisato.lib.utils;

import android.content.Context;
import android.util.Log;

import com.brisato.lib.BTUtil;
import com.brisato.lib.controller.GlobalLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class PushDataInfoManager {
	private static final String TAG="PushDataInfoManager";
	Context mContext;
	PreferencesUtil mPref;
	static final Object lock = new Object();
	/**
	 * Keyed by package name; a Hashtable rejects null keys, so every lookup needs a non-null name.
	 */
	Map<String,PushPkgUnit> mPkgUnitMap;
	
	public PushDataInfoManager(Context context) {
		mContext = context.getApplicationContext();
		mPkgUnitMap = new Hashtable<String,PushPkgUnit>();
		mPref = new PreferencesUtil(context,"push_service");
	}
	
	/**
	 * Returns the cached unit, or creates and caches a new one, so it returns null only when
	 * mContext is null. A unit created here is not added to the saved name list until
	 * saveAllPushUnit runs.
	 */
	public PushPkgUnit getPkgUnit(String pkg){
		if(mContext == null) return null;
		PushPkgUnit result;
		
		// 如果为空就默认推送自己的消息
		if(pkg == null){
			pkg = mContext.getPackageName();
		}
		
		result = mPkgUnitMap.get(pkg);
		
		if(result == null){
			result = new PushPkgUnit(mContext,pkg);
			mPkgUnitMap.put(pkg, result);
		}
		return result;
	}

	// 同步检测软件列表
	public void syncCheckPkgList(List<PushCheckComponent> pkgList){		
		// This must come first because it clears the map and rebuilds it from the saved names;
		// calling it after the merge would throw the merged units away.
		loadPushData();//必须首先加载全部信息
		
		// 如果是第一次加载，就会被加入
		for (PushCheckComponent c : pkgList) {
			String pkgName = c.packageName;
			String channelCode = c.channelCode;
			int versionId = c.vid;
			int apkVersion = c.apkCode;
			
			// A component needs a name, a channel and a positive version id, and a unit already in
			// the map keeps its current settings.
			if((pkgName != null) 
					&& (channelCode != null ) 
					&& (versionId > 0) 
					&&(!mPkgUnitMap.containsKey(pkgName))){
					PushPkgUnit pu = new PushPkgUnit(mContext,pkgName);
					pu.setChannelCode(channelCode);
					pu.setVersionId(versionId);
					pu.setApkCode(apkVersion);
					mPkgUnitMap.put(pkgName, pu);			
			}
		}
		
		// 软件卸载了，就删除配置包信息
		List<PushPkgUnit> units = getCheckPushPkgList();
		// The loop runs over a copied list, so removing entries from the map during iteration does
		// not break the iterator.
		for(PushPkgUnit pu : units){
			if(pu.packageName != null && BTUtil.isExistApp(mContext, pu.packageName)){
				continue;
			}
			pu.clear();
			mPkgUnitMap.remove(pu.packageName);
		}
		
		// 强制性添加主要控制的线路
		if(!mPkgUnitMap.containsKey(mContext.getPackageName())){
			PushPkgUnit pu = new PushPkgUnit(mContext,mContext.getPackageName());
			mPkgUnitMap.put(pu.packageName, pu);
		}
		saveAllPushUnit();
	}
	
	public void removePushCheckUnit(String pkgName){
		// An unknown name still gets a unit created here, which is then cleared and removed at
		// once.
		PushPkgUnit pu = getPkgUnit(pkgName);
		if(pu != null){
			pu.clear();
			mPkgUnitMap.remove(pkgName);
			saveAllPushUnit();
		}
	}
	
	//检测的列表
	public List<PushPkgUnit> getCheckPushPkgList(){
		// Returns a new list, so callers can change it without touching the map.
		List<PushPkgUnit> mPkgList = new ArrayList<PushPkgUnit>();
		mPkgList.addAll(mPkgUnitMap.values());
		return mPkgList;
	}
	
	
	public void saveAllPushUnit(){
		List<PushPkgUnit> pkgList = getCheckPushPkgList();
		// For example, units "a" and "b" give "a|b|" in Hashtable order; the trailing pipe is
		// harmless because split drops trailing empty strings.
		String s = "";
		if(pkgList != null){
			for(PushPkgUnit pu : pkgList){
				if(pu != null){
					s+=pu.packageName +"|";
				}
			}
		}
		mPref.saveStringData("unit_list",s);
	}
	
	
	public void loadPushData(String pkgName){
		PushPkgUnit pu = getPkgUnit(pkgName);		
		if(pu != null)
			pu.loadPushData();
	}
	
	// 从保存的包名列表重建全部检测单元
	public void loadPushData(){
		String s = mPref.getStringData("unit_list");
		// When nothing is stored as a string, the map is left as it is.
		if(s != null){
			String[] list = s.split("\\|");
			// Units are rebuilt with only their names, so settings held in memory, such as channel
			// or gid, are not carried over.
			mPkgUnitMap.clear();			
			if(list != null && (list.length > 0)){
				for(String pkg : list){
					if(pkg != null && pkg.length() > 0){
						PushPkgUnit pu = new PushPkgUnit(mContext,pkg);
						mPkgUnitMap.put(pkg, pu);
					}
				}
			}
			
			// A saved empty string splits to a single empty entry, which is skipped, so the host
			// unit is added here instead.
			if(mPkgUnitMap.size() == 0){
				PushPkgUnit pu = new PushPkgUnit(mContext,mContext.getPackageName());
				mPkgUnitMap.put(pu.packageName, pu);
			}
		}
	}
	
	
	public PushData getPushData(long id){
		List<PushPkgUnit> mPkgList = new ArrayList<PushPkgUnit>();
		mPkgList.addAll(mPkgUnitMap.values());
		// Units are searched in map order, and the first unit that holds the id wins.
		for(PushPkgUnit pu : mPkgList){
			if(pu == null) continue;;
			
			PushData data = pu.getPushData(id);
			if(data != null){
				return data;
			}
		}
		return null;
	}
	
	
	public PushData getPushData(long id,String pkgName){
		PushPkgUnit pu = getPkgUnit(pkgName);
		if(pu == null) return null;
		return pu.getPushData(id);
	}	
	
	public void savePushData(PushData data,String pkgName){
		if(data == null) return;
		// Data with a negative id or a negative type is ignored.
		if(!(data.id >= 0 && data.type >= 0)) 
			return;
		
		PushPkgUnit pu = getPkgUnit(pkgName);
		if(pu != null) pu.savePushData(data);
	}	
	
	public List<PushData> getAllPushData(String pkgName) {
		PushPkgUnit pu = getPkgUnit(pkgName);
		if(pu != null) return pu.getAllPushData();
		
		return new ArrayList<PushData>();
	}
	
	public void updatePushData(PushData data,String pkgName){
		if(data == null) return;
		if(!(data.id >= 0 && data.type >= 0)) 
			return;
		
		PushPkgUnit pu = getPkgUnit(pkgName);
		if(pu != null) pu.updatePushData(data);
	}
	
	
	/**
	 * 检查推送相关指定目录下的全部文件
	 */
	public void checkCurrentFiles(String pkgName){
		if(this.isCheckFiles()){
			// The timestamp is stored before the scan starts, so a scan that fails partway still
			// waits two hours before the next run.
			this.setCheckFilesTime();
		}else{
			return;
		}
		
		PushPkgUnit pu = getPkgUnit(pkgName);
		if(pu == null) return;
		
		File f = new File(pu.FILE_PATH);
		// APK
		if(f.exists()){
			File[] list = f.listFiles();
			if((list != null) && (list.length > 0)){
				for(File file : list){
					String name = file.getName();
					// The text before the first dot must be a positive id; for example, "123.apk"
					// gives 123, and a non-numeric name throws an exception that is caught, so
					// that file is skipped.
					if(name.endsWith(".apk") || name.endsWith(".temp")){
						if(name.indexOf(".") > 0){
							name = name.substring(0,name.indexOf("."));
						}else{
							continue;
						}
						
						try {
							long pid = Long.parseLong(name);
							if(pid > 0){
								if(pu.getPushData(pid) != null){
									continue;
								}
								// APK files with no data are still kept for 24 hours (86,400,000
								// ms) after they were last modified.
								if((System.currentTimeMillis() - file.lastModified())<24*60*60*1000){
									continue;
								}
								file.delete();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				}
			}
			
			// img
			File imgFile = new File(pu.IMG_PATH);
			list = imgFile.listFiles();
			if((list != null) && (list.length > 0)){
				for(File file : list){
					
					String name = file.getName();
					if(name.endsWith(".png") || name.endsWith(".temp")){
						if(name.indexOf(".") > 0){
							name = name.substring(0,name.indexOf("."));
						}else{
							continue;
						}
						
						try {
							long pid = Long.parseLong(name);
							if(pid > 0){
								if(pu.getPushData(pid) != null){
									continue;
								}
								file.delete();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				}
			}
			
		}
		
	}
	
	
	
	public void removePushData(long id, boolean isIncludeFile){
		// Negative ids are ignored, and the id is removed from every unit, not from just one
		// package.
		if(id < 0) return;
		List<PushPkgUnit> mPkgList = new ArrayList<PushPkgUnit>();
		mPkgList.addAll(mPkgUnitMap.values());
		for(PushPkgUnit pu : mPkgList){
			if(pu != null){
				pu.removePushData(id, isIncludeFile);
			}
		}
	}	
	
	// 删除推送数据对应的APK和图片文件
	public void clearFiles(PushData data){
		// A null belongPkg resolves to the host package through getPkgUnit.
		PushPkgUnit pu = data == null ? null : getPkgUnit(data.belongPkg);
		if(pu != null && (data != null)){
			if(pu.checkAPKFile(data)){
				// APK names are the data id plus an extension, the same form checkCurrentFiles
				// parses.
				File f = new File(pu.FILE_PATH + data.id + ".apk");
				f.delete();
			}
			
			if(pu.checkImgFile(data)){
				// Image files are named by imgId rather than by the data id.
				File f = new File(pu.IMG_PATH + data.imgId + ".png");
				f.delete();
			}
			
			if(pu.checkBigImgFile(data)){
				File f = new File(pu.BIG_IMG_PATH + data.bigimgId + ".png");
				f.delete();
			}
		}
	}
	
	public void saveAllPushData(String pkgName) {
		PushPkgUnit pu = getPkgUnit(pkgName);
		if(pu != null) pu.saveAllPushData();
	}	
	
	public List<PushData> getPushDataList(String pkgName,int type) {
		PushPkgUnit pu = getPkgUnit(pkgName);
		if(pu != null) return pu.getPushDataList(type);
		return new ArrayList<PushData>();
	}
	
	public PushData getUpdateMsg(String pkgName){
		PushPkgUnit pu = getPkgUnit(pkgName);
		if(pu != null) return pu.getUpdateMsg(); 
		return null;
	}
	
	int checkUpdateMsg(PushData data,String pkgName){
		PushPkgUnit pu = getPkgUnit(pkgName);
		if(pu != null) return pu.checkUpdateMsg(data); 
		return 0;
	}
	
	int isUpdateMsgDisplay(PushData data,String pkgName){
		// In debug mode the update message is always shown, and the unit is not consulted.
		if(BrisatoConfig.getInstance().DEBUG){
			return 1;
		}
		
		PushPkgUnit pu = getPkgUnit(pkgName);
		if(pu != null) return pu.isUpdateMsgDisplay(data); 
		return 0;
	}
	
	public void clearPushDataByPackageName(String pkgName){
		PushPkgUnit pu = getPkgUnit(pkgName);
		if(pu != null)
			pu.clearPushDataByPackageName(pkgName);
	}
	
	private boolean isCheckFiles(){
		long time = mPref.getLongData("is_check_files");
		long currTime = System.currentTimeMillis();
		
		//两小时检测一次文件是否超时
		if(currTime - time >= 2 * 60 * 60 * 1000){
			return true;
		}else{
			return false;
		}
	}
	
	public void setCheckFilesTime(){
		mPref.saveLongData("is_check_files", System.currentTimeMillis());
	}
	
	public List<PushData> getBigImgList(String pkgName) {
		PushPkgUnit pu = getPkgUnit(pkgName);
		if(pu != null){
			return pu.getBigImgList();
		}
		return new ArrayList<PushData>();
	}
	
	//界面版本号
	public void setVersionId(int versionId,String pkgName){
		PushPkgUnit pu = getPkgUnit(pkgName);
		if(pu != null)
			pu.setVersionId(versionId);
	}
	
	//界面版本号
	public int getVersionId(String pkgName) {
		PushPkgUnit pu = getPkgUnit(pkgName);
		if(pu != null){
			return pu.getVersionId();
		}
		// The fallback of 1 is used only when there is no context.
		return 1;
	}

	//软件版本号
	public void setApkCode(int apkCode,String pkgName) {
		PushPkgUnit pu = getPkgUnit(pkgName);
		
		if(pu != null){
			pu.setApkCode(apkCode);
		}
	}
	//软件版本号
	public int getApkCode(String pkgName) {
		PushPkgUnit pu = getPkgUnit(pkgName);
		if(pu != null)
			return pu.getApkCode();
		return 1;
	}
	
	public void setChannelCode(String channelCode,String pkgName){
		PushPkgUnit pu = getPkgUnit(pkgName);
		if(pu != null)
			pu.setChannelCode(channelCode);
	}
	
	public String getChannelCode(String pkgName){
		PushPkgUnit pu = getPkgUnit(pkgName);
		if(pu != null)
			return pu.getChannelCode();
		// "N0000" is returned as the channel only when there is no context.
		return "N0000";
	}
	
	public void setIconResId(int iconResId,String pkgName) {
		PushPkgUnit pu = getPkgUnit(pkgName);
		if(pu != null){
			pu.setIconResId(iconResId);
		}
	}

	public int getIconResId(String pkgName) {
		PushPkgUnit pu = getPkgUnit(pkgName);
		if(pu != null){
			return pu.getIconResId();
		}
		return 0;
	}
	
	
	// 添加检测单元，已存在时只更新gid
	public void addCheckUnit(String pkgName,String gid){
		// A new unit takes its APK version from the installed package and its channel and version
		// codes from the config, and the name list is saved. An existing unit only has its gid
		// changed, and nothing is saved.
		if(!mPkgUnitMap.containsKey(pkgName)){			
			PushPkgUnit pu = new PushPkgUnit(mContext,pkgName);			
			pu.setApkCode(BTUtil.getAPKVersion(mContext, pkgName));
			pu.setChannelCode(BrisatoConfig.getInstance().CHANNEL_CODE);
			pu.setVersionId(BrisatoConfig.getInstance().BRISATO_CODE);
			pu.setGid(gid);
			mPkgUnitMap.put(pkgName, pu);
			Log.v(TAG, "ADD UNIT: "+pu);
			saveAllPushUnit();
		}else{
			PushPkgUnit pu = mPkgUnitMap.get(pkgName);
			if(pu != null){
				GlobalLog.v("UPDATE GID: "+gid);
				pu.setGid(gid);				
			}
		}
	}
	
	public PushData getInstallMsg(){
		// This always reads the host package's unit, whatever package a message belongs to.
		PushPkgUnit pu = getPkgUnit(mContext.getPackageName());
		if(pu != null) return pu.getInstallMsg(); 
		return null;
	}
	
}
