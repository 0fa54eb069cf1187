package com.norravio.vive.util;

import android.content.Context;

import com.norravio.vive.bbdd.GestorIdiomas;
import com.norravio.vive.models.Idioma;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UtilDate {

    /**
     * Parses texto with the pattern; null when the text does not match.
     */
    public static Date getDateFromTextWithFormat(String texto, String formato) {
        try {
            return new SimpleDateFormat(formato).parse(texto);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Formats the date in the app's current language, so day and month names follow it. Without a
     * chosen language the default locale is used.
     */
    public static String getTextFromDateWithFormat(Date date, String formato, Context context) {
        Locale locale = Locale.getDefault();
        Idioma idioma = GestorIdiomas.getInstance(context).getIdiomaActual();
        if (idioma != null && idioma.getShortName() != null && idioma.getShortName().length() > 0) {
            locale = new Locale(idioma.getShortName());
        }
        return new SimpleDateFormat(formato, locale).format(date);
    }
}
