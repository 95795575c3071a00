/*
 * Tells secret, private and public keys apart by fixed ids 1 to 3, returned through getId.
 */
package com.evlavel.pcsc.modules.privatecomm.enums;

import com.evlavel.helper.IdEnum;

public enum KeySymmetryType implements IdEnum<Integer> {
	SECRET_KEY(1),
	PRIVATE_KEY(2),
	PUBLIC_KEY(3);

	private final int id;

	@Override
	public Integer getId() {
		return id;
	}

	KeySymmetryType(int id) {
		this.id = id;

	}


}
