/*
 * Lists numeric data types, each with an id and a width in bytes. Signed and unsigned variants
 * share a width; for example, SHORT and UNSIGNED_SHORT are both 2.
 */
package com.evlavel.pcsc.modules.privatecomm.enums;

import com.evlavel.helper.IdEnum;

public enum DataType implements IdEnum<Integer> {
	BYTE(1, 1),
	SHORT(2, 2),
	UNSIGNED_SHORT(3, 2),
	INTEGER(4, 4),
	UNSIGNED_INTEGER(5, 4);

    private final int id;
    private final int size;

    DataType(int id, int size) {
        this.id = id;
        this.size = size;
    }

	@Override
	public Integer getId() {
		return id;
	}

    public int getSize() {
        return size;
    }
}
