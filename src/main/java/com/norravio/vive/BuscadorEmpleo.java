/*
 * Searches job offers for one sector. The screen loads the job-offer RSS feeds stored under a
 * fixed sector id, downloads each feed in turn, and lists the items whose title or description
 * contain the typed text. onCreate restores the sector, colours the header, wires the search
 * button and checks the connection. Each press of the search button starts a BuscandoEmpleoAsync,
 * which reads the feed rows from a cursor and parses every feed with an XmlPullParser in the
 * background. It sends status text and matching items to the UI thread through publishProgress,
 * and onPostExecute then shows either the list, with a dialog per tapped item, or the no-result
 * message.
 */
package com.norravio.vive;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.norravio.vive.adapter.NoticiaAdapter;
import com.norravio.vive.bbdd.GestorRSS;
import com.norravio.vive.bbdd.GestorRSS.TRss;
import com.norravio.vive.custom.NoticiaAlertDialog;
import com.norravio.vive.models.Noticia;
import com.norravio.vive.models.RSS;
import com.norravio.vive.models.Sectores;
import com.norravio.vive.util.ConfigurationApp;
import com.norravio.vive.util.UtilAnalytics;
import com.norravio.vive.util.UtilConexion;
import com.norravio.vive.util.UtilDate;
import com.norravio.vive.util.UtilImagen;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class BuscadorEmpleo extends BaseActivity {

    private final static String TAG = BuscadorEmpleo.class.getSimpleName();
    /**
     * Sector whose name, colour and icon style the screen; it is read in onCreate and stored again
     * in onSaveInstanceState, so it survives recreation.
     */
    private Sectores sectorPadre;
    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buscador_empleo);

        // On a fresh start the sector comes from the intent extra "sector"; after recreation it
        // comes from the bundle key "sectorPadre" that onSaveInstanceState writes.
        if (savedInstanceState == null)
            sectorPadre = getIntent().getParcelableExtra("sector");
        else
            sectorPadre = savedInstanceState.getParcelable("sectorPadre");


        //ADSENSE
        adView = (AdView) findViewById(R.id.admod_banner_empleo);
        // The request marks one registered device as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("E4198D72AA49CFCC3EE008FFAD049A8F").build();
        adView.loadAd(adRequest);
        // The banner becomes visible only once an ad has loaded, and it is hidden again if loading
        // fails, so the layout never keeps an empty ad slot.
        adView.setAdListener(new AdListener() {
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }

            public void onAdFailedToLoad(int errorCode) {
                adView.setVisibility(View.GONE);
                super.onAdFailedToLoad(errorCode);
            }
        });
        //ANALYTICS
        UtilAnalytics.sendScreen((ViveApplication) getApplication(), sectorPadre.getNombreSector());

        //TOP
        findViewById(R.id.nav_top_container).setBackgroundColor(sectorPadre.getColor() - 0x1000000);
        ((TextView) findViewById(R.id.nav_top_title)).setText(sectorPadre.getNombreSector());
        UtilImagen.loadImagen(this, (ImageView) findViewById(R.id.nav_top_image), "file:///" + sectorPadre.getImagenIcono(), false, null);

        //BUSCAR
        ((AutoCompleteTextView) findViewById(R.id.et_buscar)).setTextColor(sectorPadre.getColor() - 0x1000000);

        //RESULT
        findViewById(R.id.lv_resultados).setVisibility(View.GONE);

        //BUSCAR
        findViewById(R.id.b_buscar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgressBar bar = (ProgressBar) findViewById(R.id.pb_buscando);
                TextView tv_buscando_en = (TextView) findViewById(R.id.tv_buscando);
                ListView lv = (ListView) findViewById(R.id.lv_resultados);
                TextView no_result = (TextView) findViewById(R.id.tv_no_encuentra_result);
                ImageView border = (ImageView) findViewById(R.id.iv_banner_empleo);

                AutoCompleteTextView et_buscar = (AutoCompleteTextView) findViewById(R.id.et_buscar);

                // Each press builds a new task with a fresh adapter. The cursor passed to execute
                // holds the RSS rows of the job-offer sector, and it is read on the background
                // thread.
                new BuscandoEmpleoAsync(BuscadorEmpleo.this, bar, tv_buscando_en, lv, no_result, border, et_buscar.getText().toString()).execute(GestorRSS.getInstance(BuscadorEmpleo.this).getRSS(ConfigurationApp.SECTOR_ID_OFERTAS_EMPLEO));


                // The keyboard is closed so that it does not cover the progress text and results
                // that the task is about to show.
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(et_buscar.getWindowToken(), 0);

            }
        });

        //COMPROBACIÓN DE CONEXIÓN A INTERNET
        if (!UtilConexion.checkConexion(this)) {
            // Without a connection no feed can be fetched, so the dialog's only button closes the
            // screen.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.app_name));
            builder.setMessage(getString(R.string.necesitas_conexion_datos));
            builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    BuscadorEmpleo.this.finish();
                }
            });
            // The dialog is not cancelable, so the back key cannot dismiss it and leave an
            // unusable screen open.
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * The ad view is paused, resumed and destroyed together with the activity, which stops its
     * work while the screen is not in the foreground.
     */
    @Override
    public void onPause() {
        adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
    }

    @Override
    public void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }


    /**
     * The sector is saved under the same key that onCreate reads when the bundle is not null.
     */
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("sectorPadre", sectorPadre);
        super.onSaveInstanceState(outState);
    }

    /**
     * Forwards to onBackPressed, so a back tap in the top bar gets the same exit animation as the
     * system back key.
     */
    public void atras(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide-out-right animation runs after the screen finishes, so it is leaving.
        overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);
    }

    /**
     * Puts the screen back in its initial state: the search field is empty, the results list is
     * hidden and given an empty adapter, the progress and no-result views are hidden, and the
     * banner image shows again. It has the View-taking signature of a layout click handler.
     */
    public void limpiarBusqueda(View view) {
        AutoCompleteTextView et_buscar = (AutoCompleteTextView) findViewById(R.id.et_buscar);
        et_buscar.setText("");

        ListView result = (ListView) findViewById(R.id.lv_resultados);
        result.setVisibility(View.GONE);
        // The sector colour minus 0x1000000 lowers the alpha byte by one, so 0xFF336699 becomes
        // 0xFE336699, which is almost opaque; the header and the search text use the same value.
        result.setAdapter(new NoticiaAdapter(this, R.layout.adapter_noticias_item, new ArrayList<Noticia>(), sectorPadre.getColor() - 0x1000000));

        findViewById(R.id.pb_buscando).setVisibility(View.GONE);
        findViewById(R.id.tv_buscando).setVisibility(View.GONE);
        findViewById(R.id.tv_no_encuentra_result).setVisibility(View.GONE);

        findViewById(R.id.iv_banner_empleo).setVisibility(View.VISIBLE);

        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(et_buscar.getWindowToken(), 0);
    }


    /**
     * Runs one search: the input is the feed cursor, progress values are DataUpdate objects, and
     * there is no result value. Every view it touches is passed in, while the colour comes from
     * the enclosing activity's sector.
     */
    private class BuscandoEmpleoAsync extends AsyncTask<Cursor, BuscandoEmpleoAsync.DataUpdate, Void> {

        private Context context;
        private ProgressBar bar;
        private TextView tv_buscando_en;
        private ListView lv;
        private NoticiaAdapter adapter;
        private TextView no_result;
        /**
         * Search text captured when the button was pressed; later edits to the field do not change
         * a running search.
         */
        private String textoAbuscar;
        private ImageView ivBanner;

        public BuscandoEmpleoAsync(Context context, ProgressBar bar, TextView tv_buscando_en, ListView lv, TextView no_result, ImageView ivBanner, String cadena) {
            this.context = context;
            this.bar = bar;
            this.tv_buscando_en = tv_buscando_en;
            this.lv = lv;
            this.no_result = no_result;
            this.textoAbuscar = cadena;
            this.ivBanner = ivBanner;
        }

        /**
         * Runs on the UI thread before the download. It shows the progress views and hides the
         * banner and the no-result text. It also binds a new empty adapter, which onProgressUpdate
         * fills and onPostExecute inspects.
         */
        @Override
        protected void onPreExecute() {
            bar.setVisibility(View.VISIBLE);
            tv_buscando_en.setVisibility(View.VISIBLE);
            no_result.setVisibility(View.GONE);
            ivBanner.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);
            adapter = new NoticiaAdapter(context, R.layout.adapter_noticias_item, new ArrayList<Noticia>(), sectorPadre.getColor() - 0x1000000);
            lv.setAdapter(adapter);
        }

        /**
         * All rows are copied out of the cursor into RSS objects first, and then the feeds are
         * fetched one after another in cursor order.
         */
        @Override
        protected Void doInBackground(Cursor... params) {

            Cursor resultado = params[0];

            ArrayList<RSS> listRSS = new ArrayList<>();

            // Column indexes are looked up by name for every row, so the order of the query's
            // columns does not matter.
            while (resultado.moveToNext()) {
                int id = resultado.getInt(resultado.getColumnIndex(TRss._ID));
                int sectorId = resultado.getInt(resultado.getColumnIndex(TRss.SECTOR_ID));
                String url = resultado.getString(resultado.getColumnIndex(TRss.URL));
                int orden = resultado.getInt(resultado.getColumnIndex(TRss.ORDEN));
                String name = resultado.getString(resultado.getColumnIndex(TRss.NAME));
                Log.i(TAG, "RSS: " + name);
                int iconId = resultado.getInt(resultado.getColumnIndex(TRss.ICON_ID));
                listRSS.add(new RSS(id, sectorId, url, orden, name, iconId));
            }

            // One shared update object carries the "searching in" status for each feed; it always
            // has a null item, so onProgressUpdate only changes the text.
            DataUpdate data = new DataUpdate();

            for (RSS rss : listRSS) {
                // The try covers one feed only, so a feed that fails to open or parse is logged
                // and the loop moves on to the next feed.
                try {
                    data.text = getString(R.string.buscando_en) + " " + rss.getName();
                    data.noticia = null;
                    publishProgress(data);

                    URL url = new URL(rss.getUrl());
                    XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
                    XmlPullParser parser = parserFactory.newPullParser();
                    parser.setInput(url.openStream(), null);
                    String link = "";
                    int eventType = parser.getEventType();
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        if (eventType == XmlPullParser.START_TAG) {
                            String tagName = parser.getName();

                            // Item fields are read by an inner loop, which consumes events up to
                            // the matching end tag; the outer loop then resumes after the item.
                            if (tagName.equalsIgnoreCase("item")) {
                                Noticia noticia = new Noticia();
                                int event2 = parser.next();
                                boolean fin = false;
                                // Each child tag checked below takes its text with nextText. The
                                // tests are separate ifs rather than an else chain, but a tag name
                                // can only satisfy one of them.
                                while ((event2 != XmlPullParser.END_DOCUMENT) && !fin) {
                                    if (event2 == XmlPullParser.START_TAG) {
                                        tagName = parser.getName();
                                        if (tagName.equalsIgnoreCase("title")) {
                                            noticia.setTitulo(parser.nextText());
                                        }
                                        // The tag is matched by substring, ignoring case, so
                                        // "pubDate" and any prefixed variant are accepted.
                                        if (tagName.toLowerCase().contains("pubdate")) {
                                            String texto = parser.nextText();
                                            try {

                                                // This is the RSS date shape, with English day and
                                                // month names, for example "Mon, 02 Mar yyyy
                                                // 10:00:00 +0100". It is rewritten with the app's
                                                // long pattern; if parsing fails, the raw text is
                                                // kept as the date.
                                                SimpleDateFormat parse = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
                                                Date date = parse.parse(texto);
                                                texto = UtilDate.getTextFromDateWithFormat(date, "EEEE, dd MMMM yyyy HH:mm", context);
                                                noticia.setFecha(texto);
                                            } catch (Exception e) {
                                                noticia.setFecha(texto);
                                            }
                                        }
                                        if (tagName.toLowerCase().contains("dc:date")) {
                                            // Every "T" is replaced by a space so an ISO-style
                                            // value of the form "yyyy-MM-ddTHH:mm:ss+hhmm" fits
                                            // the pattern below. As with pubDate, the raw text is
                                            // kept when parsing fails.
                                            String texto = parser.nextText().replace("T", " ");
                                            try {

                                                SimpleDateFormat parse = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.ENGLISH);
                                                Date date = parse.parse(texto);
                                                texto = UtilDate.getTextFromDateWithFormat(date, "EEEE, dd MMMM yyyy HH:mm", context);
                                                noticia.setFecha(texto);
                                            } catch (Exception e) {
                                                noticia.setFecha(texto);
                                            }
                                        }
                                        if (tagName.equalsIgnoreCase("link")) {
                                            String enlace = parser.nextText();
                                            noticia.setLink(link + enlace);
                                        }
                                        if (tagName.equalsIgnoreCase("description")) {
                                            String descripcion = parser.nextText();
                                            // The description is HTML; it is turned into styled
                                            // text here, and the match test below reads it back
                                            // with toString.
                                            noticia.setDescripcion(Html.fromHtml(descripcion, null, null));
                                        }
                                    } else if (event2 == XmlPullParser.END_TAG) {
                                        String tagClose = parser.getName();
                                        if (tagClose.equalsIgnoreCase("item")) {
                                            // The match ignores case and is a plain substring test
                                            // on the title or the description text. An empty
                                            // search text is contained in every string, so it
                                            // matches every item.
                                            if (noticia.getTitulo().toLowerCase().contains(textoAbuscar.toLowerCase())
                                                    || noticia.getDescripcion().toString().toLowerCase().contains(textoAbuscar.toLowerCase())) {
                                                // Each found item gets its own update: the shared
                                                // one may still be queued, and would then carry
                                                // this item twice.
                                                DataUpdate encontrada = new DataUpdate();
                                                encontrada.text = data.text;
                                                encontrada.noticia = noticia;
                                                publishProgress(encontrada);
                                            }
                                            // The closing item tag ends the inner loop, whether or
                                            // not the item matched.
                                            fin = true;
                                        }
                                    }
                                    event2 = parser.next();
                                }
                            } else if (tagName.equalsIgnoreCase("link")) {
                                // A link tag outside any item is the channel link. It picks the
                                // prefix for item links that follow it in the same feed.
                                String channelLink = parser.nextText();
                                if (channelLink.equalsIgnoreCase("http://www.infojobs.net")) {
                                    link = "http:";
                                } else if (channelLink.equalsIgnoreCase("http://www.infoempleo.com/")) {
                                    link = "http://www.infoempleo.com";
                                }
                            }
                        }
                        // The outer loop continues from the event after an item's end tag or after
                        // the channel link text, until the end of the document.
                        eventType = parser.next();

                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error: " + e.toString());
                    e.printStackTrace();
                }
            }

            return null;
        }

        /**
         * Runs on the UI thread for each publishProgress. The status text always follows the
         * latest update, and an item, when present, is appended to the live list straight away.
         */
        protected void onProgressUpdate(DataUpdate... values) {
            DataUpdate data = values[0];
            tv_buscando_en.setText(data.text);
            if (data.noticia != null) {
                Log.i(TAG, "SIZE: " + adapter.getCount());
                adapter.add(data.noticia);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            bar.setVisibility(View.GONE);
            tv_buscando_en.setVisibility(View.GONE);
            // The count covers every match added during the download, so a search with no matches
            // in any feed falls into the no-result branch.
            if (adapter.getCount() > 0) {
                lv.setVisibility(View.VISIBLE);
                no_result.setVisibility(View.GONE);
                // In both branches the no-result view is given the introduce_palabra text.
                no_result.setText(context.getString(R.string.introduce_palabra));

                adapter.notifyDataSetChanged();

                // The click listener is installed only when there are results. It reads the item
                // from the list's current adapter and opens it in a NoticiaAlertDialog.
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        NoticiaAdapter noticiaAdapter = (NoticiaAdapter) lv.getAdapter();
                        Noticia item = noticiaAdapter.getItem(position);
                        new NoticiaAlertDialog(context, item).show();
                    }
                });
            } else {
                lv.setVisibility(View.GONE);
                no_result.setVisibility(View.VISIBLE);
                no_result.setText(context.getString(R.string.introduce_palabra));
            }
        }

        /**
         * Message passed from the background loop to the UI thread: text is the status line, and
         * noticia is a matching item or null for a pure status update.
         */
        private class DataUpdate {
            private String text;
            private Noticia noticia;
        }
    }
}
