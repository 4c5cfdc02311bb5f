/*
 * Switches the settings screen between its two tabs, the app layout and the settings scroll view.
 * Tapping a tab moves the selected bottom drawable onto that tab, makes its content visible, hides
 * the other content, and scrolls the shown content to the top.
 */
package com.gexin.im.ui.setting;

import android.view.View;

import com.gexin.im.R;

import im.gexin.talk.contact2.ResourceHolder;

final class TabSwitchListener implements android.view.View.OnClickListener {
    final SettingsActivity owner;
    TabSwitchListener(SettingsActivity owner) { this.owner = owner; }

    @Override
    public void onClick(View tab) {
        // Taps from any other view id match no case and are ignored.
        switch (tab.getId()) {
            case R.id.title_app:
                // The GONE check makes a tap on the tab already shown a no-op, so its scroll
                // position is kept.
                if (owner.appLayout.getVisibility() == View.GONE) {
                    // Only the bottom compound drawable is set; passing null clears the other
                    // three sides.
                    owner.appTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                            ResourceHolder.resources.getDrawable(R.drawable.tab_btn_sel));
                    owner.settingsTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                            ResourceHolder.resources.getDrawable(R.drawable.tab_btn_normal));
                    owner.appLayout.setVisibility(View.VISIBLE);
                    // Resets the content to its top-left each time this tab is switched to.
                    owner.appLayout.scrollTo(0, 0);
                    owner.settingsScroll.setVisibility(View.GONE);
                }
                break;
            case R.id.title_settings:
                if (owner.settingsScroll.getVisibility() == View.GONE) {
                    owner.appTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                            ResourceHolder.resources.getDrawable(R.drawable.tab_btn_normal));
                    owner.settingsTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                            ResourceHolder.resources.getDrawable(R.drawable.tab_btn_sel));
                    owner.appLayout.setVisibility(View.GONE);
                    owner.settingsScroll.setVisibility(View.VISIBLE);
                    owner.settingsScroll.scrollTo(0, 0);
                }
                break;
        }
    }
}
