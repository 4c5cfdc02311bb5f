/*
 * Builds a menu dialog in the menubox layout. Each addItem call appends a clickable row, with a
 * dashed line before every row except the first. Each row's view id is its zero-based insertion
 * index. All rows share one MenuClickListener, which reports that index to the MenuItemListener
 * and closes the dialog. With no listener set, a click only dismisses the dialog.
 */
package com.gexin.groupselect;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gexin.im.DashedLine;
import com.gexin.im.R;

public class MenuDialog extends Dialog {
	MenuItemListener itemListener;
	private View rootView;
	private LinearLayout bodyLayout;
	private TextView titleView;
	/**
	 * Counts the rows added so far; it gives the next row's id and skips the separator before the
	 * first row.
	 */
	private int itemCount = 0;
	private View.OnClickListener itemClickListener;
	
	public MenuDialog(Context context) {
		super(context, R.style.Theme_CustomDialog1);
		
		rootView = LayoutInflater.from(context).inflate(R.layout.menubox, null);
		titleView = (TextView) rootView.findViewById(R.id.menubox_title);
		bodyLayout = (LinearLayout) rootView.findViewById(R.id.menubox_bodylayout);
		// One listener instance serves every row; it tells the rows apart by their view ids.
		itemClickListener =  new MenuClickListener(this);
		super.setContentView(rootView);
		super.setCanceledOnTouchOutside(true);
	}
	public void addItemFromResource(int resId) {
		addItem(getContext().getResources().getString(resId));
	}

	public void setItemListener(MenuItemListener menuListener) {
		this.itemListener = menuListener;
	}

	public void setTitleText(String text) {
		titleView.setText(text);
	}
	
	public void addItem(String text) {
		if (itemCount != 0) {
			DashedLine dashedLine = new DashedLine(getContext(), null);
			dashedLine.setLayoutParams(
					new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, 2));
			dashedLine.setClickable(false);
			bodyLayout.addView(dashedLine);
		}
		
		LinearLayout linearLayout = new LinearLayout(getContext());
		// The first item gets id 0, the second 1, and so on; this is the position the item
		// listener receives.
		linearLayout.setId(itemCount);
		linearLayout.setOnClickListener(itemClickListener);
		linearLayout.setBackgroundResource(R.drawable.list_bg);
		linearLayout.setLayoutParams(
				new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, 
						ViewGroup.LayoutParams.WRAP_CONTENT));
		Button button = new Button(getContext());
		// The button acts as a non-clickable label that copies the row's pressed state. Touches
		// therefore reach the row, and the color state list follows the row's state.
		button.setBackgroundDrawable(null);
		button.setTextColor(im.gexin.talk.contact2.ResourceHolder.resources.getColorStateList(R.color.contactlist_name_textview_color));
		button.setDuplicateParentStateEnabled(true);
		button.setTextSize(20);
		button.setText(text);
		button.setClickable(false);
		button.setLayoutParams(
				new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, 
						ViewGroup.LayoutParams.WRAP_CONTENT));
		linearLayout.addView(button);
		bodyLayout.addView(linearLayout);
		itemCount++;
	}
	
	/**
	 * Writes to the menubox title view rather than to the window title.
	 */
	@Override
	public void setTitle(int title){
		titleView.setText(title);
	}
	
}
