/*
 * Loads device drivers by reflection from class names listed in the asset brisato_libs.config.
 * Each class is built through a constructor that takes this manager as its only argument. Objects
 * that implement IDeviceDriver are kept, and getDriverByType returns the first one whose type
 * matches. initDrivers must run before any lookup can succeed.
 */
package com.brisato.lib.utils;

import android.content.Context;

import com.brisato.lib.controller.FileUtils;
import com.brisato.lib.controller.GlobalLog;
import com.brisato.lib.external.IDeviceDriver;
import com.brisato.lib.external.IDeviceManager;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class DeviceManager implements IDeviceManager {

	Context mContext;
	List<IDeviceDriver> mDriverList = new ArrayList<IDeviceDriver>();
	
	public DeviceManager(Context context){
		mContext = context;
	}
	
	@Override
	public Context getContext() {
		return mContext;
	}
	
	@Override
	public IDeviceDriver getDriverByType(int type){
		
		for(IDeviceDriver driver : mDriverList){
			
			if(driver.getDriverType() == type){
				return driver;
			}
		}
		return null;
	}
	
	public void initDrivers(){
		
		Object[] args = new Object[1];
		args[0] = this;
		
		List<String> list = FileUtils.readAssetsFile(mContext, "brisato_libs.config");

		try {
			
			List<String> loadlibs = list;
			if (loadlibs == null || loadlibs.size() <= 0) return;
			
			for (String lib:loadlibs) {
				
				Object o = null;
				try {
					// A class that fails to load or construct is logged and skipped, so the rest
					// of the list still loads.
					o = newInstance(lib, args);
				} catch (Exception e) {
					e.printStackTrace();
					GlobalLog.v("INIT DRIVER FAILED2: "+e.getMessage());
				}
				
				if (o != null && o instanceof IDeviceDriver) {
					GlobalLog.v("INIT DRIVER SUCCESS: "+lib);	
					
					mDriverList.add((IDeviceDriver)o);
				}else {
					GlobalLog.v("INIT DRIVER FAILED: "+lib);
				}
			
			}
			
		}catch(Exception ex) {
			ex.printStackTrace();
			GlobalLog.v("INIT DRIVER FAILED2: "+ex.getMessage());
		}
		
	}
	
	public Object newInstance(String className, Object[] args) throws Exception {
		GlobalLog.v("init new instance"); 
	    Class<?> newoneClass = Class.forName(className);  
	    
	    @SuppressWarnings("unchecked")
		Constructor[] list = newoneClass.getDeclaredConstructors(); 
	    for (Constructor con:list) {
	    	Class[] types = con.getParameterTypes();
	    	// The parameter type is matched by its exact name. A constructor declared with a
	    	// subtype or supertype of IDeviceManager is not used, and null is returned.
	    	if (types != null && types.length == 1 && 
	    			types[0].getName().equals("com.brisato.lib.external.IDeviceManager")) {
	    		return con.newInstance(args);
	    	}		    	
	    }
	    
	    return null;
	}
	
	
}
