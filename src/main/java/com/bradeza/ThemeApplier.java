package com.bradeza;

import android.app.ListActivity;
import android.graphics.Color;

final class ThemeApplier {
	/**
	 * Lets the background image show through the list while it scrolls.
	 */
	static void apply(ListActivity activity) {
		activity.getListView().setCacheColorHint(Color.TRANSPARENT);
	}
}
