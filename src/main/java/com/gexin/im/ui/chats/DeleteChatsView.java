/*
 * Provides a multi-select screen for deleting conversations: a list with a loading footer, plus
 * select-all, delete and cancel buttons. Separate listener classes each hold this view and act on
 * its shared fields: the adapter's selectedIds, allSelected, deleteButton and confirmDialog.
 * setCurrentPage reloads the items, filtered by the chats page's filterType. Reaching the end of
 * the list and letting the scroll stop broadcasts a load-more request once per cycle, and the
 * loading flag is only reset through setLoadMoreEnabled.
 */
package com.gexin.im.ui.chats;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gexin.im.GexinMainActivity;
import com.gexin.im.R;
import com.gexin.im.ui.IndicatorView;
import com.gexin.im.ui.PopupDialogs;

import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact2.ContactDirectory;
import im.gexin.talk.contact2.ResourceHolder;

import java.util.ArrayList;
import java.util.List;

public class DeleteChatsView implements AbsListView.OnScrollListener, IndicatorView {

  public RelativeLayout rootView;
  public ListView listView;
  public ContactAdapter adapter;
  /**
   * Whether select-all was last used to select; SelectAllClick flips it, and pages 0 and 1 reset
   * it to false.
   */
  boolean allSelected = false;
  GexinMainActivity activity;
  String titleText, selectAllText, deleteText, cancelText;
  TextView titleView;
  Button deleteButton;
  private Button selectAllButton, cancelButton;
  RelativeLayout bodyLayout;
  View footerView;
  TextView loadingView;
  private boolean loadMoreEnabled = true;
  /**
   * Set when a load-more broadcast goes out; it blocks further requests until setLoadMoreEnabled
   * clears it.
   */
  boolean loading;
  /**
   * Set by onScroll when the last row, footer included, is in view; read once scrolling stops.
   */
  boolean atListEnd;
  /**
   * Built anew by showDeleteConfirm each time delete is pressed with a selection;
   * ConfirmDeleteClick and DismissClick dismiss it.
   */
  public Dialog confirmDialog;

  public DeleteChatsView(GexinMainActivity activity) {
    this.activity = activity;
  }

  public final View getIndicatorView() {
    return rootView;
  }

  /**
   * Must run before setCurrentPage or any click handler, since it assigns the list, adapter and
   * buttons they use.
   */
  public final View createView(Context context) {
    titleText = ResourceHolder.resources.getString(R.string.delete_title_text);
    selectAllText = ResourceHolder.resources.getString(R.string.select_all);
    deleteText = ResourceHolder.resources.getString(R.string.delete);
    cancelText = ResourceHolder.resources.getString(R.string.cancel);

    rootView = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.delete_chats, null);

    titleView = (TextView) rootView.findViewById(R.id.id_delete_chats);
    bodyLayout = (RelativeLayout) rootView.findViewById(R.id.chats_body_layout);

    listView = (ListView) rootView.findViewById(R.id.chats_list);

    // Footer row holding a spinner and the loading text, appended below the list while more items
    // are being requested.
    final LinearLayout footerLayout = new LinearLayout(context);
    footerLayout.setOrientation(LinearLayout.VERTICAL);
    footerLayout.setGravity(Gravity.CENTER);

