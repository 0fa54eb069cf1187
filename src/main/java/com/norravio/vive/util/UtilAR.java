/*
 * Decides whether augmented reality can start. canUseAR checks the distance first, then the
 * magnetic and accelerometer sensors, then the location providers. It stops at the first failure,
 * showing a dialog that explains it and returning false, so at most one dialog appears per call.
 */
package com.norravio.vive.util;

import android.content.Context;
import android.location.LocationManager;

import com.dalmevio.eliolib.ubicacion.UtilElioLocation;
import com.norravio.vive.R;

public class UtilAR
{
    private static boolean isValidDistance(Context context, float distance)
    {
        // Exactly -1, or any value above 50000, fails; 50000 itself passes.
        if (distance == -1 || distance > Util.CONST_AR_MAX_DISTANCE)
        {
            Util.mostrarMensaje(context,context.getString(R.string.min_realidad_aumentada));
            return  false;
        }
        return true;
    }

    private static boolean isGPSEnabled(Context context)
    {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A GPS provider that is present and enabled is enough, and so is a network provider that
        // is present and enabled.
        if ((UtilElioLocation.hasGPSProvider(lm) && UtilElioLocation.isGPSProviderEnabled(lm))
                ||(UtilElioLocation.hasNetworkProvider(lm) && UtilElioLocation.isNetworkProviderEnabled(lm)))
        {
           return true;
        }
        Util.mostrarMensaje(context,context.getString(R.string.realidad_aumentada_gps));
        return  false;
    }

    public static boolean canUseAR(Context context,float distance)
    {
        if (!isValidDistance(context,distance))
        {
            return  false;
        }
        if ( !UtilSensor.isMagneticSensorValid(context))
        {
            Util.mostrarMensaje(context,context.getString(R.string.realidad_aumentada_sensor));
            return  false;
        }
        if ( !UtilSensor.isAccelerometerSensorValid(context))
        {
            Util.mostrarMensaje(context,context.getString(R.string.realidad_aumentada_sensor));
            return  false;
        }
        if ( !isGPSEnabled(context))
        {
            return  false;
        }
        return  true;
    }



}
