/*
 * Downloads each requested package as a zip over HTTP, unpacks it into the area's folder under the
 * SD.getRUTA path, deletes the zip and saves the package date through
 * setPreferenceDateValueForKey. doInBackground shares one DataDialogUpdate across all packages, so
 * the listener sees one bar for the whole batch. A failing package makes the result false while
 * the loop continues, and a cancel ends the task with false. onPostExecute calls finishDownload
 * only for a true result and error() for anything else.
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

public class DescargaPaquetesOnline extends AsyncTask<Descarga, DataDialogUpdate, Boolean> {

    private static final String TAG = DescargaPaquetesOnline.class.getSimpleName();

    /**
     * Weak so the task does not keep the splash activity alive; callbacks run only while it exists
     * and is not finishing.
     */
    private WeakReference<SplashActivity> weakRef;
    /**
     * Becomes true only when isCancelled() is seen while downloading; the checks after that throw,
     * which ends the task with false.
     */
    private boolean cancelar;
    private Context context;
    private Area area;
    private DescargaPaquetesCompletada listener;

    public DescargaPaquetesOnline(Context context, Area area, DescargaPaquetesCompletada listener, SplashActivity splashInit) {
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
        // An empty or null package list returns null, which onPostExecute sends to
        // listener.error().
        if (params == null || params.length == 0) {
            return null;
        }
        boolean ok = true;
        try {
            String path = SD.getRUTA(context);
            Log.i(TAG, "///// PATH: "+path);

            // The bar maximum is every declared size plus 8% of it for unpacking, e.g. one package
            // of "2000" bytes gives 2000 + 160 = 2160.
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
            publishProgress(ddu);

            URL url;
            String direccion;
            String nombreFichero;
            int descomprimir;
            HttpURLConnection conexion;
            int longitudIdioma;

            for (Descarga descarga : params) {
                try {
                    // Added after extraction so the bar closes the 8% share reserved for this
                    // package in the total.
                    descomprimir = (int) (Integer.parseInt(descarga.getSize()) * 0.08);

                    // Fetched for each package; a null map skips that package and leaves ok
                    // unchanged.
                    HashMap<String, String> map = MyCypto.sincronizarConServidor(context);
                    if (map == null) {
                        // Sin parametros de cifrado se salta este paquete
                        continue;
                    }
                    longitudIdioma = descarga.getIdioma().length();
                    // A non-empty language adds a "/<idioma>/" segment before the name passed to
                    // getUrlDescargaFichero; an empty one adds nothing.
                    direccion = MyCypto.getUrlDescargaFichero(map, (longitudIdioma > 0 ? "/" + descarga.getIdioma() + "/" : "") + Util.obtenerNombre(descarga.getFile()));
                    nombreFichero = descarga.getFileName();
                    Log.d(TAG, "========");
                    Log.e(TAG, direccion);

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
                    // Each chunk read is written to the zip, added to ddu.value and published, so
                    // progress follows the real byte count rather than the declared size.
                    while ((bufferLength = inputStream.read(buffer)) > 0) {
                        if (cancelar) {
                            throw new Exception("Cancelamos Async...");
                        }
                        fileOutput.write(buffer, 0, bufferLength);
                        ddu.value += bufferLength;
                        publishProgress(ddu);

                        // Breaking here lets both streams close before the cancel check below
                        // throws.
                        if (isCancelled()) {
                            cancelar = true;
                            break;
                        }
                    }
                    inputStream.close();
                    fileOutput.close();
                    Log.d(TAG, "fichero descargado");

                    if (cancelar) {
                        throw new Exception("Cancelamos Async...");
                    }

                    // Every package unpacks into the same area folder, which is stored as the
                    // database path before extraction starts.
                    String destino = path + area.getNombreNormalizado() + "/";
                    Log.d(TAG, "Destino: " + destino);
                    ConfigurationApp.setDatabasePath(context, destino);

                    // On a failed extraction the package stays unmarked, its date is not saved and
                    // ok becomes false, but later packages still run.
                    boolean ok2 = descomprimierFichero(path + nombreFichero, destino);
                    ddu.value += descomprimir;
                    publishProgress(ddu);

                    if (!ok2) {
                        ok = false;
                        continue;
                    }

                    descarga.setDescargado(true);
                    ConfigurationApp.setPreferenceDateValueForKey(context, descarga.getFile(), Long.parseLong(descarga.getDate()));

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
        // Only the activity is checked here, so the listener given to the constructor must not be
        // null; null and false results both go to error().
        if (weakRef.get() != null && !weakRef.get().isFinishing()) {
            if (result != null && result) {
                listener.finishDownload(result);
            } else {
                listener.error();
            }
        }
    }

    /**
     * Extracts each zip entry below carpeta and deletes the zip afterwards; returns false on any
     * exception, a cancel included, keeping the zip.
     */
    private boolean descomprimierFichero(String fichero, String carpeta) {
        try {
            if (cancelar) {
                throw new Exception("Cancelamos Async...");
            }
            FileInputStream fis = new FileInputStream(fichero);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));

            // Canonical base with a separator appended, so the prefix test below matches only
            // paths inside this exact folder.
            String rutaBase = new File(carpeta).getCanonicalPath() + File.separator;

            ZipEntry entry;

            while ((entry = zis.getNextEntry()) != null) {
                if (cancelar) {
                    throw new Exception("Cancelamos Async...");
                }
                String filename = entry.getName();

                File file = new File(carpeta + filename);
                // With carpeta "/sd/sur/", an entry "a/../../b" resolves to "/sd/b" and stops the
                // extraction with an exception.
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

                // Copies the current entry until read reports its end with -1, checking for cancel
                // between chunks.
                while ((count = zis.read(buffer, 0, 4096)) != -1) {
                    if (cancelar) {
                        throw new Exception("Cancelamos Async...");
                    }
                    dest.write(buffer, 0, count);
                }

                // Escribo el fichero
                dest.flush();
                dest.close();
                fos.close();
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
