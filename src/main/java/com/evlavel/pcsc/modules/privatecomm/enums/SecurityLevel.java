/*
 * Defines three levels, HIGH, NORMAL and LOW, with ids 0, 1 and 2 returned by getId.
 */
package com.evlavel.pcsc.modules.privatecomm.enums;

import com.evlavel.helper.IdEnum;

public enum SecurityLevel implements IdEnum<Integer> {
	HIGH(0), NORMAL(1), LOW(2);
	
	private final int id;

	@Override
	public Integer getId() {
		return id;
	}
	
	SecurityLevel(int id) {
		this.id = id;
	}
}
