/*
 * Shows the child sectors of a parent sector in a grid and routes each tap. The traffic sector
 * opens its stored news feed, the panic and gender-violence sectors open a dialog and arm a
 * one-shot GPS notification, and any other sector opens the screen that Util.getIntenFrom maps it
 * to. The parent sector comes from the launching intent's "sector" extra or, after recreation,
 * from the saved state, and it drives the header colour, title, icon, grid contents and ad screen
 * id. The panico flag links the tap handler to onCurrentLocation, which posts the coordinates
 * notification once and then clears the flag.
 */
package com.norravio.vive;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norravio.vive.adapter.SectoresCursorAdapter;
import com.norravio.vive.ads.AdsView;
import com.norravio.vive.ads.GestorAnuncios;
import com.norravio.vive.bbdd.GestorAreas;
import com.norravio.vive.bbdd.GestorRSS;
import com.norravio.vive.bbdd.GestorSectores;
import com.norravio.vive.custom.PanicoDialog;
import com.norravio.vive.custom.ViolenciaGeneroDialog;
import com.norravio.vive.models.RSS;
import com.norravio.vive.models.Sectores;
import com.norravio.vive.util.ConfigurationApp;
import com.norravio.vive.util.Util;
import com.norravio.vive.util.UtilAnalytics;
import com.norravio.vive.util.UtilImagen;

import java.util.ArrayList;

public class SubMenuActivity extends BaseActivity {

