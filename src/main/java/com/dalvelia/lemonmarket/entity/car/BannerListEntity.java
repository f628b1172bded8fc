/*
 * Wraps the BannerEntity items of one reply.
 */
package com.dalvelia.lemonmarket.entity.car;

import java.util.ArrayList;

public class BannerListEntity extends DataEntity{
	
	private ArrayList<BannerEntity> list;
	public BannerListEntity(){
		super();
		list = new ArrayList<BannerEntity>();
	}
	
	public ArrayList<BannerEntity> getList(){
		// A null list yields a new empty list on each call; it is not stored, so items added to it
		// are lost.
		return list != null ? list : new ArrayList<BannerEntity>();
	}
	
}
