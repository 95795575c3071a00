/*
 * Identifies one of three DESFire master keys (default TDEA, default AES, card master) by ids 0 to
 * 2.
 */
package com.evlavel.pcsc.modules.privatecomm.enums;

import com.evlavel.helper.IdEnum;

public enum DesfireMasterType implements IdEnum<Integer> {
	DEFAULT_TDEA_CARD_MASTER(0), DEFAULT_AES_CARD_MASTER(1), CARD_MASTER(2);

	private final int id;

	DesfireMasterType(int id) {
		this.id = id;
	}

	@Override
	public Integer getId() {
		return id;
	}
}
