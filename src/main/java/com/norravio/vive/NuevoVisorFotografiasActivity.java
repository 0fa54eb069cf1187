/*
 * Shows a full-screen, swipeable gallery of media items with a page counter and left and right
 * arrows, running in landscape. The item list, a sector colour and the starting index come from
 * the launching intent or, after recreation, from the saved state. On each onStart that passes a
 * connection check, cargarImagenes builds the pager from them. Page changes keep currentItem,
 * sliderPage, the counter and the arrow visibility in step. The adapter calls back when a video
 * starts or stops, so the overlay views can be hidden and restored, and when a thumbnail is
 * tapped, so that page can be swapped for the video.
 */
package com.norravio.vive;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.norravio.vive.adapter.ImagenesPageAdapter;
import com.norravio.vive.custom.TextView;
import com.norravio.vive.interfaces.YoutubePlayingListener;
import com.norravio.vive.interfaces.YoutubeThumbnailSelected;
import com.norravio.vive.models.Media;
import com.norravio.vive.util.UtilAnalytics;
import com.norravio.vive.util.UtilConexion;

import java.util.ArrayList;

public class NuevoVisorFotografiasActivity extends BaseActivity implements YoutubePlayingListener, YoutubeThumbnailSelected {

    private ImagenesPageAdapter adapter;
    private ViewPager viewPager;
    /**
     * This is the index of the page on screen. It is saved across recreation and used to put the
     * pager back at that position.
     */
    private int currentItem;
    private ArrayList<Media> urlImagenes;
    private int sectorColor;

    private View arrowLeft, arrowRight, numImagenes;
    /**
     * These flags record which overlay views were visible when a video started, so
     * onYoutubeVideoStopped restores only those. Java sets all three to false by default, and the
     * initializer applies only to the last one.
     */
    private boolean wasVisibleArrowLeft, wasVisibleArrowRight, wasVisibleNumImagenes = false;
    /**
     * sliderPage is set when the pages are built and in onPageSelected. It picks the page whose
     * thumbnail is swapped for a video.
     */
    private int sliderPage = 0;

