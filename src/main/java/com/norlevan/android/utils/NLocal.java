package com.norlevan.android.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class NLocal {

    /**
     * Returns a context whose resources use the JVM's default locale, so every activity built on
     * NBaseActivity shows its text in one language.
     */
    public static Context setLocal(Context context) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Locale.getDefault());
        return context.createConfigurationContext(configuration);
    }
}
