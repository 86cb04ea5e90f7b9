/*
 * Holds one push record: display text, download url and local file path, package, image ids, MD5
 * values, version, type and expiry time. Records travel as Bundles, written by getBundle and read
 * by the Bundle constructor with the same keys. Identity is the id alone, since equals and
 * hashCode look at nothing else. So two records with the same id match in sets and maps whatever
 * their other fields hold. The type picks the download token string.
 */
package com.brisato.lib.utils;

import android.os.Bundle;

public class PushData {
	/**
	 * Type codes; the default type of 0 is none of them.
	 */
	public static final int TYPE_NORMAL=1;
	public static final int TYPE_ONLINE_DOWNLOAD=2;
	public static final int TYPE_OFFLINE_DOWNLOAD=3;
	public static final int TYPE_UPDATE_RECOMD=4;   //推荐更新
	public static final int TYPE_UPDATE_FORCE=5;     //强制更新
	public static final int TYPE_START_INSTALL=6;
	
	public static final String INTENT_START_BRISATO="com.brisato.ui.main";  //Intent启动Activity名称
    public static final String INTENT_START_ACTIVITY="com.brisato.ui.activity";
    public static final String INTENT_START_MARKET="com.brisato.ui.market";
    public static final String INTENT_START_LIST="com.brisato.ui.gamelist";
    public static final String INTENT_START_DETAIL="com.brisato.ui.gamedetail";
    public static final String INTENT_START_GIFT="com.brisato.ui.gift";
    public static final String INTENT_START_LOTTERY="com.brisato.ui.lottery";
    
    /**
     * The six type codes in ascending order.
     */
    public static final int[] PUSH_DATA_TYPES={TYPE_NORMAL,TYPE_ONLINE_DOWNLOAD,TYPE_OFFLINE_DOWNLOAD,TYPE_UPDATE_RECOMD,TYPE_UPDATE_FORCE,TYPE_START_INSTALL};
    
    public long id;
    public String title; //标题
    public String content; //内容
    public String url;     //下载url
    public String filepath;  //下载下来的文件路径
    public String packageName;  //包名
    public String fullContent;
    public String md5Img;  //小图的MD5
    public String md5ImgBig;  //大图的MD5
    public String md5File;  //下载文件的MD5
    public int version;  //版本号
    
    public long imgId;  //图片ID
    public int type=0;  //类型
    public long bigimgId;  //大图ID
    /**
     * Package-private flags. isResUpdate and isRetryDownload are carried neither by the Bundle nor
     * by the copy constructor, so every record built either way starts them at false.
     */
    boolean isResUpdate=false;  //是否是资源更新
    boolean hasDisplay=false;
    boolean isRetryDownload=false;
    /**
     * toString shows this field as expireTime.
     */
    public long extime=0;
    public String belongPkg;
    
    public PushData() {
    	
    }
    
    /**
     * Sets every content field; filepath stays null and hasDisplay stays false.
     */
    public PushData(long id, int type, long imgid, long bigimgid, String title, String content, String url, String packagename,
    		int version, String fullcontent, String md5img, String md5imgbig, String md5file, long extime, String belongPkg) {
    	this.id=id;
    	this.type=type;
    	this.imgId=imgid;
    	this.title=title;
    	this.content=content;
    	this.url=url;
    	this.packageName=packagename;
    	this.version=version;
    	this.bigimgId=bigimgid;
    	this.fullContent=fullcontent;
    	this.md5File=md5file;
    	this.md5Img=md5img;
    	this.md5ImgBig=md5imgbig;
    	this.extime=extime;
    	this.belongPkg=belongPkg;
    }
    
    /**
     * Keys must match getBundle; an absent key yields 0, null or false.
     */
    public PushData(Bundle bun) {
    	this.id=bun.getLong("id");
    	this.title=bun.getString("title");
    	this.content=bun.getString("content");
    	this.url=bun.getString("url");
    	this.filepath=bun.getString("filepath");
    	this.packageName=bun.getString("packageName");
    	this.version=bun.getInt("version");
    	this.imgId=bun.getLong("imgId");
    	this.type=bun.getInt("type");
    	this.bigimgId=bun.getLong("bigimgId");
    	this.fullContent=bun.getString("fullcontent");
    	this.md5File=bun.getString("md5file");
    	this.md5Img=bun.getString("md5img");
    	this.md5ImgBig=bun.getString("md5imgbig");
    	this.hasDisplay=bun.getBoolean("hasDisplay");
    	this.extime=bun.getLong("extime");
    	this.belongPkg=bun.getString("belongPkg");
    }
    
