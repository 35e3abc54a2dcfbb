package com.bradeza;

import android.app.ListActivity;

final class ThemeApplier {
	/**
	 * Lets the background image show through the list while it scrolls.
	 */
	static void apply(ListActivity activity) {
		activity.getListView().setCacheColorHint(0);
	}
}
