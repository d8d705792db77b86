/*
 * Stand-in for the support library's Toolbar, which is not to be had under this name. It is the
 * framework's Toolbar; b(start, end) sets the content insets.
 */
package android.support.v7.widget;

import android.content.Context;

public class Toolbar extends android.widget.Toolbar {
	public Toolbar(Context context) {
		super(context);
	}

	public void b(int start, int end) {
		setContentInsetsRelative(start, end);
	}
}
