/*
 * Wraps a list of car records, starting empty so getList never returns null.
 */
package com.dalvelia.lemonmarket.entity.car;

import java.util.ArrayList;

public class MCarListEntity extends DataEntity {
	private ArrayList<MCarEntity> list = new ArrayList<MCarEntity>();

	public ArrayList<MCarEntity> getList() {
		return list;
	}
}
