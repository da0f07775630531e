package net.renbetia.bedsidepro2;

public class weatherUtils {

        public weatherUtils() {
        }
        
        // Fahrenheit Degrees to Celsius Degrees
        public static int fahrenheitToCelsius(int tFahrenheit) {
                // The cast truncates toward zero: 100°F gives 37.77, which becomes 37. 0°F gives
                // -17.77, which becomes -17.
                return (int) ((tFahrenheit-32)*(5f/9f));
        }
        
        // Celsius Degrees to Fahrenheit Degrees
        public static int celsiusToFahrenheit(int tCelsius) {
                // The cast truncates: 37°C gives 98.6, which becomes 98.
                return (int) ((tCelsius*1.8f)+32);
        }
        

}
