/*
 * Shows the sign-up form: five text fields and a notifications toggle, all checked when the
 * register button is tapped. Checks run in a fixed order and stop at the first failure with one
 * message; only when all pass is RegistroAsync started with the values. The task reports back
 * through startLogin and endLogin, which show and hide the loading overlay and turn the result
 * code into a message or, on success, a dialog that closes the screen.
 */
package com.norravio.vive;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.dalmevio.eliolib.string.UtilString;
import com.norravio.vive.custom.IconTextView;
import com.norravio.vive.custom.TextView;
import com.norravio.vive.util.Util;
import com.norravio.vive.util.UtilAnalytics;
import com.norravio.vive.ws.RegistroAsync;

public class RegistroUsuarioActivity extends BaseActivity implements View.OnClickListener, RegistroAsync.RegistroListener {

	private EditText etNombre;
	private EditText etApellidos;
	private EditText etEmail;
	private EditText etPassword;
	private EditText etConfirmPassword;
	
	/**
	 * Its getStatus() becomes the "1" or "0" notifications flag sent with the registration.
	 */
	private IconTextView bNotificaciones;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registro);

		// Update analytics
		UtilAnalytics.sendScreen((ViveApplication) getApplication(), "Registro");

		// Top
		findViewById(R.id.nav_top_container).setBackgroundColor(
				getResources().getColor(R.color.fondeo_redondeado_off));
		TextView tv = (TextView) findViewById(R.id.nav_top_title);
		tv.setText(getString(R.string.reg_b_registro));
		tv.setTextColor(getResources().getColor(R.color.azul_botones));
		((ImageView) findViewById(R.id.nav_iv_back)).setImageDrawable(getResources().getDrawable(
				R.drawable.ic_back_blue));
		((ImageView) findViewById(R.id.nav_top_image)).setImageResource(R.drawable.ic_conf_user);

		etNombre = (EditText) findViewById(R.id.et_nombre);
		// Appends " *" to the hint each field already has, marking all five as required without
		// changing the layout text.
		etNombre.setHint(etNombre.getHint() + " *");
		etApellidos = (EditText) findViewById(R.id.et_apellidos);
		etApellidos.setHint(etApellidos.getHint() + " *");
		etEmail = (EditText) findViewById(R.id.et_email);
		etEmail.setHint(etEmail.getHint() + " *");
		etPassword = (EditText) findViewById(R.id.et_pass);
		etPassword.setHint(etPassword.getHint() + " *");
		etConfirmPassword = (EditText) findViewById(R.id.et_confirma_pass);
		etConfirmPassword.setHint(etConfirmPassword.getHint() + " *");

		// Only this button uses the activity as its click listener, so onClick switches on its id
		// alone.
		findViewById(R.id.b_registrarse).setOnClickListener(this);

		((TextView) findViewById(R.id.tv_privacidad_condiciones)).setMovementMethod(LinkMovementMethod
				.getInstance());

		bNotificaciones = (IconTextView) findViewById(R.id.b_notificaciones);
		// Given the two icon strings from resources and the flag true; getStatus() is read when
		// the form is submitted.
		bNotificaciones.setDefaultStates(getString(R.string.it_check), getString(R.string.it_check_o), true);
	}

	/**
	 * Acción de retroceder
	 * 
	 * @param v
	 */
	public void atras(View v) {
		// The on-screen back arrow reuses onBackPressed so it gets the same exit animation.
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Set right after super.onBackPressed so this screen slides out to the right while the
		// previous one stays still.
		overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);
	}

	public void clearNombre(View v) {
		// Like the other clear handlers below, empties the field only when it holds text; the null
		// check covers a call before onCreate assigns it.
		if (etNombre != null && etNombre.getText() != null && etNombre.getText().length() > 0)
			etNombre.setText("");
	}

	public void clearApellidos(View v) {
		if (etApellidos != null && etApellidos.getText() != null && etApellidos.getText().length() > 0)
			etApellidos.setText("");
	}

	public void clearEmail(View v) {
		if (etEmail != null && etEmail.getText() != null && etEmail.getText().length() > 0)
			etEmail.setText("");
	}

	public void clearPass(View v) {
		if (etPassword != null && etPassword.getText() != null && etPassword.getText().length() > 0)
			etPassword.setText("");
	}

	public void clearConfirmaPass(View v) {
		if (etConfirmPassword != null && etConfirmPassword.getText() != null
				&& etConfirmPassword.getText().length() > 0)
			etConfirmPassword.setText("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.b_registrarse:

			// The soft keyboard is hidden before validation, whatever the outcome.
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etNombre.getWindowToken(), 0);

			// Only the first failing check shows a message; for example, with a name but no
			// surname and a bad email, just the surname prompt appears.
			if (UtilString.isEmpty(etNombre.getText())) {
				Util.mostrarMensaje(RegistroUsuarioActivity.this, getString(R.string.reg_introduce_name));
			} else if (UtilString.isEmpty(etApellidos.getText())) {
				Util.mostrarMensaje(RegistroUsuarioActivity.this, getString(R.string.reg_introduce_lastname));
			} else if (UtilString.isEmpty(etEmail.getText()) || !UtilString.isEmailValid(etEmail.getText())) {
				Util.mostrarMensaje(RegistroUsuarioActivity.this, getString(R.string.reg_introduce_email));
			} else if (UtilString.isEmpty(etPassword.getText())) {
				Util.mostrarMensaje(RegistroUsuarioActivity.this, getString(R.string.reg_introduce_pass));
			} else if (UtilString.isEmpty(etConfirmPassword.getText())
					|| !etPassword.getText().toString().equals(etConfirmPassword.getText().toString())) {
				// The comparison is exact and untrimmed, so "abc" and "abc " count as different
				// and get the confirmation prompt.
				Util.mostrarMensaje(RegistroUsuarioActivity.this, getString(R.string.reg_introduce_confirma_pass));
			} else {
				// Realizamos el registro
				String nombre = "";
				if (!UtilString.isEmpty(etNombre.getText()))
					nombre = etNombre.getText().toString().trim();

				String apellido = "";
				if (!UtilString.isEmpty(etApellidos.getText()))
					apellido = etApellidos.getText().toString().trim();

				String email = etEmail.getText().toString().trim();
				// The names and email are trimmed, but the password is sent exactly as typed, so
				// its spaces count.
				String pass = etPassword.getText().toString();

				String notificaciones = bNotificaciones.getStatus() ? "1" : "0";

				// This activity is the listener, so the registration result comes back through
				// startLogin and endLogin.
				new RegistroAsync(this).execute(email, pass, nombre, apellido, notificaciones);
			}
			break;
		}
	}

	@Override
	public void startLogin() {
		findViewById(R.id.cargando).setVisibility(View.VISIBLE);
	}

	@Override
	public void endLogin(int resultado) {
		// Codes not listed here show nothing; the overlay is still hidden at the end.
		switch (resultado) {
		case RegistroAsync.RegistroListener.DEV_ERROR_UNKNOWN:
			Util.mostrarMensaje(RegistroUsuarioActivity.this, getString(R.string.u_error_unknown));
			break;
		case RegistroAsync.RegistroListener.DEV_ERROR_EMAIL_YA_EN_USO:
			Util.mostrarMensaje(RegistroUsuarioActivity.this, getString(R.string.reg_error_email_ya_existe));
			break;
		case RegistroAsync.RegistroListener.DEV_ERROR_NOMBRE_USUARIO_YA_EN_USO:
			Util.mostrarMensaje(RegistroUsuarioActivity.this,
					getString(R.string.reg_error_usuario_ya_existe));
			break;
		case RegistroAsync.RegistroListener.DEV_OK:
			// On success a dialog that cannot be cancelled is shown, so back can't dismiss it;
			// only its Yes button finishes the activity.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.app_name));
			builder.setMessage(getString(R.string.reg_usuario_creado));
			builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Cerrar esta activity
					finish();
				}
			});
			builder.setCancelable(false);
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
			break;
		}

		// Runs for every result; on success it hides the overlay while the dialog is still
		// waiting.
		findViewById(R.id.cargando).setVisibility(View.GONE);
	}
}
