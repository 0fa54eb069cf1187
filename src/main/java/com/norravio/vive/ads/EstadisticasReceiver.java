package com.norravio.vive.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norravio.vive.ws.EnvioEstadisticas;

/**
 * Receives the hourly "com.norravio.vive.stats" alarm that SplashActivity sets, sends the stored
 * ad statistics and clears them once the server took them.
 */
public class EstadisticasReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final Context app = context.getApplicationContext();
        new EnvioEstadisticas(app, new EnvioEstadisticas.EstadisticasListener() {
            @Override
            public void estadisticasEnviadas(boolean todoOk) {
                if (todoOk) {
                    GestorEstadisticas.getInstance(app).clearEstadisticas();
                }
            }
        }).execute();
    }
}
