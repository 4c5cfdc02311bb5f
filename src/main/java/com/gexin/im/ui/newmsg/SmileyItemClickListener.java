/*
 * Inserts the smiley for a tapped grid cell at messageEdit's cursor. position indexes the
 * default_smiley_texts array, and SmileyManager converts that text before insertion, so the grid
 * order must match the array.
 */
package com.gexin.im.ui.newmsg;

import android.view.View;
import android.widget.AdapterView;

import com.gexin.im.R;
import com.gexin.im.ui.chatcontents.SmileyManager;

import im.gexin.talk.contact2.ResourceHolder;

class SmileyItemClickListener implements AdapterView.OnItemClickListener {
  final NewMsgPage page;
  
  SmileyItemClickListener(NewMsgPage page) {
    this.page = page;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    SmileyManager manager = SmileyManager.getInstance();
    this.page.messageEdit.getText().insert(this.page.messageEdit.getSelectionStart(),
        manager.replaceWithSmileys(ResourceHolder.resources.getStringArray(R.array.default_smiley_texts)[position]));
  }
}
