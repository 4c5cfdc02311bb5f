/*
 * Lists the names of the Recipient objects in the raw items list, one TextView row each. Rows are
 * recycled through a ListItemHolder kept as the view tag.
 */
package com.gexin.im.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gexin.im.R;

import im.gexin.talk.contact.Recipient;

import java.util.List;

class ListDialogAdapter extends BaseAdapter
{
  private Context context;
  List items;

  public ListDialogAdapter(Context context)
  {
    this.context = context;
  }

  public int getCount()
  {
    int i = 0;
    if (this.items != null)
      i = this.items.size();
    // A null items list counts as empty.
    return i;
  }

  public Object getItem(int position)
  {
    return Integer.valueOf(position);
  }

  public long getItemId(int position)
  {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent)
  {
    View itemView = null;
    ListItemHolder itemHolder = null;
    if (convertView == null)
    {
      itemHolder = new ListItemHolder();
      itemView = LayoutInflater.from(context).inflate(R.layout.list_dialog_item, null);
      itemHolder.textView = ((TextView)itemView.findViewById(R.id.text1));
      itemView.setTag(itemHolder);
    }else{
        itemView = convertView;
        itemHolder = (ListItemHolder)convertView.getTag();
    }
    // Every element of items must be a Recipient, or this cast throws ClassCastException when the
    // row is drawn.
    itemHolder.textView.setText(((Recipient)this.items.get(position)).getName());
    return itemView;
  }
}
