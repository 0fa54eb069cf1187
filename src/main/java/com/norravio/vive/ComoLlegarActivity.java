/*
 * Shows the name and address of a destination passed in by the caller, and turns an arrow toward
 * it using the phone's compass and live position. The accelerometer and magnetometer feed
 * onSensorChanged, which builds a true heading, compares it with the bearing to the destination
 * and animates the arrow by the difference. Location updates arrive in onLocationChanged and
 * refresh the distance text. The compass does nothing until the first position fix is stored, and
 * the location client is connected in onStart, disconnected in onStop, and asked for updates only
 * while connected and resumed.
 */
package com.norravio.vive;

import android.content.Context;
import android.content.Intent;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.dalmevio.eliolib.ubicacion.UtilElioLocation;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.norravio.vive.custom.CompassImageView;
import com.norravio.vive.custom.FontFitTextView;
import com.norravio.vive.custom.TextView;
import com.norravio.vive.models.Sectores;
import com.norravio.vive.models.Ubicacion;
import com.norravio.vive.util.UtilImagen;

public class ComoLlegarActivity extends BaseActivity implements SensorEventListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, View.OnClickListener{

    private static final String TAG = ComoLlegarActivity.class.getSimpleName();


    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private Location mCurrentLocation;
    /**
     * Destination built once in onCreate from the place's latitude and longitude strings; it is
     * the target for both the bearing and the distance.
     */
    private Location destLocation;

    private Ubicacion ubicacion;
    private Sectores sectorPadre;

    private SensorManager mSensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;
    /**
     * Latest raw readings from each sensor; both stay null until that sensor first reports, and
     * the heading needs both.
     */
    float[] mGravity;
    float[] mGeomagnetic;
    float azimut;
    float degree;
    /**
     * Angle the arrow was last animated to. It can go below 0 or above 360 so that the wrap-around
     * handling in onSensorChanged can animate across 0/360.
     */
    private float currentDegree = 0f;
    /**
     * The arrow's running animation; new sensor readings are ignored while it has not ended.
     */
    private RotateAnimation rAnim;

    private CompassImageView imgCompass;
    private FontFitTextView tvDistancia;

