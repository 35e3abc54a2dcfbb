/*
 * Launches the activity through Host, prints each playlist row as a numbered "title - details"
 * line, and renders the window into a PNG. NATIVE graphics mode makes the decor view draw real
 * pixels into the bitmap.
 */
package com.bradeza;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: launches Audio44801 as Android would (see Host), prints the list's rows and
 * writes a screenshot to target/audio44801.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		Host host = new Host();
		Audio44801 activity = host.launch();
		ListAdapter adapter = activity.getListAdapter();
		// The null check skips printing if the activity set no adapter; numbering starts at 1.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			AudioItem item = (AudioItem) adapter.getItem(i);
			System.out.println((i + 1) + ". " + item.getTitle() + " - " + item.getDetails());
		}
		View decor = activity.getWindow().getDecorView();
		// The bitmap matches the decor's laid-out size; createBitmap throws if either size is
		// zero.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// FileOutputStream throws if the target directory does not exist.
		File png = new File("target/audio44801.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
