/*
 * Reloads the language index and refreshes the language label before closing, so the label again
 * matches what loadLanguageIndex reads.
 */
package com.gexin.im.ui.setting;

import android.view.View;

// 取消语言修改按钮的点击监听器,不修改配置直接返回设置主界面
final class LocaleCancelListener implements android.view.View.OnClickListener {
    final SettingsActivity owner;
    LocaleCancelListener(SettingsActivity owner) { this.owner = owner; }

    @Override
    public void onClick(View v) {
        owner.loadLanguageIndex();
        owner.updateLanguageText();
        owner.languageDialog.dismiss();
    }
}
