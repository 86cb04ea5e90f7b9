/*
 * Finds controller services registered under a fixed set of intent actions, validates them, binds
 * to each, and presents them to the SDK as one IBluexService. registerBrisatoService resolves the
 * services into ServiceUnits and validates each one, either locally or online on a background
 * thread. It then binds them through registerValidatedService. ServiceConnectionImpl marks each
 * unit connected as its callback arrives; once every listed unit is connected, the list is ranked
 * and the main, self, support and external-input slots are filled. BluexServiceHandler routes each
 * call to the unit in the matching slot, and each unit's BluexListenerUnitStub forwards callbacks
 * to the SDK listener. Results reach the listener on the UI thread, with a 5-second timeout check;
 * mServiceUnitList is the state all of these share.
 */
package com.brisato.lib.controller;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.brisato.lib.BTDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ServiceManager {

    private static final String TAG = "ServiceManager";

    /**
     * Intent actions searched for controller services. Registration, startService and
     * hasBrisatoInstall walk them in this order, so the order also decides the order in which
     * units join mServiceUnitList.
     */
    static List<String> serviceNameList = new ArrayList<String>();
    static {
        serviceNameList.add("com.brisato.service");
        serviceNameList.add("com.oppo.service");
        serviceNameList.add("com.brisato.telecom.service");
    }

	/**
	 * Application context. exit sets it to null, after which registration returns false and
	 * unregisterService refuses to unbind.
	 */
	Context mContext;
	/**
	 * Units that are bound or being bound. Caller threads, binder callbacks and the
	 * online-validation thread all share it, so readers iterate a copy. checkServiceUnitState
	 * drops units whose connState is 0.
	 */
	List<ServiceUnit> mServiceUnitList;
	List<ServiceUnit> mPendingUnitList;
	
	/**
	 * Timeout check posted by registerBrisatoService. It is non-null while one is pending, so a
	 * second registration does not post another. It is cleared once every unit connects, so its
	 * late run does not report a failure that onServiceDisconnected already reported.
	 */
	Runnable mCheckRunnable;
	
    Validation mValidation;
	ControllerServiceImpl mServiceImpl;
	
	/**
	 * SDK-side listener that receives connection results and forwarded callbacks; every forward
	 * checks it for null first.
	 */
	ControllerServiceImpl.IBluexListenerStubV2 mListenerHandler;
	BluexServiceHandler mBluexServiceHandler;
	//内部仲裁策略，保证每个先都可以派上用场
	ServiceUnit mMainUnit;
	/**
	 * Unit whose package equals the host app's own package. Device connect/disconnect, error
	 * reports, configure and device edits go to it. At arbitration it falls back to the main unit
	 * when it has no binder.
	 */
	ServiceUnit mSelfUnit;
	/**
	 * Only handleExternalInput2 is routed here; it is set to the first unit in ranked order that
	 * reports SDK support.
	 */
	ServiceUnit mExinputUnit; //负责外部输入
	/**
	 * Only sendInputEvent is routed here.
	 */
	ServiceUnit mSupportUnit; //负责基础服务
	
	/**
	 * Stores the context, listener and controller impl; nothing is bound until
	 * registerBrisatoService. mControllerImpl supplies the UI and worker threads used for result
	 * delivery and the timeout.
	 */
	ServiceManager(Context context,ControllerServiceImpl.IBluexListenerStubV2 listener,ControllerServiceImpl mControllerImpl){
		mContext = context;
		mServiceUnitList = new ArrayList<ServiceUnit>();
		mPendingUnitList = new ArrayList<ServiceUnit>();
		mValidation = new Validation(context);
		mBluexServiceHandler = new BluexServiceHandler();
		mListenerHandler = listener;
		mServiceImpl = mControllerImpl;
	}
	
	/**
	 * The null-context check makes a second call a no-op. Unbinding runs before the context is
	 * cleared because unregisterService needs the context to unbind.
	 */
	void exit(){
		if(mContext != null){
			unregisterBrisatoService();
			mContext = null;
			mValidation = null;
			mPendingUnitList.clear();
			mServiceUnitList.clear();
		}
	}
	
	void unregisterBrisatoService(){
		if(mServiceUnitList != null){
			// Iterates a copy because unregisterService removes each unit from mServiceUnitList,
			// which would break iteration over the live list.
			List<ServiceUnit> list = new ArrayList<ServiceUnit>();
			list.addAll(mServiceUnitList);
			for(ServiceUnit unit : list){
				unregisterService(unit);
			}
		}
		mServiceUnitList.clear();
	}
	
	BluexServiceHandler getBluexHandler(){
		return mBluexServiceHandler;
	}
	
	
	/**
	 * The listener is removed before unbinding, so the remote service stops calling back before
	 * the connection goes away. A RemoteException there is printed and unbinding still proceeds.
	 * Units without a connection object are left untouched.
	 */
	protected synchronized void unregisterService(ServiceUnit unit) {
		if (unit == null){
			Log.e("Brisato SDK","unregister failed: cannot find service unit");
			return;
		}
		if (unit.serviceConnection == null){
			Log.e("Brisato SDK","unregister failed: cannot find service connection");
			return;
		}
		if (mContext == null){
			Log.e("Brisato SDK","unregister failed: connext is null");
			return;
		}
		if (unit != null && unit.service != null) {
			try {
				unit.service.unregisterListener(unit.listener);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		mContext.unbindService(unit.serviceConnection);
		mServiceUnitList.remove(unit);
		unit.service = null;
		unit.listener = null;
	}
	
	/**
	 * Returns the first unit whose package equals packageName, whatever its action; a null
	 * packageName never matches. Iterates a copy because callbacks may change the list meanwhile.
	 */
	ServiceUnit getServiceUnit(String packageName){
		if(mServiceUnitList == null || mServiceUnitList.size() == 0){
			return null;
		}
		List<ServiceUnit> temp = new ArrayList<ServiceUnit>();
		temp.addAll(mServiceUnitList);
		for(ServiceUnit unit : temp){
			if(unit != null && unit.packageName != null){
				if(unit.packageName.equals(packageName)){
					return unit;
				}
			}
		}
		return null;
	}
	
	
	/**
	 * Both package and action must match, and a null serviceName always yields null.
	 * setServiceUnit uses this form because one package can expose services under several actions.
	 */
	ServiceUnit getServiceUnit(String packageName,String serviceName){
        if(mServiceUnitList == null || mServiceUnitList.size() == 0){
            return null;
        }
        List<ServiceUnit> temp = new ArrayList<ServiceUnit>();
        temp.addAll(mServiceUnitList);
        for(ServiceUnit unit : temp){
            if(unit != null && unit.packageName != null){
                if(unit.packageName.equals(packageName)){
                    if(serviceName != null && TextUtils.equals(serviceName, unit.serviceName)){
                        return unit;
                    }
                }
            }
        }
        return null;
    }
	
	/**
	 * 用于检测服务是否已经安装到Andoid上
	 */
	public static boolean hasBrisatoInstall(Context context){
		
		// True as soon as any action in serviceNameList resolves to at least one service, in any
		// package.
		boolean found = false;
		for (String serviceName : serviceNameList) {
			List<ResolveInfo> mainList = context.getPackageManager().queryIntentServices(
					new Intent(serviceName), 0);
			if(mainList == null || mainList.size() <= 0){
				continue;
			}
			found = true;
			break;
		}
		
		return found;
	}
	
	/**
	 * True when some service resolving serviceName belongs to exactly package pkg.
	 */
	public static boolean isExistService(Context context,String serviceName,String pkg){
		boolean found = false;
		List<ResolveInfo> mainList = context.getPackageManager().queryIntentServices(
				new Intent(serviceName),0);
		if(mainList == null || mainList.size() <= 0){
			return found;
		}
		for(ResolveInfo info : mainList){
			if(TextUtils.equals(info.serviceInfo.packageName, pkg)){
				found = true;
				break;
			}
			
		}
		return found;
	}
	
	
	
	/**
	 * Lists the package of every service that resolves serviceName; a package with several such
	 * services appears once per service. Returns an empty list, never null, when nothing matches.
	 */
	public static List<String> getServicePkgList(Context context,String serviceName){
	    List<String> list = new ArrayList<String>();
	    List<ResolveInfo> mainList = context.getPackageManager().queryIntentServices(
                new Intent(serviceName),0);
        if(mainList == null || mainList.size() <= 0){
            return list;
        }
        for(ResolveInfo info : mainList){
            if(info == null || info.serviceInfo.packageName == null){
                continue;
            }
            list.add(info.serviceInfo.packageName);
        }
	    return list;
	}
	
	/**
	 * The unit joins mServiceUnitList before bindService, so it already counts in
	 * checkServiceUnitState when the connection callback arrives. connState 2 marks it as pending,
	 * neither failed (0) nor connected (1). A failed bind removes it again. This also runs on the
	 * online-validation thread, and does nothing after exit has cleared the context.
	 */
	private void registerValidatedService(ServiceUnit unit){
	    if(unit != null){
			// Packages under the com.brisato prefix earn one point in sortServiceUnit.
			if(unit.packageName.startsWith("com.brisato")){
				unit.isOfficalService = true;
			}
			// The self match is recorded even if the bind below fails; allocateServiceUnit then
			// replaces a self unit that has no binder with the main unit.
			if (mContext != null && TextUtils.equals(mContext.getPackageName(), unit.packageName)) {
				mSelfUnit = unit;
			}
			if(mContext != null){
				unit.serviceConnection = new ServiceConnectionImpl(unit);
				unit.connState = 2;
				mServiceUnitList.add(unit);
				boolean res = mContext.bindService(unit.getIntent(), unit.serviceConnection,
						Context.BIND_AUTO_CREATE);
				if(!res){
					Log.w(GlobalLog.LOG_TAG, "BIND SERVICE FAILED: " + unit.packageName);
					unit.serviceConnection = null;
					mServiceUnitList.remove(unit);
				}
			}
		}
	}
	
	/**
	 * Any previous bindings are released first. A null packageName accepts services from every
	 * package; otherwise only that package is used. Returns false when there is no context, no
	 * match, or the check finds every unit failed. True means either every bound unit is
	 * connected, or connection is still pending with a 5-second check scheduled.
	 */
	boolean registerBrisatoService(String packageName) {
		if(mContext == null){
			Log.e("Brisato SDK", "Why mContext is null?");
			return false;
		}
		if(mServiceUnitList.size() > 0){
			unregisterBrisatoService();
		}
		List<ServiceUnit> mMatchingIntents = new ArrayList<ServiceUnit>();
		for (String serviceName : serviceNameList) {
			List<ResolveInfo> mainList = mContext.getPackageManager().queryIntentServices(
					new Intent(serviceName),0);
			if(mainList == null || mainList.size() <= 0){
				continue;
			}
			for(ResolveInfo info : mainList){
				// One unit per resolved service, so a package answering two actions yields two
				// units.
				ServiceUnit unit = new ServiceUnit(serviceName,info);
				if(packageName == null || TextUtils.equals(packageName, unit.packageName)){
					mMatchingIntents.add(unit);
				}
			}
		}
		Log.i(GlobalLog.LOG_TAG, "match intents: " + mMatchingIntents.size());
		// With no listener set, the method does not stop here. The empty list makes
		// checkServiceUnitState return -1 below, so the false result goes out through
		// notifyServiceConnResult instead.
		if (mMatchingIntents.size() == 0) {
			if(mListenerHandler != null){
				//告诉外部当前未找到服务
				mListenerHandler.onNoMatchService();
				return false;
			}
		}
        for(ServiceUnit unit : mMatchingIntents){
            // Three outcomes. A local pass binds now. A failure that isLastValidate rejects is
            // checked online on a new thread and bound only if that returns 0. A failure that
            // isLastValidate accepts is bound anyway.
            if(mValidation.validateControllerService(unit)){
                registerValidatedService(unit);
                continue;
            }
            GlobalLog.e("NO PASS VALIDATION LOCAL: " + unit);
            if(!mValidation.isLastValidate(unit)){
                final ServiceUnit cunit = unit;
                // The online check runs off the calling thread, so its registerValidatedService
                // call changes mServiceUnitList from that thread.
                new Thread(){
                   public void run(){
                       if(mValidation != null && cunit != null){
                           int res = mValidation.validateControllerServiceOnline(cunit);
                           if(res == 0){
                               registerValidatedService(cunit);
                           }
                       }
                   }
                }.start();
                continue;
            }
            registerValidatedService(unit);
        }
		// Only units registered synchronously above are in the list at this point; units awaiting
		// online validation join later. Example: two units that are both still binding have
		// connState 2, so res is 0 and the timeout is scheduled.
		int res = checkServiceUnitState();
		if(res == -1){
			notifyServiceConnResult(false);
			return false;
		}else if(res == 1){
			notifyServiceConnResult(true);
			return true;
		}
		//防止过程中没能成功完成连接
		if(mCheckRunnable == null){
			mCheckRunnable = new Runnable(){
	            @Override
                public void run() {
					if(checkServiceUnitState() == -1){
						// checkServiceUnitState nulls mCheckRunnable once all units connect. So if
						// every unit has disconnected by the time this runs, the failure that
						// onServiceDisconnected already reported is not reported again.
						if(mCheckRunnable != null){
							notifyServiceConnResult(false);
						}
					}
					mCheckRunnable = null;
				}
			};
			if(mServiceImpl != null){
				//TIMEOUT
				mServiceImpl.runOnWorkThread(mCheckRunnable,5000);
			}
		}
		return true;
	}
	
	/**
	 * The list snapshot is taken on the UI thread when the runnable runs, not at call time, so it
	 * reflects units removed in between. The result code is 1 for success and 0 for failure.
	 * Nothing is delivered when mServiceImpl is null.
	 */
	void notifyServiceConnResult(final boolean isSucc){
		if(mServiceImpl != null){
			mServiceImpl.runOnUiThread(new Runnable(){
				@Override
	            public void run() {
	                if(mListenerHandler != null){
	                    List<ServiceUnit> temp = new ArrayList<ServiceUnit>();
	                    temp.addAll(mServiceUnitList);
	                    mListenerHandler.onServiceConnResult(isSucc ? 1:0,temp);
	                }
				}
				
			});
		}
	}
	
	/**
	 * Removes failed units (connState 0) from the live list. Returns -1 if none remain, 1 if every
	 * remaining unit has connState 1, and 0 otherwise. Example: states 1, 0, 2 remove the 0 unit
	 * and leave two units with one connected, so the result is 0. States 1, 1 give 1 and null
	 * mCheckRunnable.
	 */
	private int checkServiceUnitState(){
		int state = 1;
		int connCount = 0;
		List<ServiceUnit> temp = new ArrayList<ServiceUnit>();
		temp.addAll(mServiceUnitList);
		for(ServiceUnit unit : temp){
			if(unit.connState == 0){
				mServiceUnitList.remove(unit);
				continue;
			}
			if(unit.connState == 1){
				connCount++;
			}
		}
		if (mServiceUnitList.size() == 0){
			Log.e(GlobalLog.LOG_TAG, "ALL SERVICE CONNECT FAILED");
			return -1;
		}
		if(mServiceUnitList.size() == connCount){
			Log.i(GlobalLog.LOG_TAG, "SERVICE CONN SUCC: " + connCount);
			mCheckRunnable = null;
		}else{
			return 0;
		}
		return state;
	}
	
	/**
	 * Pending units count too, so true does not mean a binder is available.
	 */
	boolean hasSeviceConnection(){
		return (mServiceUnitList.size() > 0);
	}
	
	/**
	 * Sorts the live list in place, so later iteration in allocateServiceUnit and getDeviceList
	 * follows the ranking. Returns null on an empty list.
	 */
	private ServiceUnit sortServiceUnit(){
		if(mServiceUnitList == null || mServiceUnitList.size() == 0){
			return null;
		}
		sortServiceUnit(mServiceUnitList);
		return mServiceUnitList.get(0);
	}
	
	/**
	 * Every role defaults to the main unit so each routing target is set once arbitration ran;
	 * mSelfUnit keeps its package-match value if one exists. The loop walks the sorted list: the
	 * first unit with isServiceSupportSdk replaces an external-input unit lacking it, and the
	 * first unit whose serviceState reports isBrisatoSupport replaces a support unit whose
	 * serviceState does not. A null serviceState on the current support unit keeps it. Role codes
	 * are 1 main, 2 support, 3 external input, and a main unit keeps role 1.
	 */
	private void allocateServiceUnit(ServiceUnit main){
	    // The package-matched self unit is kept only while it has a binder.
	    if(mSelfUnit == null || mSelfUnit.service == null){
            mSelfUnit = main;
        }
		mSupportUnit = main; //兜底机制，必须保证有一个可用的service支撑整个框架
		mExinputUnit = main;
		GlobalLog.d("============ UNIT SORT RESULT ============= ");
		for(ServiceUnit unit : mServiceUnitList){
			GlobalLog.d("UNIT SORT ORDER: " + unit);
			// Once the slot holds an SDK-capable unit it is never replaced. The first capable unit
			// in ranked order therefore wins, and that includes main, since the slot starts there.
			if(!mExinputUnit.isServiceSupportSdk && unit.isServiceSupportSdk){
				GlobalLog.d("SET EXINPUT UNIT: " + unit);
				mExinputUnit = unit;
				// If one unit takes both the external-input and the support slot in the same pass,
				// it ends with role 2, because the support check runs second.
				if(mExinputUnit.role != 1){
					mExinputUnit.role = 3;
				}
			}
			if(mSupportUnit.serviceState != null && !mSupportUnit.serviceState.isBrisatoSupport() &&
					unit.serviceState != null && unit.serviceState.isBrisatoSupport()){
				GlobalLog.d("SET SUPPORT UNIT: " + unit);
				mSupportUnit = unit;
				if(mSupportUnit.role != 1){
					mSupportUnit.role = 2;
				}
			}
		}
		GlobalLog.d("============ UNIT SORT RESULT ============= ");
	}
	
	//评分策略：已连接的服务优先，版本高、官方服务、设备数量多者优先
	static void sortServiceUnit(List<ServiceUnit> unitList){
		Collections.sort(unitList,new Comparator<ServiceUnit>(){
			@Override
			public int compare(ServiceUnit lhs, ServiceUnit rhs) {
				int result = 0;
				IBluexService ls = lhs.service;
				IBluexService rs = rhs.service;
			    if(ls == null || rs == null){
			    	if(ls == null && rs != null){
						return -1;
					}
					if(ls != null && rs == null){
						return 1;
					}
				}else{
					int lscore = 0;
					int rscore = 0;
					// The score is one point for the strictly higher versionCode, one point for
					// each official unit, plus the connected device count. Example: lhs at version
					// 5, official, with 2 devices scores 4; rhs at version 3, not official, with 1
					// device scores 1. The result is 1 - 4 = -3, so lhs sorts first.
					if(lhs.versionCode > rhs.versionCode){
						lscore++;
					}else if(lhs.versionCode < rhs.versionCode){
						rscore++;
					}
					if(lhs.isOfficalService){
						lscore++;
					}
					if(rhs.isOfficalService){
						rscore++;
					}
					//DETAIL STATE PART -----------------------
					try {
						BTDevice[] ll = ls.getDeviceList();
						BTDevice[] rl = rs.getDeviceList();
						if(ll != null){
							lscore += ll.length;
						}
						if(rl != null){
							rscore += rl.length;
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					result = rscore - lscore;
				}
				return result;
			}
			
		});
	}
	
	/**
	 * Returns a copy, so changes to it do not affect the manager's list.
	 */
	public synchronized List<ServiceUnit> getServiceUnitList(){
		List<ServiceUnit> list = new ArrayList<ServiceUnit>();
		list.addAll(mServiceUnitList);
		return list;
	}
	
	/**
	 * Role 1 sets main, 2 support and 3 external input; other values are ignored. The previous
	 * holder of the slot drops to role 0 even if it still fills another slot. Listener filtering
	 * compares units by identity, so moving main also changes whose state callbacks reach the SDK.
	 */
	public synchronized void setServiceUnit(String packageName,String serviceName,int role){
		ServiceUnit unit = getServiceUnit(packageName,serviceName);
		if(unit == null){
			Log.w(TAG, "CANNOT FIND SERVICE UNIT: " + packageName + ":" + serviceName);
			return;
		}
		switch(role){
		case 1 :
			if(unit != mMainUnit && mMainUnit != null){
				mMainUnit.role = 0;
			}
			mMainUnit = unit;
			mMainUnit.role = 1;
			break;
		case 2 :
			if(unit != mSupportUnit && mSupportUnit != null){
				mSupportUnit.role = 0;
			}
			mSupportUnit = unit;
			mSupportUnit.role = 2;
			break;
		case 3 :
			if(unit != mExinputUnit && mExinputUnit != null){
				mExinputUnit.role = 0;
			}
			mExinputUnit = unit;
			mExinputUnit.role = 3;
			break;
		default:
			break;
		}
	}
	
	/**
	 * Needs both a service from serviceNameList and a com.brisato.controller.service handler in
	 * package com.brisato or com.brisato.play.
	 */
	public static boolean hasDriverPush(Context context){
		boolean found = false;
		if(hasBrisatoInstall(context)){
			if(isExistService(context, "com.brisato.controller.service","com.brisato")){
				found = true;
			}else if(isExistService(context,"com.brisato.controller.service", "com.brisato.play")){
				found = true;
			}
		}
		return found;
	}
	
	/**
	 * Without a context, returns an implicit intent with no component or flags. Otherwise prefers
	 * com.brisato over com.brisato.play and returns null when neither handles the action.
	 */
	public static Intent getActivityIntent(Context context,String intentName){
		// No package lookup is possible without a context, so only the bare action is returned.
		if(context == null){
			return new Intent(intentName); 
		}
		List<ResolveInfo> mainList = context.getPackageManager().queryIntentActivities(
				new Intent(intentName),0);
		if(mainList != null && mainList.size() > 0){
			Intent nibiruone = null;
			Intent nibiruplay = null;
			// When one package offers several matching activities, the last one listed wins for
			// that package.
			for(ResolveInfo info : mainList){
				if(info != null && info.activityInfo.packageName.equals("com.brisato")){
					nibiruone = new Intent(intentName);
					nibiruone.setComponent(new ComponentName(info.activityInfo.packageName,info.activityInfo.name));
				}else if(info != null && info.activityInfo.packageName.equals("com.brisato.play")){
					nibiruplay = new Intent(intentName);
					nibiruplay.setComponent(new ComponentName(info.activityInfo.packageName,info.activityInfo.name));
				}
			}
			
			// FLAG_ACTIVITY_NEW_TASK lets the intent be started from a context that is not an
			// Activity.
			if(nibiruone != null){
				nibiruone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				return nibiruone;
			}
			if(nibiruplay != null){
				nibiruplay.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				return nibiruplay;
			}
			return null;
		}
		return null;
	}
	
	/**
	 * Throws unless the host app itself declares a service for com.brisato.controller.service.
	 */
	public static void validateService(Context context){
	    if(context == null){
	        throw new IllegalArgumentException("Context is NULL!");
	    }
	    // The check uses the host's own package name, so a service with this action in another app
	    // does not satisfy it.
	    List<String> list = getServicePkgList(context,"com.brisato.controller.service");
	    if(list == null || !list.contains(context.getPackageName())){
	    	throw new IllegalArgumentException("\nTHE KEY SERVICE: " + "com.brisato.controller.service"+
	    			" IS NOT DECLARED IN APP! Do you forget to register it in AndroidManifest.xml?\n");
	    }
	}
	
	/**
	 * Checks only when given an Activity; null and other contexts pass silently. Throws
	 * IllegalArgumentException when InfoActivity is not declared in the host package.
	 */
	public static void validateActivity(Context context){
	    if(context == null || !(context instanceof Activity)){
            return;
        }
        try {
            ComponentName name = new ComponentName(context.getPackageName(),
                    "com.brisato.lib.controller.InfoActivity");
            context.getPackageManager().getActivityInfo(name, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            throw new IllegalArgumentException("\nTHE KEY ACTIVITY: "+ "com.brisato.lib.controller.InfoActivity" + 
                    " IS NOT DECLARED IN APP! Do you forget to register it in AndroidManifest.xml?\n");
        }
	}
	
	/**
	 * Starts every resolved service explicitly by component and passes its own package in the
	 * "packageName" extra. This is separate from binding and validation. mContext is used without
	 * a check, so this must run before exit.
	 */
	public void startService(){
		Log.v(TAG,"PREPARE TO START SERVICE");
		for (String serviceName : serviceNameList) {
			List<ResolveInfo> mainList = mContext.getPackageManager().queryIntentServices(
					new Intent(serviceName), 0);
			if(mainList == null || mainList.size() <= 0){
				continue;
			}
			for(ResolveInfo info : mainList){
			    Log.v(TAG,"PREPARE TO START SERVICE: " + serviceName);
				Intent intent = new Intent(serviceName);
				intent.setComponent(new ComponentName(info.serviceInfo.packageName,
					info.serviceInfo.name));
				intent.putExtra("packageName", info.serviceInfo.packageName);
				mContext.startService(intent);
			}
		}
	}
	
	/**
	 * Local facade over the arbitrated units; asBinder returns null, so it works only in this
	 * process. Each call goes to the unit in one slot. When that slot or its binder is missing, it
	 * returns false, null, 0, 0f, or -1 for getKeyState. Listener registration, motor, mode switch
	 * and virtual-service calls do nothing here.
	 */
	class BluexServiceHandler implements IBluexService{

		@Override
		public IBinder asBinder() {
			return null;
		}

		@Override
		public void registerListener(IBluexListener listener)
				throws RemoteException {
		}

		@Override
		public void unregisterListener(IBluexListener listener)
				throws RemoteException {
		}

		/**
		 * Routed to the self unit, like error reports, configure, and device updates and deletion
		 * below; most other calls go to the main unit.
		 */
		@Override
		public boolean connectController(BTDevice mDevice)
				throws RemoteException {
			if(mSelfUnit == null || mSelfUnit.service == null){
				return false;
			}
			return mSelfUnit.service.connectController(mDevice);
		}

		@Override
		public boolean disconnectController(BTDevice mDevice)
				throws RemoteException {
			if(mSelfUnit == null || mSelfUnit.service == null){
				return false;
			}
			return mSelfUnit.service.disconnectController(mDevice);
		}

		@Override
		public BTDevice[] getDeviceList() throws RemoteException {
			//整合多个服务的设备列表
		    List<BTDevice> list = new ArrayList<BTDevice>();
			// Concatenates every bound unit's devices in list order, keeping a device twice if two
			// units report it. A RemoteException from one unit propagates and discards what was
			// gathered; with no bound units the array is empty.
			List<ServiceUnit> temp = new ArrayList<ServiceUnit>();
			temp.addAll(mServiceUnitList);
			for(ServiceUnit unit : temp){
				if(unit == null || unit.service == null){
					continue;
				}
				BTDevice[] ulist = unit.service.getDeviceList();
				if(ulist != null && ulist.length > 0){
				    for(BTDevice dev : ulist){
				        list.add(dev);
                    }
				}
			}
			return list.toArray(new BTDevice[list.size()]);
		}

		@Override
		public BTDevice getDeviceByPlayerOrder(int order)
				throws RemoteException {
			if(mMainUnit == null || mMainUnit.service == null){
				return null;
			}
			return mMainUnit.service.getDeviceByPlayerOrder(order);
		}

		@Override
		public void requestErrorReport(int logType) throws RemoteException {
			if(mSelfUnit == null || mSelfUnit.service == null){
				return;
			}
			mSelfUnit.service.requestErrorReport(logType);
		}

		@Override
		public void setPlayerOrder(int playerOrder, int newOrderId)
				throws RemoteException {
			if(mMainUnit == null || mMainUnit.service == null){
				return;
			}
			mMainUnit.service.setPlayerOrder(playerOrder, newOrderId);
		}

		@Override
		public void resetCurrentApp() throws RemoteException {
			//通知所有服务
			List<ServiceUnit> temp = new ArrayList<ServiceUnit>();
			// Sent to every bound unit in list order; a RemoteException stops the remaining calls.
			temp.addAll(mServiceUnitList);
			for(ServiceUnit unit : temp){
				if(unit == null || unit.service == null){
					continue;
				}
				unit.service.resetCurrentApp();
			}
		}

		@Override
		public void configure(int config) throws RemoteException {
			if(mSelfUnit == null || mSelfUnit.service == null){
				return;
			}
			mSelfUnit.service.configure(config);
		}

		@Override
		public int[] getDeviceKeyMap(int playerId) throws RemoteException {
			if(mMainUnit == null || mMainUnit.service == null){
				return null;
			}
			return mMainUnit.service.getDeviceKeyMap(playerId);
		}

		@Override
		public void updateDeviceInfo(BTDevice device)throws RemoteException {
			if(mSelfUnit == null || mSelfUnit.service == null){
				return;
			}
			mSelfUnit.service.updateDeviceInfo(device);
		}

		@Override
		public void deleteDevice(String address) throws RemoteException {
			if(mSelfUnit == null || mSelfUnit.service == null){
				return;
			}
			mSelfUnit.service.deleteDevice(address);
		}

		@Override
		public ControllerServiceState getServiceState() throws RemoteException {
			if(mMainUnit == null || mMainUnit.service == null){
				return null;
			}
			return mMainUnit.service.getServiceState();
		}

		@Override
		public void setBrisatoPlayer(boolean isBrisatoPlayer)
				throws RemoteException {
			if(mMainUnit == null || mMainUnit.service == null){
				return;
			}
			mMainUnit.service.setBrisatoPlayer(isBrisatoPlayer);
		}

		@Override
		public void controllMotor(int playerOrder, int ms, int strength)
				throws RemoteException {
		}

		@Override
		public void setSystemCursorMode(boolean systemCursorMode)
				throws RemoteException {
			if(mMainUnit == null || mMainUnit.service == null){
				return;
			}
			mMainUnit.service.setSystemCursorMode(systemCursorMode);
		}

		@Override
		public int[] getKeyStateMap(int playerOrder) throws RemoteException {
			if(mMainUnit == null || mMainUnit.service == null){
				return null;
			}
			return mMainUnit.service.getKeyStateMap(playerOrder);
		}

		@Override
		public int getKeyState(int playerOrder, int keyCode)
				throws RemoteException {
			if(mMainUnit == null || mMainUnit.service == null){
				// Returns -1 here, unlike the 0 returned by the other int getters when no main
				// unit is bound.
				return -1;
			}
			return mMainUnit.service.getKeyState(playerOrder, keyCode);
		}

		@Override
		public float getStickState(int playerOrder, int keyCode)
				throws RemoteException {
			if(mMainUnit == null || mMainUnit.service == null){
				return 0f;
			}
			return mMainUnit.service.getStickState(playerOrder, keyCode);
		}

		@Override
		public StickEvent getStickState2(int playerOrder)
				throws RemoteException {
			if(mMainUnit == null || mMainUnit.service == null){
				return null;
			}
			return mMainUnit.service.getStickState2(playerOrder);
		}

		@Override
		public int getServiceVersion() throws RemoteException {
			if(mMainUnit == null || mMainUnit.service == null){
				return 0;
			}
			return mMainUnit.service.getServiceVersion();
		}

		@Override
		public boolean sendInputEvent(BrisatoInputEvent event) throws RemoteException {
			if(mSupportUnit == null || mSupportUnit.service == null){
				return false;
			}
			return mSupportUnit.service.sendInputEvent(event);
		}

		@Override
		public boolean enableGlobalControll(boolean isEnabled,
				String packageName) throws RemoteException {
			if(mMainUnit == null || mMainUnit.service == null){
				return false;
			}
			return mMainUnit.service.enableGlobalControll(isEnabled, packageName);
		}

		@Override
		public void switchMod(int mod, int playerOrder) throws RemoteException {
		}

		@Override
		public boolean startInputView(String packageName, String description,
				int showType,int actionType) throws RemoteException {
			if(mMainUnit == null || mMainUnit.service == null){
				return false;
			}
			return mMainUnit.service.startInputView(packageName, description, showType,actionType);
		}

		@Override
		public void hideInputView() throws RemoteException {
			if(mMainUnit == null || mMainUnit.service == null){
				return;
			}
			mMainUnit.service.hideInputView();
		}

		@Override
		public int getKeyState2(int playerOrder) throws RemoteException {
			if(mMainUnit == null || mMainUnit.service == null){
				return 0;
			}
			return mMainUnit.service.getKeyState2(playerOrder);
		}

		@Override
		public GyroEvent getGyroEvent(int playerOrder) throws RemoteException {
			if(mMainUnit == null || mMainUnit.service == null){
				return null;
			}
			return mMainUnit.service.getGyroEvent(playerOrder);
		}

		@Override
		public AccEvent getAccEvent(int playerOrder) throws RemoteException {
			if(mMainUnit == null || mMainUnit.service == null){
				return null;
			}
			return mMainUnit.service.getAccEvent(playerOrder);
		}
		
		@Override
		public void setMouseSpeed(int speedLevel) throws RemoteException {
			if(mMainUnit == null || mMainUnit.service == null){
				return;
			}
			mMainUnit.service.setMouseSpeed(speedLevel);
		}

		@Override
		public int getMouseSpeed() throws RemoteException {
			if(mMainUnit == null || mMainUnit.service == null){
				return 0;
			}
			return mMainUnit.service.getMouseSpeed();
		}

		@Override
		public boolean isSupportInput() throws RemoteException {
			if(mMainUnit == null || mMainUnit.service == null){
				return false;
			}
			return mMainUnit.service.isSupportInput();
		}


		@Override
		public int getClassVersion() throws RemoteException {
			if(mMainUnit == null || mMainUnit.service == null){
				return 0;
			}
			return mMainUnit.service.getClassVersion();
		}

		@Override
		public boolean sendVirtualData(byte[] data) throws RemoteException {
			return false;
		}

		@Override
		public void startVirtualService(int keyType) throws RemoteException {
		}

		@Override
		public void stopVietualService(int keyType) throws RemoteException {
		}

		@Override
		public void connectVirutalService(String deviceAddress, int keyType)
				throws RemoteException {
		}

		@Override
		public void disconnectVirtualService(int keyType) throws RemoteException {
		}

		@Override
		public boolean isInputViewShow() throws RemoteException {
			if(mMainUnit == null || mMainUnit.service == null){
				return false;
			}
			return mMainUnit.service.isInputViewShow();
		}

		@Override
		public String getServiceToken() throws RemoteException {
			return null;
		}

		@Override
		public int openDeviceManagerUI(Bundle sdkState) throws RemoteException {
			if(mMainUnit == null || mMainUnit.service == null){
				return 0;
			}
			return mMainUnit.service.openDeviceManagerUI(sdkState);
		}

	    @Override
        public boolean handleExternalInput(BrisatoInputEvent event,
                String token, int eventsource, int tag) throws RemoteException {
	        if(mMainUnit == null || mMainUnit.service == null){
                return false;
            }
            return mMainUnit.service.handleExternalInput(event, token, eventsource, tag);
        }

	    
	    @Override
        public void setCursorState(String token, boolean flag, int state)
                throws RemoteException {
	        if(mMainUnit == null || mMainUnit.service == null){
	            return;
	        }
	        mMainUnit.service.setCursorState(token, flag, state);
        }

        @Override
        public boolean controllMotor2(int playerOrder, int ms, int strength,
                long token) throws RemoteException {
            if(mMainUnit == null || mMainUnit.service == null){
                return false;
            }
            return mMainUnit.service.controllMotor2(playerOrder, ms, strength, token);
        }

        @Override
        public void setBrisatoIMEShow(boolean isShow) throws RemoteException {
            if(mMainUnit == null || mMainUnit.service == null){
                return;
            }
            mMainUnit.service.setBrisatoIMEShow(isShow);
        }

        @Override
        public void notifyBrisatoInput(String value, int resp)
                throws RemoteException {
            if(mMainUnit == null || mMainUnit.service == null){
                return;
            }
            mMainUnit.service.notifyBrisatoInput(value,resp);
        }

        @Override
        public byte[] getDeviceDescriptor(int playerOrder) throws RemoteException {
            if(mMainUnit == null || mMainUnit.service == null){
                return null;
            }
            return mMainUnit.service.getDeviceDescriptor(playerOrder);
        }

        @Override
        public boolean isSDKClient(String packageName) throws RemoteException {
            if(mMainUnit == null || mMainUnit.service == null){
                return false;
            }
            return mMainUnit.service.isSDKClient(packageName);
        }

        @Override
        public synchronized void sendCtrlCmd(Bundle ctrlCmd) throws RemoteException {
            if(mMainUnit == null || mMainUnit.service == null){
                return;
            }
            mMainUnit.service.sendCtrlCmd(ctrlCmd);
        }

        @Override
        public synchronized void updateSdkState(Bundle sdkState) throws RemoteException {
            if(mMainUnit == null || mMainUnit.service == null){
                return;
            }
            mMainUnit.service.updateSdkState(sdkState);
        }

        @Override
        public Bundle[] getServiceState2(int playerId, Bundle param)
                throws RemoteException {
            if(mMainUnit == null || mMainUnit.service == null){
                return null;
            }
            return mMainUnit.service.getServiceState2(playerId, param);
        }

        @Override
        public int isSupportExternalEvent() throws RemoteException {
            if(mMainUnit == null || mMainUnit.service == null){
                return 0;
            }
            return mMainUnit.service.isSupportExternalEvent();
        }

        @Override
        public boolean handleExternalInput2(Bundle event, Bundle sdkState)
                throws RemoteException {
            if(mExinputUnit == null || mExinputUnit.service == null){
                return false;
            }
            return mExinputUnit.service.handleExternalInput2(event, sdkState);
        }

        @Override
        public int hasDeviceConnected() throws RemoteException {
            if(mMainUnit == null || mMainUnit.service == null){
                return 0;
            }
            return mMainUnit.service.hasDeviceConnected();
        }

        @Override
        public int isSupportSdk(int version) throws RemoteException {
            if(mMainUnit == null || mMainUnit.service == null){
                return 0;
            }
            return mMainUnit.service.isSupportSdk(version);
        }

        @Override
        public void startVoice(boolean isCancel) throws RemoteException {
            if(mMainUnit == null || mMainUnit.service == null){
                return;
            }
            mMainUnit.service.startVoice(isCancel);
        }

        @Override
        public void stopVoice() throws RemoteException {
            if(mMainUnit == null || mMainUnit.service == null){
                return;
            }
            mMainUnit.service.stopVoice();
        }

        @Override
        public boolean isVoicing() throws RemoteException {
            if(mMainUnit == null || mMainUnit.service == null){
                return false;
            }
            return mMainUnit.service.isVoicing();
        }

        @Override
        public void setVoiceParam(int para1, int para2) throws RemoteException {
            if(mMainUnit == null || mMainUnit.service == null){
                return;
            }
            mMainUnit.service.setVoiceParam(para1,para2);
        }
		
	}
	
	/**
	 * One stub per unit, registered in onServiceConnected. Input events such as keys, sticks,
	 * sensors, touch, mouse and voice pass through from any unit. Controller and Bluetooth state,
	 * key state, input view, external device and cursor callbacks pass only from the current main
	 * unit. Error callbacks pass only from the self unit. Queries answer from the SDK listener or
	 * a fixed default.
	 */
	class BluexListenerUnitStub extends IBluexListener.Stub{

	    ServiceUnit unit;
	    
	    public BluexListenerUnitStub(ServiceUnit unit){
	        this.unit = unit;
	    }
	    
		@Override
		public void onKeyEvent(ControllerKeyEvent[] events) throws RemoteException{
			if(mListenerHandler != null){
				mListenerHandler.onKeyEvent(events);
			}
		}

		@Override
		public void onStickEvent(StickEvent[] stickEvent) throws RemoteException{
			if(mListenerHandler != null){
				mListenerHandler.onStickEvent(stickEvent);
			}
		}
		
		

		@Override
		public void onControllerStateChange(int playerOrder, int state,
				BTDevice device) throws RemoteException {
			// Compares by identity. On first connection mMainUnit is null until arbitration, so
			// these callbacks are dropped until a main unit is chosen.
			if(mListenerHandler != null && unit == mMainUnit){
				mListenerHandler.onControllerStateChange(playerOrder, state, device);
			}
		}

		@Override
		public void onBluetoothStateChange(int state) throws RemoteException {
			if(mListenerHandler != null && unit == mMainUnit){
				mListenerHandler.onBluetoothStateChange(state);
			}
		}

		@Override
		public void onErrorReportReady(int type, String filePath)
				throws RemoteException {
			if(mListenerHandler != null && unit == mSelfUnit){
				mListenerHandler.onErrorReportReady(type, filePath);
			}
		}

		@Override
		public void onError(String error) throws RemoteException {
			if(mListenerHandler != null && unit == mSelfUnit){
				mListenerHandler.onError(error);
			}
		}

		@Override
		public int isEnable() throws RemoteException {
			if(mListenerHandler != null){
				return mListenerHandler.isEnable();
			}
			return 0;
		}

		@Override
		public int isIME() throws RemoteException {
			if(mListenerHandler != null){
				return mListenerHandler.isIME();
			}
			return 0;
		}

		@Override
		public String getPackageName() throws RemoteException {
			if(mListenerHandler != null){
				return mListenerHandler.getPackageName();
			}
			return null;
		}

		@Override
		public void onAccEvent(AccEvent[] events) throws RemoteException {
			if(mListenerHandler != null){
				mListenerHandler.onAccEvent(events);
			}
		}

		@Override
		public void onGyroEvent(GyroEvent[] events) throws RemoteException {
			if(mListenerHandler != null){
				mListenerHandler.onGyroEvent(events);
			}
		}

		@Override
		public void onKeyStateUpdate(int keyType, int[] keyState)
				throws RemoteException {
			if(mListenerHandler != null && unit == mMainUnit){
				mListenerHandler.onKeyStateUpdate(keyType, keyState);
			}
		}

		@Override
		public void onInputViewResult(String str, int resCode)
				throws RemoteException {
			if(mListenerHandler != null && unit == mMainUnit){
				mListenerHandler.onInputViewResult(str,resCode);
			}
		}

		@Override
		public void onVirtualServiceState(int state)
				throws RemoteException {
			if(mListenerHandler != null){
				mListenerHandler.onVirtualServiceState(state);
			}
		}

		@Override
		public void onExternalDeviceUpdate(BTDevice[] devices)
				throws RemoteException {
			if(mListenerHandler != null && unit == mMainUnit){
				mListenerHandler.onExternalDeviceUpdate(devices);
			}
		}

		@Override
		public void setCursorModeForce(boolean isForce) throws RemoteException {
			if(mListenerHandler != null && unit == mMainUnit){
				mListenerHandler.setCursorModeForce(isForce);
			}
		}

        @Override
        public String getToken() throws RemoteException {
            if(mListenerHandler != null){
                return mListenerHandler.getToken();
            }
            return null;
        }

        @Override
        public boolean isCursorReady() throws RemoteException {
            if(mListenerHandler != null){
                return mListenerHandler.isCursorReady();
            }
            return false;
        }

        @Override
        public boolean isEnableLR2() throws RemoteException {
            if(mListenerHandler != null){
                return mListenerHandler.isEnableLR2();
            }
            return false;
        }

        @Override
        public void onCursorSpeedChanged(int step, int deltime)
                throws RemoteException {
            if(mListenerHandler != null && unit == mMainUnit){
                mListenerHandler.onCursorSpeedChanged(step, deltime);
            }
        }

        @Override
        public int[] getCurrentCursorState() throws RemoteException {
            // Units other than main get null rather than the listener's cursor state.
            if(mListenerHandler != null && unit == mMainUnit){
                return mListenerHandler.getCurrentCursorState();
            }
            return null;
        }
        
        @Override
        public boolean isCursorShow() throws RemoteException{
            if(mListenerHandler != null){
                return mListenerHandler.isCursorShow();
            }
            return false;
        }

        @Override
        public int getEnterKeyCode() throws RemoteException {
            if(mListenerHandler != null){
                return mListenerHandler.getEnterKeyCode();
            }
            // Default enter key when no SDK listener is attached.
            return KeyEvent.KEYCODE_BUTTON_X;
        }

        @Override
        public void onMotionSenseDataChanged(Bundle data)
                throws RemoteException {
            if(mListenerHandler != null){
                mListenerHandler.onMotionSenseDataChanged(data);
            }
        }

        @Override
        public Bundle getState() throws RemoteException {
            if(mListenerHandler != null){
                return mListenerHandler.getState();
            }
            return null;
        }

        @Override
        public void onRevCtrlCmd(Bundle serviceState) throws RemoteException {
            if(mListenerHandler != null && unit == mMainUnit){
                mListenerHandler.onRevCtrlCmd(serviceState);
            }
        }

        @Override
        public void onTouchEvent(Bundle event) throws RemoteException {
            if(mListenerHandler != null){
                mListenerHandler.onTouchEvent(event);
            }
        }

        @Override
        public void onMouseEvent(Bundle event) throws RemoteException {
            if(mListenerHandler != null){
                mListenerHandler.onMouseEvent(event);
            }
        }

        @Override
        public Bundle[] getBundleData(Bundle bundle) throws RemoteException {
            if(mListenerHandler != null){
                return mListenerHandler.getBundleData(bundle); 
            }
            return null;
        }

        @Override
        public void onSpecicalEvent(Bundle bundle) throws RemoteException {
            if(mListenerHandler != null){
                mListenerHandler.onSpecicalEvent(bundle);
            }
        }

        @Override
        public void onPoseEvent(Bundle event) throws RemoteException {
            if(mListenerHandler != null){
                mListenerHandler.onPoseEvent(event);
            }
        }

        @Override
        public void onVoiceResult(Bundle bun) throws RemoteException {
            if(mListenerHandler != null){
                mListenerHandler.onVoiceResult(bun);
            }
        }

        @Override
        public void onBodyEvent(Bundle bun) throws RemoteException {
            if(mListenerHandler != null){
                mListenerHandler.onBodyEvent(bun);
            }
        }

        @Override
        public void onSkeletonHand(Bundle bun) throws RemoteException {
            if(mListenerHandler != null){
                mListenerHandler.onSkeletonHand(bun);
            }
        }
	    
	}
	
	/**
	 * One connection per unit, created in registerValidatedService; it records the unit's binder,
	 * state and role inputs.
	 */
	class ServiceConnectionImpl implements ServiceConnection{
		ServiceUnit unit;
		
		public ServiceConnectionImpl(ServiceUnit unit){
			this.unit = unit;
		}
		

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			GlobalLog.e("ServiceConntection name: " + name.getPackageName());
			// After a successful bind, the listener is registered first. Then SDK support is read
			// (isSupportSdk(270) must return 100), followed by the token and the service state. A
			// RemoteException at any step marks the unit failed, even if the listener was already
			// registered.
			unit.service = IBluexService.Stub.asInterface(service);
			if (unit.service != null) {
				unit.connState = 1;
				unit.listener = new BluexListenerUnitStub(unit);
				try {
					unit.service.registerListener(unit.listener);
					unit.isServiceSupportSdk = (unit.service.isSupportSdk(270)
					        == 100);
					unit.serviceToken = unit.service.getServiceToken();
					unit.serviceState = unit.service.getServiceState();
				} catch (RemoteException e) {
					e.printStackTrace();
					unit.connState = 0;
				}
			}else{
				unit.connState = 0;
			}
			// Arbitration runs only when every remaining unit is connected, so the last callback
			// to arrive picks main and fills the slots, and a later reconnection reruns it. A
			// result of 1 implies a non-empty list, so sortServiceUnit returns a unit here.
			if(checkServiceUnitState() == 1){
				mMainUnit = sortServiceUnit();
				mMainUnit.role = 1;
				if(mMainUnit == null){
					notifyServiceConnResult(false);
				}else{
					allocateServiceUnit(mMainUnit);
					notifyServiceConnResult(true);
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// The unit is removed before the check, so failure is reported only when no unit
			// remains. Losing one of several units reports nothing and leaves the slots as they
			// were.
			unit.connState = 0;
			if(mServiceUnitList != null){
				mServiceUnitList.remove(unit);
			}
			if(checkServiceUnitState() == -1){
				notifyServiceConnResult(false);
			}
		}
		
	}

}
