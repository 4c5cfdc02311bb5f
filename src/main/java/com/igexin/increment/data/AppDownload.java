package com.igexin.increment.data;

public class AppDownload {
	private String url;
	private String name;
	private String logo;

	public AppDownload(String url, String name, String logo) {
		this.url = url;
		this.name = name;
		this.logo = logo;
	}

	public String getUrl() {
		return url;
	}

	public String getName() {
		return name;
	}

	public String getLogo() {
		return logo;
	}
}
