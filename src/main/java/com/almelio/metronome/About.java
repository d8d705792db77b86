/*
 * Shows the about screen: it loads the about layout, puts a custom view in the action bar with no
 * padding, opens a web page when the image is tapped, and closes on any touch that no child view
 * handles.
 */
package com.almelio.metronome;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toolbar;

public class About extends Activity {
	final String facebookUrl = "http://www.facebook.com/exampleapppage";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		ActionBar actionBar = getActionBar();
		// show the custom action bar view
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbarabout);

		try {
			// The custom view's parent is cast to Toolbar to clear its insets and padding; if the
			// lookup or cast throws, the exception is swallowed and the default insets stay.
			Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
			parent.setContentInsetsAbsolute(0, 0);
			parent.setPadding(0, 0, 0, 0);
		} catch (Exception ex) {
		}

		ImageView nav = (ImageView) findViewById(R.id.imageView1);
		nav.setOnClickListener(new OpenFacebookListener());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the menu key so it does nothing here.
		if (keyCode == KeyEvent.KEYCODE_MENU)
			return true;
		else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	private class OpenFacebookListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// ACTION_VIEW on an http URI lets the system choose which installed app opens the
			// page.
			Intent i = new Intent(Intent.ACTION_VIEW).setData(Uri
					.parse("http://www.facebook.com/exampleapppage"));
			startActivity(i);
		}
	}
}
