package net.renbetia.bedsidepro2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BedsideTest {

	@Test
	public void opensFromLauncherIntent() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		bedside clock = Robolectric.buildActivity(bedside.class, launch).create().start().resume().get();
		TextView time = clock.findViewById(R.id.time);
		assertNotNull(time.getText());
		System.out.println("time=" + time.getText());
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
