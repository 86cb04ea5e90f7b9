/*
 * Holds one finger's data as Vector3 values: a finger point, four vectors and up to ten slip
 * vectors. It converts to and from an Android Bundle, using the keys finger_top, vector0 to
 * vector3 and slips0 to slips9, and it can also produce a JSONObject. Arrays passed to the
 * constructor or setters are stored by reference. getBundle indexes them up to 4 and 10, so such
 * arrays need at least those lengths.
 */
package com.brisato.lib.controller;

import android.os.Bundle;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手指信息，包括finger位置有finger边缘切向量组
 */
public class Finger {
    /**
     * The default arrays are sized for the Bundle constructor, which fills them in place.
     */
    Vector3 vectors[] = new Vector3[4];
    Vector3 finger;
    Vector3 slips[] = new Vector3[10];
    
    public Finger(Vector3[] vectors, Vector3 finger, Vector3[] slips) {
        setVectors(vectors);
        setFinger(finger);
        setSlips(slips);
    }
    
    /**
     * All four vectors are built even when their key is absent, from whatever getBundle returns,
     * while slips are built only for keys that are present and the rest stay null. A null Bundle
     * leaves finger null and both arrays empty.
     */
    public Finger(Bundle data) {
        if (data != null) {
            finger = new Vector3(data.getBundle("finger_top"));
            for (int i=0; i<4; i++) {
                vectors[i] = new Vector3(data.getBundle("vector"+i));
            }
            for (int i=0; i<10; i++) {
                if (data.getBundle("slips"+i) != null) {
                    slips[i] = new Vector3(data.getBundle("slips"+i));
                }
            }
        } else {
            return;
        }
    }
    
    public Vector3 getFinger() {
        return finger;
    }
    public void setFinger(Vector3 finger) {
        this.finger = finger;
    }
    public Vector3[] getSlips() {
        return slips;
    }
    public void setSlips(Vector3[] slips) {
        this.slips = slips;
    }
    
    /**
     * Only non-null entries are written, so absent slips get no key, and the Bundle constructor
     * leaves them null when the Bundle is read back.
     */
    public Bundle getBundle() {
        Bundle data = new Bundle();
        if (finger != null) {
            data.putBundle("finger_top", finger.getBundle());
        }
        for (int i=0; i<4; i++) {
            if (vectors[i] != null) {
                data.putBundle("vector"+i, vectors[i].getBundle());
            }
        }
        for (int i=0; i<10; i++) {
            if (slips[i] != null) {
                data.putBundle("slips"+i, slips[i].getBundle());
            }
        }
        return data;
    }
    
    public Vector3[] getVectors() {
        return vectors;
    }
    public void setVectors(Vector3[] vectors) {
        this.vectors = vectors;
    }

    @Override
    public String toString() {
        return "Finger{" +
                "vectors=" + Arrays.toString(vectors) +
                ", finger=" + finger +
                ", slips=" + Arrays.toString(slips) +
                '}';
    }
    
    /**
     * finger must be set, since its JSON call is not guarded. Each entry is put at its own array
     * index, and org.json pads skipped indices with null, so positions are kept: slips 0 and 2 set
     * give [s0, null, s2]. Each put has its own catch, so one failure does not stop the rest.
     */
    public JSONObject getJSONObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("finger", finger.getJSONArray());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray varray = new JSONArray();
        for (int i=0; i<vectors.length; i++) {
            try {
                if (vectors[i] != null)
                    varray.put(i, vectors[i].getJSONArray());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            object.put("vectors", varray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray sarray = new JSONArray();
        for (int i=0; i<slips.length; i++) {
            try {
                if (slips[i] != null) {
                    sarray.put(i, slips[i].getJSONArray());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            object.put("slips", sarray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
