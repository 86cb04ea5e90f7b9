package com.brisato.lib.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.brisato.lib.ControllerDeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * PushServiceManager sends push related commands to the controller service.
 * @see CmdServiceManager
 */
public class PushServiceManager extends CmdServiceManager{

	public PushServiceManager(Context context,Handler handler) {
		super(context,handler);
		// Every command from this manager goes to this service name. It is assigned only after the
		// base constructor has run.
		use_service="com.brisato.controller.service";
	}
	
	/////////////////////////////////////////////////////////////// start push client api
	/**
	 * Set download process listener to listen the update data download process.
	 * @param listener
	 */
	public void setDownloadProcessListener(OnDownloadProcessListener listener){
		mProcessListener=listener;
	}
	
	OnDownloadProcessListener mProcessListener;
	
	/**
	 *  Set controller keymap config update listener function.
	 * @param listener
	 * @see ControllerKeyMapManager
	 */
	public void setControllerInfoListener(ControllerKeyMapManager.OnControllerKeyMapUpdateListener listener){
		this.mControllerInfoListener = listener;
	}
	ControllerKeyMapManager.OnControllerKeyMapUpdateListener mControllerInfoListener;
	
	/**
	 *  Send a key/value parameter to the service.
	 * 
	 * @param key
	 * @param value
	 */
	public void setPara(String key,String value){
		// Each command code has to match the code the service expects. This one sends a generic
		// key/value pair.
		ControlCmd cmd=new ControlCmd(5);
		cmd.putString("key", key);
		cmd.putString("value", value);
		sendCommand(cmd);
	}
	/**
	 * Get push data which is newest update version for this package.
	 * @param packageName
	 * @return NULL if no push data for current app.
	 * @see PushData
	 */
	public PushData getUpdatePushData(String packageName) {
		// Returns null when there is no service connection or the service returns no bundle.
		PushData res=null;
		if(mService!=null){
			Bundle bun;
			Bundle para=new Bundle();
			para.putString("pkg", packageName);
			bun=getCommandBundle(0, para);
			if(bun!=null){
				res=new PushData(bun);
			}
		}
		return res;
	}
	
	
	/**
	 * Used to get push data download status.
	 * @return null is No download task is running.
	 * @see DownloadFileTask
	 */
	public DownloadFileTask getRunningDownloadTask(String gamePackageName){
		DownloadFileTask res=null;
		if(mService!=null){
			Bundle bun;
			Bundle para=new Bundle();
			para.putString("pkg",gamePackageName);
			bun=getCommandBundle(1, para);
			if(bun!=null){
				res=new DownloadFileTask(bun);
			}
		}
		return res;
	}
	
	@Override
	protected void handleControlComd(ControlCmd cmd){
		// The base handling runs first. The push-specific codes below are handled in addition to
		// it, not instead of it.
		super.handleControlComd(cmd);
		// 2: download process changed, 21: controller keymap loaded
		if(cmd.getCmd()==2){
			Bundle bun=cmd.getDataBundle();
			if(bun!=null){
				// The package comes from the command itself, not from the data bundle. A progress
				// event with no bundle or no package is dropped without notifying the listener.
				String pkg=cmd.getString("pkg");
				if(pkg!=null){
					DownloadFileTask task = new DownloadFileTask(bun);
					if(mProcessListener!=null){
						mProcessListener.onDownloadProcessChanged(task.taskId, task.state, pkg, task);
					}
				}
			}
		}else if(cmd.getCmd()==21){
			if(mControllerInfoListener!=null){
				mControllerInfoListener.onControllerKeyMapLoadComplete();
			}
		}
	}

	/**
	 * Get push data which push id is dataid.
	 * @param dataid
	 * @param packageName
	 * @return NULL if no push data related with dataid.
	 */
	public PushData getPushDataById(int dataid,String packageName){
		PushData res=null;
		if(mService!=null){
			Bundle bun;
			Bundle para=new Bundle();
			para.putString("pkg", packageName);
			para.putInt("id", dataid);
			// Both the package and the id go to the service, so an id is looked up within that
			// package.
			bun=getCommandBundle(6, para);
			if(bun!=null){
				res=new PushData(bun);
			}
		}
		return res;
	}

