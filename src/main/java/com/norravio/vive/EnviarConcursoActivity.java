/*
 * Sends a contest entry or a star rating read from a QR code to the server through
 * EnviarConcursoAsync, then shows the server's answer. For menu 22 the entry is sent as soon as
 * the screen opens and the phone-state permission is held. For menu 23 the user picks stars and
 * presses send, passing checks for a non-zero rating, a logged-in user and the permission first.
 * Each result callback records its outcome in respuesta, which is saved and replayed on recreation
 * instead of sending again. A winning result also saves a screenshot of the screen into the
 * device's image gallery on a background task.
 */
package com.norravio.vive;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norravio.vive.bbdd.GestorUsuario;
import com.norravio.vive.models.Sectores;
import com.norravio.vive.util.Util;
import com.norravio.vive.util.UtilAnalytics;
import com.norravio.vive.util.UtilConexion;
import com.norravio.vive.util.UtilImagen;
import com.norravio.vive.ws.EnviarConcursoAsync;

import java.io.File;
import java.io.FileOutputStream;

public class EnviarConcursoActivity extends BaseActivity implements View.OnClickListener, EnviarConcursoAsync.ConcursoListener, ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String TAG = EnviarConcursoActivity.class.getSimpleName();
    /**
     * Request code used when asking for READ_PHONE_STATE and matched in
     * onRequestPermissionsResult.
     */
    private static final int PERM_PHONE_STATE = 1;

    private Sectores sectorPadre;
    private String qr;
    /**
     * Contest id taken from the sector's parent id and sent as the third parameter of every
     * request.
     */
    private int concursoId;
    /**
     * Only looked up for menu 23; for menu 22 it stays null.
     */
    private RatingBar ratingBar;
    // The server's answer once shown (callback, text, prize code). A recreated screen shows it
    // again instead of sending the entry a second time.
    private String[] respuesta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enviar_concurso);

        // After recreation, respuesta is restored as well, so the block below can redraw the
        // earlier result.
        if(savedInstanceState==null) {
            this.sectorPadre = getIntent().getParcelableExtra("sector");
            this.qr = getIntent().getStringExtra("qr");
        } else {
            this.sectorPadre = savedInstanceState.getParcelable("sectorPadre");
            this.qr = savedInstanceState.getString("qr");
            this.respuesta = savedInstanceState.getStringArray("respuesta");
        }
        
        UtilAnalytics.sendScreen((ViveApplication) getApplication(), sectorPadre.getNombreSector());

        // Top Navegacion
        View nav_top_container = findViewById(R.id.nav_top_container);
        nav_top_container.setBackgroundColor(sectorPadre.getColor() - 0x1000000);
        TextView tvTitle = (TextView) findViewById(R.id.nav_top_title);
        tvTitle.setText(sectorPadre.getNombreSector());

        ImageView imageNavTop = (ImageView) findViewById(R.id.nav_top_image);
        UtilImagen.loadImagen(this, imageNavTop, "file:///" + sectorPadre.getImagenIcono(), false, null);

        // Replays the saved answer through the same callbacks the server response uses. The tag in
        // the first slot picks the callback, and any tag other than the three error tags is a draw
        // result that counts as won only for "ganador". Returning here skips the connection check
        // and any new send.
        if(respuesta != null) {
            if(respuesta[0].equals("error")) {
                error(respuesta[1]);
            } else if(respuesta[0].equals("no_valido")) {
                codigoNoValido(respuesta[1]);
            } else if(respuesta[0].equals("ya_votado")) {
                yaHasVotado(respuesta[1]);
            } else {
                resultadoSorteo(respuesta[0].equals("ganador"), respuesta[1], respuesta[2]);
            }
            return;
        }

        // Without a data connection nothing is sent. The dialog cannot be cancelled, and its only
        // button closes the screen.
        if(!UtilConexion.checkConexion(this)) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(getString(R.string.app_name));
            alertDialog.setMessage(getString(R.string.necesitas_conexion_datos));
            alertDialog.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    EnviarConcursoActivity.this.finish();
                }
            });
            alertDialog.setCancelable(false);
            alertDialog.create().show();
            return;
        }

        // Only set on this path, which runs after the early returns for a replayed answer and a
        // missing connection.
        concursoId = sectorPadre.getSectorIdPadre();
        String imeiMovil;

        // 22: concurso por QR, 23: valoracion por QR
        if(sectorPadre.getIdmenu()== 22) {
            findViewById(R.id.ll_valora).setVisibility(View.GONE);
            // The entry is sent from onRequestPermissionsResult once the permission is granted.
            if (!Util.hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
                Util.requestPermission(this, PERM_PHONE_STATE, Manifest.permission.READ_PHONE_STATE);
                return;
            }
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // The device id is sent with the QR text and contest id; this line runs only once the
            // permission check above has passed.
            imeiMovil = tm.getDeviceId();
            final String[] params = new String[]{qr, imeiMovil, concursoId + ""};
            new EnviarConcursoAsync(this, this).execute(params);
        } else if(sectorPadre.getIdmenu()==23) {
            findViewById(R.id.ll_valora).setVisibility(View.VISIBLE);
            ratingBar = (RatingBar) findViewById(R.id.ratingBar1);
            // A rating is only sent when the button is pressed, through the checks in onClick.
            findViewById(R.id.b_enviar).setOnClickListener(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("sectorPadre", sectorPadre);
        outState.putString("qr", qr);
        // A null respuesta is saved as null, so a screen recreated before any answer sends the
        // entry again.
        outState.putStringArray("respuesta", respuesta);
        super.onSaveInstanceState(outState);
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.b_enviar:
                // The checks run in order: a zero rating, then no login, then a missing permission
                // each stop the send. A missing permission first shows an explanation, and the
                // system request only starts when that message is dismissed.
                if(ratingBar.getRating()==0) {
                    Util.mostrarMensaje(this, getString(R.string.min_valoracion));
                    return;
                }

                if(!GestorUsuario.isLogueado(this)) {
                    Util.mostrarMensaje(this, getString(R.string.u_necesitas_login));
                    return;
                }

                if (!Util.hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
                    String permiso = "Necesitamos que nos permitas utilizar la información de tu teléfono para registrar tu participación en el concurso, sin estos permisos no podremos registrar tu participación correctamente en el concurso.";
                    Util.mostrarMensaje(this, permiso, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Util.requestPermission(EnviarConcursoActivity.this, PERM_PHONE_STATE, Manifest.permission.READ_PHONE_STATE);
                        }
                    });
                    return;
                }

                enviamosDatosConcurso();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case PERM_PHONE_STATE:
                // An empty grantResults, as when the request is interrupted, is treated the same
                // as a denial.
                if(grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    enviamosDatosConcurso();
                } else {
                    Util.mostrarMensaje(EnviarConcursoActivity.this, "Necesitamos que nos concedas permisos para poder registrar tu participación en el concurso de forma correcta.");
                }
                break;
        }
    }

    /**
     * Called both from the send button and after the permission is granted, so it reads the device
     * id and cookie itself instead of relying on onCreate.
     */
    private void enviamosDatosConcurso() {
        String imeiMovil;
        String cookie;
        TelephonyManager tm = (TelephonyManager) EnviarConcursoActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
        imeiMovil = tm.getDeviceId();
        cookie = GestorUsuario.getCookie(EnviarConcursoActivity.this);
        // A contest entry (idmenu 22) sends qr, device id, contest id. A rating truncates the
        // stars (3.5 is sent as "3") and adds rating and cookie.
        final String[] params = sectorPadre.getIdmenu() == 22 ? new String[]{qr, imeiMovil, concursoId + ""}
                : new String[]{qr, imeiMovil, concursoId + "", ((int) ratingBar.getRating()) + "", cookie};
        new EnviarConcursoAsync(EnviarConcursoActivity.this, EnviarConcursoActivity.this).execute(params);
    }

    @Override
    public void enviandoInformacion() {
        // Shows the sending panel; every result callback hides it again.
        findViewById(R.id.ll_enviando_info).setVisibility(View.VISIBLE);
    }

    @Override
    public void resultadoSorteo(boolean isPremiado, String texto, String codigoPremio) {
        // Only the first showing of a prize saves the capture; a recreated screen already has it.
        boolean capturada = respuesta != null;
        respuesta = new String[]{isPremiado ? "ganador" : "no_ganador", texto, codigoPremio};
        findViewById(R.id.ll_enviando_info).setVisibility(View.GONE);
        findViewById(R.id.ll_valora).setVisibility(View.GONE);
        findViewById(R.id.ll_result).setVisibility(View.VISIBLE);
        TextView title = (TextView) findViewById(R.id.tv_title_concurso);
        TextView tvTexto = (TextView) findViewById(R.id.tv_concurso_text);
        tvTexto.setText(texto);
        ImageView ivImage = (ImageView) findViewById(R.id.iv_concurso);
        if(isPremiado) {
            title.setText(getString(R.string.ganador));
            findViewById(R.id.ll_code_ganador).setVisibility(View.VISIBLE);
            ivImage.setImageResource(R.drawable.qr_premio);
            ((TextView) EnviarConcursoActivity.this.findViewById(R.id.tv_code_ganador)).setText(codigoPremio);

            if(!capturada) {
                // The capture runs 500 ms later on the Handler's thread, after this method has set
                // the winner's title, code and image.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendToSaveCapture();
                    }
                }, 500);
            }
        } else {
            findViewById(R.id.ll_code_ganador).setVisibility(View.GONE);
            title.setText(getString(R.string.no_ganador));
            ivImage.setImageResource(R.drawable.qr_no_premio);
        }
    }

    @Override
    public void error(String mensaje) {
        // The third slot is null for non-draw outcomes; only resultadoSorteo stores a prize code.
        respuesta = new String[]{"error", mensaje, null};
        findViewById(R.id.ll_enviando_info).setVisibility(View.GONE);
        findViewById(R.id.ll_valora).setVisibility(View.GONE);
        findViewById(R.id.ll_result).setVisibility(View.VISIBLE);
        ImageView ivImage = (ImageView) findViewById(R.id.iv_concurso);
        // An error reuses the already-voted image and shows the server's message, but leaves the
        // title as it is.
        ivImage.setImageResource(R.drawable.qr_ya_votado);
        TextView tvTexto = (TextView) findViewById(R.id.tv_concurso_text);
        tvTexto.setText(mensaje);
    }

    @Override
    public void codigoNoValido(String mensaje) {
        respuesta = new String[]{"no_valido", mensaje, null};
        findViewById(R.id.ll_enviando_info).setVisibility(View.GONE);
        findViewById(R.id.ll_valora).setVisibility(View.GONE);
        findViewById(R.id.ll_result).setVisibility(View.VISIBLE);
        ImageView ivImage = (ImageView) findViewById(R.id.iv_concurso);
        ivImage.setImageResource(R.drawable.qr_no_valido);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_concurso);
        tvTitle.setText(getString(R.string.error_codigo_no_valido));
        TextView tvTexto = (TextView) findViewById(R.id.tv_concurso_text);
        tvTexto.setText(mensaje);
    }

    @Override
    public void yaHasVotado(String mensaje) {
        respuesta = new String[]{"ya_votado", mensaje, null};
        findViewById(R.id.ll_enviando_info).setVisibility(View.GONE);
        findViewById(R.id.ll_valora).setVisibility(View.GONE);
        findViewById(R.id.ll_result).setVisibility(View.VISIBLE);
        ImageView ivImage = (ImageView) findViewById(R.id.iv_concurso);
        ivImage.setImageResource(R.drawable.qr_ya_votado);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_concurso);
        tvTitle.setText(getString(R.string.error_ya_has_votado));
        TextView tvTexto = (TextView) findViewById(R.id.tv_concurso_text);
        tvTexto.setText(mensaje);
    }

    private void sendToSaveCapture() {
        // Captures the whole activity content. The bitmap is copied before the drawing cache is
        // turned off, since turning it off releases the cache's bitmap.
        View content = findViewById(android.R.id.content);
        content.setDrawingCacheEnabled(true);
        content.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        content.buildDrawingCache(true);
        Bitmap bitmap = Bitmap.createBitmap(content.getDrawingCache());
        content.setDrawingCacheEnabled(false);
        new AsyncScreenshot(this).execute(bitmap);
    }

    /**
     * Saves a bitmap to the shared image collection. It first creates the gallery entry to obtain
     * a file path, then writes the JPEG into that path.
     */
    public class AsyncScreenshot extends AsyncTask<Bitmap, Void, Void> {

        private Context context;

        public AsyncScreenshot(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Bitmap... params) {
            FileOutputStream out = null;
            try {
                long time = System.currentTimeMillis();
                // The current time in milliseconds makes the name unique per capture, for example
                // "NorraVio_12345.jpg".
                String imageName = "NorraVio_" + time + ".jpg";

                String filePath = saveCapture(context, params[0], imageName, time);
                Log.w(TAG, filePath);
                Log.i(TAG, imageName);
                // Creates the file at the path the gallery entry reported if it is not there yet,
                // then writes the bitmap at JPEG quality 100.
                File imageFile = new File(filePath);
                if (!imageFile.exists()) {
                    imageFile.createNewFile();
                }
                try {
                    out = new FileOutputStream(imageFile);
                    params[0].compress(Bitmap.CompressFormat.JPEG, 100, out);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        out.close();
                    } catch (Throwable ignore) {
                    }
                }

            } catch (Exception e) {
                Log.e(TAG, "Error: " + e.toString());
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Inserts a gallery row for the image and reads back its DATA column, which holds the file
         * path the row points to. It returns null if the query gives no row.
         */
        private String saveCapture(Context context,Bitmap cs, String imageName, long time){

            if (cs != null) {
                Log.w(TAG, "CS no es null");
            } else {
                Log.e(TAG, "CS es null");
            }

            ContentValues image = new ContentValues();

            image.put(MediaStore.Images.Media.TITLE, imageName);
            image.put(MediaStore.Images.Media.DISPLAY_NAME, imageName);
            image.put(MediaStore.Images.Media.DESCRIPTION, "NorraVio");
            // DATE_TAKEN is stored in milliseconds, while DATE_ADDED and DATE_MODIFIED are in
            // seconds, so a time of 12345 ms stores 12 for the last two.
            image.put(MediaStore.Images.Media.DATE_TAKEN, time);
            image.put(MediaStore.Images.Media.DATE_ADDED, time/1000);
            image.put(MediaStore.Images.Media.DATE_MODIFIED, time/1000);
            image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");


            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
            // Queries the row just inserted, through the activity's resolver rather than the
            // context passed in.
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            String filePath = null;

            if(cursor.moveToFirst()){
                filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }

            cursor.close();

            return filePath;
        }
    }
}
