package com.bradeza;

import android.view.View;

final class Views {
	/**
	 * The child with the given id, or null for id 0 or no such child.
	 */
	static View find(View root, int id) {
		return id == 0 ? null : root.findViewById(id);
	}
}