	/**
	 * Used to remove one push data.
	 * @param dataid
	 * @param isIncludeFile -if need to delete the downloaded file.
	 * @param pkg -id app package name
	 */
	public void removePushData(int dataid,boolean isIncludeFile,String pkg){
		ControlCmd cmd=new ControlCmd(7);
		cmd.putInt("dataid", dataid);
		cmd.putBoolean("isIncludeFile", isIncludeFile);
		cmd.putString("pkg", pkg);
		sendCommand(cmd);
	}
	
	/**
	 * Send an updated PushData to the service.
	 * @param newOne
	 * @param packageName
	 */
	public void updatePushData(PushData newOne,String packageName){
		ControlCmd cmd=new ControlCmd(9);
		// pkg is put after setData, so it travels in the same bundle as the PushData fields.
		// newOne must not be null.
		cmd.setData(newOne.getBundle());
		cmd.putString("pkg", packageName);
		sendCommand(cmd);
	}
	
	/**
	 * Start downloading the file of a push data.
	 * @param data
	 * @param packageName
	 */
	public void startDownload(PushData data,String packageName){
		ControlCmd cmd=new ControlCmd(3);
		// data must not be null here. Unlike stopDownload, this method does not check it.
		cmd.putLong("dataid", data.id);
		cmd.putString("pkg", packageName);
		cmd.putString("md5", data.md5File);
		sendCommand(cmd);
	}
	
	/**
	 * Stop downloading the file of a push data.
	 * @param data
	 * @param packageName
	 */
	public void stopDownload(PushData data,String packageName){
		// A null data is only logged, and no command is sent.
		if(data==null){
			Log.e(TAG, "Why push data is null when stop?");
		}else{
			ControlCmd cmd=new ControlCmd(4);
			cmd.putLong("dataid", data.id);
			cmd.putString("pkg", packageName);
			sendCommand(cmd);
		}
	}
	
	/**
	 * Used to support TV push data function.
	 * @param packageName
	 * @return
	 */
	public List<PushData> getPushDataListForTV(String packageName){
		// Never returns null. With no service connection, or no bundles back, the result is an
		// empty list.
		List<PushData> res=new ArrayList<PushData>();
		if(mService!=null){
			// A null package falls back to this app's own package, but only when a context exists.
			if(packageName==null&&mContext!=null){
				packageName=mContext.getPackageName();
			}
			Bundle[] bun;
			Bundle para=new Bundle();
			para.putString("pkg", packageName);
			bun=getCommandBundleList(8, para);
			if(bun!=null){
				for(Bundle b:bun){
					res.add(new PushData(b));
				}
			}
		}
		return res;
	}
	
	/**
	 * Used to support TV push data function.
	 * @param list
	 */
	public void syncPushCheckList(List<PushCheckComponent> list){
		ControlCmd cmd=new ControlCmd(10);
		ArrayList<Bundle> blist=new ArrayList<Bundle>();
		// list must not be null. Each component is flattened to a Bundle so the list can be sent
		// as parcelables.
		for(PushCheckComponent comp:list){
			blist.add(comp.getBundle());
		}
		cmd.data.putParcelableArrayList("list", blist);
		sendCommand(cmd);
	}
	
	/**
	 * Used to support TV push data function.
	 * @param packageName
	 */
	public void removePushCheckUnit(String packageName){
		ControlCmd cmd=new ControlCmd(11);
		cmd.putString("pkg", packageName);
		sendCommand(cmd);
	}
	
	/**
	 * Used to support TV push data function.
	 * @param packageName
	 * @param gameId
	 */
	public void startCheckPushData(String packageName,String gameId){
		ControlCmd cmd=new ControlCmd(12);
		cmd.putString("pkg", packageName);
		cmd.putString("gid", gameId);
		sendCommand(cmd);
	}

	
	/**
	 * @param pid
	 * @param op
	 */
	public void addStatItem(long pid,int op) {
		ControlCmd cmd=new ControlCmd(13);
		cmd.putLong("pid", pid);
		cmd.putInt("op", op);
		sendCommand(cmd);
	}
	
