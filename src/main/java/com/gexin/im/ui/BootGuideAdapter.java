/*
 * Supplies five boot-guide drawables to an adapter view, one image per position, recycling a
 * passed-in view when there is one.
 */
package com.gexin.im.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gexin.im.R;

public class BootGuideAdapter extends BaseAdapter
{
  private static final int[] bootGuideImages = { R.drawable.boot_guide_fir, R.drawable.boot_guide_sec, R.drawable.boot_guide_thir, R.drawable.boot_guide_forth, R.drawable.boot_guide_fifth };
  private LayoutInflater inflater;

  public BootGuideAdapter(Context context)
  {
    this.inflater = ((LayoutInflater)context.getSystemService("layout_inflater"));
  }

  public int getCount()
  {
    return bootGuideImages.length;
  }

  public Object getItem(int i)
  {
    // Items are just their boxed positions; getView looks the drawable up by position.
    return Integer.valueOf(i);
  }

  public long getItemId(int position)
  {
    return position;
  }

  public View getView(int position, View view, ViewGroup parent)
  {
    View itemView = view;
    if (itemView == null)
      itemView = this.inflater.inflate(R.layout.image_item, null);
    ((ImageView)itemView.findViewById(R.id.imgView)).setImageResource(bootGuideImages[position]);
    return itemView;
  }
}
