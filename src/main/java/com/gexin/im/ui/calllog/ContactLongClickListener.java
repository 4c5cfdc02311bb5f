/*
 * Handles a long press on a search-result or call-log row of the owning DialPage. It records the
 * pressed number and name on the page, then opens a context menu dialog that is built entirely in
 * code. The selection goes into owner.selectedNumber and owner.lastPhone, plus owner.selectedEntry
 * for call-log rows. All menu rows share owner.contactMenuListener, which tells them apart by view
 * id, so those fields are set before the dialog is shown. The dialog is kept in the static
 * DialPage.menuDialog, and nothing opens while the page is in multi-select mode.
 */
package com.gexin.im.ui.calllog;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.gexin.im.DashedLine;
import com.gexin.im.R;

import im.gexin.talk.contact2.ResourceHolder;
import im.gexin.talk.d.name.ContactNameResolver;
import tina.core.contact.AvatarLoader;
import tina.core.contact.CallLogEntry;
import tokeep.jni.SearchInfo;

/**
 * Holds only a back-reference to the page; every piece of state this listener reads or writes
 * lives on owner.
 */
class ContactLongClickListener implements OnItemLongClickListener{

	ContactLongClickListener(DialPage dialPage) {
		owner = dialPage;
	}
	
	final DialPage owner;
	
	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position,
			long id) {
		
		// In multi-select mode no menu is built, but the press is still consumed by the return at
		// the end.
		if(!owner.multiSelectMode){
			LayoutParams bgParams;
			
			// Search results and call-log entries share one adapter, so the item's type decides
			// where the number and display name come from. Any other type leaves the fields with
			// whatever they held from an earlier press.
			Object tag = owner.callLogAdapter.getItem(position);
			if(tag instanceof SearchInfo){
				// A SearchInfo supplies both number and name directly; this branch does not touch
				// owner.selectedEntry.
				owner.selectedNumber = ((SearchInfo)owner.callLogAdapter.getItem(position)).phoneNum;
				owner.lastPhone = ((SearchInfo)owner.callLogAdapter.getItem(position)).name;
			}else if(tag instanceof CallLogEntry){
				owner.selectedEntry  =((CallLogEntry)tag);
				owner.selectedNumber = owner.selectedEntry.number;
				// For call-log rows the display name is not taken from the entry but looked up
				// from the number through ContactNameResolver.
				owner.lastPhone = ContactNameResolver.getInstance().getNameById(owner.selectedNumber);
			}
			
			// The dialog goes into a static field on DialPage, so each long press builds a fresh
			// dialog and overwrites the previous reference.
			DialPage.menuDialog = new Dialog(owner.context, R.style.Theme_CustomDialog1);
			
			// Root of the dialog content: it holds the menu body (popupLayout) and, added later,
			// the rounded header that shows the name.
			RelativeLayout bgLayout2 = new RelativeLayout(owner.context);
			bgLayout2.setLayoutParams(new LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.FILL_PARENT));
			
			RelativeLayout popupLayout = new RelativeLayout(owner.context);
			// Ids 10 and 11 are referenced by the layout rules of nameContainer further down.
			popupLayout.setId(10);
			popupLayout.setBackgroundResource(R.drawable.popup_show_bg);	
			bgParams =new LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			popupLayout.setLayoutParams(bgParams);
			
			
			
			RelativeLayout bgLayout = new RelativeLayout(owner.context);
			bgLayout.setId(11);
			bgParams =new LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			// Margins are in pixels, so the menu rows are inset 20 px from each side of the popup
			// background whatever the screen density.
			bgParams.leftMargin = 20;
			bgParams.rightMargin = 20;
			bgLayout.setLayoutParams(bgParams);
			
			
			
			// A number of "-1" gets only the delete row. Any other number gets call, message, copy
			// number and view/save contact, plus delete when the dial input is empty.
			if(!"-1".equals(owner.selectedNumber)){
				
				// 已保存到通讯录则显示"查看名片"，否则显示"保存到通讯录"
				if(AvatarLoader.getInstance().hasContact(owner.context, (owner.selectedNumber))){
					owner.inputText = ResourceHolder.resources.getString(R.string.view_card);
				}else{
					owner.inputText = ResourceHolder.resources.getString(R.string.menu_save_contact);
				}
				
				{//call:
					// Row ids 1 to 5 are what tell the rows apart, since every row shares
					// owner.contactMenuListener. Divider ids 6 to 9 and container ids 10 to 12 must
					// not collide with them.
					RelativeLayout bgBtn = new RelativeLayout(owner.context);
					bgBtn.setId(1);
					bgBtn.setOnClickListener(owner.contactMenuListener);
					bgBtn.setBackgroundResource(R.drawable.list_bg);
					bgParams =new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					bgBtn.setLayoutParams(bgParams);			
					bgLayout.addView(bgBtn);
					
					// Though a Button, it is turned into a label. The null background,
					// setClickable(false) and duplicated parent state let its colour state list
					// follow the row's pressed state, while the tap itself reaches the row's
					// listener.
					TextView name = new Button(owner.context);	
					name.setBackgroundDrawable(null);
					name.setTextColor(ResourceHolder.resources.getColorStateList(R.color.contactlist_name_textview_color));
					name.setDuplicateParentStateEnabled(true);
					// Text size 20 is in sp, the unit TextView.setTextSize(float) uses by default.
					name.setTextSize(20);
					name.setText(ResourceHolder.resources.getString(R.string.menu_call));
					name.setClickable(false);
					bgParams =new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					// -1 is RelativeLayout.TRUE. Only this first row centres its label vertically;
					// the other rows leave their label at the row's top-left.
					bgParams.addRule(RelativeLayout.CENTER_VERTICAL,-1);
					name.setLayoutParams(bgParams);
					bgBtn.addView(name);	
					
					// The icon slot gets no drawable here; it is pinned to the row's right edge
					// and centred vertically.
					ImageView imageView = new ImageView(owner.context);	
					bgParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					bgParams.addRule(RelativeLayout.CENTER_VERTICAL ,-1);
					bgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);
					
					imageView.setLayoutParams(bgParams);
					bgBtn.addView(imageView);				
				}
				
				
				{//行虚线
					DashedLine divider2 = new DashedLine(owner.context,null);
					divider2.setId(6);
					// Dividers are 2 px tall. Each divider is chained BELOW the row before it and
					// the next row BELOW the divider, giving the order 1, 6, 2, 7, 3, 8, 4, 9, 5.
					bgParams = new LayoutParams(LayoutParams.WRAP_CONTENT,2);
					bgParams.addRule(RelativeLayout.BELOW, 1);
					divider2.setLayoutParams(bgParams);			
					bgLayout.addView(divider2);				
				}	
	
				
				{//message:
					RelativeLayout bgBtn = new RelativeLayout(owner.context);
					bgBtn.setId(2);
					bgBtn.setOnClickListener(owner.contactMenuListener);
					bgBtn.setBackgroundResource(R.drawable.list_bg);
					bgParams =new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					// Row 2 hangs BELOW divider 6. Renumbering a divider or row id breaks the
					// chain, and a row whose anchor is missing falls back to the top of bgLayout.
					bgParams.addRule(RelativeLayout.BELOW, 6);
					bgBtn.setLayoutParams(bgParams);			
					bgLayout.addView(bgBtn);
					
					TextView name = new Button(owner.context);	
					name.setBackgroundDrawable(null);
					name.setText(ResourceHolder.resources.getString(R.string.send_sms));
					name.setTextColor(ResourceHolder.resources.getColorStateList(R.color.contactlist_name_textview_color));
					name.setDuplicateParentStateEnabled(true);
					name.setTextSize(20);
					name.setClickable(false);
					bgParams =new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					name.setLayoutParams(bgParams);
					bgBtn.addView(name);
					
					ImageView imageView = new ImageView(owner.context);	
					bgParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					bgParams.addRule(RelativeLayout.CENTER_VERTICAL ,-1);
					bgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);
					imageView.setLayoutParams(bgParams);
					bgBtn.addView(imageView);			
				}
				{//行虚线
					DashedLine divider2 = new DashedLine(owner.context,null);
					divider2.setId(7);
					bgParams = new LayoutParams(LayoutParams.WRAP_CONTENT,2);
					bgParams.addRule(RelativeLayout.BELOW, 2);
					divider2.setLayoutParams(bgParams);			
					bgLayout.addView(divider2);				
				}	
				
				
				{//copy number:
					RelativeLayout bgBtn = new RelativeLayout(owner.context);
					bgBtn.setId(3);
					bgBtn.setOnClickListener(owner.contactMenuListener);
					bgBtn.setBackgroundResource(R.drawable.list_bg);
					bgParams =new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					bgParams.addRule(RelativeLayout.BELOW, 7);
					bgBtn.setLayoutParams(bgParams);			
					bgLayout.addView(bgBtn);
					
					TextView name = new Button(owner.context);	
					name.setBackgroundDrawable(null);
					name.setText(ResourceHolder.resources.getString(R.string.copy_number));
					name.setTextColor(ResourceHolder.resources.getColorStateList(R.color.contactlist_name_textview_color));
					name.setDuplicateParentStateEnabled(true);
					name.setTextSize(20);
					name.setClickable(false);
					bgParams =new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					name.setLayoutParams(bgParams);
					bgBtn.addView(name);
					
					ImageView imageView = new ImageView(owner.context);	
					bgParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					bgParams.addRule(RelativeLayout.CENTER_VERTICAL ,-1);
					bgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);
					imageView.setLayoutParams(bgParams);
					bgBtn.addView(imageView);			
				}
				{//行虚线
					DashedLine divider2 = new DashedLine(owner.context,null);
					divider2.setId(8);
					bgParams = new LayoutParams(LayoutParams.WRAP_CONTENT,2);
					bgParams.addRule(RelativeLayout.BELOW, 3);
					divider2.setLayoutParams(bgParams);			
					bgLayout.addView(divider2);
				}
				
				{//view or save contact:
					RelativeLayout bgBtn = new RelativeLayout(owner.context);
					bgBtn.setId(4);
					bgBtn.setOnClickListener(owner.contactMenuListener);
					bgBtn.setBackgroundResource(R.drawable.list_bg);
					bgParams =new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					bgParams.addRule(RelativeLayout.BELOW, 8);
					bgBtn.setLayoutParams(bgParams);			
					bgLayout.addView(bgBtn);
					
					TextView name = new Button(owner.context);	
					name.setBackgroundDrawable(null);
					// owner.inputText is written just above and read here, so this row's label
					// reflects hasContact at the moment of the press.
					name.setText(owner.inputText);	
					name.setTextColor(ResourceHolder.resources.getColorStateList(R.color.contactlist_name_textview_color));
					name.setDuplicateParentStateEnabled(true);
					name.setTextSize(20);
					name.setClickable(false);
					bgParams =new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					name.setLayoutParams(bgParams);
					bgBtn.addView(name);
					
					ImageView imageView = new ImageView(owner.context);	
					bgParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					bgParams.addRule(RelativeLayout.CENTER_VERTICAL ,-1);
					bgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);
					imageView.setLayoutParams(bgParams);
					bgBtn.addView(imageView);				
				}	
				
				// The delete row and its divider appear only while the dial input is empty, so
				// once a digit has been typed the menu ends at row 4.
				if(owner.inputField.getEditableText().length() == 0){
					{//行虚线
						DashedLine divider2 = new DashedLine(owner.context,null);
						divider2.setId(9);
						bgParams = new LayoutParams(LayoutParams.WRAP_CONTENT,2);
						bgParams.addRule(RelativeLayout.BELOW, 4);
						divider2.setLayoutParams(bgParams);			
						bgLayout.addView(divider2);
					}
					
					{//delete call log:
						RelativeLayout bgBtn = new RelativeLayout(owner.context);
						bgBtn.setId(5);
						bgBtn.setOnClickListener(owner.contactMenuListener);
						bgBtn.setBackgroundResource(R.drawable.list_bg);
						bgParams =new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
						bgParams.addRule(RelativeLayout.BELOW, 9);
						bgBtn.setLayoutParams(bgParams);			
						bgLayout.addView(bgBtn);
						
						TextView name = new Button(owner.context);	
						name.setBackgroundDrawable(null);
						name.setText(ResourceHolder.resources.getString(R.string.delt_calllog));
						name.setTextColor(ResourceHolder.resources.getColorStateList(R.color.contactlist_name_textview_color));
						name.setDuplicateParentStateEnabled(true);
						name.setTextSize(20);
						name.setClickable(false);
						bgParams =new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
						name.setLayoutParams(bgParams);
						bgBtn.addView(name);
						
						ImageView imageView = new ImageView(owner.context);	
						bgParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
						bgParams.addRule(RelativeLayout.CENTER_VERTICAL ,-1);
						bgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);
						imageView.setLayoutParams(bgParams);
						bgBtn.addView(imageView);				
					}
				}			
			}else{//未知
				{//delete call log:
						RelativeLayout bgBtn = new RelativeLayout(owner.context);
						bgBtn.setId(5);
						bgBtn.setOnClickListener(owner.contactMenuListener);
						bgBtn.setBackgroundResource(R.drawable.list_bg);
						bgParams =new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
						// No view with id 9 is added in this branch, so the BELOW rule finds no
						// anchor and the delete row sits at the top of bgLayout as its only row.
						bgParams.addRule(RelativeLayout.BELOW, 9);
						bgBtn.setLayoutParams(bgParams);			
						bgLayout.addView(bgBtn);
						
						TextView name = new Button(owner.context);	
						name.setBackgroundDrawable(null);
						name.setText(ResourceHolder.resources.getString(R.string.delt_calllog));
						name.setTextColor(ResourceHolder.resources.getColorStateList(R.color.contactlist_name_textview_color));
						name.setDuplicateParentStateEnabled(true);
						name.setTextSize(20);
						name.setClickable(false);
						bgParams =new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
						name.setLayoutParams(bgParams);
						bgBtn.addView(name);
						
						ImageView imageView = new ImageView(owner.context);	
						bgParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
						bgParams.addRule(RelativeLayout.CENTER_VERTICAL ,-1);
						bgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);
						imageView.setLayoutParams(bgParams);
						bgBtn.addView(imageView);				
				}		
			}
			// The menu body is added first so that the later siblings can be placed relative to
			// its id 11.
			popupLayout.addView(bgLayout);
			
			// No children are added to it here. It contributes a 20 px top margin under the menu
			// and provides the id 12 that the bottom spacer anchors to.
			LinearLayout nameContainer = new LinearLayout(owner.context);
			nameContainer.setId(12);
			bgParams =new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			bgParams.topMargin = 20;
			bgParams.addRule(RelativeLayout.ALIGN_BOTTOM,10);
			bgParams.addRule(RelativeLayout.BELOW, 11);
			bgParams.addRule(RelativeLayout.CENTER_HORIZONTAL,-1);
			nameContainer.setLayoutParams(bgParams);
			popupLayout.addView(nameContainer);
			
			{//底部留白
				// A spacer with a 5 px top margin below nameContainer extends the wrap-content
				// popup background under the name block.
				RelativeLayout bgBtn2 = new RelativeLayout(owner.context);
				bgParams =new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				bgParams.addRule(RelativeLayout.BELOW, 12);
				bgParams.topMargin = 5;
				bgBtn2.setLayoutParams(bgParams);			
				popupLayout.addView(bgBtn2);		
			}
			bgLayout2.addView(popupLayout);
			
			{//TOP 圆角 与名字块
				// Added to the root after popupLayout, so it is drawn on top of it. With only
				// CENTER_HORIZONTAL it sits at the top of the root, over the upper edge of the
				// popup.
				RelativeLayout bgTop = new RelativeLayout(owner.context);
				bgTop.setBackgroundResource(R.drawable.popo_show_top);
				bgParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				bgParams.addRule(RelativeLayout.CENTER_HORIZONTAL,-1);
				bgTop.setLayoutParams(bgParams);		
				
				TextView nameView = new TextView(owner.context);
				nameView.setTextSize(20);
				nameView.setTextColor(Color.WHITE);
				// An empty lastPhone falls back to the unknown string; any other value is shown as
				// it is.
				nameView.setText("".equals(owner.lastPhone)?ResourceHolder.resources.getString(R.string.unknown):owner.lastPhone);
				bgParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				bgParams.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
				nameView.setLayoutParams(bgParams);
				bgTop.addView(nameView);	
				bgLayout2.addView(bgTop);
			}
			
			DialPage.menuDialog.setContentView(bgLayout2);
			// A tap outside the dialog window cancels it.
			DialPage.menuDialog.setCanceledOnTouchOutside(true);
			
			DialPage.menuDialog.show();
			
			
		}

		// Returning true consumes the long press in both modes, so the list does not also deliver
		// it as an ordinary item click.
		return true;
	}



	
}
