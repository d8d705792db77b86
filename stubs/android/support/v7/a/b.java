/*
 * Stand-in for the support library's activity base class, which is not to be had under this name.
 * It is a plain framework Activity; e() gives its action bar.
 */
package android.support.v7.a;

import android.app.Activity;

public class b extends Activity {
	private a actionBar;

	public a e() {
		if (actionBar == null) {
			actionBar = new a(getActionBar());
		}
		return actionBar;
	}
}
