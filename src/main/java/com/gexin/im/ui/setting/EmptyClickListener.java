/*
 * Click listener whose handler is empty, so a view it is attached to reacts to taps with no
 * effect.
 */
package com.gexin.im.ui.setting;

import android.view.View;

final class EmptyClickListener implements android.view.View.OnClickListener {
    final SettingsActivity owner;
    EmptyClickListener(SettingsActivity owner) { this.owner = owner; }

    @Override
    final public void onClick(View v) { }
}
