package com.almelio.metronome;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Any touch closes this screen.
 */
public class About extends android.support.v7.a.b {
	final String facebookUrl = "http://www.facebook.com/exampleapppage";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		android.support.v7.a.a actionBar = e();
		// show the custom action bar view
		actionBar.b(16);
		actionBar.a(R.layout.actionbarabout);

		try {
			Toolbar parent = (Toolbar) actionBar.a().getParent();
			parent.b(0, 0);
			parent.getContentInsetEnd();
			parent.setPadding(0, 0, 0, 0);
		} catch (Exception ex) {
		}

		// Tapping this image opens the page.
		ImageView nav = (ImageView) findViewById(R.id.imageView1);
		nav.setOnClickListener(new OpenFacebookListener());
	}

	/**
	 * Consumes the menu key so no options menu opens. Other keys get default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU)
			return true;
		else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * A touch anywhere on the screen finishes the activity.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	/**
	 * Opens the page in whichever app handles ACTION_VIEW for web links.
	 */
	private class OpenFacebookListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(Intent.ACTION_VIEW).setData(Uri
					.parse("http://www.facebook.com/exampleapppage"));
			startActivity(i);
		}
	}
}
