/*
 * Wraps a list of KeyValueEntity items, created empty at construction.
 */
package com.dalvelia.lemonmarket.entity.car;

import com.dalvelia.lemonmarket.entity.KeyValueEntity;

import java.util.ArrayList;

public class IdNameListEntity extends DataEntity{
	
	private ArrayList<KeyValueEntity> list;
	/**
	 * Separate from the total inherited from DataEntity; getTotle reads only this field, which
	 * stays 0 unless assigned.
	 */
	private int totle;
	
	public IdNameListEntity(){
		super();
		list = new ArrayList<KeyValueEntity>();
	}
	
	public ArrayList<KeyValueEntity> getList(){
		return list;
	}

	public int getTotle() {
		return totle;
	}

}
