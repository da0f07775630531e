/*
 * Keeps the rear camera's LED lit while the activity is in the foreground. onResume opens the
 * camera, sets torch mode and starts preview, and onPause undoes those steps in reverse order and
 * releases the camera. The camera field is non-null only between those two callbacks.
 */
package net.renbetia.bedsidepro2;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;

/**
 * Flashlight from SDK 8: the rear camera's LED in torch mode while the screen is shown. Leaving
 * the screen turns it off and releases the camera.
 */
public class FlashlightRear extends Activity {

	/**
	 * Non-null only between onResume and onPause.
	 */
	private Camera camera;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flashlight_froyo_led);

		findViewById(R.id.quit_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		camera.startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		camera.stopPreview();
		// Released on every pause and set to null, so the next onResume opens the camera again.
		camera.release();
		camera = null;
	}

	/**
	 * Reads the whole parameter set, changes the flash mode and writes it back. This works only
	 * while camera is open.
	 */
	private void setFlashMode(String mode) {
		Camera.Parameters parameters = camera.getParameters();
		parameters.setFlashMode(mode);
		camera.setParameters(parameters);
	}
}
