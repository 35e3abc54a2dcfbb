package com.bradeza;

import android.content.Context;

/**
 * Colour of a named theme's action bar; "classic" and unknown names give the dark grey.
 */
final class ThemeHelper {
	int getTheme(Context context, String name) {
		return "light".equals(name) ? 0xFFDDDDDD : 0xFF333333;
	}
}
