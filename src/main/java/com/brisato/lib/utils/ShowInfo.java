/*
 * Holds one image display item: image URL and local file, beacon lists, target, location, source,
 * type, shown flag and its ShowRequest. getSaveInfo writes the item as a '#'-separated string, and
 * the String constructor reads that string back, moving the state straight to SHOW_IMG when all
 * six fields parse.
 */
package com.brisato.lib.utils;

import com.brisato.lib.controller.GlobalLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShowInfo {
	
	public enum SHOW_STATE {
		WAIT_INFO, DOWNLOAD_IMG, SHOW_IMG
	}
	
	public enum SHOW_POS {
		START_APP
	}
	
	public ShowInfo() {
		super();
	}
	
	public ShowInfo(ShowRequest request) {
		super();
		this.request = request;
	}
	
	String imageUrl;
	File imageFile;
	List<String> beaconsList = new ArrayList<String>();
	/**
	 * Only grows through setBeaconsDownloadList; no setter replaces it.
	 */
	List<String> beaconsDownloadList = new ArrayList<String>();
	String target;
	int location;
	String source = "Unknown";
	int type = 0;
	boolean isShown = false;
	
	/**
	 * Starts at WAIT_INFO; only the String constructor changes it, to SHOW_IMG.
	 */
	SHOW_STATE mCurrentState = SHOW_STATE.WAIT_INFO;
	
	int retry_img = 0;
	int retry_beacons = 0;
	
	public ShowInfo(String info) {
		super();
		if(info != null) {
			String[] sp = info.split("#");
			// Fewer than six parts leaves every default in place; e.g. "u#/a/b.png#t#3#s#1" gives
			// location 3 and type 1.
			if(sp.length >= 6) {
				// If a number fails to parse, fields assigned before it stay set but the state
				// stays WAIT_INFO.
				try{
					imageUrl = sp[0];
					imageFile = new File(sp[1]);
					target = sp[2];
					location = Integer.parseInt(sp[3]);
					source = sp[4];
					type = Integer.parseInt(sp[5]);
					mCurrentState = SHOW_STATE.SHOW_IMG;
				}catch(Exception e) {
					// malformed saved info is ignored
				}
			}
			
		}
	}
	
	public String getSaveInfo() {
		StringBuilder sb = new StringBuilder();
		// A null URL or file is written as an empty field, while a null target or source is
		// written as "null"; a '#' inside any field shifts the fields when the string is read
		// back.
		sb.append(imageUrl!=null?imageUrl:"").append("#").append(imageFile!=null?imageFile.getAbsolutePath():"").append("#")
		.append(target).append("#").append(location).append("#").append(source).append("#").append(type).append("#");
		return sb.toString();
	}
	
	public String getImageUrl() {
		return imageUrl;
	}
	
	public void setImageUrl(String imagePath) {
		this.imageUrl = imagePath;
	}
	
	public File getImageFile() {
		return imageFile;
	}
	
	public void setImageFile(File imageFile) {
		this.imageFile = imageFile;
	}
	
	public List<String> getBeaconsList() {
		return beaconsList;
	}
	
	public void setBeaconsList(List<String> beaconsList) {
		this.beaconsList = beaconsList;
	}
	
	public String getTarget() {
		return target;
	}
	
	public void setTarget(String target) {
		this.target = target;
	}
	
	public int getLocation() {
		return location;
	}
	
	public void setLocation(int location) {
		this.location = location;
	}
	
	public String getSource() {
		return source;
	}
	
	public void setSource(String source) {
		this.source = source;
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public boolean isShown() {
		return isShown;
	}
	
	public void setShown(boolean isShown) {
		this.isShown = isShown;
	}
	
	public ShowRequest getRequest() {
		return request;
	}
	
	public void setRequest(ShowRequest request) {
		this.request = request;
	}
	
	ShowRequest request;
	
	@Override
	public String toString() {
		return "ShowInfo [imageUrl=" + imageUrl + ", imageFile=" + imageFile + ", beaconsList=" + beaconsList
				+ ", target=" + target + ", location=" + location + ", source=" + source + ", type=" + type
				+ ", isShown=" + isShown + ", request=" + request + "]";
	}

	/**
	 * Appends rather than replaces, keeping duplicates; a null list is ignored.
	 */
	public void setBeaconsDownloadList(List<String> fileNameList) {
		if(fileNameList != null) {
			GlobalLog.v("SET BEACONS DOWNLOAD: " + fileNameList);
			beaconsDownloadList.addAll(fileNameList);
		}
	}
	
}
