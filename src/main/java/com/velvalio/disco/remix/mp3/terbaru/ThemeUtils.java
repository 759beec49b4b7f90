/*
 * Resolves attributes on a context's theme, following references, and wraps contexts in a chosen
 * theme so getPrimaryColor and getSecondaryColor can read that theme's colorPrimary and
 * colorAccent.
 */
package com.velvalio.disco.remix.mp3.terbaru;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.ContextThemeWrapper;
import android.util.TypedValue;

/**
 * Colours and themes read from the current theme's attributes.
 */
public class ThemeUtils {
	/** The colour of a theme attribute, -1 when the theme has none. */
	public static int resolveColor(Context context, int attr) {
		TypedValue value = new TypedValue();
		if (!context.getTheme().resolveAttribute(attr, value, true)) {
			return -1;
		}
		// A nonzero resourceId means the attribute pointed at a colour resource, which is loaded;
		// otherwise data holds the colour inline.
		return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : value.data;
	}

	/** The theme a theme attribute refers to, 0 when none. */
	public static int resolveThemeId(Context context, int attr) {
		TypedValue value = new TypedValue();
		return context.getTheme().resolveAttribute(attr, value, true) ? value.resourceId : 0;
	}

	public static Context getThemedContext(Context context, int themeResId) {
		return new ContextThemeWrapper(context, themeResId);
	}

	/** The highlight colour of a themed context. */
	public static int getPrimaryColor(Context themed) {
		return resolveColor(themed, R.attr.colorPrimary);
	}

	/** The dim colour of a themed context, or the fallback when it has none. */
	public static int getSecondaryColor(Context themed, int fallback) {
		// Reads colorAccent, and the -1 returned by resolveColor is what selects the fallback.
		int color = resolveColor(themed, R.attr.colorAccent);
		return color != -1 ? color : fallback;
	}
}
