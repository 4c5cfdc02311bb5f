/*
 * Click handler that switches the activity from page 48 to page 1, the same switch the call
 * actions use.
 */
package com.gexin.im.ui.contacts;

import android.view.View;

class SearchCommandClickListener implements View.OnClickListener
{
  SearchCommandClickListener(ContactsPage contactsPage)
  {
    this.owner = contactsPage;
  }

  private final ContactsPage owner;

  public final void onClick(View view)
  {
    this.owner.activity.switchPage(48, 1);
  }
}
