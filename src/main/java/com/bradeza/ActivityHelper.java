/*
 * Static helpers for a screen's action bar: they turn on up navigation, paint the bar in the theme
 * color and set the launcher icon. They also read the launcher icon size in pixels and the app
 * name from resources, and tell whether a menu item is the home item.
 */
package com.bradeza;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

final class ActivityHelper {
	/**
	 * The launcher icon size in pixels.
	 */
	static int getIconSize(Context context) {
		return context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
	}

	static String getAppName(Context context, int iconSize) {
		return context.getString(R.string.app_name);
	}

	static void setupActionBar(ActionBar actionBar, boolean homeAsUp, int themeColor) {
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
		// The background is a flat ColorDrawable, so themeColor must be a full ARGB int.
		actionBar.setBackgroundDrawable(new ColorDrawable(themeColor));
	}

	static void setIcon(ActionBar actionBar, int iconSize) {
		actionBar.setIcon(R.drawable.ic_launcher);
	}

	static void updateActionBar(ActionBar actionBar, int iconSize) {
		// Unlike setIcon, this tolerates a screen that has no action bar.
		if (actionBar != null) {
			setIcon(actionBar, iconSize);
		}
	}

	/**
	 * The home item needs nothing on this top-level screen; other items are not handled here.
	 */
	static boolean handleOptionsItem(Activity activity, MenuItem item) {
		return item.getItemId() == android.R.id.home;
	}
}
