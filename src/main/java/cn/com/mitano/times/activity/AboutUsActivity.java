/*
 * Shows the about layout and, when the base class has a back button, makes it visible so the
 * header can close the screen.
 */
package cn.com.mitano.times.activity;

import android.os.Bundle;
import android.view.View;

import cn.com.mitano.times.R;

/**
 * About screen; the header's back button closes it.
 */
public class AboutUsActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.about);
		if (back != null) {
			back.setVisibility(View.VISIBLE);
		}
	}
}
