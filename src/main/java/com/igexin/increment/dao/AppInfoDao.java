package com.igexin.increment.dao;

import android.content.ContentValues;

import com.igexin.increment.data.AppInfo;
import com.igexin.increment.data.BasicDataHelper;
import com.igexin.increment.service.IncrementService;

/**
 * The apps being downloaded, by download task id. The receiver and the download callback look
 * them up in IncrementService.notificationInfoMap.
 */
public class AppInfoDao {
	private BasicDataHelper helper;

	public AppInfoDao(BasicDataHelper helper) {
		this.helper = helper;
	}

	public void insert(int taskId, AppInfo appInfo) {
		ContentValues values = new ContentValues();
		values.put("id", taskId);
		values.put("name", appInfo.getName());
		values.put("pkgname", appInfo.getPkgName());
		values.put("versionName", appInfo.getVersionName());
		values.put("versionCode", appInfo.getVersionCode());
		values.put("updateType", appInfo.getUpdateType());
		values.put("url", appInfo.getUrl());
		values.put("logo", appInfo.getLogo());
		values.put("description", appInfo.getDescription());
		values.put("fullSize", appInfo.getFullSize());
		values.put("diffSize", appInfo.getDiffSize());
		values.put("taskid", appInfo.getTaskid());
		values.put("sendId", appInfo.getSendId());
		helper.insert("appinfo", values);
		IncrementService.notificationInfoMap.put(taskId, appInfo);
	}

	public void deleteAppInfoById(int taskId) {
		helper.delete("appinfo", "id = ?", new String[] { String.valueOf(taskId) });
	}
}
