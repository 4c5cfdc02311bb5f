/*
 * Builds the account page that shows the bound nickname and a list of checkable rows parsed from a
 * JSON string, then reports the checked row types when the user leaves. createView must run first,
 * because setCurrentPage and loadAccount use the views it looks up. setCurrentPage(0) feeds the
 * stored signature into loadAccount, which rebuilds the rows through createItem. onClick then
 * toggles entries in the shared selections and checkViews maps and sets changed. On back,
 * saveSelections sends the checked types as command 45 before the activity switches page.
 */
package com.gexin.im.ui.account;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gexin.im.GexinMainActivity;
import com.gexin.im.R;
import com.gexin.im.ui.DialogHelper;
import com.gexin.im.ui.IndicatorView;

import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.contact2.ResourceHolder;

import java.text.MessageFormat;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTaobaoPage implements View.OnClickListener, IndicatorView {
    /**
     * Set by any row toggle and reset by a successful rebuild; saveSelections sends nothing while
     * it is false.
     */
    private boolean changed;
    public RelativeLayout page;
    TextView title;
    TextView nickname;
    Button unbindButton;

    /**
     * Maps an item type to the check icon of its row, so onClick can swap that icon's image.
     */
    private TreeMap checkViews;
    /**
     * Maps an item type to its current Boolean checked state; being a TreeMap, its keys iterate in
     * ascending order, so the list saveSelections sends is sorted by type.
     */
    private TreeMap selections;
    private GexinMainActivity activity;
    /**
     * Holds the last JSON that parsed without an exception; saveSelections sends nothing while it
     * is null.
     */
    private String accountJson;

    public MyTaobaoPage(GexinMainActivity activity) {
        this.activity = activity;
        selections = new TreeMap();
        checkViews = new TreeMap();
    }

    /**
     * Builds one row with a left icon, a label placed to its right and a check icon on the far
     * right; the row's id encodes tag and its icon is registered in checkViews under tag.
     */
    private View createItem(Context context, String text, boolean checked, int tag, ItemPosition position) {
        // This id only links the label's RIGHT_OF rule to the left icon within the same row; it
        // falls in 0 to 99,999,999.
        int id = (int) (Math.random() * 100000000);
        ImageView imageLeft = new ImageView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = DialogHelper.dpToPx(10);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        imageLeft.setLayoutParams(params);
        imageLeft.setImageResource(R.drawable.bind_taobao);
        imageLeft.setId(id);

        TextView textView = new TextView(context);
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = DialogHelper.dpToPx(5);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.RIGHT_OF, id);
        textView.setLayoutParams(params);
        textView.setText(text);
        textView.setTextColor(ResourceHolder.resources.getColorStateList(R.color.item_textview_color));
        // Lets the label's color state list follow the pressed state of the row it belongs to.
        textView.setDuplicateParentStateEnabled(true);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

        ImageView imageIcon = new ImageView(context);
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.rightMargin = DialogHelper.dpToPx(10);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        imageIcon.setLayoutParams(params);
        imageIcon.setImageResource(checked ? R.drawable.autostart_y : R.drawable.autostart_n);

        RelativeLayout layout = new RelativeLayout(context);
        params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        // TOP rows get a 5dp top margin, while MIDDLE and BOTTOM rows are centred horizontally;
        // each position has its own background.
        switch (position) {
            case TOP:
                params.topMargin = DialogHelper.dpToPx(5);
                layout.setBackgroundResource(R.drawable.item_top_bg);
                break;
            case BOTTOM:
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layout.setBackgroundResource(R.drawable.item_bottom_bg);
                break;
            case MIDDLE:
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layout.setBackgroundResource(R.drawable.item_center_bg);
                break;
        }
        layout.setLayoutParams(params);
        layout.setId(toViewId(tag));
        layout.setOnClickListener(this);
        layout.addView(imageLeft);
        layout.addView(textView);
        layout.addView(imageIcon);
        checkViews.put(tag, imageIcon);
        return layout;
    }


    /**
     * Expects an object with "result", "nick" and a "lists" array whose entries hold "default",
     * "type" and "name". When result is not "ok", lists stays null, so the rows are left as they
     * are and the nickname is hidden.
     */
    private void loadAccount(Context context, String accountJson) {
        if (accountJson == null) {
            return;
        }
        String nickName = null;
        String[] lists = null;
        int[] selections = null;
        int[] types = null;
        try {
            JSONObject jsonObject = new JSONObject(accountJson);
            if ("ok".equals(jsonObject.getString("result"))) {
                nickName = jsonObject.getString("nick");
                JSONArray jsonArray = jsonObject.getJSONArray("lists");
                if (jsonArray != null) {
                    lists = new String[jsonArray.length()];
                    types = new int[lists.length];
                    selections = new int[lists.length];
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        // A value of 1 marks the row as checked; every other value leaves it
                        // unchecked.
                        int selected = object.getInt("default");
                        int type = object.getInt("type");
                        String name = object.getString("name");
                        selections[i] = selected;
                        types[i] = type;
                        lists[i] = name;
                    }
                }
            }
            // Reached only when nothing above threw, including a parse whose result was not "ok".
            this.accountJson = accountJson;
        } catch (JSONException e1) {
            // Discards any partly read list so the existing rows stay; a nick read before the
            // exception is still shown below.
            lists = null;
            e1.printStackTrace();
        }
        // A missing or empty nick hides the label instead of showing an empty format.
        if (null == nickName || nickName.equals("")) {
            this.nickname.setVisibility(View.GONE);
        } else {
            this.nickname.setText(MessageFormat.format(ResourceHolder.resources.getString(R.string.weibo_current_account), nickName));
            this.nickname.setVisibility(View.VISIBLE);
        }
        if (lists != null && selections != null && types != null) {
            // Clears both maps so that types from an earlier load cannot linger in what gets saved
            // or toggled.
            this.selections.clear();
            this.checkViews.clear();
            LinearLayout linearLayout = (LinearLayout) page.findViewById(R.id.linear_layout);
            View unBindView = page.findViewById(R.id.un_bind_layout);
            // Removes the unbind block and adds it back after the new rows, so it stays last in
            // the list.
            linearLayout.removeView(unBindView);
            for (int i = 0; i < selections.length; i++) {
                boolean checked = selections[i] == 1;
                linearLayout.addView(createItem(context, lists[i], checked, types[i], 
                		i == 0 ? ItemPosition.TOP : i == selections.length - 1 ? ItemPosition.BOTTOM : ItemPosition.MIDDLE));
                // If a type appears twice, the later entry overwrites both its state and, in
                // createItem, its check icon.
                this.selections.put(types[i], checked);
            }
            linearLayout.addView(unBindView);
            // A fresh load matches the server data, so nothing is pending to save.
            this.changed = false;
        }
    }

    // Item views get ids offset by a fixed base so a click can be mapped back to its type.
    private static final int toViewId(int type) {
        // For example, type 7 becomes view id 134296661, and fromViewId maps that back to 7.
        return 134296654 + type;
    }

    /**
     * For views not built by createItem this yields an unrelated number; onClick acts only when
     * the result is positive and has a check icon registered.
     */
    private static final int fromViewId(int viewId) {
        return viewId - 134296654;
    }

    @Override
    public View getIndicatorView() {
        return page;
    }

    /**
     * Inflates the page layout with no parent and wires the unbind and back buttons to this
     * listener; rows are wired later in createItem.
     */
    public View createView(Context context) {
        page = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.my_taobao_page, null);
        title = (TextView) page.findViewById(R.id.my_taobao_title);
        nickname = (TextView) page.findViewById(R.id.taobao_nickname);

        unbindButton = (Button) page.findViewById(R.id.un_bind_button);
        unbindButton.setOnClickListener(this);

        ImageButton backButton = (ImageButton) page.findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
        return page;
    }

    @Override
    public void show() {

    }

    @Override
    public void setCurrentPage(int type) {
        // Type 0 loads the account from BasicDataManager.signature and type 9 sets the localized
        // title and button text; other values do nothing.
        switch (type) {
            case 0:
                loadAccount(activity, BasicDataManager.signature);
                break;
            case 9:
                title.setText(ResourceHolder.resources.getString(R.string.my_taobao_trade));
                unbindButton.setText(ResourceHolder.resources.getString(R.string.un_bind_taobao));
                break;
        }
    }

    @Override
    public void hide() {

    }

    /**
     * Sends the checked types as a comma list, for example {2:true, 5:false, 7:true} gives "2,7".
     * If all are unchecked, "" is still sent. taobaoPage is cleared even when nothing is sent.
     */
    public void saveSelections() {
        if (changed && accountJson != null) {
            StringBuilder sb = new StringBuilder();
            // Ascending key order makes the output order deterministic.
            for (Integer i : (Set<Integer>) this.selections.keySet()) {
                int id = i.intValue();
                if ((Boolean) this.selections.get(id)) {
                    if (sb.length() > 0) {
                        sb.append(',');
                    }
                    sb.append(id);
                }
            }
            String selected = sb.toString();
            Bundle param = new Bundle();
            param.putInt("cmd", 45);
            param.putString("selected", selected);
            activity.sendBundleBroadcast(param);
        }
        activity.taobaoPage = null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Broadcasts command 24 and then shows the shared processing dialog from the settings
            // page.
            case R.id.un_bind_button:
                Bundle param = new Bundle();
                param.putInt("cmd", 24);
                activity.sendBundleBroadcast(param);
                // processingDialog is built lazily by initProcessingDialog, so it may still be null here.
                if (activity.settingsPage.processingDialog == null) {
                    activity.settingsPage.initProcessingDialog();
                }
                activity.settingsPage.processingDialog.show();
                break;
            case R.id.backButton:
                // Saves before switching, because saveSelections reads this page's state and
                // clears activity.taobaoPage.
                saveSelections();
                activity.switchPage(162, 104);
                break;
            default:
                // Only RelativeLayout rows reach the toggle; the type is recovered from the view
                // id.
                if (v instanceof RelativeLayout) {
                    int type = fromViewId(id);
                    if (type > 0) {
                        ImageView checkView = (ImageView) checkViews.get(type);
                        if (checkView != null) {
                            Boolean checked = (Boolean) selections.get(type);
                            // A type with an icon but no selection entry is ignored; otherwise the
                            // icon is flipped, changed is set and the negated state is stored.
                            if (checked != null) {
                                if (checked) {
                                    checkView.setImageResource(R.drawable.autostart_n);
                                } else {
                                    checkView.setImageResource(R.drawable.autostart_y);
                                }
                                changed = true;
                                selections.put(type, !checked);
                            }
                        }
                    }
                }
                break;
        }
    }
}
