/*
 * Shows a titled list of groups with check boxes inside the menubox layout. The adapter owns the
 * selection: item clicks toggle ids in it. In the full constructor, up to three buttons hand that
 * selection to their callbacks and then dismiss the dialog. The list is sized to the sum of its
 * row heights, so the button row sits directly below it. setSelectedItems can preset the ticks
 * after construction.
 */
package com.gexin.groupselect;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gexin.im.R;
import com.gexin.im.ui.AppConfig;

import java.util.ArrayList;

public class GroupSelectDialog extends Dialog {
	/**
	 * Package-visible so that the click listeners can read and change selectedIds and refresh the
	 * rows.
	 */
	GroupListAdapter adapter;
	private View rootView;
	private LinearLayout bodyLayout;
	private TextView titleView;
	private ListView listView;
	/**
	 * Any callback may be null; its listener then only dismisses the dialog.
	 */
	ConfirmCallback confirmCallback;
	SecondCallback secondCallback;
	CancelCallback cancelCallback;
	private Context context;
	
	/**
	 * Builds the list alone: no buttons are added and every callback stays null.
	 */
	public GroupSelectDialog(Context context){
		 super(context, R.style.Theme_CustomDialog1);
		 this.context = context;
		 rootView = LayoutInflater.from(this.context).inflate(R.layout.menubox, null);
		 titleView = (TextView) rootView.findViewById(R.id.menubox_title);
		 titleView.setText(im.gexin.talk.contact2.ResourceHolder.resources.getString(R.string.choicegroups));
		 bodyLayout = (LinearLayout) rootView.findViewById(R.id.menubox_bodylayout);
		 listView = new ListView(this.context);
		 adapter = new GroupListAdapter(this, this.context);
		 // Builds the adapter, which loads its items in its constructor, before the list and its
		 // height are set up.
		 adapter.notifyDataSetChanged();
		 listView.setAdapter(adapter);;
		 listView.setOnItemClickListener(new ItemToggleListener(this));
		 // Must run after setAdapter, because it measures rows through the list's adapter and does
		 // nothing when no adapter is set.
		 adjustListHeight(listView);
		 bodyLayout.addView(listView);

		 super.setContentView(rootView);
		 super.setCanceledOnTouchOutside(true);
	}
	
