package com.norravio.vive.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class UtilIdioma {

    /**
     * Makes the language with that short name ("es", "en"...) the default locale and applies it to
     * the resources of the context and of the application.
     */
    public static void changeLocale(Context context, String idioma) {
        Locale locale = new Locale(idioma);
        Locale.setDefault(locale);
        actualizarRecursos(context.getResources(), locale);
        Context appContext = context.getApplicationContext();
        if (appContext != null && appContext.getResources() != context.getResources()) {
            actualizarRecursos(appContext.getResources(), locale);
        }
    }

    private static void actualizarRecursos(Resources resources, Locale locale) {
        Configuration config = new Configuration(resources.getConfiguration());
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
