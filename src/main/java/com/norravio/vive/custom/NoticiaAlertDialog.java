/*
 * An AlertDialog builder preset for one news item: the title and description become the dialog's
 * title and message. The back button only closes the dialog, and the neutral button opens the
 * item's link with an ACTION_VIEW intent. Callers still call create or show on it.
 */
package com.norravio.vive.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.norravio.vive.R;
import com.norravio.vive.models.Noticia;

public class NoticiaAlertDialog extends AlertDialog.Builder{
    private Noticia n;
    private Context c;
    public NoticiaAlertDialog(Context context, Noticia n) {
        super(context);
        this.n = n;
        this.c = context;
        setTitle(n.getTitulo());
        setMessage(this.n.getDescripcion());
        setNegativeButton(context.getString(R.string.atras),null);
        setNeutralButton(context.getString(R.string.web_title),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any exception from parsing the link or starting the activity, such as no app
                // able to open it, is swallowed, and the dialog just closes.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(NoticiaAlertDialog.this.n.getLink()));
                    c.startActivity(i);
                }
                catch (Exception e){}
            }
        });
    }

}
