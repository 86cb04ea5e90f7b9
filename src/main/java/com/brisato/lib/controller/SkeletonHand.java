/*
 * Represents a tracked hand as five fingers plus two wrist points, and moves it between an Android
 * Bundle, a JSON object and text. The Bundle constructor reads the same keys that getSendBundle
 * writes ("wrist_thumb", "wrist_pinky" and "finger0" to "finger4"), so the two round-trip a hand.
 */
package com.brisato.lib.controller;

import android.os.Bundle;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkeletonHand extends BaseEvent{
	/**
	 * 手指的对象,共5个
	 * */
	Finger [] fingers = new Finger[5];
	/**
	 * 位于手腕处的大拇指
	 * */
	Vector3 wrist_thumb;
	/**
	 * 位于手腕处的小拇指
	 * */
	Vector3 wrist_pinky;
	
	/**
	 * A null Bundle leaves both wrist points null and the finger array holding five nulls.
	 */
	public SkeletonHand(Bundle b){
		if(b != null){
			wrist_thumb = new Vector3(b.getBundle("wrist_thumb"));
			wrist_pinky = new Vector3(b.getBundle("wrist_pinky"));
			for(int i = 0;i<5;i++){
				fingers[i] = new Finger(b.getBundle("finger"+i));
			}
		}
	}
	public SkeletonHand(Finger [] fingers,Vector3 wrist_thumb,Vector3 wrist_pinky){
		setFingers(fingers);
		setWristThumb(wrist_thumb);
		setWristPinky(wrist_pinky);
	}
	@Override
	public Bundle getSendBundle() {
		// Expects both wrist points and all five fingers to be set, since each is read without a
		// null check.
		Bundle b = new Bundle();
		b.putBundle("wrist_thumb", wrist_thumb.getBundle());
		b.putBundle("wrist_pinky", wrist_pinky.getBundle());
		for(int i=0;i<5;i++){
			b.putBundle("finger"+i, fingers[i].getBundle());
		}		
		return b;
	}
	/**
	 * The new hand shares the finger array and point objects with skh, so editing an element of
	 * that array affects both hands.
	 */
	public SkeletonHand(SkeletonHand skh){
		this(skh.fingers,skh.wrist_thumb,skh.wrist_pinky);
	}
	public Vector3 getWristPinky() {
		return wrist_pinky;
	}
	public void setWristPinky(Vector3 wrist_pinky) {
		this.wrist_pinky = wrist_pinky;
	}
	public Vector3 getWristThumb() {
		return wrist_thumb;
	}
	public void setWristThumb(Vector3 wrist_thumb) {
		this.wrist_thumb = wrist_thumb;
	}
	public Finger[] getFingers() {
		return fingers;
	}
	public void setFingers(Finger[] fingers) {
		this.fingers = fingers;
	}
	@Override
	public String getUnityMessage() {
		return null;
	}
	@Override
	public String toString() {
		return "SkeletonHand{" +
				"fingers=" + Arrays.toString(fingers) +
				", wrist_thumb=" + wrist_thumb +
				", wrist_pinky=" + wrist_pinky +
				'}';
	}

	/**JSONObject对象
	 *
	 *   格式如下
	 *
	 * {"thumb": [x, y, z] ,
	 * "pinky": [x, y, z] ,
	 * "fingers": [ ... ] }
	 */

	public JSONObject getJSONObject(){

		JSONObject jsonObject = new JSONObject();
		try{
			if(wrist_thumb != null){
				jsonObject.put("thumb",wrist_thumb.getJSONArray());
			}

			if(wrist_pinky != null){
				jsonObject.put("pinky",wrist_pinky.getJSONArray());
			}
			JSONArray tmp = new JSONArray();
			for(int i = 0;i<fingers.length;++i){

				// Null fingers are skipped, but JSONArray.put at an index pads gaps with null. For
				// example, a missing finger 1 before a present finger 2 still leaves null at index
				// 1.
				if(fingers[i] != null){
					tmp.put(i,fingers[i].getJSONObject());
				}
			}
			jsonObject.put("fingers",tmp);
		}catch (JSONException e){
			// On failure the partly built object is returned rather than null.
			e.printStackTrace();
		}
		return jsonObject;
	}
}
