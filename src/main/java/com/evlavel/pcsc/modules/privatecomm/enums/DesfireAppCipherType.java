/*
 * Lists DESFire application cipher choices, each with a fixed id from 1 to 3, returned by getId.
 */
package com.evlavel.pcsc.modules.privatecomm.enums;

import com.evlavel.helper.IdEnum;

public enum DesfireAppCipherType implements IdEnum<Integer> {
	TDEA16 (1),
	TDEA32 (2),
	AES (3);
	
	private final int id;
	
	DesfireAppCipherType(int id) {
		this.id = id;
	}

	@Override
	public Integer getId() {
		return id;
	}

}