    /**
     * Copies every field except isResUpdate and isRetryDownload; a null argument throws
     * NullPointerException.
     */
    public PushData(PushData data) {
    	this.id=data.id;
    	this.title=data.title;
    	this.content=data.content;
    	this.url=data.url;
    	this.filepath=data.filepath;
    	this.imgId=data.imgId;
    	this.type=data.type;
    	this.packageName=data.packageName;
    	this.version=data.version;
    	this.bigimgId=data.bigimgId;
    	this.fullContent=data.fullContent;
    	this.md5File=data.md5File;
    	this.md5Img=data.md5Img;
    	this.md5ImgBig=data.md5ImgBig;
    	this.hasDisplay=data.hasDisplay;
    	this.extime=data.extime;
    	this.belongPkg=data.belongPkg;
    }
    
    /**
     * hasDisplay and isRetryDownload are left out of the text.
     */
    public String toString() {
    	 return "PushData [id=" + id + ", title=" + title + ", content=" + content + ", url=" + url + ", filepath=" + filepath + ", " +
    			 "packageName=" + packageName + ", fullContent=" + fullContent + ", md5Img=" + md5Img + ", " +
    			 		"md5ImgBig=" + md5ImgBig + ", md5File=" + md5File + ", version=" + version + ", imgId=" + imgId + ", " +
    			 				"bigimgId=" + bigimgId + ", type=" + type + ", isResUpdate=" + isResUpdate + ", expireTime=" + extime + 
    			 				", belongPkg="+belongPkg+ "]";
    }

    /**
     * Folds the 64-bit id into an int by XORing its high half onto its low half, then computes 31
     * * 1 plus that. For example, id 5 gives 36, and id 2^32 folds to 1, giving 32.
     */
    public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (id ^ (id >>> 32));
		return result;
	}

	/**
	 * Equal only for the exact same class and the same id; a subclass instance never equals a
	 * plain PushData.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PushData other = (PushData) obj;
		if (id != other.id)
			return false;
		return true;
	}

    /**
     * Overwrites the content fields with the new values but keeps id, filepath and hasDisplay.
     */
    public void updateData(int type, long imgid, long bigimgid, String title, String content, String url, String packagename,
    		int version, String fullcontent, String md5img, String md5imgbig, String md5file,  long extime, String belongPkg) {
    	this.type=type;
    	this.imgId=imgid;
    	this.title=title;
    	this.content=content;
    	this.url=url;
    	this.packageName=packagename;
    	this.version=version;
    	this.bigimgId=bigimgid;
    	this.fullContent=fullcontent;
    	this.md5Img=md5img;
    	this.md5ImgBig=md5imgbig;
    	this.md5File=md5file;
    	this.extime=extime;
    	this.belongPkg=belongPkg;
    }
    
    /**
     * The only setter for hasDisplay; the flag is carried through the Bundle and the copy
     * constructor.
     */
    public void setDsiplay(boolean isdisplay) {
    	this.hasDisplay=isdisplay;
    }
    
    /**
     * The keys written here mirror the ones the Bundle constructor reads.
     */
    public Bundle getBundle() {
    	Bundle bundle=new Bundle();
    	bundle.putLong("id", id);
    	bundle.putString("title", title);
    	bundle.putString("content", content);
    	bundle.putString("url", url);
    	bundle.putString("filepath", filepath);
    	bundle.putString("packageName", packageName);
    	bundle.putInt("version", version);
    	bundle.putLong("imgId", imgId);
    	bundle.putInt("type", type);
    	bundle.putLong("bigimgId", bigimgId);
    	bundle.putString("fullcontent", fullContent);
    	bundle.putString("md5img", md5Img);
    	bundle.putString("md5imgbig", md5ImgBig);
    	bundle.putString("md5file", md5File);
    	bundle.putBoolean("hasDisplay", hasDisplay);
    	bundle.putLong("extime", extime);
    	bundle.putString("belongPkg", belongPkg);
    	return bundle;
    }

	public long getId() {
		return id;
	}
	
	/**
	 * Appends bigimgId and .png to unit.BIG_IMG_PATH, so with id 42 the path ends in 42.png; a
	 * null path becomes the text null.
	 */
	public String getBigImg(PushPkgUnit unit) {
		return new StringBuilder(String.valueOf(unit.BIG_IMG_PATH)).append(bigimgId).append(".png").toString();
	}

	/**
	 * Both update types share the token update. The download types give download: plus the id, so
	 * id 7 gives download:7, and every other type gives the bare id, 7.
	 */
	public String getDownloadFileToken() {
		if(type == TYPE_UPDATE_FORCE || type == TYPE_UPDATE_RECOMD)
			return "update";
		else if(type == TYPE_ONLINE_DOWNLOAD || type == TYPE_OFFLINE_DOWNLOAD)
			return new StringBuilder("download:").append(id).toString();
		else 
		    return new StringBuilder().append(id).toString();
	}
	
	/**
	 * Puts bigimg: or img: in front of the id, for example img:7 for id 7.
	 */
	public String getDownloadImgToken(boolean isbig) {
		if(isbig)
		    return new StringBuilder("bigimg:").append(id).toString();
		else
			return new StringBuilder("img:").append(id).toString(); 
	}
	
}
