/*
 * Shows the labels array as rows of CheckedTextView and picks the row layout from choiceMode. Mode
 * 1 inflates single_checked_item, 2 inflates multi_checked_item and any other value inflates
 * none_checked_item. Rows are recycled through a ChoiceItemHolder stored as the view tag.
 */
package com.gexin.im.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.gexin.im.R;

class ChoiceListAdapter extends BaseAdapter
{
  private int choiceMode;
  private Context context;
  String[] labels;

  public ChoiceListAdapter(Context context)
  {
    this.context = context;
  }

  public int getCount()
  {
    int count = 0;
    if (labels != null)
      count = labels.length;
    return count;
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
    ChoiceItemHolder itemHolder = null;
    View itemView = null;
    if (convertView == null)
    {
      itemHolder = new ChoiceItemHolder();
      if (this.choiceMode == 1)
        itemView = LayoutInflater.from(this.context).inflate(R.layout.single_checked_item, null);
      else if (this.choiceMode == 2)
        itemView = LayoutInflater.from(this.context).inflate(R.layout.multi_checked_item, null);
      else
        itemView = LayoutInflater.from(this.context).inflate(R.layout.none_checked_item, null);
      itemHolder.textView = ((CheckedTextView)itemView.findViewById(R.id.text1));
      itemView.setTag(itemHolder);
    }else {
        // A recycled row keeps the layout chosen when it was first inflated, so changing
        // choiceMode only affects rows inflated afterwards.
        itemView = convertView;
        itemHolder = (ChoiceItemHolder)convertView.getTag();
    }
    itemHolder.textView.setText(this.labels[position]);
    return itemView;
  }

  public void setChoiceMode(int choiceMode)
  {
    this.choiceMode = choiceMode;
  }
}