    final LinearLayout linearLayout11 = new LinearLayout(context);
    linearLayout11.setOrientation(LinearLayout.HORIZONTAL);
    linearLayout11.setGravity(Gravity.CENTER);
    linearLayout11.setLayoutParams(new LinearLayout.LayoutParams
        (LinearLayout.LayoutParams.FILL_PARENT, android.R.attr.listPreferredItemHeight));
    ProgressBar progressBar = new ProgressBar(context);
    progressBar.setIndeterminate(true);
    progressBar.setPadding(0, 0, 15, 0);
    linearLayout11.addView(progressBar, new LinearLayout.LayoutParams
        (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    loadingView = new TextView(context);
    loadingView.setText(context.getString(R.string.loading));
    loadingView.setGravity(Gravity.CENTER_VERTICAL);
    linearLayout11.addView(loadingView, new LinearLayout.LayoutParams
        (LinearLayout.LayoutParams.FILL_PARENT,
         LinearLayout.LayoutParams.FILL_PARENT));

    footerLayout.addView(linearLayout11, new LinearLayout.LayoutParams
        (LinearLayout.LayoutParams.WRAP_CONTENT,
         LinearLayout.LayoutParams.WRAP_CONTENT));
    footerView = footerLayout;

    listView.setOnScrollListener(this);
    adapter = new ContactAdapter(context);
    // Gives the adapter a back reference to this view.
    adapter.callback = this;
    listView.setAdapter(adapter);
    listView.addFooterView(footerView);

    listView.setOnItemClickListener(new ItemToggleListener(this));

    selectAllButton = (Button) rootView.findViewById(R.id.selectedButton);
    selectAllButton.setOnClickListener(new SelectAllClick(this));

    deleteButton = (Button) rootView.findViewById(R.id.deleteButton);
    deleteButton.setOnClickListener(new DeleteClick(this));

    cancelButton = (Button) rootView.findViewById(R.id.cancleButton);
    cancelButton.setOnClickListener(new CancelClick(this));

    return rootView;
  }

  /**
   * Pages 0 and 1 reset selection and reload items. filterType -1 shows all contacts, 7 shows
   * recent contacts, and any other value filters by flag bit. When ContactDirectory has no
   * instance, the items are left unchanged.
   */
  public final void setCurrentPage(int page) {
    switch (page) {
      case 0:
      case 1: {
        allSelected = false;
        // Clears selections so ids from the previous list do not carry into the reloaded one, and
        // restores the plain delete label.
        adapter.selectedIds.clear();
        adapter.notifyDataSetChanged();
        deleteButton.setText(ResourceHolder.resources.getString(R.string.delete));
        listView.setVisibility(View.VISIBLE);
        List<Conversation> temp_items = new ArrayList<Conversation>();
        ContactDirectory cs2 = ContactDirectory.getInstance();
        if (cs2 != null) {
          List<Conversation> talk_conv_lst = cs2.getContacts();
          if (activity.chatsPage.filterType != -1) {
            if (activity.chatsPage.filterType == 7) {
              temp_items = cs2.getRecentContacts();
              adapter.items = temp_items;
            } else {
              List<Conversation> temp_item = new ArrayList<Conversation>();
              for (Conversation i : talk_conv_lst) {
                if (i.hasFlagBit(activity.chatsPage.filterType)) {
                  temp_item.add(i);
                }
              }
              adapter.items = temp_item;
            }

            // After each load, setLoadMoreEnabled(true) resets the request flags and may request
            // more at once if the footer is already on screen.
            adapter.notifyDataSetChanged();
            setLoadMoreEnabled(true);
          } else {
            adapter.items = talk_conv_lst;
            adapter.notifyDataSetChanged();
            setLoadMoreEnabled(true);
          }
        }
        break;
      }
      // Re-reads the four strings from resources and reapplies them to the title and buttons; any
      // other page value does nothing.
      case 9: {
        titleText = ResourceHolder.resources.getString(R.string.delete_title_text);
        selectAllText = ResourceHolder.resources.getString(R.string.select_all);
        deleteText = ResourceHolder.resources.getString(R.string.delete);
        cancelText = ResourceHolder.resources.getString(R.string.cancel);

        titleView.setText(titleText);

        selectAllButton.setText(selectAllText);

        deleteButton.setText(deleteText);

        cancelButton.setText(cancelText);
        break;
      }
    }
  }

  /**
   * Clears loading and atListEnd so a fresh request can be sent. Disabling removes the footer;
   * enabling only checks a footer that is still attached, and requests more right away when the
   * footer is the last visible row, because no scroll event would trigger it then.
   */
  public final void setLoadMoreEnabled(boolean enable) {
    loadMoreEnabled = enable;
    loading = false;
    atListEnd = false;

    if (!enable) {
      listView.removeFooterView(footerView);
    } else if (listView.getFooterViewsCount() > 0) {
      int index = listView.getPositionForView(footerView);
      if (index == listView.getLastVisiblePosition()) {
        requestMore();
      }
    }
  }

  public void show() {
  }

  public void hide() {
  }

  final boolean canLoadMore() {
    return loadMoreEnabled;
  }

  /**
   * Sends command 10 once per loading cycle; the loading flag stays set until setLoadMoreEnabled
   * runs again.
   */
  final void requestMore() {
    if (!loading) {
      loading = true;
      Bundle bundle = new Bundle();
      bundle.putInt("cmd", 10);
      activity.sendBundleBroadcast(bundle);
    }
  }

  /**
   * Only builds the dialog, wiring confirm to ConfirmDeleteClick and dismiss to DismissClick;
   * DeleteClick is what shows it.
   */
  public void showDeleteConfirm() {
    confirmDialog = PopupDialogs.buildConfirmDialog(activity,
                              ResourceHolder.resources.getString(R.string.context_menu_del_record),
                               ResourceHolder.resources.getString(R.string.delete_select_chats),
                               new ConfirmDeleteClick(this), new DismissClick(this));
  }

  /**
   * Example: first visible 10, visible 5 and total 15 means the end is in view; the total counts
   * the footer, and a zero total or disabled loading never sets atListEnd.
   */
  public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    atListEnd = false;

    if (firstVisibleItem + visibleItemCount == totalItemCount) {
      if (canLoadMore() && totalItemCount > 0) {
        atListEnd = true;
      }
    }
  }

  /**
   * Requests more only when scrolling comes to rest at the end, so a fling past the end sends one
   * request rather than one per scroll event.
   */
  public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
      if (atListEnd) {
        requestMore();
      }
    }
  }
}
