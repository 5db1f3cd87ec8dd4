// The camera's view stand-in (a device): puts a QR code in front of the phone's camera as one NV21 preview frame.
package camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * Shows a QR code holding {@code text} to the camera the given screen holds: the code is drawn black on
 * white in the middle of a preview-size frame (luminance plane, then a neutral colour plane) and handed to
 * the camera's preview callback, as the camera does with each frame it captures.
 */
public class QrCamera {

    public static void show(Activity screen, String text) throws Exception {
        Camera camera = cameraOf(screen);
        Camera.Size size = camera.getParameters().getPreviewSize();
        int side = Math.min(size.width, size.height) * 3 / 4;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        int left = (size.width - side) / 2, top = (size.height - side) / 2;
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                boolean dark = x >= left && x < left + side && y >= top && y < top + side && code.get(x - left, y - top);
                frame[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /** The open camera the screen keeps in one of its fields. */
    private static Camera cameraOf(Activity screen) throws IllegalAccessException {
        for (Field field : screen.getClass().getDeclaredFields()) {
            if (field.getType() == Camera.class) {
                field.setAccessible(true);
                Camera camera = (Camera) field.get(screen);
                if (camera != null) {
                    return camera;
                }
            }
        }
        throw new IllegalStateException(screen.getClass().getSimpleName() + " has no open camera");
    }
}
