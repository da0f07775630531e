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

/**
 * Resolves the location used for weather: a postal code from the device location, or the custom
 * text from preferences.
 */
public class weather {
        
        private boolean mLOG = false;
        private Criteria loc_criteria;
        private Location location;
        private static LocationManager locMgr;
        private static Geocoder geocoder;
        private List<Address> addresses;
        private String provider;
        /**
         * These are static, so every new instance replaces the manager, geocoder and context for
         * all instances.
         */
        private static Context ctx;
        
        
        public weather(Context context) {
                ctx = context;
                mLOG = useLogcat(context);
                locMgr = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
                geocoder = new Geocoder(ctx);
                loc_criteria = new Criteria();
                loc_criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                // Picks the best enabled provider for coarse accuracy once, at construction.
                provider = locMgr.getBestProvider(loc_criteria, true);
        }
        
        
        /**
         * The location string is discarded, and the result is always true.
         */
        public boolean updateWeather() {
                getLocation();
                
                return true;
        }
        
        
        private String getLocation() {
                String rstring;
                // With auto location on, the result is a postal code. Otherwise it is free text
                // such as "New York, NY".
                if (checkWeatherAutoLocation()) {
                        location = locMgr.getLastKnownLocation(provider);
                        try {
                                // Asks for at most one address, and only that first one is read.
                                addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        } catch (IOException gex) {
                                // Logged only when prefs_logging is on. addresses keeps whatever
                                // it held before.
                                if (mLOG) Log.d("Bedside", "Weather: Weather Geocoder IOException: " + gex);
                        }
                        // Requires the geocoder to have returned at least one address.
                        rstring = addresses.get(0).getPostalCode();
                } else {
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
        
        
        private boolean useLogcat(Context context) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                Boolean prefsReturn = new Boolean(prefs.getBoolean("prefs_logging", false));
                return prefsReturn;
        }
        

}
