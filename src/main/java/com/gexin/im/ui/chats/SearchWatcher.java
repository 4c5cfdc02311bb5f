/*
 * Watches the chats search field and swaps the host adapter's items after each edit. An empty
 * query reloads contacts through the host's filterType and restores the earlier scroll position;
 * any other query runs a contact search and turns each result into a new Conversation. The
 * load-more footer is on for the full list and off for search results.
 */
package com.gexin.im.ui.chats;

import android.text.Editable;
import android.text.TextWatcher;

import com.gexin.im.ui.calllog.WhitespaceStripper;

import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact2.ContactSearch;
import im.gexin.talk.contact2.ContactDirectory;
import im.gexin.talk.contact2.ListKind;

import java.util.ArrayList;
import java.util.List;

import tokeep.jni.SearchInfo;

class SearchWatcher implements TextWatcher {
  final ChatsFragment host;
  private String lastQuery;
  /**
   * Scroll position saved when a search starts and restored when the query is cleared.
   */
  private int firstVisiblePos;

  SearchWatcher(ChatsFragment host) {
    this.host = host;
  }

  /**
   * Strips whitespace before searching contact entries; a null search result is passed on as null.
   */
  SearchInfo[] searchContacts(String query) {
    query = WhitespaceStripper.stripWhitespace(query);
    SearchInfo[] ret = null;
    ret = ContactSearch.getInstance().search(query, null, ListKind.ContactType);
    if (ret == null) {
      return null;
    } else {
      return ret;
    }

  }

  public void afterTextChanged(Editable s) {
    List<Conversation> temp_items = new ArrayList<Conversation>();
    // Saves the position only when the previous query was empty, so later keystrokes do not
    // overwrite it; at row 12, typing a letter saves 12 and clearing restores it.
    if (lastQuery == null || "".equals(lastQuery)) {
      firstVisiblePos = host.chatsList.getFirstVisiblePosition();
    }

    lastQuery = s == null ? null : s.toString();
    if (s == null || s.toString().equals("")) {
      temp_items.clear();
      host.adapter.items.clear();
      List<Conversation> talk_conv_lst = new ArrayList<Conversation>();
      ContactDirectory cs2 = ContactDirectory.getInstance();

      // Without a directory the list stays empty.
      if (cs2 != null) {
        talk_conv_lst = cs2.getContacts();
      }
      // -1 keeps every contact; any other value keeps contacts having that flag bit.
      if (host.filterType == -1) {
        temp_items = talk_conv_lst;
      } else {
        for (Conversation i : talk_conv_lst) {
          if (i.hasFlagBit(host.filterType)) {
            temp_items.add(i);
          }
        }
      }

      host.adapter.items = temp_items;
      host.setFooterEnabled(true);
    } else {
      SearchInfo[] info_array = searchContacts(s.toString());
      if (info_array == null || info_array.length == 0) {
        temp_items.clear();
        host.adapter.items.clear();
      } else {
        temp_items.clear();
        host.adapter.items.clear();
        Conversation[] conversation_array = new Conversation[info_array.length];
        for (int i = 0; i < info_array.length; i++) {
          // Each result becomes a Conversation built from its contact id and phone number, with
          // the result's fields copied across as they stand and selected set to true.
          conversation_array[i] = new Conversation(info_array[i].contact_id, info_array[i].phoneNum);
          conversation_array[i].notifyCount = info_array[i].cOrder;
          conversation_array[i].selected = true;
          conversation_array[i].messageCount = info_array[i].index;
          conversation_array[i].setDisplayName(info_array[i].name);
          conversation_array[i].channel = info_array[i].dyeName;
          conversation_array[i].title = info_array[i].dyePhone;
          conversation_array[i].setLastText(info_array[i].lastMsgContent);
          conversation_array[i].setLastTime(info_array[i].lastMsgTime);
          temp_items.add(conversation_array[i]);
        }
      }
      host.setFooterEnabled(false);
      host.adapter.items = temp_items;
    }

    host.adapter.notifyDataSetChanged();

    // Restored after notifyDataSetChanged so the position refers to the reloaded list.
    if (s == null || s.toString().equals("")) {
      host.chatsList.setSelection(firstVisiblePos);
    }

  }

  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  public void onTextChanged(CharSequence s, int start, int before, int count) {

  }
}
