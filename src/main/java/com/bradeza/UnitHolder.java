/*
 * Creates one Unit when the class initializes and exposes it as INSTANCE.
 */
package com.bradeza;

final class UnitHolder {

	public static final Unit INSTANCE;

	static {
		INSTANCE = new Unit((byte) 0);
	}

}
