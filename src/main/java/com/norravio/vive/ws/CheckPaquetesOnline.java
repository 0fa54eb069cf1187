/*
 * Checks the server for downloadable packages newer than the copies recorded locally, using the
 * online preference key for the stored dates. After MyCypto syncs and supplies the file list for
 * the current country and language, entries whose required value is not 2, 3 or 4 are dropped;
 * entries without the key are kept. Each remaining entry becomes a Descarga when the server date
 * is later than the local one, and higher server counts of countries, areas or languages raise
 * flags in GestorAreas and GestorIdiomas. A null result means a sync error and leads to a blocking
 * update dialog; otherwise the list reaches the listener if the SplashActivity is still alive.
 */
package com.norravio.vive.ws;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.norravio.vive.R;
import com.norravio.vive.SplashActivity;
import com.norravio.vive.bbdd.GestorAreas;
import com.norravio.vive.bbdd.GestorIdiomas;
import com.norravio.vive.cryto.MyCypto;
import com.norravio.vive.models.Descarga;
import com.norravio.vive.models.Idioma;
import com.norravio.vive.util.ConfigurationApp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class CheckPaquetesOnline extends AsyncTask<Void, Void, ArrayList<Descarga>> {


    private static final String TAG = CheckPaquetesOnline.class.getSimpleName();

    private Context context;
    private DescargasListener listener;
    private int areaId;
    /**
     * Used only to decide whether to deliver; the dialog relies on the strongly held context.
     */
    private WeakReference<SplashActivity> weakRef;

    /**
     * areaId is stamped into every Descarga this task builds.
     */
    public CheckPaquetesOnline(Context context, int areaId, DescargasListener listener, SplashActivity splashActivity) {
        this.areaId = areaId;
        this.listener = listener;
        this.context = context;
        this.weakRef = new WeakReference<SplashActivity>(splashActivity);
    }

    @Override
    protected ArrayList<Descarga> doInBackground(Void... voids) {
        ArrayList<Descarga> resultado = new ArrayList<>();

        try {

            HashMap<String, String> resultadoSync = MyCypto.sincronizarConServidor(context);

            // An empty list means nothing to check; null is returned only for an "error" key and
            // later triggers the update dialog.
            if(resultadoSync == null){
                return resultado;
            }else if (resultadoSync.containsKey("error")){
                /*Error*/
                return null;
            }

            // Minus one stands for no current country when requesting the file list.
            int paisID = -1;
            if (GestorAreas.getInstance(context).getPaisActual() != null){
                paisID = GestorAreas.getInstance(context).getPaisActual().getId();
            }

            Idioma idiomaActual = GestorIdiomas.getInstance(context).getIdiomaActual();
            JSONObject ficheros = MyCypto.getFicheros(resultadoSync, paisID, idiomaActual.getLangCode());

            ArrayList<JSONObject> objectList = new ArrayList<>();

            // Only keys "0" to "10" are read, in that order, and missing ones are skipped.
            if(ficheros.has("0")){
                objectList.add(ficheros.getJSONObject("0"));
            }

            if(ficheros.has("1")){
                objectList.add(ficheros.getJSONObject("1"));
            }

            if(ficheros.has("2")){
                objectList.add(ficheros.getJSONObject("2"));
            }

            if(ficheros.has("3")){
                objectList.add(ficheros.getJSONObject("3"));
            }

            if(ficheros.has("4")){
                objectList.add(ficheros.getJSONObject("4"));
            }

            if(ficheros.has("5")){
                objectList.add(ficheros.getJSONObject("5"));
            }

            if(ficheros.has("6")){
                objectList.add(ficheros.getJSONObject("6"));
            }

            if(ficheros.has("7")){
                objectList.add(ficheros.getJSONObject("7"));
            }

            if(ficheros.has("8")){
                objectList.add(ficheros.getJSONObject("8"));
            }

            if(ficheros.has("9")){
                objectList.add(ficheros.getJSONObject("9"));
            }

            if(ficheros.has("10")){
                objectList.add(ficheros.getJSONObject("10"));
            }

            for(int i = 0; i < objectList.size(); i++){
                JSONObject temp = objectList.get(i);

                // Stays -1 for entries without the key, which are kept and handled by the
                // language-tagged branch.
                int required = -1;

                if(temp.has("required")) {
                     required = temp.getInt("required");
                    // Example: required 1 or 5 skips the entry, while 2, 3 or 4 continue.
                    if (required != 2 && required != 3 && required != 4) {
                        continue;
                    }
                }

                // A missing field throws, ending the loop and returning only the entries already
                // added.
                String fileName = temp.getString("file");
                String fileSize = temp.getString("size");

                String fileDate = temp.getString("date");
                String fileDateHuman = temp.getString("datehuman");
                String fileText = temp.getString("text");

                // The id is random on every run and does not identify the file across checks.
                String id = UUID.randomUUID().toString();

                Calendar fechaServer = Calendar.getInstance();
                // The server date is parsed as epoch milliseconds; non-numeric text aborts the
                // rest of the processing.
                fechaServer.setTimeInMillis(Long.parseLong(fileDate));

                Calendar fechaLocal = Calendar.getInstance();
                // The stored local date comes from the online preference key for this file name.
                long timeLocalFile = ConfigurationApp.getPreferenceDateValueForKey(context, fileName);
                fechaLocal.setTimeInMillis(timeLocalFile);


                // Only a strictly later server date counts as new; equal dates are not offered.
                boolean isNuevoPublicado = fechaServer.after(fechaLocal);

                if(isNuevoPublicado) {
                    // Required 2 omits the language, while 3, 4 and -1 attach the current
                    // language's short name.
                    if(required == 2) {
                        Descarga descarga_new = new Descarga(id, areaId, fileName, fileSize, fileDate, fileDateHuman, fileText, "");
                        Log.i(TAG, " Nueva descarga: " + descarga_new.toString());
                        resultado.add(descarga_new);
                    } else {
                        Descarga descarga_new = new Descarga(id, areaId, fileName, fileSize, fileDate, fileDateHuman, fileText, "", idiomaActual.getShortName());
                        Log.i(TAG, " Nueva descarga: " + descarga_new.toString());
                        resultado.add(descarga_new);
                    }
                }
            }

            // Flags are only ever set when the server count exceeds the local one, never cleared
            // here.
            if(ficheros.has("infoextra")) {
                JSONObject infoExtra = ficheros.getJSONObject("infoextra");

                if (infoExtra.has("NumPaises")) {
                    // These two counts come as strings and are parsed, whereas the language count
                    // below is read as an int.
                    int numPaisesNew = Integer.parseInt(infoExtra.getString("NumPaises"));
                    int numPaisesOld = GestorAreas.getInstance(context).getNumPaises();
                    if (numPaisesNew > numPaisesOld) {
                        GestorAreas.getInstance(context).tenemosNuevosPaises(context, true);
                    }
                }

                if (infoExtra.has("NumAreasPais")) {
                    int numAreaNew = Integer.parseInt(infoExtra.getString("NumAreasPais"));
                    int numAreaOld = GestorAreas.getInstance(context).getNumAreas();
                    if (numAreaNew > numAreaOld) {
                        GestorAreas.getInstance(context).tenemosNuevasAreas(context, true);
                    }
                }

                if (infoExtra.has("NumLengArea")) {
                    int numLengNew = infoExtra.getInt("NumLengArea");
                    int numLengOld = GestorIdiomas.getInstance(context).getNumIdiomas();
                    if (numLengNew > numLengOld) {
                        GestorIdiomas.getInstance(context).tenemosNuevosIdiomas(context, true);
                    }
                }

            }
        } catch (Exception e) {
            Log.e(TAG, "Error: " + e.toString());
            e.printStackTrace();
        }


        return resultado;
    }

    @Override
    protected void onPostExecute(ArrayList<Descarga> descargas) {
        super.onPostExecute(descargas);

        // When the activity is gone or finishing, the result is dropped and neither the listener
        // nor the dialog runs.
        if(weakRef.get() == null){
            return;
        }else if(weakRef.get().isFinishing()){
            return;
        }else{

            if (descargas != null) {
                listener.descargas(descargas);
            } else {

                // This branch runs only after the sync reported an error.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.app_name));
                builder.setIcon(R.drawable.icono_vive);
                builder.setMessage(context.getString(R.string.actualizar_app));
                builder.setPositiveButton(context.getString(R.string.b_actualizar), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.norravio.vive"));
                        context.startActivity(browserIntent);

                        // The activity is finished only when the dialog context is itself the
                        // SplashActivity.
                        if (context instanceof SplashActivity) {
                            SplashActivity actividad = (SplashActivity) context;
                            actividad.finish();
                        }
                    }
                });

                builder.setNeutralButton(context.getString(R.string.b_continuar), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Continuing hands the listener an empty list, so startup proceeds without
                        // downloads.
                        listener.descargas(new ArrayList<Descarga>());
                    }
                });

                // Blocking the back button forces a choice, so one of the two buttons always
                // resumes the flow.
                builder.setCancelable(false);
                builder.show();
            }
        }
    }
}
