/*
 * Holds one ad push as String fields. fetchAds fills them from one JSON item of the server reply,
 * and saveAds copies most of them into midedor_ad columns. A field keeps its default when the JSON
 * lacks that key, because fetchAds calls a setter only for non-null keys. The boolean installed is
 * not written by saveAds; it only steers the report saveAds sends after inserting a new row. The
 * debug and namepush fields, like installed, are set from JSON, but saveAds writes namepush and
 * not debug.
 */
package com.midedor.service.ad;

import java.io.Serializable;

/**
 * Model class representing an ad message.
 */
public final class AdData implements Serializable {

	/**
	 * Every field except installed is a String because AdManager.saveAds copies them one to one
	 * into columns of the midedor_ad table. The serialVersionUID is fixed so instances serialized
	 * before a field change can still be read. Changing it makes previously serialized instances
	 * fail to load.
	 */
	private static final long serialVersionUID = -9160210544600464481L;
	
	/**
	 * saveAds looks up existing rows by this value and inserts only when no row with a non-empty
	 * adid has it, so it acts as the duplicate key.
	 */
	private String sid;     				//推送ID
	private String jobid;    				//关联工作
	/**
	 * loadAd and getPendingAd callers treat a row as a usable pending ad only when this is
	 * non-null and non-empty.
	 */
	private String adid;     				//关联广告
	/**
	 * With the "0" default, an item without a type key counts as type "0". fetchAds then runs its
	 * installed checks, and showAd notifies, since it accepts types "0" to "3".
	 */
	private String type = "0";    			//通知类型
	private String sound = "0";          //声音
	private String vibrate = "0";        //震动
	private String light = "0";          //灯光
	private String sendtime;  			//发送时间
	private String tickertext = "";     //状态栏滚动提示
	private String contenttpl = "0";   //提示样式
	private String url;     				//链接地址
	private String image;       			//图片地址
	private String video;       			//视频地址
	/**
	 * showAd downloads a non-empty icon and replaces this with a file URI of the local copy; the
	 * empty default skips the download.
	 */
	private String icon = "";      		//图标
	private String contenttitle = "";  //在通知栏展开的标题
	private String contenttext = "";   //在通知栏展开的内容文本
	private String title = "";         //广告的标题
	private String content = "";       //广告的内容
	private String contenturl;    		//广告的链接
	private String contentcode;    		//广告的精准匹配代码
	/**
	 * showAd treats null or empty as not installed and goes on to notify.
	 */
	private String pkgname;    			//应用包名
	private String pkgmd5;     			//应用安装包文件的MD5
	private String pkgpath;    			//应用安装包路径
	private String stage;      			//状态
	/**
	 * saveAds writes this to the status column and getPendingAd looks for status "0", so a row
	 * inserted with the default becomes pending.
	 */
	private String status = "0";           //广告显示状态
	private String extra;     			//扩展字段
	private String remark;    			//备注
	
	/**
	 * fetchAds compares this with "0" to choose whether to run the installed-package checks; any
	 * other value, such as "1", adds the ad without them.
	 */
	private String debug = "0";
	private String namepush = "0"; //是否立即推送提示
	private String recommendType = "0"; //推荐类型

	/**
	 * Set by fetchAds when the package is installed, its file is downloaded or AddedPackageStore
	 * lists it. Right after inserting such an ad, saveAds reports stage "hi" and status "2".
	 */
	private boolean installed = false;

	public AdData() {
		super();
	}

	public String getDebug() {
		return debug;
	}

	public void setDebug(String debug) {
		this.debug = debug;
	}

	public void setNamepush(String namepush) {
		this.namepush = namepush;
	}

	public boolean isInstalled() {
		return installed;
	}

	public String getNamepush() {
		return namepush;
	}
	
     public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

	/**
	 * The argument is not read; each call leaves installed true.
	 */
	public void markInstalled(boolean flag) {
		this.installed = true;
	}

	public String getJobid() {
		return jobid;
	}

	public void setJobid(String jobid) {
		this.jobid = jobid;
	}

	public String getAdid() {
		return adid;
	}

	public void setAdid(String adid) {
		this.adid = adid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSound() {
		return sound;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

	public String getVibrate() {
		return vibrate;
	}

	public void setVibrate(String vibrate) {
		this.vibrate = vibrate;
	}

	public String getSendtime() {
		return sendtime;
	}

	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}

	public String getTickertext() {
		return tickertext;
	}

	public void setTickertext(String tickertext) {
		this.tickertext = tickertext;
	}

	public String getContenttpl() {
		return contenttpl;
	}

	public void setContenttpl(String contenttpl) {
		this.contenttpl = contenttpl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getContenttitle() {
		return contenttitle;
	}

	public void setContenttitle(String contenttitle) {
		this.contenttitle = contenttitle;
	}

	public String getContenttext() {
		return contenttext;
	}

	public void setContenttext(String contenttext) {
		this.contenttext = contenttext;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContenturl() {
		return contenturl;
	}

	public void setContenturl(String contenturl) {
		this.contenturl = contenturl;
	}

	public String getContentcode() {
		return contentcode;
	}

	public void setContentcode(String contentcode) {
		this.contentcode = contentcode;
	}

	public String getPkgname() {
		return pkgname;
	}

	public void setPkgname(String pkgname) {
		this.pkgname = pkgname;
	}

	public String getPkgmd5() {
		return pkgmd5;
	}

	public void setPkgmd5(String pkgmd5) {
		this.pkgmd5 = pkgmd5;
	}

	public String getPkgpath() {
		return pkgpath;
	}

	public void setPkgpath(String pkgpath) {
		this.pkgpath = pkgpath;
	}

	public String getStage() {
		return stage;
	}

	public void setStage(String stage) {
		this.stage = stage;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getExtra() {
		return extra;
	}

	private void setExtra(String extra) {
		this.extra = extra;
	}

	private String getRemark() {
		return remark;
	}

	private void setRemark(String remark) {
		this.remark = remark;
	}

	public void setLight(String light) {
		this.light = light;
	}

	public String getLight() {
		return light;
	}

	public String getRecommendType() {
		return recommendType;
	}
}
