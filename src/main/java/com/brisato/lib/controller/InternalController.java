/*
 * Caches one controller service per Context, keyed by the Context's toString, in the map inherited
 * from Controller and guarded by a lock on that map. A null Context returns null. The first call
 * for a Context creates a ControllerServiceImpl, and later calls return the cached instance.
 */
package com.brisato.lib.controller;

import android.content.Context;

/**
 * 内部接口，按Context获取或创建手柄服务实例
 */
public class InternalController extends Controller {
	public static ControllerService getControllerService(Context context) {
		if (context == null) {
			return null;
		}
		synchronized (mControllerServiceMap) {
			ControllerService service = mControllerServiceMap.get(context
					.toString());
			if (service == null) {
				service = new ControllerServiceImpl(true, context);
				mControllerServiceMap.put(context.toString(), service);
			}
			return service;
		}
	}

	/**
	 * 返回手柄服务实例
	 * 
	 * @param isTouch
	 *            创建服务时使用的触摸模式标志
	 * @return 手柄接口
	 */
	public static ControllerService getControllerService(Context context,
			boolean isTouch) {
		if (context == null) {
			return null;
		}
		synchronized (mControllerServiceMap) {
			ControllerService service = mControllerServiceMap.get(context
					.toString());
			if (service == null) {
				// isTouch only affects the service created on the first call for a Context. An
				// existing service is returned unchanged, whatever flag is passed.
				service = new ControllerServiceImpl(true, isTouch, context);
				mControllerServiceMap.put(context.toString(), service);
			}
			return service;
		}
	}
}
