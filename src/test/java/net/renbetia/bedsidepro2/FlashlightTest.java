/*
 * Drives both flashlight activities through Robolectric. The rear one must hold the camera in
 * torch mode with a running preview while shown, then turn the flash off and release the camera
 * once paused after quit. The white-screen one must run at full window brightness with the screen
 * kept on.
 */
package net.renbetia.bedsidepro2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** Both flashlight screens. */
@RunWith(RobolectricTestRunner.class)
public class FlashlightTest {

	@Test
	public void rearLedBurnsWhileShownAndQuitTurnsItOff() {
		ActivityController<FlashlightRear> controller = Robolectric.buildActivity(FlashlightRear.class).setup();
		// The activity keeps its camera in a private field named camera, read by reflection so the
		// shadow can report preview and release state.
		Camera camera = ReflectionHelpers.getField(controller.get(), "camera");
		ShadowCamera led = shadowOf(camera);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		assertTrue(led.isPreviewing());

		controller.get().findViewById(R.id.quit_button).performClick();
		assertTrue(controller.get().isFinishing());
		// Clicking quit only marks the activity as finishing; the torch goes off and the camera is
		// released when pause runs, so these asserts come after it.
		controller.pause();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		assertTrue(led.isReleased());
	}

	@Test
	public void whiteScreenAtFullBrightnessStaysOnUntilQuit() {
		flashlight light = Robolectric.buildActivity(flashlight.class).setup().get();
		WindowManager.LayoutParams window = light.getWindow().getAttributes();
		// A delta of zero demands exactly 1.0, the window's maximum brightness.
		assertEquals(1.0f, window.screenBrightness, 0.0f);
		assertTrue((window.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		light.findViewById(R.id.quit_button).performClick();
		assertTrue(light.isFinishing());
	}
}
