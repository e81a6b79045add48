/*
 * Replaces Toast.makeText under Robolectric: ShadowToast.makeText makes the toast as usual, and it
 * is then given a new, empty TextView as its view, so getView() on it is not null.
 */
package com.DalraNia;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** The host's fix: a text toast has a view, as on a device for an app targeting SDK 22. */
@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast {

	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = ShadowToast.makeText(context, text, duration);
		toast.setView(new TextView(context));
		return toast;
	}
}
