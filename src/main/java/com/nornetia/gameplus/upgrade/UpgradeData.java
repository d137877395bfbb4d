/*
 * Holds one upgrade-check reply: return code and text, whether an update is needed or forced, and
 * the newest version. It also carries the download location, checksum and byte counts.
 */
package com.nornetia.gameplus.upgrade;

/**
 * 升级信息
 */
public class UpgradeData {
	private int retCode;
	/**
	 * Has a setter but no getter, so the description can be stored but not read back through this
	 * class.
	 */
	private String retDesc;
	private int needUpdate;
	private int forceUpdate;
	private String lastVersion;
	private String downloadUrl;
	private String md5String;
	/**
	 * fileSize and downloadSize are long so that file sizes above 2 GB still fit.
	 */
	private long fileSize;
	private long downloadSize;

	public int getRetCode() {
		return retCode;
	}

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}

	public void setRetDesc(String retDesc) {
		this.retDesc = retDesc;
	}

	public int getNeedUpdate() {
		return needUpdate;
	}

	public void setNeedUpdate(int needUpdate) {
		this.needUpdate = needUpdate;
	}

	public int getForceUpdate() {
		return forceUpdate;
	}

	public void setForceUpdate(int forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	public String getLastVersion() {
		return lastVersion;
	}

	public void setLastVersion(String lastVersion) {
		this.lastVersion = lastVersion;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getMd5String() {
		return md5String;
	}

	public void setMd5String(String md5String) {
		this.md5String = md5String;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(long downloadSize) {
		this.downloadSize = downloadSize;
	}
}
