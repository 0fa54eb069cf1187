/*
 * Turns the stored opening-hours rows of a location into readable strings. getInstance builds the
 * single instance, whose constructor puts DBHelper2's writable database into a static field.
 * getHorariosFromUbicacion queries the horarios table by location and passes each row's day mask
 * and its start and end seconds to horario. horario renders them through getDay and string
 * resources. reload drops the instance and closes that database, so the next getInstance call runs
 * the constructor again and fetches the database anew.
 */
package com.norravio.vive.bbdd;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norravio.vive.R;

import java.util.ArrayList;

public class GestorHorarios {


    /**************************************************************************************
     *********************************** DEFINICIÓN *************************************
     ***************************************************************************************/

    private static final String TAG = GestorHorarios.class.getSimpleName();

    // Singleton
    private static GestorHorarios instance = null;
    /**
     * Static, so every instance shares it. reload closes it, and it is only replaced when
     * getInstance builds a new instance.
     */
    private static SQLiteDatabase db = null;

    /**************************************************************************************
     *********************************** CONSTRUCTOR ***********************************
     ***************************************************************************************/

    private GestorHorarios(Context context) {
        db = DBHelper2.getInstance(context).getWritableDatabase();
    }

    /**************************************************************************************
     ************************************ SINGLETON ************************************
     ***************************************************************************************/

    public static GestorHorarios getInstance(Context context) {
        if(instance == null) {
            instance = new GestorHorarios(context);
        }
        return instance;
    }

    /**
     * Clearing the instance makes the next getInstance call run the constructor again, which
     * overwrites the closed static db with a fresh reference.
     */
    public static void reload() {
        instance = null;
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    /**************************************************************************************
     ******************************** FUNCIONES ESPECIFICAS *********************************
     ***************************************************************************************/

    public ArrayList<String> getHorariosFromUbicacion(Context context, String locID) {
        // Holds one string per matching row, in whatever order the query yields them, since there
        // is no ORDER BY. It stays empty when nothing matches, and on an exception it keeps the
        // rows added before the failure.
        ArrayList<String> horarios = new ArrayList<>();
        try {
            // SELECT * FROM horarios WHERE UbicacionID = ?
            String whereClause = THorarios.UBICACION_ID + " = ? ";
            String[] whereArgs = { ""+locID };
            Cursor cursor = db.query(THorarios.TABLE_NAME, null, whereClause, whereArgs, null, null, null, null);
            while(cursor.moveToNext()){
                // getColumnIndex returns -1 for an absent column, which makes the getter throw and
                // ends in the catch below.
                String diassemana = cursor.getString(cursor.getColumnIndex(THorarios.DIAS_SEMANA));
                int inicio = cursor.getInt(cursor.getColumnIndex(THorarios.H_INICIO));
                int fin = cursor.getInt(cursor.getColumnIndex(THorarios.H_FIN));
                horarios.add(horario(context, diassemana, inicio, fin));
            }
            cursor.close();
        } catch(Exception ex) {
            Log.e(TAG,"Error: "+ex.toString());
            ex.printStackTrace();
        }
        return horarios;
    }

    // diassemana es una máscara de bits de 7 días (lunes en el bit más alto, domingo en el más bajo);
    // inicio y fin están en segundos desde medianoche
    private String horario(Context context, String diassemana, int inicio, int fin) {
        // Returns the day text, a space and the time range, or an empty string if anything throws,
        // for example when diassemana is not a decimal integer and Integer.valueOf fails.
        String resultado = "";
        try {
            // The mask is stored as decimal text, and the binary form has no leading zeros: "3"
            // becomes "11".
            String binary = Integer.toBinaryString(Integer.valueOf(diassemana));

            // 127 (all seven bits set) and 31 (the five lowest bits set) are the only patterns
            // shown as a single resource instead of a list of days.
            if (binary.equals("1111111")) {
                resultado = context.getString(R.string.todos_los_dias);
            } else if (binary.equals("11111")) {
                resultado = context.getString(R.string.lunes_viernes);
            } else {
                int i;
                // Left-pads to seven digits so that character positions line up with getDay's
                // numbering: "11" becomes "0000011".
                if (binary.length() < 7) {
                    int dif = 7 - binary.length();
                    for (i = 0; i < dif; ++i)
                        binary = "0" + binary;
                }
                // Walks from the rightmost (lowest) bit to the leftmost, so index 6 comes first
                // and maps to lunes. Mask 3 gives "lunes, martes". A comma precedes every day
                // after the first because resultado is empty only before the first match.
                for (i = binary.length() - 1; i >= 0; --i) {
                    if (binary.charAt(i) == '1') {
                        if ((i < binary.length() - 1 || i > 0) && resultado.length() > 0) {
                            resultado += ", ";
                        }
                        resultado += getDay(context, i);
                    }
                }
            }

            // Integer division splits seconds since midnight: 34200 gives 9 hours and (1800 / 60)
            // = 30 minutes, so "09:30". 86340 gives "23:59".
            String horaIni = String.format("%02d:%02d", inicio/3600, (inicio%3600)/60);
            String horaFin = String.format("%02d:%02d", fin/3600, (fin%3600)/60);
            // A start below 60 seconds together with an end from 86340 to 86399 formats as 00:00
            // and 23:59 and is shown as open 24 hours. Every other pair prints as "HH:MM - HH:MM".
            if (horaIni.equals("00:00") && horaFin.equals("23:59")) {
                resultado += " " + context.getString(R.string.abierto_24_horas);
            } else {
                resultado += " " + horaIni + " - " + horaFin;
            }

        } catch(Exception ex) {
            Log.e(TAG,"Error: "+ex.toString());
            ex.printStackTrace();
            return "";
        }
        return resultado;
    }

    /**
     * Maps a position in the padded mask to a day name, from 0 for domingo up to 6 for lunes. Any
     * other index returns an empty string, which is what positions beyond 6 get when the mask
     * exceeds 127.
     */
    private String getDay(Context context, int n) {
        switch(n){
            case 0: return context.getString(R.string.domingo);
            case 1: return context.getString(R.string.sabado);
            case 2: return context.getString(R.string.viernes);
            case 3: return context.getString(R.string.jueves);
            case 4: return context.getString(R.string.miercoles);
            case 5: return context.getString(R.string.martes);
            case 6: return context.getString(R.string.lunes);
        }
        return "";
    }
    /**************************************************************************************
     ********************************** GET/SET PROPERTIES ****************************
     ***************************************************************************************/

    public static class THorarios {
        /**
         * getHorariosFromUbicacion filters on UbicacionID and reads DiasSemana, Inicio and Fin
         * from each row.
         */
        public static String TABLE_NAME = "horarios";
        public static String _ID = "_id";

        public static String UBICACION_ID = "UbicacionID";
        public static String DIAS_SEMANA = "DiasSemana";
        public static String H_INICIO = "Inicio";
        public static String H_FIN = "Fin";
    }

}
