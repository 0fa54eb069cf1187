/*
 * Shows the app's main menu. It has a grid of top-level sectors read from the local database, a
 * search bar that exists only in online mode, buttons to the options, city and about screens, and
 * a banner strip at the bottom. onCreate wires the views, may show a login prompt and a rating
 * prompt driven by flags in the "prefs_norravio" preferences, sends analytics, and fills the
 * banner with either four fixed logos or an ad, depending on the current area id. onResume
 * refreshes the city and mode labels and the options icon. When the options or city screen returns
 * result 1, onActivityResult wipes the local databases, finishes and schedules the splash screen
 * to start again.
 */
package com.norravio.vive;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmevio.eliolib.string.UtilString;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.norravio.vive.adapter.SectoresCursorAdapter;
import com.norravio.vive.bbdd.DBHelper2;
import com.norravio.vive.bbdd.DBHelperMin;
import com.norravio.vive.bbdd.GestorAreas;
import com.norravio.vive.bbdd.GestorConfiguracion;
import com.norravio.vive.bbdd.GestorIdiomas;
import com.norravio.vive.bbdd.GestorSectores;
import com.norravio.vive.bbdd.GestorUsuario;
import com.norravio.vive.models.Area;
import com.norravio.vive.models.Idioma;
import com.norravio.vive.models.Sectores;
import com.norravio.vive.util.ConfigurationApp;
import com.norravio.vive.util.Util;
import com.norravio.vive.util.UtilAnalytics;
import com.norravio.vive.util.UtilConexion;
import com.norravio.vive.util.UtilFile;
import com.norravio.vive.util.UtilImagen;

