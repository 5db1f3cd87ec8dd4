/*
 * Reads QR codes from the live camera preview and returns the first one found to the caller.
 * onResume opens the camera and starts the preview, with this activity as the frame callback. The
 * surface callbacks attach the preview display, which happens at whichever of camera and surface
 * becomes ready second. Each frame goes to onPreviewFrame, which decodes it with the shared reader
 * and finishes on the first hit. onPause releases the camera, so camera is null whenever the
 * screen is not in front. isOpen outlives the pause and setTorch applies it again on resume.
 */
package ui.content;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import baseframe.core.BaseActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.kaopudian.spbike.R;

import java.io.IOException;

/**
 * 扫码界面：相机预览的每一帧按二维码识别，读到的第一个内容以"result"返回给调用者。
 * 也可转到手动输入车辆编号（GradeUnlockActivity），或打开手电筒。
 */
public class SweepLockActivity extends BaseActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {
    // 手动输入界面用它关闭扫码界面
    public static SweepLockActivity _instance;
    private ImageView sweeplock_return_btn;
    private TextView sweeplock_title_txt;
    private SurfaceView sweeplock_preview;
    private TextView sweeplock_input_btn;
    private ImageView sweeplock_open_light;
    /**
     * Null from onPause until the next onResume, which is why the torch click checks it first.
     */
    private Camera camera;
    /**
     * Set only while the surface exists, so onResume can attach the preview at once when it is
     * already there.
     */
    private SurfaceHolder surfaceHolder;
    // 手电筒是否打开
    private boolean isOpen;
    // 已读到二维码，后面的帧不再识别
    private boolean isScanned;
    /**
     * One reader serves every frame; it is reset after each attempt so nothing carries from one
     * frame to the next.
     */
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sweeplock_layout);
        _instance = this;
        initView();
    }

    private void initView() {
        sweeplock_return_btn = (ImageView) findViewById(R.id.sweeplock_return_btn);
        sweeplock_title_txt = (TextView) findViewById(R.id.sweeplock_title_txt);
        sweeplock_preview = (SurfaceView) findViewById(R.id.sweeplock_preview);
        sweeplock_input_btn = (TextView) findViewById(R.id.sweeplock_input_btn);
        sweeplock_open_light = (ImageView) findViewById(R.id.sweeplock_open_light);
        // 从我的认领进入时标题换成认领扫码
        String title = getIntent().getStringExtra("scan_claim");
        // Without the scan_claim extra the title from the layout stays.
        if (title != null) {
            sweeplock_title_txt.setText(title);
        }
        sweeplock_preview.getHolder().addCallback(this);
        sweeplock_return_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sweeplock_input_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SweepLockActivity.this, GradeUnlockActivity.class));
            }
        });
        sweeplock_open_light.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (camera == null) {
                    return;
                }
                // The flag flips first, then setTorch applies it to both the flash mode and the
                // button icon.
                isOpen = !isOpen;
                setTorch();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 相机只在界面可见时占用，手动输入界面开手电筒时要用它
        camera = Camera.open();
        setTorch();
        if (surfaceHolder != null) {
            setPreviewDisplay();
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The callback is cleared before the preview stops and the camera is released, so no frame
        // arrives for a released camera.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the instance still registered clears the field, since a newer SweepLockActivity's
        // onCreate may already have replaced it.
        if (_instance == this) {
            _instance = null;
        }
    }

    private void setTorch() {
        // Needs an open camera; onResume calls it right after Camera.open so the torch matches
        // isOpen again after a pause.
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(isOpen ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        sweeplock_open_light.setImageResource(isOpen ? R.mipmap.xiaoshoudian_highlight : R.mipmap.xiaoshoudian);
    }

    private void setPreviewDisplay() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (camera != null) {
            setPreviewDisplay();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
    }

    /**
     * 预览帧（NV21，前 宽×高 个字节是亮度）按二维码识别，读到就返回结果并关闭
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames can keep arriving after the first hit until finish takes effect; this flag drops
        // them so the result is set only once.
        if (isScanned) {
            return;
        }
        // The preview size is read for every frame, and the source covers the whole frame from the
        // top-left, not mirrored; a 640x480 preview gives a 307200-byte luminance plane.
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        String text;
        try {
            text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            // 这一帧没有可读的二维码，等下一帧
            return;
        } finally {
            // Runs on every path, including the early return for a frame with no code.
            reader.reset();
        }
        isScanned = true;
        Intent intent = new Intent();
        intent.putExtra("result", text);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Nothing happens here on a network change; scanning uses only the camera.
     */
    @Override
    public void noNet() {

    }

    @Override
    public void haveNet() {

    }
}
