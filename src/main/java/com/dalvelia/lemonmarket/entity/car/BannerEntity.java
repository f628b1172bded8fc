/*
 * Holds one banner record as three strings, id, pic_url and url, each starting as "" and changed
 * through its setter.
 */
package com.dalvelia.lemonmarket.entity.car;

public class BannerEntity extends DataEntity{
	private String id;
	private String pic_url;
	private String url;
	
	public BannerEntity(){
		super();
		id = "";
		pic_url = "";
		url = "";
	}

	public String getId() {
		return id;
	}

	public String getPic_url() {
		return pic_url;
	}
	
	public String getUrl() {
		return url;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
}
