/*
 * Opens a prebuilt SQLite database named by DB_NAME instead of creating one. The constructor opens
 * the helper so that an empty file exists. copyDatabase then overwrites that file with one found
 * under ConfigurationApp's database path and deletes the source. onCreate and onUpgrade do
 * nothing, so the schema comes only from the copied file. removeDatabase resets the Gestor
 * managers, deletes the database file and clears the cached instance, so the next getInstance
 * builds a new helper and copies again if a source file is present.
 */
package com.norravio.vive.bbdd;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import com.norravio.vive.util.ConfigurationApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DBHelper2 extends SQLiteOpenHelper{

    private static final String TAG = DBHelper2.class.getSimpleName();
    /**
     * Cached helper: getInstance builds it once, and removeDatabase sets it back to null.
     */
    private static DBHelper2 instance;
    private Context context;

    private static String DB_NAME = "bbdd.sqlite3";


    private static final int DB_VERSION = 1;

    public static DBHelper2 getInstance(Context context) {
        if (instance == null) {
            instance = new DBHelper2(context);
        }
        return instance;
    }

    public void removeDatabase()
    {
        GestorCaracteristicas.reload();
        GestorRSS.reload();
        GestorSectores.reload();
        GestorTagIcons.reload();
        GestorTags.reload();
        GestorUbicaciones.reload();
        GestorImagenes.reload();
        GestorImagenesUbicaciones.reload();
        GestorUbicacionesTags.reload();
        GestorHorarios.reload();


        // The app's databases folder, where this helper keeps DB_NAME.
        final String path = context.getFilesDir().getParent() + "/databases/" + DB_NAME;
        boolean deleted = false;

        // SQLiteDatabase.deleteDatabase(File) only exists from Jelly Bean on, so older releases
        // close the open connection first and use the Context method instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            instance.getWritableDatabase().close();

            deleted = context.deleteDatabase(path);
        }
        else
        {
            deleted = SQLiteDatabase.deleteDatabase(new File(path));
        }
        // Clearing the cache makes the next getInstance run the constructor, and with it the copy,
        // again.
        instance = null;

        if (deleted) {
            Log.w(TAG, "Removed Database");
        } else {
            Log.w(TAG, "Not removed Database");
        }
    }
    private DBHelper2(Context c) {

        super(c, DB_NAME, null, DB_VERSION);
        context=c;

        try {
            // Opening the database here creates the databases folder and an empty file before
            // copyDatabase writes over it. Any failure is only logged, and the helper is still
            // returned.
            getReadableDatabase();
            copyDatabase();
        }
        catch (Exception ex)
        {
            Log.e(TAG, "Error getInstance: "+ ex.toString());
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // NO CREAMOS LA BASE DE DATOS. SE COPIA UNA BASE DE DATOS YA CREADA
    }

    private void copyDatabase() throws IOException {

        //open local db as input stream
        final String rutaDatabase = ConfigurationApp.getDatabasePath(context);
        File database = new File(rutaDatabase+DB_NAME);
        // With no source file there is nothing to copy, and the current database is kept as it is.
        if (!database.exists()) return;
        InputStream myInput = new FileInputStream(database);


        // Path to the just created empty db
        String outFileName = context.getFilesDir().getParent() + "/databases/";

        // Open the empty db as the output stream
        File f = new File(outFileName + DB_NAME);
        if (!f.exists()) {
            f.createNewFile();
        }
        OutputStream myOutput = new FileOutputStream(outFileName + DB_NAME);
        // transfer byte to inputfile to outputfile
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, so a 2500-byte source is written as 1024, 1024 and 452
        // bytes.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        // Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
        // Deleting the source makes later constructions return at the exists check instead of
        // copying again.
        database.delete();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //NO ACTUALIZAMOS LA BASE DE DATOS
    }
}
