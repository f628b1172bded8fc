/*
 * Wraps the CarEntity items of one reply in a list created at construction, so getList returns a
 * list rather than null unless the field is replaced.
 */
package com.dalvelia.lemonmarket.entity.car;

import java.util.ArrayList;

public class CarListEntity extends DataEntity{
	
	private ArrayList<CarEntity> list;
	
	public ArrayList<CarEntity> getList(){
		return list;
	}
	
	public CarListEntity(){
		super();
		list = new ArrayList<CarEntity>();
	}

}
