/*
 * Maps task ids to server URLs, keeping the domain, project path and base address in static fields
 * that every instance shares. getUrl applies the BrisatoConfig flags to those fields, then joins
 * the domain, the project path and an endpoint name.
 */
package com.brisato.lib.utils;

import android.content.Context;

public class ShowUrls implements IUrl {
    public static final int NET_TASK_CHECK_SHOWINFO = 500;
    public static final int NET_TASK_DOWNLOAD_SHOW = 501;
    public static final int NET_TASK_DOWNLOAD_BEACONS = 502;
    public static final int NET_TASK_NOTIFY_RES = 503;
    private static String donmainAddr = "http://data-server.example:8080/";
    private static String sBaseUrl = "http://data-server.example:8080/";
    private static String sOverseaUrl = "http://data-server-intl.example:8080/";
    private static String sTestUrl = "http://203.0.113.16:8080/";
    protected static String sProjectUrl = "BrisatoData";
    protected static String ipAddr = "http://data-server.example:8080/";

    @Override
    public void setDomain(String name) {
        donmainAddr = name;
    }

    @Override
    public void setProjName(String proj) {
        sProjectUrl = proj;
    }

    /**
     * The flags write the static fields, so a swapped domain persists after the flag is cleared
     * and overrides setDomain. TEST_SERVER is checked second and wins. With project BrisatoData,
     * the check id yields domain + "BrisatoData/FindData". The download ids give "", and any other
     * id gives null.
     */
    @Override
    public String getUrl(int taskId) {
        String str = null;
        if(BrisatoConfig.getInstance().OVERSEA) {
            donmainAddr = sOverseaUrl;
            sBaseUrl = sOverseaUrl;
        }
        if(BrisatoConfig.getInstance().TEST_SERVER) {
            donmainAddr = sTestUrl;
            sBaseUrl = sTestUrl;
        }
        switch (taskId) {
            case NET_TASK_CHECK_SHOWINFO:
                str = donmainAddr + sProjectUrl + "/FindData";
                break;
            case NET_TASK_DOWNLOAD_SHOW:
            case NET_TASK_DOWNLOAD_BEACONS:
                str = "";
                break;
            case NET_TASK_NOTIFY_RES:
                str = donmainAddr + sProjectUrl + "/AdCallback";
                break;
        }
        return str;
    }

    @Override
    public String getCheckUrl() {
        return null;
    }

    @Override
    public String getDomain() {
        return donmainAddr;
    }
    

    @Override
    public String getIPAddress() {
        return ipAddr;
    }
    

    /**
     * sBaseUrl is written here and by setFirstAddress and read by getFirstAddress; the context
     * arguments are ignored.
     */
    @Override
    public void setAvailableAddress(String address) {
        sBaseUrl = address;
    }
    

    @Override
    public String getFirstAddress(Context context) {
        return sBaseUrl;
    }
    
    @Override
    public void setFirstAddress(Context context, String address) {
        sBaseUrl = address;
    }
}
