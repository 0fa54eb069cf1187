/*
 * Lists one sector's RSS feeds in a grid and opens the chosen feed in NoticiaActivity. The sector
 * comes from the launching intent under "sector" or, on recreation, from saved state under
 * "sectorPadre", and it styles the top bar and selects the rows that GestorRSS returns as a
 * cursor. Tapping a cell reads that cursor row back into an RSS object and passes it, with the
 * sector, to the next screen.
 */
package com.norravio.vive;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norravio.vive.adapter.RSSCursorAdapter;
import com.norravio.vive.bbdd.GestorRSS;
import com.norravio.vive.models.RSS;
import com.norravio.vive.models.Sectores;
import com.norravio.vive.util.Util;
import com.norravio.vive.util.UtilAnalytics;
import com.norravio.vive.util.UtilImagen;

public class RssListadoActivity extends BaseActivity {
	
	/**
	 * Set in onCreate and used by the tap handler and onSaveInstanceState; every later step in
	 * onCreate reads it.
	 */
	private Sectores sectorPadre;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rsslistado);

        if ( savedInstanceState == null ) {
        	sectorPadre = getIntent().getParcelableExtra("sector");
        } else {
        	sectorPadre = savedInstanceState.getParcelable("sectorPadre");
        }
        
        // Update analytics
 		UtilAnalytics.sendScreen((ViveApplication) getApplication(), sectorPadre.getNombreSector());

 		int sectorID = sectorPadre.getSectorID();
        
        // Top
        findViewById(R.id.nav_top_container).setBackgroundColor(sectorPadre.getColor() + 0xff000000); 
		((TextView) findViewById(R.id.nav_top_title)).setText(sectorPadre.getNombreSector());
		UtilImagen.loadImagen(this, (ImageView) findViewById(R.id.nav_top_image), "file:///"+sectorPadre.getImagenIcono(), false, null);
		
		GridView grid = (GridView) findViewById(R.id.gridview);
        // The cursor is owned by the adapter, and the tap handler reads it back from there rather
        // than from this local.
        Cursor c = GestorRSS.getInstance(this).getRSS(sectorID);
        grid.setAdapter(new RSSCursorAdapter(this, c));
		
		// A base of two columns becomes three when there are more than four feeds; for example, 5
		// feeds with base 2 gives 3 columns, while 4 feeds stay at 2, and other bases are kept.
		int numColumnGrid = Util.getNumColumnGrid(sectorPadre.getSectorID());
		if ( c.getCount() > 4 && numColumnGrid == 2 ) 
			numColumnGrid = 3;
		grid.setNumColumns(numColumnGrid);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				try {
	        		Cursor c = ((RSSCursorAdapter) grid.getAdapter()).getCursor();
		        	// A position the cursor can't move to is ignored, so the tap does nothing.
		        	if ( c.moveToPosition(position) ) {
		        		int rssID = c.getInt(c.getColumnIndex(GestorRSS.TRss._ID));
		        		int sector_id = c.getInt(c.getColumnIndex(GestorRSS.TRss.SECTOR_ID));
		        		String url = c.getString(c.getColumnIndex(GestorRSS.TRss.URL));
		        		int orden = c.getInt(c.getColumnIndex(GestorRSS.TRss.ORDEN));
		        		String name = c.getString(c.getColumnIndex(GestorRSS.TRss.NAME));
		        		int icon_id = c.getInt(c.getColumnIndex(GestorRSS.TRss.ICON_ID));
				        
		        		// Rebuilt from the row's columns so the whole feed can be passed as an
		        		// extra.
		        		RSS rss = new RSS(rssID, sector_id, url, orden, name, icon_id);
		        		Intent intent = new Intent(RssListadoActivity.this, NoticiaActivity.class);
		                intent.putExtra("sector", sectorPadre);
		                intent.putExtra("rss", rss);
	                    // If a NoticiaActivity is already in the back stack, the screens above it
	                    // are cleared instead of stacking another one.
	                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		                startActivity(intent);
		                RssListadoActivity.this.overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
	        		}
            	} catch (Exception e) {
            		// Any failure while reading the row or starting the activity is only printed,
            		// and the tap is ignored.
            		e.printStackTrace();
            	}
            }
        });
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved under a different key from the intent extra, and onCreate reads the matching key
		// for each case.
		outState.putParcelable("sectorPadre", sectorPadre);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Acción de retroceder.
	 * @param v
	 */
	public void atras(View v) {
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
   		super.onBackPressed();
   		// Set right after super.onBackPressed so this screen slides out to the right while the
   		// previous one stays still.
   		overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);	
	}
}
