/*
 * Stand-in for the support library's action bar, which is not to be had under this name. It hands
 * each call on to the framework's ActionBar.
 */
package android.support.v7.a;

import android.app.ActionBar;
import android.view.View;

public class a {
	private final ActionBar bar;

	a(ActionBar bar) {
		this.bar = bar;
	}

	/** Sets the display options, e.g. 16 (ActionBar.DISPLAY_SHOW_CUSTOM). */
	public void b(int options) {
		bar.setDisplayOptions(options);
	}

	/** Inflates the layout into the bar as its custom view. */
	public void a(int layoutResId) {
		bar.setCustomView(layoutResId);
	}

	public View a() {
		return bar.getCustomView();
	}
}
