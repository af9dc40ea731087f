// Stand-in for the zbar scanner module's CameraManager (camera preview and zbar decoding need the device):
// the scanned text is what the host supplies through supplyScan(String); the torch is kept as a state.
package zbarcode.camera;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class CameraManager {
    /** Receives a scanned text on the main thread while scanning. */
    public interface ScanCallback {
        void onScanResult(String result);
    }

    private static boolean sLightOn;
    private static ScanCallback sCallback;

    public CameraManager(Context context) {
    }

    public void openLight() {
        sLightOn = true;
    }

    public void offLight() {
        sLightOn = false;
    }

    /** Host entry: whether the torch is on. */
    public static boolean isLightOn() {
        return sLightOn;
    }

    public void startScan(ScanCallback callback) {
        sCallback = callback;
    }

    public void stopScan() {
        sCallback = null;
    }

    /** Host entry: the camera read this text. False when nothing is scanning. */
    public static boolean supplyScan(final String text) {
        final ScanCallback callback = sCallback;
        if (callback == null) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onScanResult(text));
        return true;
    }
}
