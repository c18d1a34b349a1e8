/*
 * Shows the installed version on the about screen and closes it when the back view is tapped. The
 * version comes from the package manager when it can be read.
 */
package com.evsaria.orderdishapp.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evsaria.orderdishapp.R;

/**
 * 关于：显示版本号
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// Fallback value: if the lookup below throws, the label reads "v1.0".
		String versionName = "1.0";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.about_version)).setText("v" + versionName);
		findViewById(R.id.about_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only closes this screen; it starts nothing and returns no result.
				finish();
			}
		});
	}
}
