/*
 * Describes one controller service: its package and service names, connection state, role, and
 * live binding objects. The ResolveInfo constructor fills the names and resolve info from
 * package-manager data. The Bundle constructor and getBundle carry only the package name, service
 * name, connection state and role, so a unit rebuilt from a bundle has no resolve info, listener,
 * service or connection. getIntent builds an explicit intent from the package name and the
 * resolved service class name.
 */
package com.brisato.lib.controller;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

class ServiceUnit extends BundleData {

    public static final int ROLE_NORMAL = 0; // 普通的SDK
    public static final int ROLE_MAIN = 1; // 主控制器
    public static final int ROLE_SUPPORT = 2; // 辅助控制器
    public static final int ROLE_EXINPUT = 3; // 第三方外接控制器

    String packageName;
    String serviceName;
    IBluexListener listener;
    IBluexService service;
    /**
     * Starts as STATE_DISCON, one of the three connection states declared below.
     */
    int connState = STATE_DISCON;
    int versionCode;

    /*
     * 对象字段
     */
    ServiceConnection serviceConnection = null;
    ResolveInfo serviceInfo;
    boolean isOfficalService = false;

    /*
     * 连接状态
     */
    static final int STATE_DISCON = 0;
    static final int STATE_CONN = 1;
    static final int STATE_WAIT_CONN = 2;
    //动态获取状态值
    boolean isServiceSupportSdk = false;
    //为了标识Service对应的SDK是谁
    String serviceToken = null;
    //ServiceUnit对应的ControllerServiceState
    ControllerServiceState serviceState = null;
    //服务角色
    int role = ROLE_NORMAL;

    /**
     * With a null info, every field keeps its default, so both names stay null.
     */
    public ServiceUnit(String serviceName, ResolveInfo info) {
        if (info != null) {
            this.serviceName = serviceName;
            this.packageName = info.serviceInfo.packageName;
            this.serviceInfo = info;
        }
    }

    public ServiceUnit(Bundle bun) {
        super(bun);
        packageName = data.getString("packagename");
        serviceName = data.getString("servicename");
        connState = data.getInt("connstate");
        role = data.getInt("role");
    }

    /**
     * Writes the four fields into the bundle from getBundleData under the keys the Bundle
     * constructor reads, then returns the inherited data field.
     */
    public Bundle getBundle() {
        Bundle bun = super.getBundleData();
        bun.putString("packagename", packageName);
        bun.putString("servicename", serviceName);
        bun.putInt("connstate", connState);
        bun.putInt("role", role);
        return data;
    }

    /**
     * Requires serviceInfo, which only the ResolveInfo constructor or setServiceInfo set. The
     * target class comes from serviceInfo.serviceInfo.name, and the package name is also added as
     * an extra.
     */
    public Intent getIntent() {
        Intent intent = new Intent("com.brisato.service");
        ComponentName cn = new ComponentName(packageName,
                serviceInfo.serviceInfo.name);
        intent.setComponent(cn);
        intent.putExtra("packageName", packageName);
        return intent;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public ResolveInfo getServiceInfo() {
        return serviceInfo;
    }

    public void setServiceInfo(ResolveInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    public IBluexListener getListener() {
        return listener;
    }

    public void setListener(IBluexListener mListener) {
        this.listener = mListener;
    }

    public IBluexService getService() {
        return service;
    }

    public void setService(IBluexService mService) {
        this.service = mService;
    }

    @Override
    public String toString() {
        return "ServiceUnit [packageName=" + packageName + ", serviceName="
                + serviceName + ", isOfficalService="
                + isOfficalService + ", connState=" + connState
                + ", versionCode=" + versionCode + "]";
    }

}
