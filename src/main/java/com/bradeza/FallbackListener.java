/*
 * Callback pair: reset a fallback index, or show the next fallback in a view.
 */
package com.bradeza;

import android.view.View;

public interface FallbackListener {
	void resetFallbackIndex();

	void showNextFallback(View view);
}
