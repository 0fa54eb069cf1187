/*
 * Walks from the main menu through Concursos to the QR scanner. It sets up a back camera so the
 * scanner can start, and fires the preview surface's callbacks by hand. It then feeds the camera
 * one synthetic frame holding a QR code and checks that the decoded text is forwarded to the
 * contest screen.
 */
package com.norravio.vive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.GridView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

public class QRTest extends ConServidor {

    @Test
    public void elCodigoQueVeLaCamaraPasaAlConcurso() throws Exception {
        // Without the camera feature and one back-facing camera registered, the scanner has no
        // camera to use, so both must be set before the screen opens.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo trasera = new Camera.CameraInfo();
        trasera.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, trasera);
        MenuPrincipalActivity menu = Recorrido.primeraEjecucion(0, 0, 0);

        // The menu rows follow the seed order, which the other tests assert, so the position of
        // "Concursos" in that list is its grid row.
        Recorrido.tocarFila((GridView) menu.findViewById(R.id.gridview), Recorrido.SECTORES_DEL_SEED.indexOf("Concursos"));
        SubMenuActivity concursos = Recorrido.siguiente(menu, SubMenuActivity.class);
        Recorrido.tocarFila((GridView) concursos.findViewById(R.id.gridview), 0);
        QRActivity qr = Recorrido.siguiente(concursos, QRActivity.class);
        SurfaceView vista = qr.findViewById(R.id.sv_camara);
        // A fake surface never comes up by itself, so the callbacks the screen registered are
        // called as a real surface would call them.
        for (SurfaceHolder.Callback callback : shadowOf(vista).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(vista.getHolder());
        }

        // Reads the screen's private camera after surfaceCreated, so the frame matches the preview
        // size actually set on it.
        Camera camara = ReflectionHelpers.getField(qr, "camera");
        Camera.Size tamano = camara.getParameters().getPreviewSize();
        shadowOf(camara).invokePreviewCallback(fotograma("VIVE-CONCURSO-0042", tamano.width, tamano.height));

        Intent concurso = shadowOf(qr).getNextStartedActivity();
        assertEquals(EnviarConcursoActivity.class.getName(), concurso.getComponent().getClassName());
        assertEquals("VIVE-CONCURSO-0042", concurso.getStringExtra("qr"));
    }

    /** An NV21 camera frame showing the QR code of texto. */
    private static byte[] fotograma(String texto, int ancho, int alto) throws Exception {
        // The code fills three quarters of the shorter side, for example 360 pixels on a 640×480
        // preview.
        int lado = Math.min(ancho, alto) * 3 / 4;
        BitMatrix codigo = new QRCodeWriter().encode(texto, BarcodeFormat.QR_CODE, lado, lado);
        // NV21 holds a full luma plane followed by chroma at half size, so 640×480 needs 460800
        // bytes.
        byte[] datos = new byte[ancho * alto * 3 / 2];
        // 128 is neutral chroma; every luma byte is overwritten below.
        Arrays.fill(datos, (byte) 128);
        // Centres the code, giving offsets of 140 and 60 for 640×480 with a side of 360.
        int x0 = (ancho - lado) / 2, y0 = (alto - lado) / 2;
        for (int y = 0; y < alto; y++) {
            for (int x = 0; x < ancho; x++) {
                boolean negro = x >= x0 && y >= y0 && x < x0 + lado && y < y0 + lado && codigo.get(x - x0, y - y0);
                datos[y * ancho + x] = (byte) (negro ? 0 : 255);
            }
        }
        return datos;
    }
}
