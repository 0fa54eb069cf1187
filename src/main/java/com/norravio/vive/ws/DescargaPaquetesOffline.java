/*
 * Downloads each requested package as a zip over HTTP into the folder given by SD.getRUTA, unpacks
 * it into a subfolder named after the area, deletes the zip and records the package date with
 * setPreferenceDateValueForKeyOffline. doInBackground publishes one shared DataDialogUpdate whose
 * value grows by the bytes written plus an estimated unpack share for each package. A failed
 * package makes the run fail, but later packages are still tried; a cancel stops the run at once.
 * onPostExecute stores the outcome as the offline-data flag and reports it to the listener while
 * the splash activity is alive.
 */
package com.norravio.vive.ws;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norravio.vive.SplashActivity;
import com.norravio.vive.cryto.MyCypto;
import com.norravio.vive.models.Area;
import com.norravio.vive.models.DataDialogUpdate;
import com.norravio.vive.models.Descarga;
import com.norravio.vive.other.SD;
import com.norravio.vive.util.ConfigurationApp;
import com.norravio.vive.util.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DescargaPaquetesOffline extends AsyncTask<Descarga, DataDialogUpdate, Boolean> {

    private static final String TAG = DescargaPaquetesOffline.class.getSimpleName();

    /**
     * Held weakly so the task does not keep the splash activity alive; each listener call first
     * checks that it still exists and is not finishing.
     */
    private WeakReference<SplashActivity> weakRef;
    /**
     * Set only in the download loop when isCancelled() is seen; once it is set, every later check
     * throws, so the rest of the run stops.
     */
    private boolean cancelar;
    private Context context;
    private Area area;
    private DescargaPaquetesCompletada listener;

    public DescargaPaquetesOffline(Context context, Area area, DescargaPaquetesCompletada listener,
                                   SplashActivity splashInit) {
        this.context = context;
        this.area = area;
        this.listener = listener;
        weakRef = new WeakReference<>(splashInit);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null && weakRef.get() != null && !weakRef.get().isFinishing()) {
            listener.startDownload();
        }
    }

    @Override
    protected void onProgressUpdate(DataDialogUpdate... values) {
        super.onProgressUpdate(values);
        DataDialogUpdate ddu = values[0];
        if (listener != null && weakRef.get() != null && !weakRef.get().isFinishing()) {
            listener.updateDownload(ddu.value, ddu.max);
        }
    }

    @Override
    protected Boolean doInBackground(Descarga... params) {
        // No packages gives null, which onPostExecute reports through listener.error() without
        // storing the offline flag.
        if (params == null || params.length == 0) {
            return null;
        }
        boolean ok = true;
        try {
            String path = SD.getRUTA(context);

            // Each package counts its declared size plus 8% for unpacking; sizes "1000" and "500"
            // give 1080 + 540 = 1620 as the bar maximum.
            int bytesTotales = 0;
            for (Descarga descarga : params) {
                int bytesFichero = Integer.parseInt(descarga.getSize());
                int aprox = (int) (bytesFichero * 0.08);
                bytesTotales += bytesFichero + aprox;
            }

            DataDialogUpdate ddu = new DataDialogUpdate();
            ddu.nombre = "";
            ddu.max = bytesTotales;
            ddu.value = 0;
            // Published at zero first so the dialog learns its maximum before any byte arrives;
            // this same object is published on every later update.
            publishProgress(ddu);

            URL url;
            String direccion;
            String nombreFichero;
            int descomprimir;
            HttpURLConnection conexion;
            int longitudIdioma;

            for (Descarga descarga : params) {

                try {
                    // The same 8% share is added once extraction ends, so the bar reaches max only
                    // when each download's byte count equals its declared size and no package is
                    // skipped.
                    descomprimir = (int) (Integer.parseInt(descarga.getSize()) * 0.08);

                    // Server parameters are fetched again for every package; null skips the
                    // package without clearing ok, so a skipped package still leaves a true
                    // result.
                    HashMap<String, String> map = MyCypto.sincronizarConServidor(context);
                    if (map == null) {
                        // Sin parametros de cifrado se salta este paquete
                        continue;
                    }
                    longitudIdioma = descarga.getIdioma().length();
                    direccion = MyCypto.getUrlDescargaFichero(map, (longitudIdioma > 0 ? "/" + descarga.getIdioma() + "/" : "") + Util.obtenerNombre(descarga.getFile()));
                    nombreFichero = descarga.getFileName();

                    // Url de descarga
                    if (cancelar) {
                        throw new Exception("Cancelamos Async...");
                    }
                    url = new URL(direccion);

                    // Conexión con la url de descarga
                    conexion = (HttpURLConnection) url.openConnection();
                    conexion.setRequestMethod("GET");
                    conexion.setDoInput(true);
                    conexion.connect();

                    // Establecemos ruta de descarga
                    File file = new File(path, nombreFichero);
                    FileOutputStream fileOutput = new FileOutputStream(file);

                    // Descargas el fichero
                    InputStream inputStream = conexion.getInputStream();
                    byte[] buffer = new byte[1024];
                    int bufferLength;
                    // Reading stops when read returns -1 at the end of the stream, or 0; each
                    // chunk is written, added to the shared progress value and published.
                    while ((bufferLength = inputStream.read(buffer)) > 0) {
                        if (cancelar) {
                            throw new Exception("Cancelamos Async...");
                        }
                        fileOutput.write(buffer, 0, bufferLength);
                        ddu.value += bufferLength;
                        publishProgress(ddu);

                        // A cancel breaks out instead of throwing, so the zip file is closed below
                        // before the next check throws and ends the run.
                        if (isCancelled()) {
                            cancelar = true;
                            break;
                        }
                    }

                    fileOutput.close();

                    if (cancelar) {
                        throw new Exception("Cancelamos Async...");
                    }

                    // The unpack folder is the storage path plus the area's normalised name; it is
                    // saved as the database path before extracting, and each package saves the
                    // same value.
                    String destino = path + area.getNombreNormalizado() + "/";
                    ConfigurationApp.setDatabasePath(context, destino);

                    // Progress moves past the unpack share even when extraction fails; a failure
                    // clears ok and skips marking the package, then the loop goes on.
                    boolean ok2 = descomprimierFichero(path + nombreFichero, destino);
                    ddu.value += descomprimir;
                    publishProgress(ddu);

                    if (!ok2) {
                        ok = false;
                        continue;
                    }

                    descarga.setDescargado(true);
                    ConfigurationApp.setPreferenceDateValueForKeyOffline(context, descarga.getFile(), Long.parseLong(descarga.getDate()));

                } catch (Exception mfue) {
                    Log.e(TAG, "Error: " + mfue.toString());
                    mfue.printStackTrace();
                    ok = false;
                    if (cancelar) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error: " + e.toString());
            e.printStackTrace();
            ok = false;
        }
        return ok;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // A non-null result is stored as the offline-data flag even when false, and finishDownload
        // then receives it; null only reaches error().
        if (result != null) {
            ConfigurationApp.setOfflineTenemosData(context, result);
            if (listener != null && weakRef.get() != null && !weakRef.get().isFinishing()) {
                listener.finishDownload(result);
            }
        } else {
            if (listener != null && weakRef.get() != null && !weakRef.get().isFinishing()) {
                listener.error();
            }
        }
    }

    /**
     * Unpacks every entry of the zip into carpeta and then deletes the zip; it returns true only
     * when all entries are written, and any exception, a cancel included, returns false and leaves
     * the zip on disk.
     */
    private boolean descomprimierFichero(String fichero, String carpeta) {
        try {
            if (cancelar) {
                throw new Exception("Cancelamos Async...");
            }
            FileInputStream fis = new FileInputStream(fichero);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));

            // The trailing separator stops a sibling such as "/sd/norte2" from matching the base
            // "/sd/norte/".
            String rutaBase = new File(carpeta).getCanonicalPath() + File.separator;

            ZipEntry entry;

            while ((entry = zis.getNextEntry()) != null) {
                if (cancelar) {
                    throw new Exception("Cancelamos Async...");
                }
                String filename = entry.getName();

                File file = new File(carpeta + filename);
                // An entry "../x.db" under "/sd/norte/" resolves to "/sd/x.db", fails this prefix
                // test and aborts the whole extraction.
                if (!file.getCanonicalPath().startsWith(rutaBase)) {
                    zis.close();
                    throw new Exception("Entrada fuera de la carpeta de destino: " + filename);
                }
                // A folder entry only makes its folder.
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                File dir = new File(Util.obtenerPath(file.getPath()));
                dir.mkdirs();

                byte[] buffer = new byte[4096];
                int count;

                FileOutputStream fos = new FileOutputStream(file);
                BufferedOutputStream dest = new BufferedOutputStream(fos, 4096);

                // zis.read returns -1 at the end of the current entry, not of the whole zip, so
                // each entry is copied on its own.
                while ((count = zis.read(buffer, 0, 4096)) != -1) {
                    if (cancelar) {
                        throw new Exception("Cancelamos Async...");
                    }
                    dest.write(buffer, 0, count);
                }

                // Escribo el fichero
                dest.flush();
                dest.close();
            }

            zis.close();

            // Eliminamos el zip una vez descomprimido
            File file_elim = new File(fichero);
            file_elim.delete();
        } catch (Exception e) {
            Log.e(TAG, "Error descomprimiendo fichero");
            Log.e(TAG, e.toString());
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