	/**
	 * Adds a button row under the list. Confirm and cancel are always added, with a middle button
	 * only when first2 is non-null. A null first1 or first3 falls back to the default ok or cancel
	 * string.
	 */
	public GroupSelectDialog(Context context, String textConfirm, String first1,
			ConfirmCallback callback, String first2,
			SecondCallback secondCallback, String first3,
			CancelCallback cancelCallback) {
		 super(context, R.style.Theme_CustomDialog1);
		 this.context = context;
		 this.confirmCallback = callback;
		 this.secondCallback = secondCallback;
		 this.cancelCallback = cancelCallback;

		 rootView = LayoutInflater.from(this.context).inflate(R.layout.menubox, null);
		 titleView = (TextView) rootView.findViewById(R.id.menubox_title);
		 titleView.setText(im.gexin.talk.contact2.ResourceHolder.resources.getString(R.string.choicegroups));
		 bodyLayout = (LinearLayout) rootView.findViewById(R.id.menubox_bodylayout);
		 listView = new ListView(this.context);
		 adapter = new GroupListAdapter(this, this.context);
		 adapter.notifyDataSetChanged();
		 listView.setAdapter(adapter);;
		 listView.setOnItemClickListener(new ItemToggleListenerTwo(this));
		 adjustListHeight(listView);
		 bodyLayout.addView(listView);

		 super.setContentView(rootView);
		 super.setCanceledOnTouchOutside(true);
		 
		 LinearLayout outerHori = new LinearLayout(context);
		    
		    // The base is the display width in portrait or the display height in landscape. It
		    // takes 35% for two buttons and 25% for three. For example, a 480-pixel portrait width
		    // gives 168 each for two buttons and 120 each for three.
		    int screenWidth = 0;
		    if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		    	if (first2 == null)
		    		screenWidth = (int) (AppConfig.displayHeight * 0.35);
		    	else
		    		screenWidth = (int) (AppConfig.displayHeight * 0.25);
		    else
		    	if (first2 == null)
		    		screenWidth = (int) (AppConfig.displayWidth * 0.35);
		    	else
		    		screenWidth = (int) (AppConfig.displayWidth * 0.25);
		    
		    /*××确认按钮××*/
			Button confirmBtn = new Button(context);
			if (first1 == null)
				confirmBtn.setText(im.gexin.talk.contact2.ResourceHolder.resources.getString(R.string.ok));
			else
				confirmBtn.setText(first1);
			confirmBtn.setBackgroundResource(R.drawable.bind_button);
			confirmBtn.setTextColor(0xffffffff);
			//手动调节 <button>标签宽度
			confirmBtn.setWidth(screenWidth);
			LayoutParams btnLp = new LayoutParams(screenWidth , LayoutParams.WRAP_CONTENT);
			// The right margins space the first two buttons apart; cancel, always last, has none.
			btnLp.rightMargin = 10;
			confirmBtn.setLayoutParams(btnLp);
			confirmBtn.setOnClickListener(new ConfirmClickListener(this));
			outerHori.addView(confirmBtn);
			
			if (first2 != null){
				Button second = new Button(context);
				second.setText(first2);
				second.setBackgroundResource(R.drawable.logout_btn);
				//手动调节 <button>标签宽度
				second.setWidth(screenWidth);
				LayoutParams secondLp = new LayoutParams(screenWidth , LayoutParams.WRAP_CONTENT);
				secondLp.rightMargin = 10;
				second.setLayoutParams(secondLp);
				second.setOnClickListener(new SecondClickListener(this));
				outerHori.addView(second);
			}
			
			Button cancelBtn = new Button(context);
			if (first3 == null)
				cancelBtn.setText(im.gexin.talk.contact2.ResourceHolder.resources.getString(R.string.cancel));
			else
				cancelBtn.setText(first3);
			cancelBtn.setBackgroundResource(R.drawable.logout_btn);
			//手动调节 <button>标签宽度
			cancelBtn.setWidth(screenWidth);
			LayoutParams cancelLp = new LayoutParams(screenWidth, LayoutParams.WRAP_CONTENT);
			cancelBtn.setLayoutParams(cancelLp);
			outerHori.addView(cancelBtn);
			
			cancelBtn.setOnClickListener(new CancelClickListener(this));
			
			// The -1 equals RelativeLayout.TRUE, which turns the horizontal-centering rule on.
			RelativeLayout.LayoutParams btnHoriLp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, 
					LayoutParams.WRAP_CONTENT);
			btnHoriLp.topMargin = 20;
			btnHoriLp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1); 
			outerHori.setLayoutParams(btnHoriLp);
			bodyLayout.addView(outerHori);
	}
	
	//>>处理listView高度
	public void adjustListHeight(ListView listView){
		// Measures each row unconstrained (measure(0, 0) is an UNSPECIFIED spec), sums the
		// heights, and adds one divider between each pair of rows. For example, three 40-pixel
		// rows with 1-pixel dividers give 120 + 2 = 122.
		ListAdapter listAdapter = listView.getAdapter();
		if(listAdapter != null){
			int totalHeight = 0;
			for(int i = 0; i < listAdapter.getCount(); i ++){
				View curView = listAdapter.getView(i, null, listView);
				curView.measure(0, 0);
				totalHeight += curView.getMeasuredHeight();
			}
			ViewGroup.LayoutParams listLp = listView.getLayoutParams();
			// A list that is not yet added to a parent has no layout params, so fill-width params
			// are created to carry the height.
			if (listLp == null){
				listLp = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, 
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			listLp.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			listView.setLayoutParams(listLp);
		}
	}
	
	//>>设置勾选
	public void setSelectedItems(ArrayList ids){
		// Stores the caller's list itself, not a copy, so later toggles change that list as well.
		// The refresh then redraws the check boxes from it.
		adapter.selectedIds = ids;
		adapter.notifyDataSetChanged();
	}
	
}
