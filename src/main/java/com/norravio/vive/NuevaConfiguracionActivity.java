/*
 * Builds the settings menu screen: it shows the current country, area, language, online mode,
 * version and signed-in user, and each row opens another screen or an external action. onCreate
 * fills values that are read once from the area, language and configuration managers. onResume
 * refreshes the user row and the new-content alert icons, which can change while another screen is
 * on top. The country, area, language and mode rows start pickers for a result. onActivityResult
 * stores the picks in the managers, passes code 1 back to the caller and closes this screen, so
 * the caller learns that settings changed. The other rows start activities or intents without
 * waiting for a result.
 */
package com.norravio.vive;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norravio.vive.bbdd.GestorAreas;
import com.norravio.vive.bbdd.GestorConfiguracion;
import com.norravio.vive.bbdd.GestorIdiomas;
import com.norravio.vive.bbdd.GestorUsuario;
import com.norravio.vive.models.Area;
import com.norravio.vive.models.Idioma;
import com.norravio.vive.models.Pais;
import com.norravio.vive.util.ConfigurationApp;
import com.norravio.vive.util.Util;
import com.norravio.vive.util.UtilAnalytics;
import com.norravio.vive.util.UtilConexion;

/**
 * A single click listener serves every row, and onClick dispatches on the view id.
 */
