/*
 * Shows the back-camera preview and tries to decode a QR code from each frame, handing the first
 * result to qrLeido. iniciarCamara is called from onResume, surfaceCreated and a granted
 * permission, but it opens the camera only when every condition holds: no camera open, nothing
 * read yet, surface ready and permission granted. liberarCamara is its counterpart, called from
 * onPause, surfaceDestroyed, after a read and on any open error. The leido flag is shared by both
 * paths: once set, frames are ignored and the camera is never reopened. Failures end in a dialog
 * whose only way out closes the screen.
 */
package com.norravio.vive;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norravio.vive.models.Sectores;
import com.norravio.vive.util.Util;
import com.norravio.vive.util.UtilAnalytics;
import com.norravio.vive.util.UtilImagen;

/**
 * QR reader for the QR contest (menu id 22) and the QR rating (menu id 23). Shows the back camera
 * and decodes every preview frame; the first code read goes to EnviarConcursoActivity with the
 * same "sector" and the text as "qr", and this screen closes.
 */
public class QRActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback, ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String TAG = QRActivity.class.getSimpleName();
    /**
     * Request code that onRequestPermissionsResult matches to recognise the camera request.
     */
    private static final int PERM_CAMARA = 1;

    /**
     * Taken from the "sector" extra or from the saved state, and passed on unchanged to
     * EnviarConcursoActivity.
     */
    private Sectores sectorPadre;
    private SurfaceHolder surfaceHolder;
    /**
     * True only between surfaceCreated and surfaceDestroyed; the preview cannot start without a
     * surface.
     */
    private boolean surfaceLista = false;
    private Camera camera;
    /**
     * Preview frame size read when the camera opens; onPreviewFrame needs it to interpret the raw
     * frame bytes.
     */
    private int anchoPreview;
    private int altoPreview;
    /**
     * Set when a code decodes, so later frames and later onResume calls do nothing.
     */
    private boolean leido = false;
    /**
     * A single reader is reused for every frame and is reset after each attempt.
     */
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr);

        if (savedInstanceState == null) {
            sectorPadre = getIntent().getParcelableExtra("sector");
        } else {
            sectorPadre = savedInstanceState.getParcelable("sectorPadre");
        }

        // The caller must supply "sector"; it is used here without a null check.
        UtilAnalytics.sendScreen((ViveApplication) getApplication(), sectorPadre.getNombreSector());

        // Top
        findViewById(R.id.nav_top_container).setBackgroundColor(sectorPadre.getColor() - 0x1000000);
        ((TextView) findViewById(R.id.nav_top_title)).setText(sectorPadre.getNombreSector());
        UtilImagen.loadImagen(this, (ImageView) findViewById(R.id.nav_top_image), "file:///" + sectorPadre.getImagenIcono(), false, null);

        surfaceHolder = ((SurfaceView) findViewById(R.id.sv_camara)).getHolder();
        surfaceHolder.addCallback(this);

        // The camera starts once the permission is granted and the surface exists.
        if (!Util.hasPermission(this, Manifest.permission.CAMERA)) {
            // When the permission is already granted, onResume or surfaceCreated starts the camera
            // instead.
            Util.requestPermission(this, PERM_CAMARA, Manifest.permission.CAMERA);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This may run before the surface exists; iniciarCamara then returns early and
        // surfaceCreated retries.
        iniciarCamara();
    }

    @Override
    protected void onPause() {
        // Released before super.onPause so the camera is not held in the background; onResume
        // opens it again.
        liberarCamara();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("sectorPadre", sectorPadre);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERM_CAMARA) {
            // An empty grantResults array, as when the request is interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                iniciarCamara();
            } else {
                mostrarMensajeYSalir(getString(R.string.qr_permiso_camara));
            }
        }
    }

    public void atras(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag is set first because iniciarCamara checks it.
        surfaceLista = true;
        iniciarCamara();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceLista = false;
        liberarCamara();
    }

    private void iniciarCamara() {
        // Any failed condition returns, so the overlapping calls from onResume, surfaceCreated and
        // the permission result open the camera at most once.
        if (camera != null || leido || !surfaceLista || !Util.hasPermission(this, Manifest.permission.CAMERA)) {
            return;
        }

        // Back camera
        int camaraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Picks the first back-facing camera; after the break, info still holds that camera's
        // data, which the orientation step uses.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                camaraId = i;
                break;
            }
        }
        if (camaraId == -1) {
            mostrarMensajeYSalir(getString(R.string.necesitas_camara));
            return;
        }

        try {
            camera = Camera.open(camaraId);

            // The preview turns with the screen.
            int grados = 0;
            switch (getWindowManager().getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90: grados = 90; break;
                case Surface.ROTATION_180: grados = 180; break;
                case Surface.ROTATION_270: grados = 270; break;
            }
            // Example: sensor 90 and display rotation 0 give 90; sensor 90 and rotation 90 give 0;
            // sensor 0 and rotation 270 give (0-270+360)%360 = 90, the +360 keeping the result
            // non-negative.
            camera.setDisplayOrientation((info.orientation - grados + 360) % 360);

            Camera.Parameters parametros = camera.getParameters();
            // Continuous focus is set only when it is listed as supported; otherwise the camera
            // keeps its default focus mode.
            if (parametros.getSupportedFocusModes() != null
                    && parametros.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parametros.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parametros);
            }
            // The preview size is not changed, so frames arrive at the camera's current size.
            Camera.Size size = camera.getParameters().getPreviewSize();
            anchoPreview = size.width;
            altoPreview = size.height;

            camera.setPreviewDisplay(surfaceHolder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "Error: " + e.toString());
            // Releases a partly opened camera before the screen closes.
            liberarCamara();
            mostrarMensajeYSalir(getString(R.string.necesitas_camara));
        }
    }

    private void liberarCamara() {
        if (camera != null) {
            // The callback is removed first so no frame reaches this activity after release.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Frames come in the default NV21 format, whose first width*height bytes are the luminance.
     * A QR code is read in any orientation, so the frame is not rotated.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Frames can still arrive after a read until the camera is released, so they are ignored.
        if (leido || data == null) {
            return;
        }

        try {
            // The crop covers the whole frame (offset 0,0, full width and height) and the image is
            // not mirrored.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, anchoPreview, altoPreview, 0, 0, anchoPreview, altoPreview, false);
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            // Set before qrLeido so any frame already queued is ignored.
            leido = true;
            qrLeido(result.getText());
        } catch (ReaderException e) {
            // No code in this frame
        } finally {
            // Runs whether or not decoding succeeded, so no state carries over to the next frame.
            reader.reset();
        }
    }

    private void qrLeido(String texto) {
        // The camera is released before the next screen starts.
        liberarCamara();

        Intent intent = new Intent(this, EnviarConcursoActivity.class);
        intent.putExtra("sector", sectorPadre);
        intent.putExtra("qr", texto);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
        finish();
    }

    private void mostrarMensajeYSalir(String mensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(mensaje);
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        // Not cancelable, so the screen always closes through the OK button.
        builder.setCancelable(false);
        builder.create().show();
    }
}
