/*
 * Lists SAM models AV2, AV3 and AVX plus a MIXED value, with ids 1 to 4.
 */
package com.evlavel.pcsc.modules.privatecomm.enums;

import com.evlavel.helper.IdEnum;

public enum SamModelType implements IdEnum<Integer> {
	AV2(1), AV3(2), AVX(3), MIXED(4);

    private final int id;

    SamModelType(int id) {
        this.id = id;
    }

	@Override
	public Integer getId() {
		return id;
	}
}
