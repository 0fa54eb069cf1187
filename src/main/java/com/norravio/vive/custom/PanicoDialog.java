/*
 * An AlertDialog builder for an emergency prompt: the positive button opens the phone dialer with
 * 112 filled in, and the negative button only closes the dialog.
 */
package com.norravio.vive.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.norravio.vive.R;

public class PanicoDialog extends AlertDialog.Builder {

    private Context c;

    public PanicoDialog(Context c) {
        super(c);
        this.c = c;
        setTitle(c.getString(R.string.solo_emergencias));
        setMessage(this.c.getString(R.string.gps_emergencia_text));
        setPositiveButton(c.getString(R.string.llamada_emergencia), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ACTION_DIAL only fills in the number; the user still places the call, so no call
                // permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:112"));
                PanicoDialog.this.c.startActivity(intent);
            }
        }) ;
        // The empty listener still lets the button close the dialog, as AlertDialog dismisses
        // after any button press.
        setNegativeButton(c.getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }
}
