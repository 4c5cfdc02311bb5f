/*
 * Click handler identical in effect to SearchCommandClickListener: it switches the activity from
 * page 48 to page 1.
 */
package com.gexin.im.ui.contacts;

import android.view.View;

class SearchCommandClickListener3 implements View.OnClickListener
{
  SearchCommandClickListener3(ContactsPage contactsPage)
  {
    this.owner = contactsPage;
  }

  private final ContactsPage owner;

  public final void onClick(View view)
  {
    this.owner.activity.switchPage(48, 1);
  }
}
