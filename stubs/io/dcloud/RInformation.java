// Stand-in for DCloud's RInformation: resource ids the web app host uses, read from the app's R by reflection.
package io.dcloud;

public class RInformation {
    public static int DRAWABLE_SPLASH = drawable("splash");

    private static int drawable(String name) {
        try {
            return Class.forName("com.galsatix.smartpark.R$drawable").getField(name).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }
}
