/*
 * Shared helpers: dp-to-pixel conversion, splitting a path at its last slash, alert dialogs titled
 * with the app name, and mapping a menu item's idMovil to the Intent that opens it. They also give
 * grid column counts per sector, SIM and permission checks, and a random five-character string.
 * getIntenFrom asks GestorConfiguracion whether the app is online to choose between the online and
 * offline listing activities. For unavailable types it shows a dialog through mostrarMensaje and
 * returns null, so callers must check for null before starting the intent.
 */
package com.norravio.vive.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;

import com.norravio.vive.BuscadorEmpleo;
import com.norravio.vive.CalendarioActivity2;
import com.norravio.vive.EstaticoActivity;
import com.norravio.vive.EstaticoSinBannerActivity;
import com.norravio.vive.OfertasActivity;
import com.norravio.vive.QRActivity;
import com.norravio.vive.R;
import com.norravio.vive.RssListadoActivity;
import com.norravio.vive.SeleccionaCombustibleActivity;
import com.norravio.vive.SubMenuActivity;
import com.norravio.vive.bbdd.GestorConfiguracion;
import com.norravio.vive.offline.ListadoCercaDeOfflineActivity;
import com.norravio.vive.offline.ListadoOfflineActivity;
import com.norravio.vive.offline.ListadoPuntosMapaOfflineActivity;
import com.norravio.vive.offline.ListadoSinCoordenadasOfflineActivity;
import com.norravio.vive.online.ListadoActivity;
import com.norravio.vive.online.ListadoCercaDeActivity;
import com.norravio.vive.online.ListadoPuntosMapaActivity;
import com.norravio.vive.online.ListadoSinCoordenadasActivity;

import java.util.Random;

/**
 * Clase con operaciones / constantes comunes
 *
 */
public class Util {

    /**
     * UtilAR refuses augmented reality for any distance above this bound.
     */
    public static final int CONST_AR_MAX_DISTANCE = 50000;
    /**
     * Used as case labels in getIntenFrom for the two item types that open the QR reader.
     */
    public static final int TIPO_QR_1 = 22;
    public static final int TIPO_QR_2 = 23;

    /**
     * Calcula los px correspondientes a X dp
     * @param context
     * @param dp
     * @return
     */
    public static int getPixels(final Context context, final int dp) {
        // applyDimension scales by screen density and the cast truncates: 10 dp at density 1.5
        // gives 15 px, while 3 dp gives 4.5, cut to 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Dado un path obtiene la parte del nombre del fichero
     */
    public static String obtenerNombre(String path)
    {
        // lastIndexOf gives -1 when there is no slash, so pos becomes 0 and the whole string is
        // returned. For example, "img/a.png" gives pos 4 and "a.png", while "dir/" gives an empty
        // name.
        int pos = path.lastIndexOf("/")+1;
        if (pos > 0)
            return path.substring(pos);
        else
            return path;
    }

    /**
     * Dado un paht obtiene la parte del path del fichero
     */
    public static String obtenerPath(String path)
    {
        // Splits the same way as obtenerNombre but keeps the prefix with its trailing slash:
        // "img/a.png" gives "img/", and a path with no slash gives "/".
        int pos = path.lastIndexOf("/")+1;
        if (pos > 0)
            return path.substring(0,pos);
        else
            return "/";
    }

    /**
     * The OK button has no listener, so pressing it only dismisses the dialog.
     */
    public static void mostrarMensaje(Context context, String msg)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(context.getResources().getString(R.string.app_name));
        dialog.setMessage(msg);
        dialog.setPositiveButton(context.getResources().getString(android.R.string.ok),null);
        dialog.show();
    }

