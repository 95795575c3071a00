package com.evlavel.pcsc.modules.privatecomm.enums;

/**
 * This is an enumeration of the KEKs together with the name under which each key is looked up.
 */
public enum Kek {
	/**
	 * kekId is the lookup name. This enum does not implement IdEnum, although it has getId.
	 */
	PersonalizatorKey(0, "personalizatorKEK"),
	KmsKey(1, "kmsKEKkey");

	private final int id;
	private final String kekId;

	Kek(int id, String kekId) {
		this.id = id;
		this.kekId = kekId;
	}

	public Integer getId() {
		return id;
	}

	public String getKekId() {
		return kekId;
	}
}
