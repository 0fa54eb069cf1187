/*
 * Lets the user view and change notification settings: a daily summary, a weekly summary and a set
 * of areas. onCreate shows the loader and starts SincronizarNotificacionesAsync, whose callback
 * fills both toggles and the area id list and unlocks editing. After that, each toggle tap or area
 * selection returned from SeleccionaAreaActivity sends the whole current state to the server
 * through GuardarNotificacionesAsync. Both tasks share the loader view, showing it at the start
 * and hiding it at the end.
 */
package com.norravio.vive;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norravio.vive.bbdd.GestorAreas;
import com.norravio.vive.bbdd.GestorUsuario;
import com.norravio.vive.models.Area;
import com.norravio.vive.util.Util;
import com.norravio.vive.util.UtilConexion;
import com.norravio.vive.ws.NewWebservice;
import com.norravio.vive.ws.SincronizarNotificacionesAsync;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificacionesActivity extends BaseActivity implements View.OnClickListener, SincronizarNotificacionesAsync.SincronizarNotificacionesListener {

	private static final String TAG = NotificacionesActivity.class.getSimpleName();
	/**
	 * Each button's selected state serves as its checkbox value and is read directly when saving.
	 */
	private ImageButton ckResumenSemanal, ckResumenDiario;
	private ArrayList<Area> areas;
	/**
	 * JSON array text of area ids, either taken from the server answer or built from the selection
	 * result.
	 */
	private String areas_seleccionadas; 
	// Set once the stored settings have arrived; a save before that would overwrite them with the
	// defaults.
	private boolean sincronizado;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_notificaciones);
		
		findViewById(R.id.nav_top_container).setBackgroundColor(getResources().getColor(R.color.fondeo_redondeado_off));
		TextView titulo = (TextView) findViewById(R.id.nav_top_title);
		titulo.setText(getString(R.string.b_notificaciones));
		titulo.setTextColor(getResources().getColor(R.color.azul_botones));
		((ImageView) findViewById(R.id.nav_iv_back)).setImageDrawable(getResources().getDrawable(R.drawable.ic_back_blue));
		((ImageView) findViewById(R.id.nav_top_image)).setImageResource(R.drawable.ic_conf_notificaciones);
		
		
		areas = new ArrayList<Area>();
		/**
		 * Buscamos referencias de los botones de las checks
		 */
		ckResumenDiario = (ImageButton) findViewById(R.id.b_resumen_diario);
		ckResumenDiario.setOnClickListener(this);
		
		ckResumenSemanal = (ImageButton) findViewById(R.id.b_resumen_semanal);
		ckResumenSemanal.setOnClickListener(this);
		
		findViewById(R.id.b_seleccionar_areas).setOnClickListener(this);

		/**
		 * Ponemos cargador activo mientras se rellena el contenido 
		 */
		findViewById(R.id.cargando).setVisibility(View.VISIBLE);
		
		comprobarOpciones();
	}
	
	@Override
	public void onClick(View v) {
		// Taps before the first successful sync are ignored, so no save can send default values.
		if (!sincronizado)
			return;
		switch (v.getId()) {
		case R.id.b_resumen_diario:
			ckResumenDiario.setSelected(!ckResumenDiario.isSelected());
			guardarNotificaciones();
			break;
		case R.id.b_resumen_semanal:
			ckResumenSemanal.setSelected(!ckResumenSemanal.isSelected());
			guardarNotificaciones();
			break;
		case R.id.b_seleccionar_areas:
			Intent i = new Intent(this, SeleccionaAreaActivity.class);
			i.putExtra("pais", GestorAreas.getInstance(this).getPaisActual());
			i.putExtra("seleccion_multiple", true);
			// Null when the stored settings have no areas and no selection came back yet.
			i.putExtra("seleccion_multiple_seleccionadas", areas_seleccionadas);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Request code 5 is what onActivityResult checks for.
			startActivityForResult(i, 5);
			overridePendingTransition(R.anim.anim_slide_in_right,R.anim.anim_fade_out);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 counts; any other result, including pressing back, leaves the current
		// selection unchanged.
		if(requestCode == 5 && resultCode == 1) {
			Log.d(TAG, "Tenemos resultados!!!");
			ArrayList<Area> a_list = data.getExtras().getParcelableArrayList("areas");
			// Area ids go into the array in list order: ids 3 and 7 give "[3,7]", and an empty
			// list gives "[]".
			JSONArray array = new JSONArray();
			for (Area area : a_list) {
				Log.i(TAG , area.getNombre());
				array.put(area.getId());
			}
			areas_seleccionadas = array.toString();
			// Saves the new areas together with the toggles' current state.
			guardarNotificaciones();
			
		}
	}
	
	/**
	 * Fetches the stored settings in the background; the answer arrives in
	 * sincronizacionCompletada.
	 */
	private void comprobarOpciones() {
		SincronizarNotificacionesAsync sinc = new SincronizarNotificacionesAsync(this, this);
		sinc.execute();		
	}
	public void atras (View v){
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.anim_nothing,R.anim.anim_slide_out_right);
	}
	
	/**
	 * Metodo que se llama tras la sincronizacion
	 */
	@Override
	public void sincronizacionCompletada(JSONObject result) {
		findViewById(R.id.cargando).setVisibility(View.GONE);
		// null: no connection, or the server did not answer.
		if (result == null) {
			Util.mostrarMensaje(this, getString(R.string.necesitas_conexion_datos));
			return;
		}
		Log.e(TAG, result.toString());
		// Set before parsing, so editing is unlocked even if a key turns out to be missing below.
		sincronizado = true;
		//Estudiamos los datos
		try {
			// Each toggle is reset and then selected only when its value is exactly 1. A missing
			// key throws and skips the remaining fields: with no "resumen_diario", the daily
			// toggle stays off and the areas keep their previous value.
			ckResumenSemanal.setSelected(false);
			if (result.getInt("resumen_semanal") == 1)
				ckResumenSemanal.setSelected(true);
			
			ckResumenDiario.setSelected(false);
			if (result.getInt("resumen_diario") == 1)
				ckResumenDiario.setSelected(true);
			
			areas_seleccionadas = result.getJSONArray("areas").toString();
			Log.e(TAG, areas_seleccionadas);
		} catch (JSONException e) {
			Log.e(TAG, "Error: " + e.getMessage());
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Takes a snapshot of the values at call time; each call starts a separate task.
	 */
	public void guardarNotificaciones(){
		GuardarNotificacionesAsync guardar = new GuardarNotificacionesAsync(this, areas_seleccionadas, ckResumenSemanal.isSelected(), ckResumenDiario.isSelected());
		guardar.execute();
	}
	
	
	/**
	 * Sends the settings to the server off the UI thread, with the loader shown for the duration
	 * of the call.
	 */
	public class GuardarNotificacionesAsync extends AsyncTask<Void, Void, JSONObject> {

		private Context context; 
		private String areas;
		private boolean resumen_semanal, resumen_diario;
		
		public GuardarNotificacionesAsync(Context context, String areas, boolean resumen_semanal, boolean resumen_diario) {
			super();
			this.context = context;
			this.areas = areas;
			this.resumen_diario = resumen_diario;
			this.resumen_semanal = resumen_semanal;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			findViewById(R.id.cargando).setVisibility(View.VISIBLE);
		}
		
		@Override
		protected JSONObject doInBackground(Void... params) {
			//Comprobamos conexion
			if (UtilConexion.checkConexion(context)) {
	            try {
	                JSONObject response = NewWebservice.saveNotificaciones(GestorUsuario.getCookie(context), areas, resumen_semanal, resumen_diario);
	                return response;
	            } catch (Exception e) {
	                Log.e(TAG, e.toString());
	                e.printStackTrace();
	            }
	        }
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Only hides the loader; the server response is not inspected.
			findViewById(R.id.cargando).setVisibility(View.GONE);
		}
	}
}