    /**
     * Lanza un alertDiaog para comunicar un mensaje, al aceptar salta al listener
     * Si la cancela solo se cierra el dialogo
     * @param context
     * @param msg
     * @param listener
     */
    public static void mostrarMensaje(Context context,String msg,DialogInterface.OnClickListener listener)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(context.getResources().getString(R.string.app_name));
        dialog.setMessage(msg);
        dialog.setPositiveButton(context.getResources().getString(android.R.string.ok),listener);
        dialog.show();
    }

 /**
  * Segun el idmovil obtiene el intent de la activity que tenemos definido
  * @param idMovil
  * @return
  */
    public static Intent getIntenFrom(Context context,int idMovil,int idSector)
    {
    	// idSector is only logged; the target is chosen from idMovil alone.
    	Log.d("Util", "ID SECTOR: " + idSector + " ID_Movil: "+idMovil);
        Intent intent;
        switch (idMovil)
        {
            // Types 1 and 13 open the listing with isFicha false, and 2 and 14 open the same
            // listing with isFicha true. The online state is read at the moment of the call.
            case 1:
            case 13:


               if (GestorConfiguracion.getInstance(context).isOnline()){
                   intent = new Intent(context,ListadoActivity.class);

               }else {
                   intent = new Intent(context,ListadoOfflineActivity.class);
               }
                intent.putExtra("isFicha",false);
                break;
            case 2:
            case 14:

            	if (GestorConfiguracion.getInstance(context).isOnline()){
                    intent = new Intent(context, ListadoActivity.class);

                }else {
                    intent = new Intent(context,ListadoOfflineActivity.class);
                }
                intent.putExtra("isFicha", true);
                break;
            case 3:
                intent = new Intent(context,CalendarioActivity2.class);
                break;
            case 5:
                intent = new Intent(context,SubMenuActivity.class);
                break;
            case 8:
                intent = new Intent(context,OfertasActivity.class);
                break;
            // These map-point types set no isFicha extra.
            case 10:
            case 11:
            case 15:
            case 16:
            case 20:


                    if (GestorConfiguracion.getInstance(context).isOnline()){
                        intent = new Intent(context, ListadoPuntosMapaActivity.class);

                    }else {
                        intent = new Intent(context,ListadoPuntosMapaOfflineActivity.class);

                    }

                break;
            case 12:
                intent = new Intent(context,RssListadoActivity.class);
                break;
            // Type 17 and the default branch show a "coming soon" dialog and return null, skipping
            // the flag step at the end.
            case 17:
                Util.mostrarMensaje(context, context.getString(R.string.disponible_proximamente));
                return null;
            case 18:
                intent = new Intent(context,BuscadorEmpleo.class);
                break;
            case 19:
                intent =  new Intent(context,SeleccionaCombustibleActivity.class);
                break;
            case TIPO_QR_1:
            case TIPO_QR_2:
                // Cargar el metodo de leer QR
                if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    intent = new Intent(context, QRActivity.class);
                    break;
                } else {
                    Util.mostrarMensaje(context, context.getString(R.string.necesitas_camara));
                    return null;
                }
            case 24:

                if (GestorConfiguracion.getInstance(context).isOnline()) {
                    intent = new Intent(context, ListadoCercaDeActivity.class);


                } else {
                    intent = new Intent(context, ListadoCercaDeOfflineActivity.class);

                }
                    intent.putExtra("isFicha",true);
                break;
            case 25:
                intent = new Intent(context,EstaticoSinBannerActivity.class);
                break;
            case 27:
                if (GestorConfiguracion.getInstance(context).isOnline()){
                    intent = new Intent(context, ListadoSinCoordenadasActivity.class);

                }else {
                    intent = new Intent(context,ListadoSinCoordenadasOfflineActivity.class);

                }
                intent.putExtra("isFicha", true);
                break;
            case 0:
                intent = new Intent(context,EstaticoActivity.class);
                break;
            default:
                Util.mostrarMensaje(context, context.getString(R.string.disponible_proximamente));
                return null;
        }
        
        // Every returned intent except the submenu one (type 5) gets FLAG_ACTIVITY_CLEAR_TOP.
        // Activities stacked above an existing instance of the target are then finished.
        if (idMovil != 5)
        	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
        
        return intent;
    }

    /**
     * Devuelve el numero de columnas que mostrar en el grid.
     */
    public static int getNumColumnGrid(int idSector)
    {
        Log.d("Util", "ID SECTOR: " + idSector);
        // Sectors not listed below get the default of 2 columns. SECTOR_ID_TRANSPORTE (13) gives
        // 3, SECTOR_ID_OFERTAS (8) gives 1, and sector 6 and SECTOR_ID_TRAFICO (128) give 0.
        int resultado = 2;
        switch  (idSector)
        {
            case 5:
            case ConfigurationApp.SECTOR_ID_TRANSPORTE:
            case 27:
            case 34:
            case 74:
            case 139:
               resultado = 3;
                break;
            case 6:
            	resultado=0;
            	break;
            case ConfigurationApp.SECTOR_ID_OFERTAS:
            	resultado = 1;
            	break;
            case ConfigurationApp.SECTOR_ID_TRAFICO:
            	resultado = 0;
            	break;
        }
        return resultado;
    }

    /**
     * Retorna true si la SIM del teléfono está lista.
     * @param context
     * @return
     */
    public static boolean isTelephonyEnabled(Context context){
        TelephonyManager tManager = (TelephonyManager)context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Returns false when the service is unavailable or the SIM is in any state other than
        // ready.
        return tManager != null && tManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * Retorna un String random de 5 caracteres
     * @return
     */
    public static String getRandomString(){

        // 36 allowed characters across 5 positions give 36^5 = 60,466,176 possible strings. Each
        // position is drawn independently, so repeated characters can occur.
        Random rnd = new Random();
        int length = 5;

        //Establecemos los caracteres permitidos
        final char[] chars = "0123456789qwertyuiopasdfghjklzxcvbnm".toCharArray();

        //Creamos un array de caracteres
        char[] result = new char[length];

        //Iteramos
        for(int i=0 ; i<result.length; i++){
            //Obtenemos un elemento aleatorio
            result[i] = chars[rnd.nextInt(chars.length)];
        }

        //Retornamos la cadena
        return new String(result);
    }

    // PERMISOS //
    public static boolean canAccessLocation(Context context){
        // Checks only fine location, so a grant of coarse location alone returns false.
        return hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean hasPermission(Context context, String permission){
        return ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The request is asynchronous: the answer reaches the activity's onRequestPermissionsResult
     * with this requestCode, not the caller of this method.
     */
    public static void requestPermission(Activity context, int requestCode, String permission){
        ActivityCompat.requestPermissions(context, new String[]{permission}, requestCode);
    }
    //////////


}
