/*
 * Holds an APK offer's id, title, download url and description, each null until set. content has a
 * setter but no getter, so this class never hands it back.
 */
package com.jallatro.pay.util.update;

/**
 * An APK to download: its id, title, url and description.
 */
public class TgGameBean {
	private String adid;
	private String title;
	private String apkUrl;
	private String content;

	public String getAdid() { return adid; }
	public void setAdid(String adid) { this.adid = adid; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getApkUrl() { return apkUrl; }
	public void setApkUrl(String apkUrl) { this.apkUrl = apkUrl; }
	public void setContent(String content) { this.content = content; }
}