    /**
     * Reused output array for SensorManager.getOrientation: azimuth, pitch and roll in radians.
     */
    private float[] matrixValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_como_llegar);

        // On first launch the sector and place come from the intent under "sector" and
        // "ubicacion". After recreation they come from the keys that onSaveInstanceState writes.
        if(savedInstanceState==null) {
            this.sectorPadre = getIntent().getParcelableExtra("sector");
            this.ubicacion = getIntent().getParcelableExtra("ubicacion");
        } else {
            this.sectorPadre = savedInstanceState.getParcelable("sectorPadre");
            this.ubicacion = savedInstanceState.getParcelable("ubicacion");
        }

        // Top Navegacion
        View nav_top_container = findViewById(R.id.nav_top_container);
        nav_top_container.setBackgroundColor(sectorPadre.getColor() - 0x1000000);

        ImageView imageNavTop = (ImageView) findViewById(R.id.nav_top_image);
        UtilImagen.loadImagen(this, imageNavTop, "file:///" + sectorPadre.getImagenIcono(), false, null);

        TextView tvTitle = (TextView) findViewById(R.id.nav_top_title);
        tvTitle.setText(getString(R.string.como_llegar));

        TextView tvNombreUbicacion = (TextView) findViewById(R.id.tv_nombre_ubicacion);
        tvNombreUbicacion.setText(ubicacion.getNombre());
        tvNombreUbicacion.setTextColor(sectorPadre.getColor() - 0x1000000);

        TextView tvDireccion = (TextView) findViewById(R.id.tv_direccion);
        String textoDireccion = ubicacion.getDireccion();
        // The postal code is added after a comma only if it is present and non-empty, and the town
        // after " - " only if non-empty, giving for example "Street 1, 12345 - Town".
        if(ubicacion.getCodPostal()!=null && ubicacion.getCodPostal().length()>0) {
            textoDireccion += ", "+ubicacion.getCodPostal();
        }

        if(ubicacion.getPoblacionNombre().length()>0) {
            textoDireccion += " - "+ubicacion.getPoblacionNombre();
        }
        tvDireccion.setText(textoDireccion);

        imgCompass = (CompassImageView) findViewById(R.id.imgViewCompass);
        tvDistancia = (FontFitTextView) findViewById(R.id.txtAngle);

        findViewById(R.id.mod_navegar).setOnClickListener(this);
        findViewById(R.id.mod_mapa).setOnClickListener(this);

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        mGravity = null;
        mGeomagnetic = null;

        matrixValues = new float[3];

        destLocation = new Location("");
        // A coordinate that fails to parse is left at the Location's default value, and the
        // exception is swallowed.
        try {
            destLocation.setLatitude(Double.parseDouble(ubicacion.getGpsLat()));
            destLocation.setLongitude(Double.parseDouble(ubicacion.getGpsLong()));
        }catch (Exception ex) {}

        // Servicios de ubicacion
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // The request is built here but only used once the client connects, in onConnected or a
        // later onResume.
        createLocationRequest();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("sectorPadre",sectorPadre);
        outState.putParcelable("ubicacion",ubicacion);
        super.onSaveInstanceState(outState);
    }

    public void atras(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);
    }

    @Override
    protected  void onResume() {
        super.onResume();
        // Compas
        if(accelerometer!= null && magnetometer!= null) {
            mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            mSensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
        }

        // GPS
        if(mGoogleApiClient.isConnected()) {
            startLocationUpdates();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters this listener from every sensor it was registered for.
        mSensorManager.unregisterListener(this);
        if(mGoogleApiClient.isConnected())
            stopLocationUpdates();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // event.values is kept by reference, so each field always holds the latest reading of its
        // sensor type.
        switch (event.sensor.getType()) {
            case Sensor.TYPE_MAGNETIC_FIELD:
                mGeomagnetic = event.values;
                break;
            case Sensor.TYPE_ACCELEROMETER:
                mGravity = event.values;
                break;
        }

        // The declination and bearing below need a position; until the first fix the readings are
        // only stored.
        if(mCurrentLocation==null)
            return;

        if (mGravity != null && mGeomagnetic != null) {
            float R[] = new float[9];
            SensorManager.getRotationMatrix(R, null, mGravity, mGeomagnetic);
            SensorManager.getOrientation(R, matrixValues);

            // Pitch
            float gY = (float) (Math.toDegrees(matrixValues[1]) + 360);
            gY%=360;

            // A phone tilted steeply forward or back, or on its side for roll below, gives an
            // unreliable heading, so the distance text is replaced by "-" and the arrow is left
            // where it is.
            if ((gY > 50 && gY < 110) || (gY > 230 && gY < 310)) {
                blockCompass();
                return;
            }

            // Roll
            float gZ = (float) (Math.toDegrees(matrixValues[2]) + 360);
            gZ%=360;

            if ((gZ > 50 && gZ < 110) || (gZ > 230 && gZ < 310)) {
                blockCompass();
                return;
            }

            // Passing both tilt checks shows the distance again.
            unblockCompass();

            azimut = (float) (Math.toDegrees(matrixValues[0]) + 360);
            azimut%=360;

            GeomagneticField geomagneticField = new GeomagneticField(Double.valueOf(mCurrentLocation.getLatitude()).floatValue(),
                    Double.valueOf(mCurrentLocation
                            .getLongitude()).floatValue(), Double
                            .valueOf(mCurrentLocation.getAltitude())
                            .floatValue(), System.currentTimeMillis());
            // Magnetic azimuth plus the local declination gives the heading from true north, the
            // same reference that Location.bearingTo uses.
            degree = azimut + geomagneticField.getDeclination();
            // bearingTo returns -180..180 degrees; negatives are moved into 0..360, so -90 becomes
            // 270.
            float bearingTo = mCurrentLocation.bearingTo(destLocation);
            if (bearingTo < 0) {
                bearingTo = bearingTo + 360;
            }

            if (rAnim != null && !rAnim.hasEnded()) {
                return;
            }
            // Arrow angle relative to the phone's heading. For example, a bearing of 30 and a
            // heading of 50 give -20, which the next step turns into 340.
            float rotateDegree = bearingTo - degree;

            boolean resetAngle = false;
            Log.d(TAG, ""+rotateDegree);

            if (rotateDegree < 0) {
                rotateDegree = 360 + rotateDegree;
            }

            Log.i(TAG, rotateDegree+" - "+currentDegree);
            // Evita que la flecha dé la vuelta completa al cruzar el 0/360
            if(currentDegree!=0) {
                float difference;
                if (rotateDegree > currentDegree) {
                    difference = rotateDegree - currentDegree;
                    if (difference > 300) {
                        rotateDegree = rotateDegree - 360;
                        resetAngle = true;
                    }
                }else{
                    difference = currentDegree - rotateDegree;
                    if (difference > 300) {
                        currentDegree = currentDegree - 360;
                    }
                }
                Log.d(TAG, "aux: " + difference + " - " + currentDegree);
            }
            // Rotation is about the image centre, and fillAfter keeps the arrow at its end angle
            // once the 300 ms animation finishes.
            rAnim = new RotateAnimation(currentDegree, rotateDegree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rAnim.setDuration(300);
            rAnim.setFillAfter(true);
            imgCompass.startAnimation(rAnim);
            currentDegree = rotateDegree;

            if(resetAngle) {
                currentDegree = rotateDegree + 360;
            }
        }
    }

    /**
     * The text view used for the distance also shows "-" while the compass is blocked.
     */
    private void blockCompass() {
        String text = "-";
        tvDistancia.setText(text);
    }

    private void unblockCompass() {
        updateDistancia();
    }

    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        // Updates are asked for about every 10 s but accepted as often as every 5 s, at high
        // accuracy.
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    protected void startLocationUpdates() {
        Log.w(TAG, "startLocationUpdates");
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.i(TAG, "Connection failed:"
                + " ConnectionResult.getErrorCode() = " + result.getErrorCode());
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        startLocationUpdates();
    }

    /**
     * The client reconnects at once; when it does, onConnected starts the updates again.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(TAG, "Connection suspended");
        mGoogleApiClient.connect();
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "onLocationChanged");
        // The stored fix also unlocks the compass in onSensorChanged.
        this.mCurrentLocation = location;
        updateDistancia();
    }

    private void updateDistancia() {
        // The coordinates are passed as strings. A result of -1 or below is treated as no distance
        // and clears the text.
        float distance = UtilElioLocation.distanceBetween(mCurrentLocation.getLatitude()+"", mCurrentLocation.getLongitude()+"", destLocation.getLatitude()+"", destLocation.getLongitude()+"");
        if (distance > -1) {
            // Above 1000 m the value is shown in kilometres (1500 becomes 1.5). Otherwise it is
            // truncated to whole metres, so 999.7 shows 999.
            if (distance > 1000) {
                double km = distance / 1000f;
                tvDistancia.setText(String.format(getString(R.string.distancia_km_2), km));
            } else {
                int m = (int) distance;
                tvDistancia.setText(String.format(getString(R.string.distancia_m_2), m));
            }
        } else {
            tvDistancia.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mod_navegar:
                // Hands the raw latitude and longitude strings to the maps navigation URI scheme,
                // so another app opens turn-by-turn directions.
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q="+ubicacion.getGpsLat()+","+ubicacion.getGpsLong()));
                startActivity(intent);
                break;
            // Opens the map screen with the same sector and place extras. CLEAR_TOP reuses an
            // existing copy of that screen in the task rather than stacking another.
            case R.id.mod_mapa:
                intent = new Intent(ComoLlegarActivity.this, UbicacionDetalleMapaActivity.class);
                intent.putExtra("sector", sectorPadre);
                intent.putExtra("ubicacion", ubicacion);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
                break;
        }
    }
}
