/*
 * Checks the weather helper against the location sources it reads. updateWeather must return true
 * with no last known place, with a place but an empty geocoder result, with a postal code, and
 * with the my-location preference off. It also pins the Fahrenheit–Celsius helpers to truncation
 * toward zero.
 */
package net.renbetia.bedsidepro2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The weather location and temperature conversions. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void locationComesFromTheLastKnownPlaceOrTheCustomText() {
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Without a known place, or an address for it, there is no postal code and no crash.
		assertTrue(new weather(app).updateWeather());
		// Every provider gets the same fix, so whichever provider the code asks returns a
		// location.
		for (String provider : locations.getAllProviders()) {
			Location here = new Location(provider);
			here.setLatitude(40.7);
			here.setLongitude(-74.0);
			shadowOf(locations).setLastKnownLocation(provider, here);
		}
		Address address = new Address(Locale.US);
		address.setPostalCode("10001");
		weather weather = new weather(app);
		// The geocoder is a static field on weather, read by reflection only after an instance
		// exists; its shadow then decides what address lookups return.
		Geocoder geocoder = ReflectionHelpers.getStaticField(weather.class, "geocoder");
		shadowOf(geocoder).setFromLocation(List.of(address));
		assertTrue(weather.updateWeather());
		// An empty address list means no postal code, which must still not fail the update.
		shadowOf(geocoder).setFromLocation(List.of());
		assertTrue(weather.updateWeather());

		// With my-location off, the location comes from the custom text instead of the last known
		// place.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefs_weather_mylocation", false).commit();
		assertTrue(new weather(app).updateWeather());
	}

	@Test
	public void conversionsTruncateTowardZero() {
		// (100 − 32) × 5 / 9 is 37.7…, truncated to 37.
		assertEquals(37, weatherUtils.fahrenheitToCelsius(100));
		// (0 − 32) × 5 / 9 is −17.7…; truncation toward zero gives −17, not −18.
		assertEquals(-17, weatherUtils.fahrenheitToCelsius(0));
		// 37 × 9 / 5 + 32 is 98.6, truncated to 98.
		assertEquals(98, weatherUtils.celsiusToFahrenheit(37));
	}
}
