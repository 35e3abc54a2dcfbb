package com.bradeza;

import android.content.Context;

/**
 * Colour of a named theme's action bar; the one theme here, "classic", is dark grey.
 */
final class ThemeHelper {
	int getTheme(Context context, String name) {
		return 0xFF333333;
	}
}
