/*
 * Selects between HSM (id 0) and SSM (id 1) storage, with the id returned through getId.
 */
package com.evlavel.pcsc.modules.privatecomm.enums;

import com.evlavel.helper.IdEnum;

public enum KeyStorage implements IdEnum<Integer> {
	//distinguishes HSM/SSM
	HSM(0), SSM(1);

	private Integer id;
	
	KeyStorage(Integer id) {
		this.id = id;
	}

	@Override
	public Integer getId() {
		return id;
	}
}
