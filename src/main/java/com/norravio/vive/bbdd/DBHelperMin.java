/*
 * Copies in a prebuilt database, bbddmin.sqlite3, the one GestorConfiguracion hands out while the
 * app is online. The constructor opens and closes the helper to get an empty file, then
 * copyDatabase overwrites it with a file from ConfigurationApp's database path and deletes that
 * source. onCreate and onUpgrade are empty, and onConfigure turns off write-ahead logging on newer
 * releases. removeDatabase resets the Gestor managers, deletes the file and clears the cached
 * instance, so the next getInstance repeats the copy.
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

public class DBHelperMin extends SQLiteOpenHelper {

	private static final String TAG = DBHelperMin.class.getSimpleName();
	private static DBHelperMin instance;
	private Context context;

	private static String DB_NAME = "bbddmin.sqlite3";
	private static int DB_VERSION = 1;

	public static DBHelperMin getInstance(Context context) {
		if (instance == null) {
			instance = new DBHelperMin(context);
		}
		return instance;
	}

	@Override
	public void onConfigure(SQLiteDatabase db) {
		super.onConfigure(db);
		// On Android P and later, write-ahead logging is turned off, so the database runs without
		// -wal and -shm files beside the single file that copyDatabase overwrites and
		// removeDatabase deletes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			db.disableWriteAheadLogging();
		}
	}


	public void removeDatabase() {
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

		// Releases before Jelly Bean lack SQLiteDatabase.deleteDatabase(File), so they close the
		// connection and delete through the Context instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			instance.getWritableDatabase().close();

			deleted = context.deleteDatabase(path);
		} else {
			deleted = SQLiteDatabase.deleteDatabase(new File(path));
		}
		// The next getInstance constructs a fresh helper and so runs copyDatabase again.
		instance = null;

		if (deleted) {
			Log.w(TAG, "Removed Database");
		} else {
			Log.w(TAG, "Not removed Database");
		}
	}

	private DBHelperMin(Context c) {

		super(c, DB_NAME, null, DB_VERSION);
		context = c;

		try {
			// Opening creates the databases folder and an empty file, and close then releases that
			// connection before copyDatabase writes over the file beneath it.
			getReadableDatabase();
			close();
			copyDatabase();
		} catch (Exception ex) {
			Log.e(TAG, "Error: " + ex.toString());
			ex.printStackTrace();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// NO CREAMOS LA BASE DE DATOS. SE COPIA UNA BASE DE DATOS YA CREADA
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//NO ACTUALIZAMOS LA BASE DE DATOS
	}

	private void copyDatabase() throws IOException {

		//open local db as input stream
		final String rutaDatabase = ConfigurationApp.getDatabasePath(context);
		Log.d(TAG, "copyDatabase: " + rutaDatabase);
		File database = new File(rutaDatabase + DB_NAME);
		// With no source file the existing database stays as it is.
		if (!database.exists()) return;
		Log.w(TAG, "Copiando database...");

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
		// read returns -1 at end of stream. For example, a 3000-byte file is copied as 1024, 1024
		// and 952 bytes.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();
		// Removing the source keeps later constructions from copying the same file again.
		database.delete();
		Log.w(TAG, "BD copiada...");
	}
}
