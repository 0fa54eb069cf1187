/*
 * Shows an email form that either asks the server to send a password-recovery email or, when
 * opened with an email extra, asks it to resend the account activation email. onCreate decides the
 * mode once, from the intent on a fresh start or from saved state on recreation, and that mode
 * sets the title, the button label and which async task the button starts. Each task reports back
 * through this activity's listener methods: the start callback shows the loading overlay, and the
 * end callback shows a message for the result code and then hides the overlay. If recovery replies
 * that the account isn't activated, a dialog offers to start the resend task with the same field.
 */
package com.norravio.vive;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmevio.eliolib.string.UtilString;
import com.norravio.vive.util.Util;
import com.norravio.vive.util.UtilAnalytics;
import com.norravio.vive.ws.RecuperarPasswordAsync;
import com.norravio.vive.ws.ReenviarCorreoAsync;

public class RecuperarPassActivity extends BaseActivity implements ReenviarCorreoAsync.ReenviarCorreoListener, RecuperarPasswordAsync.RecuperarPasswordListener {
	
	/**
	 * Read from the launching intent, and also used as the saved-state key so the chosen mode
	 * survives recreation.
	 */
	public final static String EXTRA_KEY_REENVIO_EMAIL = "email_reenvio"; 
	
	private EditText etEmail;
	/**
	 * Non-null puts the screen in resend-activation mode; null, when the extra is absent, means
	 * password-recovery mode.
	 */
	private String emailReenvio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_olvidaste_pass);
		
		// A fresh start reads the intent, while recreation trusts only the saved value, which is
		// null again in recovery mode.
		if (savedInstanceState == null ) {
			if ( getIntent().hasExtra(EXTRA_KEY_REENVIO_EMAIL))
				emailReenvio = getIntent().getStringExtra(EXTRA_KEY_REENVIO_EMAIL);
		} else {
			emailReenvio = savedInstanceState.getString(EXTRA_KEY_REENVIO_EMAIL);
		}
		
		// Update analytics
		UtilAnalytics.sendScreen((ViveApplication) getApplication(), "Recuperar contrase\u00f1a");
		
		// Top
		findViewById(R.id.nav_top_container).setBackgroundColor(getResources().getColor(R.color.fondeo_redondeado_off));
		TextView tv = (TextView) findViewById(R.id.nav_top_title);
		if ( emailReenvio != null)
			tv.setText(getString(R.string.rec_b_reenviar));
		else
			tv.setText(getString(R.string.rec_b_recuperar));
		tv.setTextColor(getResources().getColor(R.color.azul_botones));
		((ImageView) findViewById(R.id.nav_iv_back)).setImageDrawable(getResources().getDrawable(R.drawable.ic_back_blue));
		((ImageView) findViewById(R.id.nav_top_image)).setImageResource(R.drawable.ic_conf_user);
		
		// Banner incluye
		findViewById(R.id.banner_incluye).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(Intent.ACTION_VIEW);
			    intent.setData(Uri.parse("http://www.app.example/es/NuevaEmpresa/"));
			    startActivity(intent);
			}
		});
		
		// Kept as a field because clearEmail and the not-activated dialog in endRecuperarPassword
		// read it after onCreate returns.
		etEmail = (EditText) findViewById(R.id.et_email);
		
		Button b = (Button) findViewById(R.id.b_recordar);
		// In resend mode the field is prefilled with the passed address and the button is
		// relabelled; both branches validate the same way and differ only in the task they start.
		if ( emailReenvio != null ) {
			etEmail.setText(emailReenvio);
			b.setText(getString(R.string.rec_b_reenviar));
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The soft keyboard is hidden on every tap, before validation, whichever
					// outcome follows.
					InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			        imm.hideSoftInputFromWindow(etEmail.getWindowToken(),0);
					
			        // A request starts only if both checks pass; otherwise the same prompt is
			        // shown and nothing is sent.
			        if ( !UtilString.isEmpty(etEmail.getText()) && UtilString.isEmailValid(etEmail.getText()) ) {
						// This activity is passed as the listener, so progress and result come
						// back through startReenvioCorreo and endReenvioCorreo.
						new ReenviarCorreoAsync(RecuperarPassActivity.this).execute(etEmail.getText().toString());
			        } else {
			        	Util.mostrarMensaje(RecuperarPassActivity.this, getString(R.string.rec_introduce_email));
			        }
				}
			});
		} else {
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			        imm.hideSoftInputFromWindow(etEmail.getWindowToken(),0);
					
			        if ( !UtilString.isEmpty(etEmail.getText()) && UtilString.isEmailValid(etEmail.getText()) ) {
						// Results of this task arrive in startRecuperarPassword and
						// endRecuperarPassword.
						new RecuperarPasswordAsync(RecuperarPassActivity.this).execute(etEmail.getText().toString());
			        } else {
			        	Util.mostrarMensaje(RecuperarPassActivity.this, getString(R.string.rec_introduce_email));
			        }
				}
			});
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// A null value is saved too, so restoring it in onCreate puts the screen back in recovery
		// mode.
		outState.putString(EXTRA_KEY_REENVIO_EMAIL, emailReenvio);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Acción boton delete del campo de email
	 * @param v
	 */
	public void clearEmail(View v) {
		// Clears only when there is text; the null checks cover a call before onCreate has
		// assigned the field.
		if ( etEmail != null && etEmail.getText() != null && etEmail.getText().length() > 0 )
			etEmail.setText("");
	}
	
	/**
	 * Acción de retroceder.
	 * @param v
	 */
	public void atras(View v) {
		// The on-screen back arrow goes through onBackPressed so it gets the same exit animation
		// as the hardware key.
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
   		super.onBackPressed();
   		// Called right after super.onBackPressed so the closing uses these animations: the
   		// previous screen stays still and this one slides out to the right.
   		overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);	
	}

	@Override
	public void startReenvioCorreo() {
		// Hidden again at the end of endReenvioCorreo.
		findViewById(R.id.cargando).setVisibility(View.VISIBLE);
	}

	@Override
	public void endReenvioCorreo(int resultado) {
		// Each known result code maps to one message; any other code shows nothing, but the
		// overlay is still hidden below.
		switch (resultado) {
		case ReenviarCorreoAsync.ReenviarCorreoListener.DEV_OK:
			Util.mostrarMensaje(RecuperarPassActivity.this, getString(R.string.rec_ok_email_actviar_enviado));
			break;
		case ReenviarCorreoAsync.ReenviarCorreoListener.DEV_ERROR_EMAIL_NO_EXISTE:
			Util.mostrarMensaje(RecuperarPassActivity.this, getString(R.string.rec_activar_email_no_exsite));
			break;
		case ReenviarCorreoAsync.ReenviarCorreoListener.DEV_ERROR_YA_ACTIVADO:
			Util.mostrarMensaje(RecuperarPassActivity.this, getString(R.string.rec_activar_email_ya_activado));
			break;
		case ReenviarCorreoAsync.ReenviarCorreoListener.DEV_ERROR_UNKNOWN:
			Util.mostrarMensaje(RecuperarPassActivity.this, getString(R.string.u_error_unknown));
			break;
		}
		
		// Runs after every result code, including ones the switch doesn't list.
		findViewById(R.id.cargando).setVisibility(View.GONE);
	}

	@Override
	public void startRecuperarPassword() {
		findViewById(R.id.cargando).setVisibility(View.VISIBLE);
	}

	@Override
	public void endRecuperarPassword(int resultado) {
		switch (resultado) {
		case RecuperarPasswordAsync.RecuperarPasswordListener.DEV_OK:
			Util.mostrarMensaje(RecuperarPassActivity.this, getString(R.string.rec_ok_email_recuperar_enviado));
			break;
		case RecuperarPasswordAsync.RecuperarPasswordListener.DEV_ERROR_EMAIL_NO_EXISTE:
			Util.mostrarMensaje(RecuperarPassActivity.this, getString(R.string.rec_recuperar_email_no_existe));
			break;
		case RecuperarPasswordAsync.RecuperarPasswordListener.DEV_ERROR_NO_ACTIVADO:
	        // Account exists but isn't activated: the user is asked whether to resend the
	        // activation email, and Yes starts the resend task.
	        AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
	        builder2.setTitle(getString(R.string.app_name));
	        builder2.setMessage(getString(R.string.rec_recuperar_email_sin_activar));
	        builder2.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Uses whatever the field holds when Yes is tapped; its results also land in
					// this activity's resend callbacks.
					new ReenviarCorreoAsync(RecuperarPassActivity.this).execute(etEmail.getText().toString());
	        		dialog.dismiss();
				}
			});
	        builder2.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();			
				}
			});
 	        builder2.show();
			break;
		case RecuperarPasswordAsync.RecuperarPasswordListener.DEV_ERROR_UNKNOWN:
			Util.mostrarMensaje(RecuperarPassActivity.this, getString(R.string.u_error_unknown));
			break;
		}
		
		// The overlay is hidden even while the dialog is open; if Yes is tapped,
		// startReenvioCorreo shows it again.
		findViewById(R.id.cargando).setVisibility(View.GONE);
	}

}