	public PushPkgUnit getPkgUnit(String packageName){
			// This lookup has no service check. Only the first returned bundle is used, and an
			// empty or null result gives null.
			Bundle para=new Bundle();
			para.putString("pkg", packageName);
			Bundle[] bun=getCommandBundleList(14, para);
			return bun!=null&&bun.length>0?new PushPkgUnit(mContext, bun[0]):null;
	}

	public void clearPushDataByPackageName(String pkg){
		ControlCmd cmd=new ControlCmd(15);
		cmd.putString("pkg", pkg);
		sendCommand(cmd);
	}
	
	/**
	 * Check if a update message <code>data</code> has been shown in game which package name is <code>packageName</code>.
	 * @param data
	 * @param packageName -if null, it will set current mContext package name.
	 * @return the "res" value returned by the service, 0 if none.
	 */
	public int isUpdateMsgDisplay(PushData data,String packageName){
		// The result stays 0 when data or the context is null, or when the service returns
		// nothing.
		int res=0;
		if(data!=null&&mContext!=null){
			if(packageName==null){
				packageName=mContext.getPackageName();
			}
			// The id is narrowed to int for the service. Ids above Integer.MAX_VALUE wrap, for
			// example 2147483648 becomes -2147483648.
			int pid=(int) data.id;
			Bundle para=new Bundle();
			para.putInt("id", pid);
			para.putString("pkg", packageName);
			Bundle resB=getCommandBundle(16, para);
			if(resB!=null){
				res=resB.getInt("res");
			}
		}
		return res;
	}
	
	/**
	 * @return gid returned by the service.
	 */
	public String getGid(){
		String res=null;
		// No parameters are sent. The result is null if the service returns no bundle.
		Bundle resB=getCommandBundle(18, null);
		if(resB!=null){
			res=resB.getString("gid");
		}
		return res;
	}

	/**
	 * Check if data has been shown in game which package name is packageName.
	 * @param data
	 * @param packageName -if null, it will set current mContext package name.
	 * @return the "res" value returned by the service, 0 if none.
	 */
	public int checkUpdateMsg(PushData data,String packageName){
		int res=0;
		if(data!=null&&mContext!=null){
			if(packageName==null){
				packageName=mContext.getPackageName();
			}
			// The same int narrowing as isUpdateMsgDisplay applies to the id.
			int pid=(int) data.id;
			Bundle para=new Bundle();
			para.putInt("id", pid);
			para.putString("pkg", packageName);
			Bundle resB=getCommandBundle(17, para);
			if(resB!=null){
				res=resB.getInt("res");
			}
		}
		return res;
	}
	
	/**
	 * Get controller info which is match to deviceName.<br>
	 * @param deviceName
	 * @return
	 */
	public ControllerDeviceInfo getControllerInfo(String deviceName){
		ControllerDeviceInfo bi=null;
		// This method checks isServiceEnable() rather than mService. A null deviceName returns
		// null without asking the service.
		if(deviceName!=null&&isServiceEnable()){
			Bundle para=new Bundle();
			para.putString("deviceName", deviceName);
			para.putString("pkg", mContext.getPackageName());
			Bundle bun=getCommandBundle(19, para);
			if(bun!=null){
				bi=new ControllerDeviceInfo(bun);
			}
		}
		return bi;
	}
	
	/**
	 * Get push data which is for service install.
	 * @return
	 */
	public PushData getPushDataForInstall(){
		PushData bi=null;
		if(isServiceEnable()){
			Bundle para=new Bundle();
			// The query always uses this app's own package name.
			para.putString("pkg", mContext.getPackageName());
			Bundle bun=getCommandBundle(20, para);
			if(bun!=null){
				bi=new PushData(bun);
			}
		}
		return bi;
	}
	
	
	
	/////////////////////////////////////////////////////////////// end push client api
	
	
}
