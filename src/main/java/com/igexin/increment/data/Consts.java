package com.igexin.increment.data;

public class Consts {
	// client id and app id of the push SDK, set by the "bindApp" action
	public static String CID;
	public static String APPID;

	// update server (queryUpdate, recommend, bindApp, reportApps)
	public static String UPDATE_URL = "https://update.service.example/api.php";
	// BI report server (upload_BI)
	public static String REPORT_URL = "https://report.service.example/api.php";
}