public class NuevaConfiguracionActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_nueva_configuracion);
        // The screen is reported to analytics before the views are filled. The cast requires the
        // application object to be a ViveApplication, otherwise it throws ClassCastException.
        UtilAnalytics.sendScreen(((ViveApplication) getApplication()), "Configuración");

        ((TextView) findViewById(R.id.nav_top_title)).setText(getString(R.string.menu));
        ((TextView) findViewById(R.id.nav_top_title)).setTextColor(getResources().getColor(R.color.azul_botones));
        ((ImageView) findViewById(R.id.nav_iv_back)).setImageDrawable(getResources().getDrawable(R.drawable.ic_back_blue));
        ((ImageView) findViewById(R.id.nav_top_image)).setImageResource(R.drawable.ic_conf_menu_blue);

        // Only rows registered here reach onClick. The rutas and regalos rows are hidden and get
        // no listener.
        findViewById(R.id.b_usuario).setOnClickListener(this);
        findViewById(R.id.b_mis_favoritos).setOnClickListener(this);
        findViewById(R.id.b_mis_rutas).setVisibility(View.GONE);
        findViewById(R.id.b_mis_regalos).setVisibility(View.GONE);
        findViewById(R.id.b_pais).setOnClickListener(this);
        findViewById(R.id.b_zona).setOnClickListener(this);
        findViewById(R.id.b_idioma).setOnClickListener(this);
        findViewById(R.id.b_modo).setOnClickListener(this);
        findViewById(R.id.b_notificaciones).setOnClickListener(this);
        findViewById(R.id.b_valora).setOnClickListener(this);
        findViewById(R.id.b_sugerencias).setOnClickListener(this);
        findViewById(R.id.b_tutorial).setOnClickListener(this);
        findViewById(R.id.b_comparte).setOnClickListener(this);
        findViewById(R.id.b_acercade).setOnClickListener(this);

        // The banner shares the same listener and is handled by its own case in onClick.
        findViewById(R.id.banner_incluye).setOnClickListener(this);

        // Seteamos los subtitles
        ((TextView) findViewById(R.id.b_pais_subtitle)).setText(GestorAreas.getInstance(this).getPaisActual().getNombre());
        ((TextView) findViewById(R.id.b_zona_subtitle)).setText(GestorAreas.getInstance(this).getAreaActual().getNombre());
        ((TextView) findViewById(R.id.b_idioma_subtitle)).setText(GestorIdiomas.getInstance(this).getIdiomaActual().getNombre());

        // Seteo la version
        TextView tvVersion = (TextView) findViewById(R.id.b_version_title);
        // The version name comes from the package manager. If the lookup throws, the exception is
        // dropped and the title keeps the text the layout gave it. With versionName 2.1 the title
        // reads the b_version string, a space, then 2.1.
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            tvVersion.setText(getString(R.string.b_version) + " " + pInfo.versionName);
        }catch (Exception e){

        }

        // Seteo el online/offline
        TextView tvModoOnline = (TextView) findViewById(R.id.b_modo_subtitle);
        // The mode subtitle is chosen here from the stored online flag and is set only on create,
        // never in onResume.
        if(GestorConfiguracion.getInstance(this).isOnline()){
            tvModoOnline.setText(getString(R.string.online_title));
        }else{
            tvModoOnline.setText(getString(R.string.offline_title));
        }

        ImageView imgModo = (ImageView) findViewById(R.id.b_modo_img);
        // The mode icon switches to its alert variant while the configuration records a pending
        // offline update.
        if(ConfigurationApp.getOfflineTenemosActualizacion(this)){
            imgModo.setImageResource(R.drawable.ic_conf_modo_alerta);
        }else{
            imgModo.setImageResource(R.drawable.ic_conf_modo);
        }
    }

    /**
     * It takes a View so it can act as a click handler, and it goes through onBackPressed so the
     * same exit animation plays.
     */
    public void atras(View view){
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This must follow super.onBackPressed, which starts finishing the activity. It replaces
        // the default exit with a slide to the right.
        overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This runs on every resume, so the user row reflects a login or logout done while another
        // screen was open. A signed-in user sees the username and email, otherwise the sign-in and
        // register prompts.
        if(GestorUsuario.isLogueado(this)){
            ((TextView) findViewById(R.id.b_ususuario_title)).setText(GestorUsuario.getUsername(this));
            ((TextView) findViewById(R.id.b_ususuario_subtitle)).setText(GestorUsuario.getEmail(this));
        }else{
            ((TextView) findViewById(R.id.b_ususuario_title)).setText(getString(R.string.b_u_inicia_sesion));
            ((TextView) findViewById(R.id.b_ususuario_subtitle)).setText(getString(R.string.b_u_registrate));
        }

        // The three alert icons are rechecked on each resume, so an alert clears as soon as the
        // manager stops reporting new countries, areas or languages.
        ImageView imgPais = (ImageView) findViewById(R.id.b_pais_img);
        if(GestorAreas.getInstance(this).hasNuvosPaises()){
            imgPais.setImageResource(R.drawable.ic_conf_pais_alerta);
        }else{
            imgPais.setImageResource(R.drawable.ic_conf_pais);
        }

        ImageView imgZona = (ImageView) findViewById(R.id.b_zona_img);
        if(GestorAreas.getInstance(this).hasNuevasAreas()){
            imgZona.setImageResource(R.drawable.ic_conf_zona_alerta);
        }else{
            imgZona.setImageResource(R.drawable.ic_conf_zona);
        }

        ImageView imgIdioma = (ImageView) findViewById(R.id.b_idioma_img);
        if(GestorIdiomas.getInstance(this).hasNuevosIdiomas()){
            imgIdioma.setImageResource(R.drawable.ic_conf_idioma_alerta);
        }else{
            imgIdioma.setImageResource(R.drawable.ic_conf_idioma);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.b_usuario:
                // The user screen needs a data connection. Without one, a non-cancelable dialog is
                // shown whose single button has no listener and only dismisses it.
                if(UtilConexion.checkConexion(this)){
                    Intent intent = new Intent(this, UsuarioActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
                }else{
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle(getString(R.string.app_name));
                    alertDialogBuilder.setMessage(getString(R.string.necesitas_conexion_datos));
                    alertDialogBuilder.setPositiveButton(getString(android.R.string.yes), null);
                    alertDialogBuilder.setCancelable(false);
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
                break;

            case R.id.b_mis_favoritos:
                // Favourites and notifications require a signed-in user. Otherwise a
                // login-required message appears and nothing opens.
                if(GestorUsuario.isLogueado(this)) {
                    Intent intent = new Intent(this, MisFavoritosActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
                }else{
                    Util.mostrarMensaje(this, getString(R.string.u_necesitas_login));
                }
                break;

            case R.id.b_mis_rutas:
                if(!GestorUsuario.isLogueado(this)) {
                    Util.mostrarMensaje(this, getString(R.string.u_necesitas_login));
                }
                break;

            case R.id.b_mis_regalos:
                if(GestorUsuario.isLogueado(this)) {
                    throw new RuntimeException(new Exception());
                }else{
                    Util.mostrarMensaje(this, getString(R.string.u_necesitas_login));
                }
                break;

            // The request codes select the branch in onActivityResult, so a change here must be
            // matched there.
            case R.id.b_pais:
                Intent intentPais = new Intent(this, SeleccionaPaisActivity.class);
                // CLEAR_TOP reuses an instance already in the task and drops the activities above
                // it. The country picker also receives back=true as an extra.
                intentPais.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentPais.putExtra("back", true);
                startActivityForResult(intentPais, ConfigurationApp.REQUEST_CODE_PAISES);
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
                break;

            case R.id.b_zona:
                Intent intentZona = new Intent(this, SeleccionaAreaActivity.class);
                intentZona.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The area picker receives the current country as the pais extra.
                intentZona.putExtra("pais", GestorAreas.getInstance(this).getPaisActual());
                startActivityForResult(intentZona, ConfigurationApp.REQUEST_CODE_AREAS);
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
                break;

            case R.id.b_idioma:
                Intent intentIdioma = new Intent(this, SeleccionaIdiomaActivity.class);
                intentIdioma.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentIdioma.putExtra("pais", GestorAreas.getInstance(this).getPaisActual());
                // The language picker gets both the current country and the current area as
                // extras.
                intentIdioma.putExtra("area", GestorAreas.getInstance(this).getAreaActual());
                startActivityForResult(intentIdioma, ConfigurationApp.REQUEST_CODE_IDIOMAS);
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
                break;

            case R.id.b_modo:
                Intent intent = new Intent(this, OpcionesActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, ConfigurationApp.REQUEST_CODE_MODO);
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
                break;

            case R.id.b_notificaciones:
                if(GestorUsuario.isLogueado(this)) {
                    Intent intentNotificaciones = new Intent(this, NotificacionesActivity.class);
                    startActivity(intentNotificaciones);
                    overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
                }else{
                    Util.mostrarMensaje(this, getString(R.string.u_necesitas_login));
                }
                break;

            case R.id.b_valora:
                // The store app is tried first through the market scheme. If no activity handles
                // it, the ActivityNotFoundException leads to the web store page for the same
                // package name.
                Intent valoraApp = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                try {
                    startActivity(valoraApp);
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                break;

            case R.id.b_sugerencias:
                Intent intentMail = new Intent(Intent.ACTION_SENDTO);
                // The address string is percent-encoded before being placed after mailto:, and the
                // chooser lets the user pick the mail app.
                intentMail.setData(Uri.parse("mailto:" + Uri.encode(getString(R.string.in_mail))));
                startActivity(Intent.createChooser(intentMail, getString(R.string.send_email)));
                break;

            case R.id.b_tutorial:
                Intent introTutorial = new Intent(this, SplashActivity.class);
                // The splash activity is started again with tutorial=true. No animation override
                // is applied and no result is awaited.
                introTutorial.putExtra("tutorial", true);
                startActivity(introTutorial);
                break;

            case R.id.b_comparte:
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareText = getString(R.string.text_compartir_app);

                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                Intent intentC = Intent.createChooser(shareIntent, getString(R.string.enviar_por));
                // CLEAR_TOP is added to the chooser intent, not to the share intent inside it.
                intentC.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentC);
                break;

            case R.id.b_acercade:
                Intent intentAcercaDe = new Intent(this, AcercaDeActivity.class);
                intentAcercaDe.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentAcercaDe);
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
                break;

            case R.id.banner_incluye:
                // The fixed web address opens through ACTION_VIEW with no animation override.
                Intent intentIncluye = new Intent(Intent.ACTION_VIEW);
                intentIncluye.setData(Uri.parse("http://www.app-site.example/es/NuevaEmpresa/"));
                startActivity(intentIncluye);
                break;
        }
    }

    /**
     * Only result code 1 is acted on. RESULT_CANCELED (0) and RESULT_OK (-1) fall through and
     * leave the settings untouched. Each handled branch reads its picks from the data extras, so
     * code 1 must arrive with a non-null intent that carries them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == ConfigurationApp.REQUEST_CODE_PAISES){
            if(resultCode == 1){
                Area area = data.getParcelableExtra("area");
                Pais pais = data.getParcelableExtra("pais");
                Idioma idioma = data.getParcelableExtra("idioma");
                // A new country replaces area and language too. REQUEST_CODE_AREAS keeps the country,
                // REQUEST_CODE_IDIOMAS keeps country and area, and REQUEST_CODE_MODO only passes the
                // result on.
                GestorAreas.getInstance(this).setPaisActual(this, pais);
                GestorAreas.getInstance(this).setAreaActual(this, area);
                GestorIdiomas.getInstance(this).setIdiomaActual(this, idioma);
                // Code 1 is forwarded to this screen's caller and the menu closes. The caller can
                // then react to the new settings instead of returning to a menu whose subtitles
                // were set only in onCreate.
                setResult(1);
                finish();
            }
        }else if(requestCode == ConfigurationApp.REQUEST_CODE_AREAS){
            if(resultCode == 1){
                Area area = data.getParcelableExtra("area");
                Idioma idioma = data.getParcelableExtra("idioma");
                // A new area also replaces the language, and both values come from the picker's
                // result.
                GestorAreas.getInstance(this).setAreaActual(this, area);
                GestorIdiomas.getInstance(this).setIdiomaActual(this, idioma);
                setResult(1);
                finish();
            }
        }else if(requestCode == ConfigurationApp.REQUEST_CODE_IDIOMAS){
            if(resultCode == 1){
                Idioma idioma = data.getParcelableExtra("idioma");
                GestorIdiomas.getInstance(this).setIdiomaActual(this, idioma);
                setResult(1);
                finish();
            }
        }else if(requestCode == ConfigurationApp.REQUEST_CODE_MODO){
            if(resultCode == 1){
                setResult(1);
                finish();
            }
        }
    }

}
