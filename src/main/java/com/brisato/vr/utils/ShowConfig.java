/*
 * Holds three identifiers read from the app's asset file adshow.config and shares them through one
 * lazily created instance. loadConfiguration parses the file into a key/value map and sets comId,
 * appId and googleAdId only for the keys comid, appid and googleadid that it finds. Each field
 * therefore keeps "0" when its key is absent or the file cannot be opened. loadConfiguration must
 * be called with a Context before the fields hold configured values.
 */
package com.brisato.vr.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Map;

public class ShowConfig {
    public static final String SHOW_FOLDER = "show_vr";
    public static final String BEACONS_FOLDER = "beacons_vr";
    private static ShowConfig self;
    public String comId = "0";
    public String appId = "0";
    public String googleAdId = "0";

    /**
     * Synchronized so that two threads calling it at the same moment get the same instance.
     */
    public static synchronized ShowConfig getInstance() {
        if(self == null){
            self = new ShowConfig();
        }
        return self;
    }

    public void loadConfiguration(Context ctx){
        Map<String,String> config = loadingConfiguration(ctx,"adshow.config");
        if(config == null){
            return;
        }
        if(config.size() == 0){
            return;
        }
        if(config.containsKey("comid")){
        	comId = config.get("comid");
        }
        if(config.containsKey("appid")){
        	appId = config.get("appid");
        }
        if(config.containsKey("googleadid")){
        	googleAdId = config.get("googleadid");
        }
    }

    /**
     * Returns an empty map when the asset cannot be opened, and the pairs read so far if reading
     * fails partway.
     */
    private static Map<String,String> loadingConfiguration(Context ctx,String file){
        Map<String,String> map = new Hashtable<String,String>();
        AssetManager am;
        InputStream input = null;
        try {
            am = ctx.getAssets();
            input = am.open(file);
            if(input == null){
                return map;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return map;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(input));
        String line = null;
        try {
            do{
                line = reader.readLine();
                if(line == null){
                    break;
                }
                // Keys and values are trimmed. Lines without '=', lines with an empty value such
                // as "key=" or "key= ", and keys starting with '#' are skipped. For "a = b = c"
                // only "b" is stored as the value of "a".
                String[] sp = line.split("=");
                if(sp.length < 2){
                    continue;
                }
                String key = sp[0].trim();
                String value = sp[1].trim();
                if(value.length() == 0 ||
                        key.startsWith("#")){
                    continue;
                }
                map.put(key, value);
            }while(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

}
