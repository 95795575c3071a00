/*
 * Lists DESFire file kinds, from standard and backup files to record and transaction MAC files,
 * with ids 1 to 5.
 */
package com.evlavel.pcsc.modules.privatecomm.enums;

import com.evlavel.helper.IdEnum;

public enum DesfireFileType implements IdEnum<Integer> {
	STANDARD(1),
	BACKUP(2),
	LINEAR_RECORD(3),
	CYCLIC_RECORD(4),
	TRANSACTION_MAC(5);
	
	private final int id;
	
	DesfireFileType(int id) {
		this.id = id;
	}

	@Override
	public Integer getId() {
		return id;
	}

}