    private static final String TAG = SubMenuActivity.class.getSimpleName();
    /**
     * Parent sector whose children fill the grid; it is set first in onCreate and written back
     * under the key "sectorPadre" so a recreated activity restores it without the intent.
     */
    private Sectores sectorPadre;
    /**
     * Last location passed to onCurrentLocation; it stays null until one arrives, and in that case
     * child screens receive a null "location" extra.
     */
    private Location myLocation;
    /**
     * Set by taps on the panic or gender-violence sectors and cleared once the notification is
     * posted, so each such tap yields at most one notification, built from the first non-null
     * location after it.
     */
    private boolean panico;
    /**
     * Banner rotator, created only when the current screen has at least one ad; it is null
     * otherwise, which is why onResume and onPause check it.
     */
    private AdsView av;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submenu);

        // Obtenemos el Sector Padre
        if (savedInstanceState == null) {
            // A fresh launch must carry the parent sector as the "sector" extra; the name, colour
            // and id calls below dereference it without a check.
            sectorPadre = getIntent().getParcelableExtra("sector");
        } else {
            sectorPadre = savedInstanceState.getParcelable("sectorPadre");
        }

        // Analytics
        UtilAnalytics.sendScreen((ViveApplication) getApplication(), sectorPadre.getNombreSector());

        // Poner color de fondo
        findViewById(R.id.nav_top_container).setBackgroundColor(sectorPadre.getColor() - 16777216);

        // Poner titulo Sector Padre
        ((TextView) findViewById(R.id.nav_top_title)).setText(sectorPadre.getNombreSector());

        // Cargamos el icono del Sector Padre
        UtilImagen.loadImagen(this, (ImageView) findViewById(R.id.nav_top_image), "file:///" + sectorPadre.getImagenIcono(), false, null);

        // Inicializamos el panico a 'false'
        panico = false;

        final GridView gv = (GridView) findViewById(R.id.gridview);
        // Child rows of the parent sector; the adapter takes this cursor, and the click listener
        // reads ids back from it by grid position.
        Cursor miCursor = GestorSectores.getInstance(this).getSectoresWithSectorPadreID(sectorPadre.getSectorID());
        gv.setAdapter(new SectoresCursorAdapter(this, miCursor));
        int column = Util.getNumColumnGrid(sectorPadre.getSectorID());
        // A grid configured for 2 columns is widened when there are more than 4 children: 6
        // children with a configured value of 2 give 3 columns. Any other configured value is kept
        // as is.
        if (miCursor.getCount() > 4 && column == 2) {
            column = 3;
        }
        gv.setNumColumns(column);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {

                // Reads the adapter's current cursor so the row at the tapped position is the one
                // being displayed.
                Cursor miCursor = ((SectoresCursorAdapter) gv.getAdapter()).getCursor();
                if (miCursor.moveToPosition(position)) {
                    int _id = miCursor.getInt(miCursor.getColumnIndex(GestorSectores.TSectores._ID));

                    if (_id == ConfigurationApp.SECTOR_ID_TRAFICO) {
                        // Recogemos el RSS instanciado en la BBDD
                        Cursor c = GestorRSS.getInstance(SubMenuActivity.this).getRSS(_id);
                        // Only the first RSS row stored for the traffic sector is used; when there
                        // is none, the tap does nothing.
                        if (c.moveToPosition(0)) {
                            int rssID = c.getInt(c.getColumnIndex(GestorRSS.TRss._ID));
                            int rssSectorID = c.getInt(c.getColumnIndex(GestorRSS.TRss.SECTOR_ID));
                            String rssURL = c.getString(c.getColumnIndex(GestorRSS.TRss.URL));
                            int rssOrden = c.getInt(c.getColumnIndex(GestorRSS.TRss.ORDEN));
                            String rssName = c.getString(c.getColumnIndex(GestorRSS.TRss.NAME));
                            int rssIconID = c.getInt(c.getColumnIndex(GestorRSS.TRss.ICON_ID));

                            RSS mRSS = new RSS(rssID, rssSectorID, rssURL, rssOrden, rssName, rssIconID);

                            Intent intent = new Intent(SubMenuActivity.this, NoticiaActivity.class);
                            intent.putExtra("sector", sectorPadre);
                            intent.putExtra("rss", mRSS);
                            // CLEAR_TOP reuses an existing NoticiaActivity in the task and closes
                            // anything above it, instead of stacking another copy.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
                        }
                    } else if (_id == ConfigurationApp.SECTOR_ID_PANICO) {
                        // Arms the notification in onCurrentLocation and asks for a fresh fix, so
                        // the user's coordinates are posted while the dialog shows.
                        panico = true;
                        quieroCoordenadasGPS(true);
                        PanicoDialog dialog = new PanicoDialog(SubMenuActivity.this);
                        dialog.show();
                    } else if (_id == ConfigurationApp.SECTOR_ID_VIOLENCIA_GENERO) {
                        panico = true;
                        quieroCoordenadasGPS(true);
                        ViolenciaGeneroDialog dialog = new ViolenciaGeneroDialog(SubMenuActivity.this);
                        dialog.show();
                    } else {
                        // For ordinary sectors the full model is loaded by id and parent id, and
                        // Util.getIntenFrom picks the screen from its menu id; a null intent means
                        // there is no screen and the tap is ignored.
                        int padreID = miCursor.getInt(miCursor.getColumnIndex(GestorSectores.TSectores.SECTOR_ID_PADRE));

                        Sectores mSector = GestorSectores.getInstance(SubMenuActivity.this).getSectorWithIdAndPadreId(SubMenuActivity.this, _id, padreID);
                        Intent intenFrom = Util.getIntenFrom(SubMenuActivity.this, mSector.getIdmenu(), mSector.getSectorID());

                        if (intenFrom != null) {
                            intenFrom.putExtra("sector", mSector);
                            intenFrom.putExtra("location", myLocation);
                            startActivity(intenFrom);
                            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
                        }
                    }
                }
            }
        });

        // Buscamos las coordenadas GPS actuales
        quieroCoordenadasGPS(true);

        // IMPORTANTE! Configuración de adS
        ImageView iv = (ImageView) findViewById(R.id.iv_banner);
        // The ad screen id combines area and sector: area 3 with sector 25 gives 3 * 10000 + 25 =
        // 30025, which is looked up as the string "30025".
        int pantallaID = GestorAreas.getInstance(this).getAreaActual().getId() * 10000 + sectorPadre.getSectorID();
        ArrayList listaAnuncios = GestorAnuncios.getInstance().getAnunciosFromPantallId(pantallaID + "", 1);
        if (listaAnuncios.size() > 0) {
            findViewById(R.id.ll_banner).setVisibility(View.VISIBLE);
            av = AdsView.init(this, sectorPadre.getSectorID() + "", iv, listaAnuncios, new Handler());
        } else {
            findViewById(R.id.ll_banner).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under a different key from the launching extra; onCreate reads "sectorPadre" only
        // when restoring.
        outState.putParcelable("sectorPadre", sectorPadre);
        super.onSaveInstanceState(outState);
    }

    /**
     * Takes a View so it can serve as a click handler; it behaves like pressing back, including
     * the closing animation.
     */
    public void atras(View view) {
        onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Banner rotation runs only while the screen is visible: it starts here and stops in
        // onPause.
        if (av != null) {
            av.start();
        }
    }

    @Override
    protected void onPause() {
        if (av != null) {
            av.stop();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the slide-out animation replaces the default transition for this
        // finish.
        overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);
    }

    @Override
    public void onCurrentLocation(Location mLocation) {
        super.onCurrentLocation(mLocation);
        myLocation = mLocation;
        // Posts only when a tap armed panico and a real location arrived; otherwise the method
        // just caches the location.
        if (panico && mLocation != null) {
            // Construir notificacion
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(this, PanicActivity.class);
            if (myLocation == null) {
                Log.i(TAG, "Ojo, que location es null");
            }
            intent.putExtra("location", myLocation);

            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of a matching existing
            // PendingIntent, so the notification opens PanicActivity with the latest coordinates.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setContentTitle(getString(R.string.coordenadas_gps));
            // The collapsed text is latitude and longitude joined by "/ ", for example "40.4/
            // -3.7"; the inbox style below lists them on two labelled lines.
            builder.setContentText(myLocation.getLatitude() + "/ " + myLocation.getLongitude());

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle(getString(R.string.coordenadas_gps));
            inboxStyle.addLine(getString(R.string.gps_lat) + " " + myLocation.getLatitude());
            inboxStyle.addLine(getString(R.string.gps_long) + " " + myLocation.getLongitude());
            builder.setStyle(inboxStyle);

            builder.setSmallIcon(R.drawable.icono_vive);
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);

            // The fixed notification id 0 replaces any earlier coordinates notification instead of
            // adding another one.
            notificationManager.notify(0, builder.build());
            // Disarmed so later location updates only refresh myLocation.
            panico = false;
        }
    }
}
