/*
 * Backs a list of call-log rows whose items are either call-log entries or search results, and
 * builds a fresh row view for each position. getView pulls the name, phone, date, missed count and
 * call type from the item, then sets up the avatar, check box and click listeners. It hands the
 * name and phone strings to bindText, which chooses between plain text, HTML-highlighted search
 * text and a red missed-call count. A row's avatar opens a ContactPopupListener popup and its card
 * area opens a CardClickListener; both are detached while the owning page is in multi-select mode.
 * The item and selection lists are public and start empty.
 */
package com.gexin.im.ui.calllog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gexin.im.R;
import com.gexin.im.VerticalLine;
import com.gexin.im.util.DateInfo;
import im.gexin.talk.contact2.ContactSearcher;
import im.gexin.talk.contact2.ResourceHolder;
import im.gexin.talk.d.name.ContactNameResolver;
import tina.core.contact.CallLogEntry;

import java.util.ArrayList;
import java.util.TimeZone;

import tokeep.jni.SearchInfo;

public class CallLogAdapter extends BaseAdapter
{

    private LayoutInflater inflater;
    Context context;
    DialPage owner;
    /**
     * Holds SearchInfo or CallLogEntry objects. For any other type, getView keeps its empty
     * defaults.
     */
    public ArrayList items;
    /**
     * Row check boxes are ticked by membership in this list. ArrayList.contains tests membership
     * with the entries' equals.
     */
    public ArrayList selectedItems;
    public boolean allSelected;
    /**
     * Ids of the row's text views, in the order bindText's switch indexes them: index 0 is the
     * name view and index 1 is the phone view.
     */
    private int[] viewIds;
    private int layoutId;
    /**
     * Inflates layout i only when no view is given. getView passes a row it has already inflated,
     * so in that path this only binds the text.
     */
    private View inflateAndBind(int position, View view, ViewGroup viewgroup, int i, String s, String s1, 
            int j, String s2, String s3)
    {
    	if(view==null)
    		view = inflater.inflate(i, viewgroup,false);
        bindText(position, view, s, s1, j, s2, s3);
        return view;
    }

    /**
     * Returns an empty string for 0. Otherwise it returns the time of day when the timestamp's
     * month-day text matches that of a no-argument DateInfo, and the month-day text when it does
     * not.
     */
    private static final String formatDate(long l)
    {
        String s;
        if(l==0L)
        {
            s = "";
        } else
        {
            DateInfo dateinfo = new DateInfo();
            DateInfo dateinfo1 = new DateInfo(l, String.valueOf(TimeZone.getDefault()));
            if(dateinfo.formatMonthDay().equals(dateinfo1.formatMonthDay()))
                s = dateinfo1.formatTime();
            else
                s = dateinfo1.formatMonthDay();
        }
        return s;
    }

    /**
     * Fills each text view found in viewIds and skips any that is missing. For the name view, s is
     * the highlighted name, s1 the plain name and j the missed count. For the phone view, s2 is
     * the highlighted phone and s3 the raw number.
     */
    private void bindText(int i, View view, String s, String s1, int j, String s2, String s3)
    {
        int k = 0;
        for(int l = viewIds.length; k < l; k++)
        {
            TextView textview = (TextView)view.findViewById(viewIds[k]);
            if(textview == null)
                continue;
            switch(k)
            {
            case 0:
                // A positive count is appended in red parentheses. For example, plain name Bob
                // with j 2 and no highlight renders as "Bob (2)", with the name in black and the 2
                // in red.
                if(j > 0)
                    if(s == null || "".equals(s.trim()))
                    {
                        StringBuilder str1=new StringBuilder();
                        str1.append("<font color=#000000>");
                        // An empty plain name falls back to the unknown-label string resource.
                        str1.append(("".equals(s1) ? ResourceHolder.resources.getString(R.string.unknown) : s1));
                        str1.append("</font>").append(' ');
                        str1.append("(<font color=#ed1d07>").append(j).append("</font>)");
                        textview.setText(Html.fromHtml(str1.toString()));
                    } else
                    {
                        StringBuilder str1=new StringBuilder();
                        // When highlight text is present, the plain name, a space and the
                        // highlight HTML are joined before the count.
                        str1.append(s1).append(' ').append(s).append(' ').append("(<font color=#ed1d07>").append(j).append("</font>)");
                        textview.setText(Html.fromHtml(str1.toString()));
                    }
                else
                if(s == null || "".equals(s.trim()))
                    textview.setText(("".equals(s1) ? ResourceHolder.resources.getString(R.string.unknown) : s1));
                else
                    textview.setText(Html.fromHtml(s));
                break;

            case 1:
                // Search results carry highlighted phone HTML. Call-log entries pass null here, so
                // they show the raw number, or the unknown label when the number is "-1".
                if(s2 != null)
                    textview.setText(Html.fromHtml(s2));
                else
                    textview.setText("-1".equals(s3) ? ResourceHolder.resources.getString(R.string.unknown) : s3);
                break;
            }
        }

    }