    /**
     * The handler is created during construction on the main thread, so the runnables posted to it
     * run there.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_visor_fotografias);

        // A null bundle means a fresh start, so the values come from the intent. Otherwise the
        // copies written in onSaveInstanceState are used. In either case current_image falls back
        // to 0 when it is absent.
        if(savedInstanceState == null){
            sectorColor = getIntent().getIntExtra("sectorColor", 0);
            urlImagenes = getIntent().getParcelableArrayListExtra("imagenes");
            currentItem = getIntent().getIntExtra("current_image", 0);
        }else{
            sectorColor = savedInstanceState.getInt("sectorColor");
            urlImagenes = savedInstanceState.getParcelableArrayList("imagenes");
            currentItem = savedInstanceState.getInt("current_image");
        }

        UtilAnalytics.sendScreen(((ViveApplication) getApplication()), "Fotografias");

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Without a connection the pager is never built, and the only button of the non-cancelable
        // dialog closes the viewer.
        if(UtilConexion.checkConexion(this)) {
            cargarImagenes();
        }else{
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(getString(R.string.app_name));
            alertDialogBuilder.setMessage(getString(R.string.necesitas_conexion_datos));
            alertDialogBuilder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
            alertDialogBuilder.setCancelable(false);
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the screen is already landscape, the lock is relaxed to follow the sensor after
        // 3000 ms. In portrait the screen is forced to landscape, and a later resume in landscape
        // then takes the first branch.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }, 3000);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A change to portrait closes the viewer. Once the sensor setting from onResume applies,
        // turning the device upright therefore closes the gallery.
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            finish();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("sectorColor", sectorColor);
        outState.putParcelableArrayList("imagenes", urlImagenes);
        // currentItem is saved only after cargarImagenes has built the pager. Otherwise the
        // restore in onCreate reads index 0.
        if(viewPager != null) {
            outState.putInt("current_image", currentItem);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // The viewer closes directly without calling super, so no default back handling runs.
        finish();
    }

    private void cargarImagenes(){
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        arrowLeft   = findViewById(R.id.b_arrow_left);
        arrowRight  = findViewById(R.id.b_arrow_right);
        numImagenes = findViewById(R.id.tv_num_imagenes);

        // A new adapter is built on every onStart, so the pager rebuilds its pages after each
        // return to the foreground. currentItem keeps the position.
        adapter = new ImagenesPageAdapter(getSupportFragmentManager(), urlImagenes, false, sectorColor);
        adapter.setYoutubePlayingListener(this);
        adapter.setYoutubeThumbnailSelectedListener(this);
        viewPager.setAdapter(adapter);
        final TextView tvItems = (TextView) findViewById(R.id.tv_num_imagenes);
        viewPager.setCurrentItem(currentItem);
        // sliderPage must match the start page so that a thumbnail tapped before any swipe
        // replaces the right page. For example, five items with currentItem 2 give the counter 3/5
        // and show both arrows. Index 0 hides the left arrow and index 4 hides the right one.
        sliderPage = viewPager.getCurrentItem();
        tvItems.setText((viewPager.getCurrentItem()+1) + "/" + adapter.getCount());

        // Cargo la flecha izquierda
        if(viewPager.getCurrentItem() == 0){
            findViewById(R.id.b_arrow_left).setVisibility(View.GONE);
        }else{
            findViewById(R.id.b_arrow_left).setVisibility(View.VISIBLE);
        }

        // Cargo la flecha derecha
        if(viewPager.getCurrentItem() == urlImagenes.size()-1){
            findViewById(R.id.b_arrow_right).setVisibility(View.GONE);
        }else{
            findViewById(R.id.b_arrow_right).setVisibility(View.VISIBLE);
        }

        // This listener keeps the counter, currentItem, sliderPage and arrows in step, whether the
        // page changes by a swipe or by an arrow tap.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                tvItems.setText((position+1) + "/" + adapter.getCount());
                currentItem = position;
                sliderPage = position;

                // Se oculta si es el primero
                if(position == 0){
                    findViewById(R.id.b_arrow_left).setVisibility(View.GONE);
                }else{
                    findViewById(R.id.b_arrow_left).setVisibility(View.VISIBLE);
                }

                // Se oculta si estamos en el último
                if(position == urlImagenes.size()-1){
                    findViewById(R.id.b_arrow_right).setVisibility(View.GONE);
                }else{
                    findViewById(R.id.b_arrow_right).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // The left arrow is hidden on page 0 and the right arrow on the last page, so arrow taps
        // stay within the item range.
        findViewById(R.id.b_arrow_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(viewPager.getCurrentItem()-1, true);
            }
        });

        findViewById(R.id.b_arrow_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(viewPager.getCurrentItem()+1, true);
            }
        });

    }

    /**
     * The arrows and counter are hidden while a video plays, after noting which of them were
     * visible. All three flags are reset each time, so state from an earlier video is not reused.
     */
    @Override
    public void onYoutubeVideoStarted() {
        wasVisibleArrowLeft = false;
        wasVisibleArrowRight = false;
        wasVisibleNumImagenes = false;

        if(arrowLeft.getVisibility() == View.VISIBLE){
            wasVisibleArrowLeft = true;
            arrowLeft.setVisibility(View.GONE);
        }

        if(arrowRight.getVisibility() == View.VISIBLE){
            wasVisibleArrowRight = true;
            arrowRight.setVisibility(View.GONE);
        }

        if(numImagenes.getVisibility() == View.VISIBLE){
            wasVisibleNumImagenes = true;
            numImagenes.setVisibility(View.GONE);
        }

        arrowLeft.setVisibility(View.GONE);
        arrowRight.setVisibility(View.GONE);
        numImagenes.setVisibility(View.GONE);
    }

    /**
     * Only the views that were visible when the video started are restored, so an arrow hidden by
     * the page position stays hidden.
     */
    @Override
    public void onYoutubeVideoStopped(String videoID) {
        if(wasVisibleArrowLeft){
            arrowLeft.setVisibility(View.VISIBLE);
        }
        if(wasVisibleArrowRight){
            arrowRight.setVisibility(View.VISIBLE);
        }
        if(wasVisibleNumImagenes){
            numImagenes.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onThumbnailSelected(String id) {
        // sliderPage, the last selected page, is the position swapped for the video, and
        // notifyDataSetChanged makes the pager refresh its pages.
        adapter.replaceThumbnailWithVideo(sliderPage, id);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFullscreenButtonPressed(boolean isFullscreen) {
        // The viewer closes whatever value the fullscreen flag has.
        finish();
    }
}
