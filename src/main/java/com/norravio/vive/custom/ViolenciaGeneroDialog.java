/*
 * Builds, but does not show, an alert dialog. Its positive button opens the phone dialer with the
 * number from the tel: URI, and its negative button adds nothing beyond the default dismissal.
 * Callers must still call show or create.
 */
package com.norravio.vive.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.norravio.vive.R;

public class ViolenciaGeneroDialog extends AlertDialog.Builder {
	private Context context;

	public ViolenciaGeneroDialog(Context context) {
		super(context);
		this.context = context;
		
		setTitle(context.getString(R.string.violencia_genero));
		setMessage(this.context.getString(R.string.gps_emergencia_text));
		
		setPositiveButton(context.getString(R.string.llamada_violencia_genero), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {
		    	// ACTION_DIAL only fills in the dialer, and the user still places the call, so no
		    	// call permission is involved.
		    	Intent llamada = new Intent(Intent.ACTION_DIAL);
		    	llamada.setData(Uri.parse("tel:016"));
		    	ViolenciaGeneroDialog.this.context.startActivity(llamada);
			}
		});
		setNegativeButton(context.getString(R.string.cancelar), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
	}
}
