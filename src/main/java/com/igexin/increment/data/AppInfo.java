/*
 * Holds one available update: names, package, version, diff and full sizes, download URL, logo,
 * update type and some per-download state. Every field is public and also has a plain getter and
 * setter, so callers use either. The activity fills it from intent extras, and the receiver turns
 * it back into extras for its "download" broadcast.
 */
package com.igexin.increment.data;

public class AppInfo {
	public String name;
	/**
	 * Filled from the "diffSize" and "fullSize" extras, which default to 0 when absent.
	 */
	public long diffSize;
	public long fullSize;
	public String versionName;
	public String description;
	public String url;
	public String logo;
	public String pkgName;
	/**
	 * The receiver compares this with "diff" and "full" to choose the install call; any other
	 * value, or null, installs nothing.
	 */
	public String updateType;
	public String sendId;
	public boolean isLogoLoaded = false;
	public int versionCode;
	/**
	 * Kept as a String, while download ids elsewhere are ints.
	 */
	public String taskid;
	public boolean isPause = false;
	public int oldVer;

	public String getDescription() {
		return description;
	}

	public long getDiffSize() {
		return diffSize;
	}

	public long getFullSize() {
		return fullSize;
	}

	public String getLogo() {
		return logo;
	}

	public String getName() {
		return name;
	}

	public int getOldVer() {
		return oldVer;
	}

	public String getPkgName() {
		return pkgName;
	}

	public String getSendId() {
		return sendId;
	}

	public String getTaskid() {
		return taskid;
	}

	public String getUpdateType() {
		return updateType;
	}

	public String getUrl() {
		return url;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public boolean isLogoLoaded() {
		return isLogoLoaded;
	}

	public boolean isPause() {
		return isPause;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDiffSize(long diffSize) {
		this.diffSize = diffSize;
	}

	public void setFullSize(long fullSize) {
		this.fullSize = fullSize;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setLogoLoaded(boolean isLogoLoaded) {
		this.isLogoLoaded = isLogoLoaded;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOldVer(int oldVer) {
		this.oldVer = oldVer;
	}

	public void setPause(boolean isPause) {
		this.isPause = isPause;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public void setSendId(String sendId) {
		this.sendId = sendId;
	}

	public void setTaskid(String taskid) {
		this.taskid = taskid;
	}

	public void setUpdateType(String updateType) {
		this.updateType = updateType;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
}
