/*
 * Applies a new app language chosen in the settings language dialog. The checked row indexes two
 * parallel resource arrays, one of language codes and one of country codes; if both already match
 * AppConfig the dialog just closes. Otherwise the pair is saved to shared preferences, copied into
 * AppConfig and pushed into the resource configuration as a Locale, and the main activity reloads
 * its strings before the dialog closes.
 */
package com.gexin.im.ui.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;

import com.gexin.im.R;
import com.gexin.im.ui.AppConfig;

import im.gexin.talk.contact2.ResourceHolder;

import java.util.Locale;

// 确定语言修改按钮的点击监听器,修改配置并返回设置主界面
final class LocaleSelectListener implements android.view.View.OnClickListener {
    final SettingsActivity settings;
    final ListView list;
    LocaleSelectListener(SettingsActivity settings, ListView list) {
        this.settings = settings;
        this.list = list;
    }

    @Override
    public void onClick(View v) {
        boolean isConflict;
        int selected = list.getCheckedItemPosition();
        // Bounds are checked against the country array only, so the language array must have at
        // least as many entries.
        if (selected < 0 || selected >= ResourceHolder.resources.getStringArray(R.array.country).length) {
            return;
        }

        isConflict = true;
        // Example: with AppConfig already at the language and country of row 2, choosing row 2
        // only closes the dialog; a row differing in either code goes on to save.
        if ((ResourceHolder.resources.getStringArray(R.array.language)[selected].equals(AppConfig.language)) &&
                (ResourceHolder.resources.getStringArray(R.array.country)[selected].equals(AppConfig.country))) {
            isConflict = false;
        }
        if (!isConflict) {
            settings.languageDialog.dismiss();
            return;
        }

        SharedPreferences cfg = settings.mainActivity
                .getSharedPreferences("locale.gexin.im", Context.MODE_MULTI_PROCESS);
        // Readers of this value must use the exact key string "langauge".
        cfg.edit().putString("langauge", ResourceHolder.resources.getStringArray(R.array.language)[selected])
                .commit();
        cfg.edit().putString("country",  ResourceHolder.resources.getStringArray(R.array.country)[selected])
                .commit();

        android.content.res.Configuration config = ResourceHolder.resources.getConfiguration();
        android.util.DisplayMetrics dm = ResourceHolder.resources.getDisplayMetrics();
        AppConfig.language = ResourceHolder.resources.getStringArray(R.array.language)[selected];
        AppConfig.country = ResourceHolder.resources.getStringArray(R.array.country)[selected];
        // updateConfiguration changes the shared Resources in place, so reloadStrings, called
        // after it, fetches strings in the new locale.
        config.locale = new Locale(AppConfig.language, AppConfig.country);
        ResourceHolder.resources.updateConfiguration(config, dm);
        settings.mainActivity.reloadStrings();

        // The index is stored only after a real change; the cancel listener reloads it instead.
        settings.languageIndex = selected;
        settings.updateLanguageText();
        settings.languageDialog.dismiss();
    }
}