public class MenuPrincipalActivity extends BaseActivity {
  /**
   * bBusqueda, bCerrarExpand, searchBar and searchInput are assigned only in online mode and stay
   * null offline, so any code that touches them must check for null first, as onResume does for
   * searchBar.
   */
  private ImageView bBusqueda;
  private ImageView bCerrarExpand;
  private LinearLayout searchBar;
  private AutoCompleteTextView searchInput;
  private ImageView bOpciones;
  /**
   * adView is assigned by loadBanner during onCreate. onResume, onPause and onDestroy call it
   * without a null check, so they depend on that order.
   */
  private AdView adView;
  private Area areaActual;
  /**
   * tvCiudadActual is set again on every onResume, so the label follows area changes made on other
   * screens.
   */
  private TextView tvCiudadActual, tvModo;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_menu_principal);

    // Read once here only to build the analytics label; the search bar setup below asks
    // GestorConfiguracion again.
    boolean isOnline = GestorConfiguracion.getInstance(this).isOnline();

    String estadoApp = isOnline ? "online" : "offline";

    // The login prompt is considered only when no user is logged in; loginDialog then applies its
    // own preference flags.
    if (!GestorUsuario.isLogueado(this)) {
      loginDialog();
    }

    // Runs on every creation. If both prompts qualify, both dialogs are shown, and the rating one
    // is created second.
    rateNorravioDialog();


    // Must run before onResume, which calls adView.resume().
    loadBanner(GestorAreas.getInstance(this).getAreaActual().getId());
    UtilAnalytics.sendScreen((ViveApplication) getApplication(), "Menú Principal");

    // The label takes the form "online: Area(Country) - Language", for example "offline: A(P) - I"
    // when offline.
    String info = estadoApp + ": " + GestorAreas.getInstance(this).getAreaActual().getNombre()
        + "(" + GestorAreas.getInstance(this).getPaisActual().getNombre() + ") - "
        + GestorIdiomas.getInstance(this).getIdiomaActual().getNombre();
    UtilAnalytics.sendScreenEvent((ViveApplication) getApplication(), "Estado app", "Inicio app", info);

    this.tvCiudadActual = (TextView) findViewById(R.id.tv_ciudad_actual);
    this.areaActual = GestorAreas.getInstance(this).getAreaActual();

    this.tvModo = (TextView) findViewById(R.id.tv_modo);
    this.tvModo.setTypeface(ConfigurationApp.getFont(this));

    // Declared final so the click listener can reach the grid and read the cursor back from its
    // adapter.
    final GridView gv = (GridView) findViewById(R.id.gridview);
    // A parent id of 0 selects the top-level sectors shown on this menu.
    Cursor cursor = GestorSectores.getInstance(this).getSectoresWithSectorPadreID(0);
    SectoresCursorAdapter sca = new SectoresCursorAdapter(this, cursor);
    gv.setAdapter(sca);
    gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SectoresCursorAdapter adapter = (SectoresCursorAdapter) gv.getAdapter();
        Cursor cursor = adapter.getCursor();
        // If the cursor cannot move to the clicked position, the click is ignored.
        if (cursor.moveToPosition(position)) {
          int sectorid = cursor.getInt(cursor.getColumnIndex(GestorSectores.TSectores._ID));
          int sectorpadreid = cursor.getInt(cursor
              .getColumnIndex(GestorSectores.TSectores.SECTOR_ID_PADRE));

          // Both ids are read from the clicked row so the full Sectores object can be loaded for
          // that exact row.
          Sectores sector = GestorSectores.getInstance(MenuPrincipalActivity.this)
              .getSectorWithIdAndPadreId(MenuPrincipalActivity.this, sectorid, sectorpadreid);

          // When Util.getIntenFrom returns null for the sector's menu id, the click does nothing.
          // Otherwise the sector travels as the "sector" extra.
          Intent intent = Util.getIntenFrom(MenuPrincipalActivity.this, sector.getIdmenu(), sector.getSectorID());
          if (intent != null) {
            intent.putExtra("sector", sector);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
          }
        }
      }
    });

    // Search bar
    if (GestorConfiguracion.getInstance(this).isOnline()) {
      // The close button is looked up inside the search bar container rather than in the whole
      // layout.
      this.searchBar = (LinearLayout) findViewById(R.id.search_bar_container);
      this.bBusqueda = (ImageView) findViewById(R.id.iv_busqueda);
      this.bCerrarExpand = (ImageView) this.searchBar.findViewById(R.id.iv_cerrar_busqueda);
      this.searchInput = (AutoCompleteTextView) findViewById(R.id.et_buscar);

      this.bBusqueda.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          expandSearchBar();
        }
      });

      this.bCerrarExpand.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          collapseSearchBar();
        }
      });
    } else {
      // In offline mode the search button and its separator are hidden and no listeners are set,
      // so the search fields stay null.
      findViewById(R.id.b_busqueda).setVisibility(View.GONE);
      findViewById(R.id.b_busqueda_separator).setVisibility(View.GONE);
    }

    // Opciones
    this.bOpciones = (ImageView) findViewById(R.id.iv_opciones);
    // Started for a result with REQUEST_CODE_OPCIONES so onActivityResult can rebuild the local
    // data when the screen returns 1.
    findViewById(R.id.b_opciones).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent intent = new Intent(MenuPrincipalActivity.this, NuevaConfiguracionActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance in the task and clears the
        // activities above it, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, ConfigurationApp.REQUEST_CODE_OPCIONES);
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
      }
    });

    // Cambiar ciudad
    findViewById(R.id.b_ciudad).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent intent = new Intent(MenuPrincipalActivity.this, SeleccionaAreaActivity.class);
        // The current country is passed as the "pais" extra. The result, under REQUEST_CODE_AREAS,
        // is expected to carry "area" and "idioma" extras.
        intent.putExtra("pais", GestorAreas.getInstance(MenuPrincipalActivity.this).getPaisActual());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, ConfigurationApp.REQUEST_CODE_AREAS);

        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
      }
    });

    // Vive Zone
    findViewById(R.id.b_vive_zone).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // The about screen is started without a result because nothing on this menu depends on
        // what happens there.
        Intent intent = new Intent(MenuPrincipalActivity.this, AcercaDeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
      }
    });
  }

  /**
   * Acts only when the bar is visible, so a repeated close does nothing. It is reachable only in
   * online mode, where searchBar is set.
   */
  protected void collapseSearchBar() {
    if (this.searchBar.getVisibility() == View.VISIBLE) {
      Animation anim = AnimationUtils.loadAnimation(MenuPrincipalActivity.this, R.anim.anim_abate_from);
      anim.setAnimationListener(new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          // The keyboard is hidden at the end of the animation, using the window token of the
          // search field.
          InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }
      });
      this.searchBar.startAnimation(anim);
      this.searchBar.setVisibility(View.GONE);
    }
  }

  /**
   * Clears the field, shows and animates the bar, and at the end of the animation focuses the
   * field and toggles the soft keyboard. It also sets the search action listener again on each
   * call.
   */
  protected void expandSearchBar() {
    if (this.searchBar.getVisibility() != View.VISIBLE) {
    }

    // The grow animation is loaded each time; its listener is what brings up the keyboard.
    Animation anim = AnimationUtils.loadAnimation(MenuPrincipalActivity.this, R.anim.anim_grow_from);
    anim.setAnimationListener(new Animation.AnimationListener() {

      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // Focus comes first so the keyboard that the toggle brings up is tied to the search field.
        searchInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInputFromWindow(searchInput.getApplicationWindowToken(),
            InputMethodManager.SHOW_IMPLICIT, 0);
      }
    });

    // Clearing the text here means each opening starts with an empty query.
    this.searchInput.setText("");
    this.searchBar.setVisibility(View.VISIBLE);
    this.searchBar.startAnimation(anim);

    // A TextView holds a single editor action listener, so each call replaces the previous one
    // with identical behaviour.
    this.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the IME search action is handled. Other actions, and empty input, return false so
        // the default action handling goes on.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          String texto = MenuPrincipalActivity.this.searchInput.getText().toString().trim();

          // The text is trimmed first, so input made only of spaces reaches this check as an empty
          // string and starts no search.
          if (!UtilString.isEmpty(texto)) {
            Intent intent = new Intent(MenuPrincipalActivity.this, BuscadorGeneralActivity.class);
            // The query goes under the extra key "busqeuda"; BuscadorGeneralActivity has to read
            // that exact key.
            intent.putExtra("busqeuda", texto);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
            return true;
          }
        }

        return false;
      }
    });
  }

  /**
   * Shown only when showLoginDialog is true and dontShowLoginDialogAgain is false. Both default to
   * false, so nothing appears until some other code sets showLoginDialog. Any dismissal clears
   * showLoginDialog again.
   */
  private void loginDialog() {
    final SharedPreferences prefs = getSharedPreferences("prefs_norravio", MODE_PRIVATE);
    boolean showLogin = prefs.getBoolean("showLoginDialog", false);
    boolean dontShowLoginAgain = prefs.getBoolean("dontShowLoginDialogAgain", false);

    if (showLogin && !dontShowLoginAgain) {
      final AlertDialog.Builder dialog = new AlertDialog.Builder(this);

      LayoutInflater factory = LayoutInflater.from(this);
      // The checkbox layout is inflated without a parent and becomes the dialog's custom view,
      // above the buttons.
      final View checkboxView = factory.inflate(R.layout.checkbox, null);
      final CheckBox dontShowAgain = (CheckBox) checkboxView.findViewById(R.id.dont_show_again);

      dialog.setView(checkboxView);
      dialog.setTitle(getString(R.string.app_name));
      dialog.setMessage(getString(R.string.dialog_inicia_sesion));
      dialog.setPositiveButton(getString(R.string.u_iniciar_sesion),
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              SharedPreferences.Editor editor = prefs.edit();

              // The opt-out is written only when checked; an unchecked box never resets an opt-out
              // stored earlier.
              if (dontShowAgain.isChecked()) {
                editor.putBoolean("dontShowLoginDialogAgain", true);
              }
              // commit writes synchronously, so the choice is stored before another screen opens.
              editor.commit();
              // The login screen needs a connection. Without one, a non-cancelable notice is shown
              // whose single button only closes it.
              if (UtilConexion.checkConexion(MenuPrincipalActivity.this)) {
                Intent intent = new Intent(MenuPrincipalActivity.this, UsuarioActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
              } else {
                AlertDialog.Builder alert = new AlertDialog.Builder(MenuPrincipalActivity.this);
                alert.setTitle(getString(R.string.app_name));
                alert.setMessage(getString(R.string.necesitas_conexion_datos));
                alert.setPositiveButton(getString(android.R.string.yes), null);
                alert.setCancelable(false);
                alert.create().show();
              }
            }
          });
      // Back or an outside tap can cancel the dialog; the dismiss listener below still records
      // that it was shown.
      dialog.setCancelable(true);
      // The negative button opens registration and follows the same opt-out and connection rules
      // as the login button.
      dialog.setNegativeButton(getString(R.string.u_registrarse),
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              SharedPreferences.Editor editor = prefs.edit();

              if (dontShowAgain.isChecked()) {
                editor.putBoolean("dontShowLoginDialogAgain", true);
              }
              editor.commit();

              if (UtilConexion.checkConexion(MenuPrincipalActivity.this)) {
                Intent intent = new Intent(MenuPrincipalActivity.this, RegistroUsuarioActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
              } else {
                AlertDialog.Builder alert = new AlertDialog.Builder(MenuPrincipalActivity.this);
                alert.setTitle(getString(R.string.app_name));
                alert.setMessage(getString(R.string.necesitas_conexion_datos));
                alert.setPositiveButton(getString(android.R.string.yes), null);
                alert.setCancelable(false);
                alert.create().show();
              }
            }
          });

      // The dialog is created explicitly so a dismiss listener can be attached. That listener runs
      // after either button or a cancel, so showLoginDialog is cleared however the dialog closes.
      final Dialog d = dialog.create();
      d.setOnDismissListener(new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
          SharedPreferences.Editor editor = prefs.edit();
          editor.putBoolean("showLoginDialog", false);
          if (dontShowAgain.isChecked()) {
            editor.putBoolean("dontShowLoginDialogAgain", true);
          }
          editor.commit();
        }
      });
      d.show();
    }
  }

  /**
   * Shown when showRateDialog is true, the user has not opted out, and versionRated differs from
   * the installed versionCode. For example, with the default versionRated 0 and versionCode 12,
   * the dialog qualifies. After "yes" stores 12, it stays hidden until the versionCode changes.
   * "Later" clears showRateDialog instead.
   */
  private void rateNorravioDialog() {
    final SharedPreferences prefs = getSharedPreferences("prefs_norravio", MODE_PRIVATE);
    boolean dontShowRateAgain = prefs.getBoolean("dontShowRateDialogAgain", false);
    boolean showRate = prefs.getBoolean("showRateDialog", false);
    final int versionCode;

    int versionRated = prefs.getInt("versionRated", 0);

    try {
      // If the package lookup throws NameNotFoundException, the catch below logs it and no dialog
      // is shown.
      versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
      if (!dontShowRateAgain && versionRated != versionCode && showRate) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        LayoutInflater factory = LayoutInflater.from(this);
        final View checkboxView = factory.inflate(R.layout.checkbox, null);
        final CheckBox dontShowAgain = (CheckBox) checkboxView.findViewById(R.id.dont_show_again);

        dialog.setView(checkboxView);
        dialog.setTitle(getString(R.string.app_name));
        dialog.setMessage(getString(R.string.valora_la_app));
        dialog.setPositiveButton(getString(android.R.string.yes),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {

                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("versionRated", versionCode);
                if (dontShowAgain.isChecked()) {
                  editor.putBoolean("dontShowRateDialogAgain", true);
                }
                editor.commit();

                // The store app is tried first through its URI scheme. If no activity handles
                // that, ActivityNotFoundException leads to the store's web page for the same
                // package.
                Uri uri = Uri.parse("market://details?id=" + getApplication().getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                try {
                  startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                  startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplication().getPackageName())));
                }


              }
            });
        // Not cancelable, so the user has to choose one of the two buttons and the matching flags
        // are always written.
        dialog.setCancelable(false);
        dialog.setNegativeButton(getString(R.string.dialog_mas_tarde),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("showRateDialog", false);
                if (dontShowAgain.isChecked()) {
                  editor.putBoolean("dontShowRateDialogAgain", true);
                }
                editor.commit();
              }

            });

        dialog.show();
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
  }

  /**
   * For area ids 3, 15 and 14, four fixed logo images fill the logo slots and the ad view is
   * hidden. Any other id hides the logo container and requests an ad. adView is assigned in every
   * case, because the lifecycle methods use it.
   */
  private void loadBanner(int areaID) {
    adView = (AdView) findViewById(R.id.admod_banner_home);

    if (areaID == 3) {
      ImageView imageview = (ImageView) findViewById(R.id.logo_banner_iv1);
      imageview.setImageResource(R.drawable.logo_leader);
      imageview.setVisibility(View.VISIBLE);

      ImageView imageview1 = (ImageView) findViewById(R.id.logo_banner_iv2);
      imageview1.setImageResource(R.drawable.logo_adri);
      imageview1.setVisibility(View.VISIBLE);

      ImageView imageview2 = (ImageView) findViewById(R.id.logo_banner_iv3);
      imageview2.setImageResource(R.drawable.logo_carm);
      imageview2.setVisibility(View.VISIBLE);

      ImageView imageview3 = (ImageView) findViewById(R.id.logo_banner_iv4);
      imageview3.setImageResource(R.drawable.logo_ue);
      imageview3.setVisibility(View.VISIBLE);

      // For these areas no ad is ever requested, but adView still holds the view, so resume, pause
      // and destroy act on an idle ad view.
      adView.setVisibility(View.GONE);

      findViewById(R.id.logos_banner_home).setVisibility(View.VISIBLE);
    } else if (areaID == 15) {
      ImageView imageview = (ImageView) findViewById(R.id.logo_banner_iv1);
      imageview.setImageResource(R.drawable.logo_ue_pesca);
      imageview.setVisibility(View.VISIBLE);

      ImageView imageview1 = (ImageView) findViewById(R.id.logo_banner_iv2);
      imageview1.setImageResource(R.drawable.logo_ministerio);
      imageview1.setVisibility(View.VISIBLE);

      ImageView imageview2 = (ImageView) findViewById(R.id.logo_banner_iv3);
      imageview2.setImageResource(R.drawable.logo_andalucia);
      imageview2.setVisibility(View.VISIBLE);

      ImageView imageview3 = (ImageView) findViewById(R.id.logo_banner_iv4);
      imageview3.setImageResource(R.drawable.logo_almeria);
      imageview3.setVisibility(View.VISIBLE);

      adView.setVisibility(View.GONE);

      findViewById(R.id.logos_banner_home).setVisibility(View.VISIBLE);
    } else if (areaID == 14) {
      ImageView imageview = (ImageView) findViewById(R.id.logo_banner_iv1);
      imageview.setImageResource(R.drawable.logo_ue_pesca);
      imageview.setVisibility(View.VISIBLE);

      ImageView imageview1 = (ImageView) findViewById(R.id.logo_banner_iv2);
      imageview1.setImageResource(R.drawable.logo_ministerio);
      imageview1.setVisibility(View.VISIBLE);

      ImageView imageview2 = (ImageView) findViewById(R.id.logo_banner_iv3);
      imageview2.setImageResource(R.drawable.logo_andalucia);
      imageview2.setVisibility(View.VISIBLE);

      ImageView imageview3 = (ImageView) findViewById(R.id.logo_banner_iv4);
      imageview3.setImageResource(R.drawable.logo_motril);
      imageview3.setVisibility(View.VISIBLE);

      adView.setVisibility(View.GONE);

      findViewById(R.id.logos_banner_home).setVisibility(View.VISIBLE);
    } else {
      // The logo strip is hidden first so only the ad area is left, made visible before the
      // request is sent.
      findViewById(R.id.logos_banner_home).setVisibility(View.GONE);
      adView.setVisibility(View.VISIBLE);
      loadAdmodBanner();
    }
  }

  /**
   * Looks up the same view again, so it also works when called without loadBanner. The request is
   * built with two registered test device ids.
   */
  private void loadAdmodBanner() {
    adView = (AdView) findViewById(R.id.admod_banner_home);

    // Request for Ads
    AdRequest adRequest = new AdRequest.Builder().
        addTestDevice("E4198D72AA49CFCC3EE008FFAD049A8F").
        addTestDevice("66552512C7D756D043B37CDDA2A453DB").
        build();

    // Load ads into Banner Ads
    adView.loadAd(adRequest);
    // The outcome drives visibility: a loaded ad shows the view, and a failed load hides it so no
    // empty strip remains.
    adView.setAdListener(new AdListener() {
      @Override
      public void onAdLoaded() {
        adView.setVisibility(View.VISIBLE);
        super.onAdLoaded();
      }

      @Override
      public void onAdFailedToLoad(int errorCode) {
        adView.setVisibility(View.GONE);
        super.onAdFailedToLoad(errorCode);
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    // adView.resume() needs loadBanner to have run in onCreate, because adView is never
    // null-checked.
    adView.resume();

    // Returning to this screen always shows the search bar collapsed. The null check covers
    // offline mode, where the bar is never looked up.
    if (searchBar != null) {
      this.searchBar.setVisibility(View.GONE);
    }

    tvCiudadActual.setText(GestorAreas.getInstance(this).getAreaActual().getNombre());

    if (GestorConfiguracion.getInstance(this).isOnline()) {
      this.bOpciones.setImageResource(R.drawable.ic_conf_menu);
      tvModo.setText(getString(R.string.online_title));

      // Online, the alert icon appears when there are new areas, countries or languages.
      if (GestorAreas.getInstance(this).hasNuevasAreas()
          || GestorAreas.getInstance(this).hasNuvosPaises()
          || GestorIdiomas.getInstance(this).hasNuevosIdiomas()) {

        this.bOpciones.setImageResource(R.drawable.ic_conf_menu_alerta);
      } else {
        this.bOpciones.setImageResource(R.drawable.ic_conf_menu);
      }

    } else {
      tvModo.setText(getString(R.string.offline_title));
      // Offline, a pending offline update also triggers the alert icon, while new languages are
      // not checked.
      if (ConfigurationApp.getOfflineTenemosActualizacion(this)
          || GestorAreas.getInstance(this).hasNuevasAreas()
          || GestorAreas.getInstance(this).hasNuvosPaises()) {
        this.bOpciones.setImageResource(R.drawable.ic_conf_menu_alerta);
      } else {
        this.bOpciones.setImageResource(R.drawable.ic_conf_menu);
      }
    }
  }

  @Override
  protected void onPause() {
    // The ad is paused before super.onPause(), so it stops while the activity is still fully
    // active.
    adView.pause();
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    // The ad is destroyed and the image cache cleared before super.onDestroy() finishes teardown.
    adView.destroy();

    UtilImagen.clearCache(this);

    super.onDestroy();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // REQUEST_CODE_OPCIONES and REQUEST_CODE_AREAS match the startActivityForResult calls for the
    // options and city screens. A resultCode of 1 means the local data must be rebuilt. Any other
    // result leaves everything as it is.
    switch (requestCode) {
      case ConfigurationApp.REQUEST_CODE_OPCIONES:
        if (resultCode == 1) {
          // finish() only marks the activity to close; the cleanup and scheduling below still run
          // in this call.
          finish();
          String databasePath = ConfigurationApp.getDatabasePath(this);
          // The database file is deleted, the download preferences are cleared, and both database
          // helpers drop their databases, so the next start downloads data afresh.
          UtilFile.deleteFile(databasePath);
          ConfigurationApp.clearPreferenciasDescargas(this);

          DBHelperMin.getInstance(this).removeDatabase();
          DBHelper2.getInstance(this).removeDatabase();

          Intent intent = new Intent(this, SplashActivity.class);
          // Request code 123456 with FLAG_CANCEL_CURRENT replaces any pending intent of that kind
          // still waiting, so repeated results schedule a single relaunch.
          PendingIntent pendingIntent = PendingIntent.getActivity(this, 123456, intent,
              PendingIntent.FLAG_CANCEL_CURRENT);
          AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
          // The RTC alarm fires 100 ms after the current time and starts SplashActivity, which
          // brings the app back after this screen has closed.
          alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
        }
        break;

      case ConfigurationApp.REQUEST_CODE_AREAS:
        if (resultCode == 1) {
          // Here data must be non-null and carry "area" and "idioma". They are stored as current
          // before the teardown, so the restarted app loads them.
          Area area = data.getParcelableExtra("area");
          Idioma idioma = data.getParcelableExtra("idioma");
          GestorAreas.getInstance(this).setAreaActual(this, area);
          GestorIdiomas.getInstance(this).setIdiomaActual(this, idioma);
          finish();
          String databasePath = ConfigurationApp.getDatabasePath(this);
          UtilFile.deleteFile(databasePath);
          ConfigurationApp.clearPreferenciasDescargas(this);

          DBHelperMin.getInstance(this).removeDatabase();
          DBHelper2.getInstance(this).removeDatabase();

          Intent intent = new Intent(this, SplashActivity.class);
          PendingIntent pendingIntent = PendingIntent.getActivity(this, 123456, intent,
              PendingIntent.FLAG_CANCEL_CURRENT);
          AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
          alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
        }

        break;
    }

  }
}
