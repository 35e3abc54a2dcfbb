/*
 * Decodes a drawable resource into a bitmap and sets it on the view.
 */
package com.bradeza;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

final class ImageHelper {
	static void loadImage(ImageView view, Resources resources, int resId) {
		view.setImageBitmap(BitmapFactory.decodeResource(resources, resId));
	}
}
