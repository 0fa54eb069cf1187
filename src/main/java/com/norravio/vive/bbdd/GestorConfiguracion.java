/*
 * Holds the online flag, stored in the "vive_zone" SharedPreferences file and defaulting to true,
 * and maps it to a database: online gives DBHelperMin, offline gives DBHelper2.
 */
package com.norravio.vive.bbdd;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

public class GestorConfiguracion {

    private static final String ONLINE_KEY = "online";

    private static GestorConfiguracion instance;

    private boolean isOnline;

    public static GestorConfiguracion getInstance(Context context){
        if(instance == null){
            instance = new GestorConfiguracion(context);
        }
        return instance;
    }

    private GestorConfiguracion(Context context){
        SharedPreferences user = context.getSharedPreferences("vive_zone", Context.MODE_PRIVATE);
        isOnline = user.getBoolean(ONLINE_KEY, true);
    }

    public boolean isOnline(){
        return isOnline;
    }

    /**
     * commit writes the flag synchronously, so the next launch reads the same value.
     */
    public void setOnline(Context context, boolean value){
        isOnline = value;

        SharedPreferences user = context.getSharedPreferences("vive_zone", Context.MODE_PRIVATE);
        SharedPreferences.Editor userEdit = user.edit();
        userEdit.putBoolean(ONLINE_KEY, value);
        userEdit.commit();
    }

    /**
     * Each call asks the current flag. GestorCaracteristicas keeps the handle it got, so a later
     * setOnline does not reach it until its reload.
     */
    public SQLiteDatabase getDatabase(Context context){
        if(isOnline){
            return DBHelperMin.getInstance(context).getWritableDatabase();
        }else{
            return DBHelper2.getInstance(context).getWritableDatabase();
        }
    }


}
