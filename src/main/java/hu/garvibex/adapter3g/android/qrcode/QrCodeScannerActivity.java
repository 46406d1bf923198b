package hu.garvibex.adapter3g.android.qrcode;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import hu.garvibex.adapter3g.android.R;
import hu.garvibex.adapter3g.android.devicememory.Settings;
import hu.garvibex.adapter3g.android.enums.Message;
import hu.garvibex.adapter3g.android.helpers.MyContextWrapper;
import hu.garvibex.adapter3g.android.permission.AppPermission;
import hu.garvibex.adapter3g.android.services.GeneralMethods;

import java.io.IOException;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * Scans a QR or Data Matrix code with the camera. The first decoded text is sent as the local
 * broadcast PASS_DATAS_FROM_QR_CODE_SCANNER_TO_SUCC_AD_DEV_FRAGMENT (action and String extra
 * under the same key), which AddNew3GAdapter processes when it resumes; then the activity closes.
 */
public class QrCodeScannerActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final int CAMERA_PERMISSION_REQUEST = 3;

    private final MultiFormatReader reader = new MultiFormatReader();

    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private boolean surfaceCreated = false;
    private boolean decoded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        GeneralMethods.getInstance().setLanguage(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_scanner);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX));
        reader.setHints(hints);

        SurfaceView preview = findViewById(R.id.qrScannerPreview);
        surfaceHolder = preview.getHolder();
        surfaceHolder.addCallback(this);

        findViewById(R.id.qrCodeCancelBtn).setOnClickListener(v -> finish());
    }

    /**
     * Opens the camera when the CAMERA permission is granted; otherwise asks for it, and the answer
     * arrives in onRequestPermissionsResult.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!AppPermission.isPermissionRequestRequired(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST)) {
            startCamera();
        }
    }

    /**
     * Granted: the camera opens. Refused: the user is told and the scanner closes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != CAMERA_PERMISSION_REQUEST) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            Toast.makeText(this, getResources().getString(R.string.NoAllPermission), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * The camera is released so other apps can use it; onResume opens it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Opens the back camera and starts the preview; every preview frame goes to onPreviewFrame.
     * The preview is shown once the surface exists (here, or later in surfaceCreated).
     */
    private void startCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (RuntimeException ex) {
            Log.e("tcc_log", "QrCodeScannerActivity, Camera.open ==> " + ex.getMessage());
        }
        if (camera == null) {
            return;
        }
        camera.setPreviewCallback(this);
        if (surfaceCreated) {
            setPreviewDisplay();
        }
        camera.startPreview();
    }

    private void setPreviewDisplay() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException ex) {
            Log.e("tcc_log", "QrCodeScannerActivity, setPreviewDisplay ==> " + ex.getMessage());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceCreated = true;
        if (camera != null) {
            setPreviewDisplay();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceCreated = false;
    }

    /**
     * Decodes one preview frame (NV21: its first width × height bytes are the luminance). A frame
     * without a readable code is skipped; the first decoded text is sent and the scanner closes.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (decoded || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
        Result result;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException ex) {
            return;
        } finally {
            reader.reset();
        }

        decoded = true;
        Intent intent = new Intent(Message.PASS_DATAS_FROM_QR_CODE_SCANNER_TO_SUCC_AD_DEV_FRAGMENT.toString());
        intent.putExtra(Message.PASS_DATAS_FROM_QR_CODE_SCANNER_TO_SUCC_AD_DEV_FRAGMENT.toString(), result.getText());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        String lang = Settings.getLanguage(newBase);
        if (lang != null && !lang.equals("")) {
            super.attachBaseContext(MyContextWrapper.wrap(newBase, lang));
        } else {
            super.attachBaseContext(newBase);
        }
    }
}
