package com.brisato.lib.vr;

import com.brisato.vr.utils.VRShowRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The ad a game receives from requestAdShow: image URL and downloaded file, click target and
 * beacons, and the view time and effect it reports back with trackAdShowResult.
 */
public class NVRShowInfo {

	public enum VR_SHOW_STATE {
		WAIT_INFO, DOWNLOAD_IMG, SHOW_IMG
	}

	public enum NVR_SHOW_RESULT {
		SUCCESS
	}

	public VRShowRequest request;
	public File imageFile;
	public String target;
	public int retry_track = 0;

	String imageUrl;
	List<String> beaconsList = new ArrayList<String>();
	List<String> beaconsDownloadList = new ArrayList<String>();
	VR_SHOW_STATE mCurrentState = VR_SHOW_STATE.WAIT_INFO;
	int time;
	int effect;

	public NVRShowInfo(VRShowRequest request) {
		this.request = request;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public List<String> getBeaconsList() {
		return beaconsList;
	}

	public void setBeaconsList(List<String> beaconsList) {
		this.beaconsList = beaconsList;
	}

	public void setBeaconsDownloadList(List<String> fileNameList) {
		if (fileNameList != null) {
			beaconsDownloadList.addAll(fileNameList);
		}
	}

	public void setCurrentState(VR_SHOW_STATE state) {
		mCurrentState = state;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public int getEffect() {
		return effect;
	}

	public void setEffect(int effect) {
		this.effect = effect;
	}

	public String getAgent() {
		return request == null ? null : request.getAgent();
	}

	public String getDevip() {
		return request == null ? null : request.getDevIp();
	}

	@Override
	public String toString() {
		return "NVRShowInfo [imageUrl=" + imageUrl + ", imageFile=" + imageFile + ", target=" + target
				+ ", beaconsList=" + beaconsList + ", state=" + mCurrentState + "]";
	}
}
