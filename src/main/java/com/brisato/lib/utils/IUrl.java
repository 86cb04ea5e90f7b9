/*
 * Declares getters and setters for server URLs, domain, IP address, and a first address tied to a
 * Context.
 */
package com.brisato.lib.utils;

import android.content.Context;

public interface IUrl {
    String getCheckUrl();
    String getUrl(int type);
    String getDomain();
    String getIPAddress();
    void setDomain(String domain);
    void setProjName(String projName);
    void setAvailableAddress(String addr);
    String getFirstAddress(Context context);
    void setFirstAddress(Context context,String addr);

}