    /**
     * Marks every item as selected by copying all of them into selectedItems. Each item is cast to
     * CallLogEntry, so this expects the list to hold no SearchInfo items.
     */
    public void refreshSelected()
    {
        selectedItems.clear();
        for(int i = 0; i < items.size(); i++)
            selectedItems.add((CallLogEntry)items.get(i));

    }
    /**
     * These row widgets and popup widgets are fields, so each getView call or popup tap overwrites
     * them with the latest ones. The popup's button listeners dismiss whatever popupWindow
     * currently holds.
     */
    ImageView avatarView;
    ImageView callTypeView;
    Button messageButton;
    Button callButton;
    Button infoButton;
    RelativeLayout menuLayout;
    RelativeLayout popupLayout;
    public PopupWindow popupWindow;
    TextView nameView;
    TextView phoneView;
    TextView timeView;
    public CheckBox checkBox;
    /**
     * Gives a name text size of 17.5 and a phone size of 13.5 (17.5 minus 4), both passed to
     * setTextSize.
     */
    float textSize = 16F +1.5f;
    float smallTextSize = textSize - 4F;
    public CallLogAdapter(Context context, DialPage callpage)
    {
    	this.items=new ArrayList();
    	this.selectedItems=new ArrayList();
    	this.allSelected=false;
        this.context = context;
        owner = callpage;
        layoutId = R.layout.text;
        viewIds=new int[]{R.id.name,R.id.phone};
    	inflater = (LayoutInflater)context.getSystemService("layout_inflater");
    }

    @Override
	public int getCount()
    {
        return items.size();
    }

    @Override
	public Object getItem(int i)
    {
        // An empty list gives null. An out-of-range index on a non-empty list still reaches
        // ArrayList.get.
        return items.isEmpty() ? null : items.get(i);
    }

    @Override
	public long getItemId(int i)
    {
        return i;
    }
    @Override
	public View getView(int position, View view, ViewGroup viewgroup)
    {
    	long date =0;
    	int callType =0;
        int count = 0;
        String dyeName = "";
        String dyePhone = "";
        String phoneNum="";
        String name="";
        // A new row is inflated on every call and the passed-in view is replaced, so no widget
        // state carries over between rows.
        view = inflater.inflate(R.layout.call, null);
        Object obj = items.get(position);
        
        checkBox =(CheckBox) view.findViewById(R.id.checkBox);
        nameView = (TextView)view.findViewById(R.id.name);
        // Search results keep count 0 and callType 0, so they show no missed count or call-type
        // icon, and their check box state is not set.
        if(obj instanceof SearchInfo)
        {
        	SearchInfo searchinfo = (SearchInfo)obj;
        	phoneNum = searchinfo.phoneNum;
        	name = searchinfo.name;
        	date = searchinfo.date;
        	count = 0;
        	dyeName = searchinfo.dyeName;
        	dyePhone = searchinfo.dyePhone;
            nameView.setTextColor(0xff858585);
        } else
        if(obj instanceof CallLogEntry)
        {
        	CallLogEntry calllogentry = (CallLogEntry)obj;
        	phoneNum = calllogentry.number;
            // A "-1" number gets an empty name, which bindText then shows as the unknown label.
            name = "-1".equals(phoneNum)?"":ContactNameResolver.getInstance().getNameById(phoneNum);
            date = calllogentry.lastDate;
            dyePhone = null;
            count = ((CallLogEntry)obj).missedCount;
            callType = calllogentry.lastType;
            checkBox.setChecked(selectedItems.contains(calllogentry));
            ColorStateList color = ResourceHolder.resources.getColorStateList(R.color.contactlist_name_textview_color);
            nameView.setTextColor(color);
            dyeName = null;
        } 
        avatarView = (ImageView)view.findViewById(R.id.avatar);
        // The check box is stored as the row's tag, so code holding the row view can reach it
        // through getTag.
        view.setTag(checkBox);
        if(owner.multiSelectMode)
            checkBox.setVisibility(View.VISIBLE);
        else
            checkBox.setVisibility(View.GONE);
        final VerticalLine line = (VerticalLine) view.findViewById(R.id.avatar_line);
        // The divider beside the avatar is 1 wide and as tall as the intrinsic height of the
        // unselected avatar background drawable.
        line.setSize(1,ResourceHolder.resources.getDrawable(R.drawable.avatar_bg_unsel).getIntrinsicHeight());
        Bitmap localBitmap = ContactSearcher.getInstance().loadAvatar(phoneNum);
        avatarView.setImageBitmap(localBitmap);
        ContactPopupListener popupListener = new ContactPopupListener(this, phoneNum, name);
        avatarView.setOnClickListener(popupListener);
        LinearLayout cardLayout = (LinearLayout)view.findViewById(R.id.card);
        CardClickListener cardListener = new CardClickListener(this, phoneNum);
        // In multi-select mode both listeners are cleared, so tapping the avatar or the card does
        // nothing of its own.
        if (owner.multiSelectMode) {
                cardLayout.setOnClickListener(null);
                avatarView.setOnClickListener(null);
            }else{
            	cardLayout.setOnClickListener(cardListener);
                avatarView.setOnClickListener(popupListener);
            }
	    callTypeView = (ImageView) view.findViewById(R.id.call_type);
	    // callType 1, 2 and 3 select the received, called and missed drawables. Any other value,
	    // including 0 for search results, leaves the icon unset and only sets a 25-pixel minimum
	    // width.
	    switch (callType)
	    {
	    case 1:
	        callTypeView.setImageResource(R.drawable.dial_received);
	        break;
	
	    case 2:
	        callTypeView.setImageResource(R.drawable.dial_called);
	        break;
	
	    case 3:
	        callTypeView.setImageResource(R.drawable.dial_missed);
	        break;
	
	    default:
		    callTypeView.setMinimumWidth(25);
	        break;
	    }
        nameView.setTextSize(textSize);
        phoneView = (TextView)view.findViewById(R.id.phone);
        ColorStateList color = ResourceHolder.resources.getColorStateList(R.color.chatlist_body_textview_color);
        phoneView.setTextColor(color);
        phoneView.setTextSize(smallTextSize);
        
        timeView = (TextView)view.findViewById(R.id.time);
        timeView.setText(formatDate(date));
        // bindText fills the name and phone text last, after the styling above.
        return inflateAndBind(position, view, viewgroup, layoutId, dyeName, name, count, dyePhone, phoneNum);
    }
}
