/*
 * Shows the news items of one RSS feed for a sector, which arrive as intent extras or are restored
 * from saved state. onCreate styles the header with the sector's name, colour and icon. Only when
 * a connection is available does it bind the list adapter and start a background download;
 * otherwise a non-cancelable dialog closes the screen. The download task pull-parses the feed into
 * its own list, and onPostExecute copies that list into the adapter on the main thread or shows a
 * no-content notice instead. Tapping a row opens a dialog for that news entry.
 */
package com.norravio.vive;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norravio.vive.adapter.NoticiaAdapter;
import com.norravio.vive.custom.NoticiaAlertDialog;
import com.norravio.vive.models.Noticia;
import com.norravio.vive.models.RSS;
import com.norravio.vive.models.Sectores;
import com.norravio.vive.util.Util;
import com.norravio.vive.util.UtilAnalytics;
import com.norravio.vive.util.UtilConexion;
import com.norravio.vive.util.UtilDate;
import com.norravio.vive.util.UtilImagen;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class NoticiaActivity extends BaseActivity {

	private static final String TAG = NoticiaActivity.class.getSimpleName();

	/**
	 * Backing list handed to the adapter; the click handler reads entries from it by row id.
	 */
	private ArrayList<Noticia> noticias;
	private ListView listView;
	private NoticiaAdapter noticiaAdapter;

	private Sectores sectorPadre;
	private RSS rss;
	private TextView no_content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_noticias);

		// On first launch the sector and feed come from the intent extras "sector" and "rss".
		// After recreation they come from the keys written in onSaveInstanceState, where the
		// sector is stored as "sectorPadre" instead.
		if (savedInstanceState == null) {
			sectorPadre = getIntent().getParcelableExtra("sector");
			rss = getIntent().getParcelableExtra("rss");
		} else {
			sectorPadre = savedInstanceState.getParcelable("sectorPadre");
			rss = savedInstanceState.getParcelable("rss");
		}

		// Both values must be present from here on, since sectorPadre is dereferenced without a
		// null check.
		UtilAnalytics.sendScreen(((ViveApplication) this.getApplication()),sectorPadre.getNombreSector());
		
		findViewById(R.id.nav_top_container).setBackgroundColor(
				sectorPadre.getColor() - 0x1000000);

		((TextView) findViewById(R.id.nav_top_title)).setText(sectorPadre
				.getNombreSector());

		// The stored icon path is turned into a file URI by prefixing the file scheme before
		// loading.
		String image = "file:///" + sectorPadre.getImagenIcono();
		UtilImagen.loadImagen(this, ((ImageView) findViewById(R.id.nav_top_image)), image, false, null);

		no_content = ((TextView) findViewById(R.id.tv_no_content));
		no_content.setVisibility(View.GONE);

		noticias = new ArrayList<Noticia>();

		/* Creamos el adaptador de la lista */
		noticiaAdapter = new NoticiaAdapter(this,
				R.layout.adapter_noticias_item, noticias, sectorPadre.getColor()
						- 0x1000000);

		// The adapter is attached and the download started only in the connected branch below, so
		// offline the list stays empty.
		listView = (ListView) this.findViewById(R.id.listl);

		/* Comprobamos conectividad */
		if (UtilConexion.checkConexion(this)) {
			listView.setAdapter(noticiaAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Relies on the row id matching the item's index in noticias.
					Noticia n = noticias.get((int)id);
					NoticiaAlertDialog adb = new NoticiaAlertDialog(NoticiaActivity.this, n);
					adb.show();
				}
			});

			lanzaDescargaDeNoticias();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.app_name));
			builder.setMessage(getString(R.string.necesitas_conexion_datos));
			builder.setPositiveButton(getString(android.R.string.yes),
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int whichButton) {
							finish();
						}
					});
			// Not cancelable, so the only way out is the button, which finishes the activity.
			builder.setCancelable(false);
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keys match those read back in onCreate when savedInstanceState is not null.
		outState.putParcelable("sectorPadre", sectorPadre);
		outState.putParcelable("rss", rss);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Lanza la descarga de las noticias del RSS en segundo plano.
	 */
	private void lanzaDescargaDeNoticias() {
		// The loader stays visible until onPostExecute hides it; if the URL is malformed no task
		// starts, so the catch hides it instead.
		try {
			findViewById(R.id.cargando).setVisibility(View.VISIBLE);
			URL url;
			String urlString = rss.getUrl();

			url = new URL(urlString);

			// The activity goes in both as context and as a weak reference; the reference lets
			// onPostExecute skip UI work once the activity is gone or finishing.
			TareaDescarga tareaDescarga = new TareaDescarga(this, no_content, this);
			tareaDescarga.execute(url);
		} catch (MalformedURLException e) {
			Log.e(TAG, "Error: " + e.toString());
			e.printStackTrace();
			findViewById(R.id.cargando).setVisibility(View.GONE);
		}
	}

	private class TareaDescarga extends
			AsyncTask<URL, String, List<Noticia>> {

		private Context context;
		private TextView tv_no_content;
		private WeakReference<NoticiaActivity> weakRef;
		/**
		 * Set by doInBackground on any exception and read in onPostExecute to show the network
		 * error message.
		 */
		boolean error = false;

		public TareaDescarga(Context context, TextView tv_no_content,
				NoticiaActivity activity) {
			super();
			this.context = context;
			this.tv_no_content = tv_no_content;
			this.weakRef = new WeakReference<NoticiaActivity>(activity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before parsing starts, so a new download never appends to
			// older rows.
			noticiaAdapter.clear();
		}

		/**
		 * Filled on the background thread and read by onPostExecute instead of the returned value.
		 * It stays null if opening the connection or creating the parser throws.
		 */
		ArrayList<Noticia> noticiasDescargadas;

		protected List<Noticia> doInBackground(URL... urls) {
			try {
				URL url = urls[0];
				Log.d(TAG, url.toString());

				HttpURLConnection urlConnection = (HttpURLConnection) url
						.openConnection();
				urlConnection.setRequestMethod("GET");
				// Leer los recursos generados del servidor web
				noticiasDescargadas = new ArrayList<Noticia>();
				XmlPullParserFactory pullParserFactory;

				pullParserFactory = XmlPullParserFactory.newInstance();
				pullParserFactory.setNamespaceAware(true);
				XmlPullParser parser = pullParserFactory.newPullParser();

				parser.setInput(urlConnection.getInputStream(), "UTF-8");
				int eventType = parser.getEventType();
				// Prefix prepended to every item link; it stays empty unless a channel-level link
				// tag sets it.
				String rssLink = "";
				int noticiasProcesadas = 0;
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_TAG) {
						// obtenemos una nueva noticia y la añadimos
						// al array
						String name = parser.getName();
						// On an item start the inner loop consumes events up to the matching item
						// end tag, so the outer loop resumes after that item.
						if (name.equalsIgnoreCase("item")) {
							// The counter is pre-incremented, so the first item reports 1.
							publishProgress(getString(R.string.descargandonoticia)
									+ " "
									+ ++noticiasProcesadas);
							Noticia noticia = new Noticia();
							eventType = parser.next();
							boolean acabar = false;
							while (eventType != XmlPullParser.END_DOCUMENT
									&& !acabar) {
								switch (eventType) {
								case XmlPullParser.START_TAG:
									String etiqueta = parser.getName();
									if (etiqueta
											.equalsIgnoreCase("title")) {

										noticia.setTitulo(parser
												.nextText());

									}
									// Matched with contains on the lower-cased name, so any tag
									// whose name includes pubdate is taken as an RFC 822 style
									// date; if parsing fails, the raw text is kept.
									if (etiqueta.toLowerCase().contains(
											"pubdate")) {

										String fecha;
										String currentFecha = parser
												.nextText();

										try {
											SimpleDateFormat sdfsource = new SimpleDateFormat(
													"EEE, dd MMM yyyy HH:mm:ss Z",
													Locale.ENGLISH);
											Date date = sdfsource
													.parse(currentFecha);
											fecha = UtilDate
													.getTextFromDateWithFormat(
															date,
															"dd/MM/yy HH:mm",
															context);

										} catch (Exception e) {
											fecha = currentFecha;
										}

										noticia.setFecha(fecha);

									}

									if (etiqueta.toLowerCase().contains(
											"dc:date")) {

										String fecha;
										String currentFecha = parser
												.nextText();

										// Every T is replaced with a space so a value shaped like
										// yyyy-MM-ddTHH:mm:ss+0200 fits the pattern below; if
										// parsing still fails, the text is kept with the
										// replacement already applied.
										currentFecha = currentFecha.replace("T",
												" ");

										try {
											SimpleDateFormat sdfsource = new SimpleDateFormat(
													"yyyy-MM-dd HH:mm:ssZ",
													Locale.ENGLISH);
											Date date = sdfsource
													.parse(currentFecha);
											fecha = UtilDate
													.getTextFromDateWithFormat(
															date,
															"dd/MM/yy HH:mm",
															context);

										} catch (Exception e) {
											fecha = currentFecha;
										}

										noticia.setFecha(fecha);

									}

									if (etiqueta
											.equalsIgnoreCase("link")) {
										String link = rssLink
												+ parser.nextText();
										noticia.setLink(link);

									}
									if (etiqueta
											.equalsIgnoreCase("description")) {
										// The description is converted from HTML into styled text
										// before it is stored.
										noticia.setDescripcion(Html
												.fromHtml(parser
														.nextText()));
										break;
									}
									break;
								case XmlPullParser.END_TAG:
									String end_name = parser.getName();
									// Only the item end tag stores the news entry; an item cut off
									// by the end of the document is never added.
									if (end_name.equalsIgnoreCase("item")) {
										noticiasDescargadas.add(noticia);
										acabar = true;
										break;
									}
								}
								eventType = parser.next();
							}

						} else if (name.equalsIgnoreCase("link")) {
							try {
								String channelLink = parser.nextText();
								if (channelLink
										.equalsIgnoreCase("http://www.infojobs.net")) {
									rssLink = "http:";
								} else if (channelLink
										.equalsIgnoreCase("http://www.infoempleo.com/")) {
									rssLink = "http://www.infoempleo.com";
								}
							} catch (Exception ex) {
								Log.e(TAG, ex.toString());
							}
						}
					}
					eventType = parser.next();
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				e.printStackTrace();
				error = true;
			}
			return noticiasDescargadas;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			noticiaAdapter.clear();
			// Resets the list so that a null or partial result is not used after cancellation.
			noticiasDescargadas = new ArrayList<Noticia>();

		}

		@Override
		protected void onPostExecute(List<Noticia> result) {
			super.onPostExecute(result);

			// Without this check, a task finishing after the user left would touch a dead
			// activity's views.
			if (weakRef.get() != null && !weakRef.get().isFinishing()) {
				findViewById(R.id.cargando).setVisibility(View.GONE);

				// Si no hay noticias mostramos el aviso de sin contenido
				if ((this.noticiasDescargadas == null)
						|| (this.noticiasDescargadas.size() == 0)) {
					tv_no_content.setVisibility(View.VISIBLE);
				} else {
					tv_no_content.setVisibility(View.GONE);
					for (Noticia noticia : noticiasDescargadas) {
						noticiaAdapter.add(noticia);
					}
				}
				/* Se actualiza el adaptador. */
				noticiaAdapter.notifyDataSetChanged();

				// Shown even when some items were parsed before the failure.
				if (error) {

					Util.mostrarMensaje(context,
							getString(R.string.errordered));
				}
			}
		}
	}

	/**
	 * Click handler for the header back view; it follows the same path as the hardware back
	 * button.
	 */
	public void atras(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super so that the closing transition applies to this finish.
		overridePendingTransition(R.anim.anim_nothing,
				R.anim.anim_slide_out_right);
	}
}
