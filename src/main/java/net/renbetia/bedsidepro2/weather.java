/*
 * Works out a location for weather lookups. When the "my location" preference is on, which is the
 * default, it takes the last known position from the best enabled coarse provider picked at
 * construction. It reverse-geocodes that position to one address and returns the address's postal
 * code, or null. Otherwise it returns the custom location text saved in preferences. updateWeather
 * calls getLocation, ignores its result and always returns true. The context, location manager and
 * geocoder are static, so each new instance replaces them for every other instance.
 */
package net.renbetia.bedsidepro2;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.util.List;

public class weather {
        
        /**
         * Read once in the constructor, so a later change to prefs_logging is not seen by an
         * existing instance.
         */
        private boolean mLOG = false;
        private Criteria loc_criteria;
        private Location location;
        /**
         * Static: the last constructed instance's manager is the one every instance uses.
         */
        private static LocationManager locMgr;
        private static Geocoder geocoder;
        private List<Address> addresses;
        private String provider;
        private static Context ctx;
        
        
        public weather(Context context) {
                ctx = context;
                mLOG = useLogcat(context);
                locMgr = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
                geocoder = new Geocoder(ctx);
                loc_criteria = new Criteria();
                loc_criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                // Chosen once per instance; because only enabled providers are considered, the
                // result is null when none are enabled.
                provider = locMgr.getBestProvider(loc_criteria, true);
        }
        
        
        /**
         * The lookup result is not kept or returned; the method always reports true.
         */
        public boolean updateWeather() {
                getLocation();
                
                return true;
        }
        
        
        private String getLocation() {
                String rstring;
                // Defaults to true, so a device with no saved choice uses its own location.
                if (checkWeatherAutoLocation()) {
                        // With no provider enabled at construction there is no place to ask for.
                        location = (provider == null) ? null : locMgr.getLastKnownLocation(provider);
                        // Cleared so that a failed lookup leaves no earlier address behind.
                        addresses = null;
                        try {
                                if (location != null) addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        } catch (IOException gex) {
                                // Logged only when prefs_logging is on.
                                if (mLOG) Log.d("Bedside", "Weather: Weather Geocoder IOException: " + gex);
                        }
                        // Null without a known place or an address for it.
                        rstring = (addresses == null || addresses.isEmpty()) ? null : addresses.get(0).getPostalCode();
                } else {
                        // Returned exactly as saved, for example the default "New York, NY",
                        // whereas the automatic branch returns a postal code.
                        rstring = checkWeatherCustomLocation();
                }
                return rstring;
        }
        
        
        private boolean checkWeatherAutoLocation() {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
                Boolean prefsReturn = new Boolean(prefs.getBoolean("prefs_weather_mylocation", true));
                return prefsReturn;
        }
        
        
        private String checkWeatherCustomLocation() {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
                String prefsReturn = new String(prefs.getString("prefs_weather_customlocation", "New York, NY"));
                return prefsReturn;
        }
        
        
        /**
         * Takes the context as a parameter and reads prefs_logging, which defaults to off.
         */
        private boolean useLogcat(Context context) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                Boolean prefsReturn = new Boolean(prefs.getBoolean("prefs_logging", false));
                return prefsReturn;
        }
        

}
