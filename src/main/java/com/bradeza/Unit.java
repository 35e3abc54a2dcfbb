/*
 * An empty type that outside code can build only through its byte constructor, whose argument is
 * ignored.
 */
package com.bradeza;

public final class Unit {

	private Unit() {
	}

	Unit(byte marker) {
		this();
	}

}
