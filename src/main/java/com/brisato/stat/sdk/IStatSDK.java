package com.brisato.stat.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

/**
 * 统计的统一入口类 :)
 *
 */

public class IStatSDK {
	public static Context mContext;
	public static IStatSDK self;

	/**
	 * Creates the instance on the first call. No locking is used.
	 */
	public static IStatSDK getInstance() {
		if (self == null) {
			self = new IStatSDK();
		}
		return self;
	}

	private IStatSDK() {
	}

	/**
	 *  设置是否输出LOG
	 * @param flog
	 */
	public static void enableLog(boolean flog)
    {
    	// DEBUG is static, so this switches logging for every stat class at once.
    	StatLog.DEBUG = flog;
    }


	/**
	 * 统计模块初始化
	 * @param context ：应用的上下文
	 * @param devicetype ：设备类型
	 * @param channel ：渠道号
	 */
	public void init(Context context,int devicetype,String channel) {

		// Must run before onEventAction, because StatFileTools takes its context from here.
		mContext = context;
		StatFileTools.init(mContext);
		/**访问服务器操作*/
		Handler mHandler = new Handler() {

			public void handleMessage(Message msg)

			{
			}

		};
		// Uploads whatever records are already on disk. A reply code of 1 deletes the file. The
		// handler ignores the result message.
		StatNetManager.getInstance(mContext).requestStatData(mContext,mContext.getPackageName(),devicetype,channel,mHandler);

	}


	/**
	 *  用户行为数据记录
	 * @param optype 操作类型：启动1；关闭2；点击3；用户支付4 等
	 * @param opdesc  操作描述
	 */

	public void onEventAction(int optype,String opdesc){
		StatFileTools.WriteData(optype,opdesc);
	}

	/**
	 *  用户行为数据记录，暂未实现
	 * @param optype 操作类型：启动1；关闭2；点击3；用户支付4 等
	 * @param map
	 *
	 */

	public void onEventAction(int optype,HashMap<String,String> map){
	}


}
