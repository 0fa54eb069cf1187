/*
 * Account screen that flips between a login form and a logged-in profile page, depending on
 * whether GestorUsuario reports a stored session. The form checks the email and password locally,
 * then runs LoginAsync with this activity as its listener. startLogin shows the loading view.
 * endLogin stores the returned session data, clears the showLoginDialog preference and the fields,
 * and closes the screen. errorLogin hides the loading view and reports the error. Logging out
 * removes favorites, closes the session and returns to the form.
 */
package com.norravio.vive;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dalmevio.eliolib.string.UtilString;
import com.norravio.vive.bbdd.GestorFavoritos;
import com.norravio.vive.bbdd.GestorUsuario;
import com.norravio.vive.util.Util;
import com.norravio.vive.util.UtilAnalytics;
import com.norravio.vive.ws.LoginAsync;

public class UsuarioActivity extends BaseActivity implements View.OnClickListener, LoginAsync.LoginListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usuario);

        UtilAnalytics.sendScreen((ViveApplication) getApplication(), "Usuario");

        findViewById(R.id.nav_top_container).setBackgroundColor(getResources().getColor(R.color.fondeo_redondeado_off));

        TextView tvTitulo1 = (TextView) findViewById(R.id.nav_top_title);
        tvTitulo1.setText(getString(R.string.b_usuario));
        tvTitulo1.setTextColor(getResources().getColor(R.color.azul_botones));

        ImageView ivBack = (ImageView) findViewById(R.id.nav_iv_back);
        ivBack.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_blue));

        ImageView icono = (ImageView) findViewById(R.id.nav_top_image);
        icono.setImageResource(R.drawable.ic_conf_user);

        // The banner listener is set once here; the form and profile buttons are wired only when
        // their page is shown.
        findViewById(R.id.banner_incluye).setOnClickListener(this);

        // Picks the ViewFlipper page from the stored session state.
        if (GestorUsuario.isLogueado(this)) {
            logueado();
        } else {
            login();
        }
    }

    /**
     * Takes a View so it can act as a click handler; it goes through onBackPressed so the exit
     * animation is applied.
     */
    public void atras(View v) {
        onBackPressed();
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);
    }

    /**
     * Clears the email field only when it holds text; the View parameter lets it serve as a click
     * handler.
     */
    public void clearEmail(View v) {
        EditText email = (EditText) findViewById(R.id.et_email);
        if (email.getText() != null) {
            if (email.getText().length() > 0) {
                email.setText("");
            }
        }
    }

    /**
     * Same as clearEmail, for the password field.
     */
    public void clearPass(View v) {
        EditText pass = (EditText) findViewById(R.id.et_pass);
        if (pass.getText() != null) {
            if (pass.getText().length() > 0) {
                pass.setText("");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Favorites are removed before the session is closed, then the flipper returns to the
            // login page with its buttons wired.
            case R.id.b_cerrar_sesion:
                GestorFavoritos.getInstance(UsuarioActivity.this).removeAllFavorites();
                GestorUsuario.cerrarSesion(UsuarioActivity.this);
                login();
                break;
            case R.id.b_recordar_pass:
                Intent intent = new Intent(UsuarioActivity.this, RecuperarPassActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
                break;
            case R.id.b_registrarse:
                Intent intent2 = new Intent(UsuarioActivity.this, RegistroUsuarioActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent2);
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
                break;
            case R.id.b_iniciar_sesion:

                final EditText email = (EditText) findViewById(R.id.et_email);

                // Ocultar teclado
                InputMethodManager imm = (InputMethodManager) UsuarioActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                // The keyboard is hidden before validation, so it closes whether or not the input
                // passes.
                imm.hideSoftInputFromWindow(email.getWindowToken(), 0);

                // The email is checked first: if it is empty or invalid, the email message is
                // shown and the method stops. Next, an empty password shows the password message.
                // Only when both checks pass does LoginAsync run, with the email at index 0 and
                // the password at index 1.
                if (!UtilString.isEmpty(email.getText()) && UtilString.isEmailValid(email.getText())) {
                    EditText pass = (EditText) findViewById(R.id.et_pass);

                    if (UtilString.isEmpty(pass.getText())) {
                        Util.mostrarMensaje(UsuarioActivity.this, getString(R.string.u_introduce_tu_password));
                        return;
                    }
                    // This activity is both the context and the listener, so startLogin, endLogin
                    // and errorLogin report back here.
                    LoginAsync login = new LoginAsync(UsuarioActivity.this, UsuarioActivity.this);
                    String params[] = { email.getText().toString(), pass.getText().toString() };
                    login.execute(params);
                } else {
                    Util.mostrarMensaje(UsuarioActivity.this, getString(R.string.u_introduce_tu_email));
                    return;
                }
                break;
            case R.id.banner_incluye:
                // Opens a fixed web page through ACTION_VIEW in an external app.
                Intent intent3 = new Intent(Intent.ACTION_VIEW);
                intent3.setData(Uri.parse("http://www.empresa.example/es/NuevaEmpresa/"));
                startActivity(intent3);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the profile page and fills in the full name, username and email from GestorUsuario;
     * any value that is null has its view hidden instead.
     */
    private void logueado() {
        ViewFlipper vf = (ViewFlipper) findViewById(R.id.flipper);
        vf.setDisplayedChild(vf.indexOfChild(findViewById(R.id.logueado)));

        findViewById(R.id.b_cerrar_sesion).setOnClickListener(this);

        String nombreCompleto = GestorUsuario.getNombreCompleto(UsuarioActivity.this);
        TextView tvNombre = (TextView) findViewById(R.id.tv_nombre_completo);
        if (nombreCompleto != null)
            tvNombre.setText(nombreCompleto);
        else
            tvNombre.setVisibility(TextView.GONE);

        String username = GestorUsuario.getUsername(UsuarioActivity.this);
        TextView tvUsuario = (TextView) findViewById(R.id.tv_usuario);
        if (username != null)
            tvUsuario.setText(username);
        else
            tvUsuario.setVisibility(TextView.GONE);

        String email = GestorUsuario.getEmail(UsuarioActivity.this);
        TextView tvEmail = (TextView) findViewById(R.id.tv_email);
        if (email != null)
            tvEmail.setText(email);
        else
            tvEmail.setVisibility(TextView.GONE);
    }

    /**
     * Shows the login page and attaches this activity to its three buttons; calling it again only
     * reattaches the same listener.
     */
    private void login() {
        ViewFlipper vf = (ViewFlipper) findViewById(R.id.flipper);
        vf.setDisplayedChild(vf.indexOfChild(findViewById(R.id.login)));

        findViewById(R.id.b_recordar_pass).setOnClickListener(this);
        findViewById(R.id.b_registrarse).setOnClickListener(this);
        findViewById(R.id.b_iniciar_sesion).setOnClickListener(this);
    }

    // LoginAsync.LoginListener

    @Override
    public void startLogin() {
        // Shows the loading view, which stays visible until endLogin or errorLogin hides it.
        findViewById(R.id.cargando).setVisibility(View.VISIBLE);
    }

    @Override
    public void endLogin(String cookie, String email, String username, String nombre, String apellidos) {
        // Stores the session cookie and profile fields through GestorUsuario before the screen
        // closes.
        GestorUsuario.setCookie(UsuarioActivity.this, cookie);
        GestorUsuario.setEmail(UsuarioActivity.this, email);
        GestorUsuario.setUsername(UsuarioActivity.this, username);
        GestorUsuario.setNombre(UsuarioActivity.this, nombre);
        GestorUsuario.setApellidos(UsuarioActivity.this, apellidos);

        // LOGIN DIALOG
        SharedPreferences prefs = getSharedPreferences(ViveApplication.VIVE_PREFS, Context.MODE_PRIVATE);
        // Sets showLoginDialog to false in the shared prefs file; ViveApplication.onCreate sets it
        // back to true on the next launch. commit writes synchronously.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("showLoginDialog", false);
        editor.commit();

        // The fields are cleared before finish, so no credentials remain in the views.
        EditText email_et = (EditText) findViewById(R.id.et_email);
        email_et.setText("");
        EditText password_et = (EditText) findViewById(R.id.et_pass);
        password_et.setText("");

        findViewById(R.id.cargando).setVisibility(View.GONE);
        finish();
    }

    @Override
    public void errorLogin(int errorNumber) {
        findViewById(R.id.cargando).setVisibility(View.GONE);

        // Only the three known codes get a message or dialog; any other value just leaves the
        // loading view hidden.
        switch (errorNumber) {
            case LoginAsync.LoginListener.DEV_ERROR_UNKNOWN:
                Util.mostrarMensaje(UsuarioActivity.this, getString(R.string.u_error_unknown));
                break;
            case LoginAsync.LoginListener.DEV_ERROR_EMAIL:
                Util.mostrarMensaje(UsuarioActivity.this, getString(R.string.u_error_email));
                break;
            case LoginAsync.LoginListener.DEV_ERROR_NO_ACTIVADO:
                // Final so the dialog's button listener can read and clear them.
                final EditText etEmail = (EditText) findViewById(R.id.et_email);
                final EditText etPass = (EditText) findViewById(R.id.et_pass);

                AlertDialog.Builder builder = new AlertDialog.Builder(UsuarioActivity.this);
                builder.setTitle(getString(R.string.app_name));

                builder.setMessage(getString(R.string.u_error_activar));

                // The positive button opens RecuperarPassActivity with the typed email in the
                // email_reenvio extra, then clears both fields.
                builder.setPositiveButton(getString(R.string.u_reenviar_activar), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        Intent intentRegistrar = new Intent(UsuarioActivity.this, RecuperarPassActivity.class);
                        intentRegistrar.putExtra("email_reenvio", etEmail.getText().toString());
                        intentRegistrar.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intentRegistrar);
                        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);

                        etEmail.setText("");
                        etPass.setText("");
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.show();
                break;
        }
    }

}
