/*
 * Turns the screen into a light. The window's brightness override is set to the top of its range
 * and the keep-screen-on flag is added. The quit button just finishes the activity.
 */
package net.renbetia.bedsidepro2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

/**
 * Flashlight before SDK 8: a white screen at full window brightness that stays on until quit.
 */
public class flashlight extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flashlight);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// 1.0 is the top of the window's 0..1 scale and overrides the system level only while this
		// window is shown.
		lp.screenBrightness = 1.0f;
		getWindow().setAttributes(lp);
		// Keeps the screen from timing out while the light is on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		findViewById(R.id.quit_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
