/*
 * Builds and drives the dial page. createView inflates the layout, finds its views and gives each
 * one a listener object that keeps this DialPage and reads or writes its package fields directly.
 * The call log list uses one adapter for two sources: call groups from CallLogManager and contact
 * matches from ContactSearcher. search and refreshOnShow decide which of these the adapter's items
 * hold. dialVisible is shared state, flipped together with the keypad and header visibility by the
 * toggle button, the scroll listener, showDialPad, hideDialPad and setCurrentPage. createView must
 * run before any other method, because views, adapter and texts stay null until then.
 */
package com.gexin.im.ui.calllog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.provider.CallLog;
import android.telecom.TelecomManager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gexin.im.GexinMainActivity;
import com.gexin.im.MyEditText;
import com.gexin.im.R;
import com.gexin.im.ui.AppConfig;
import com.gexin.im.ui.IndicatorView;
import com.gexin.im.ui.PopupDialogs;

import java.util.ArrayList;

import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.contact2.ContactSearcher;
import im.gexin.talk.contact2.ListKind;
import im.gexin.talk.contact2.ResourceHolder;
import tina.core.contact.CallLogEntry;
import tina.core.contact.CallLogManager;
import tokeep.jni.SearchInfo;

public class DialPage implements IndicatorView{

    public Context context;
    RelativeLayout dialLayout;//the whole dial page layout file
    RelativeLayout topLayout;//the top layout of the dial page
    public Button dialButton;//the dial pad open/close button
    GexinMainActivity activity;// main activity
    RelativeLayout keyBoardLayout;//the dial pad 

    RelativeLayout bottomLayout;
    RelativeLayout listLayout;

    private Button chatsButton;
    private Button contactsButton;
    private Button settingsButton;

    private LinearLayout keysLayout;//the dial pad layout when portrait
    private LinearLayout keys1Layout;//the dial pad layout when landscape
    Button button10;
    Button button11;
    Button button101;
    Button button111;

    public MyEditText inputField;//the inputfield, show the phone key you clicked
    ListView callLogList = null;//the calllog list
    CallLogAdapter callLogAdapter = null;//the calllog Adapter
    TextView missedCallView;//notify missed call number
    TextView unreadMsgView;//notify unread msg number
    TextView newAppView;    
    TextView callLogTitle;//the title of the calllog list

    public Button deleteButton;//the delete menu delete button
    private Button cancelButton;//the delete menu cancel button
    private Button selectAllButton;//the delete menu select all button

    /**
     * True while the keypad is shown. Each writer also swaps the dial button icon:
     * dialbutton_close when the pad is shown, dialbutton_show when it is hidden.
     */
    boolean dialVisible = true;
    LinearLayout topShadow;//the shadow below the top layout

    private DialPadController padController;//the dialpad controller
    LinearLayout deleteMenuLayout;//the whole delete menu layout

    /**
     * showText is the dial button label while the pad is hidden, and hideText the label while it
     * is shown. Both are loaded in createView and reloaded by setCurrentPage(9).
     */
    String showText;
    String hideText;

    /**
     * Reused by every contact search: it is cleared, refilled, handed to the adapter and returned,
     * so all callers share this one list.
     */
    private ArrayList searchResults = new ArrayList();
    SearchInfo[] searchInfos;
    /**
     * Static, so the ids from the last contact load are shared by every DialPage and passed to
     * searchByCall.
     */
    public static int[] contactIds;
    ListView dialListView;
    ArrayList listItems = new ArrayList();
    DialMenuAdapter dialMenuAdapter;

    /**
     * Static; DialActionClickListener dismisses it after each of its menu actions.
     */
    public static Dialog menuDialog;
    View.OnClickListener dialActionListener;
    View.OnClickListener contactMenuListener;

    public ImageButton deleteAllButton = null; // delete all button
    String deleteText;    

    public boolean multiSelectMode = false;
    public boolean selectAllFlag = false;//flag of select all
    int pendingCount = 0;

    public Dialog deleteDialog;
    ArrayList callLogItems = new ArrayList();

    public Vibrator vibrator = null;
    public ToneGenerator toneGenerator = null;
    public AudioManager audioManager;
    public ClipboardManager clipboard = null;

    /**
     * Static state written when the page opens in setCurrentPage(0). updateMissedCount shows the
     * badge only while missedCallsSeen is false.
     */
    public static boolean missedCallsSeen = true;
    public static long lastOpenTime = -1L;
    String lastQuery = "";
    String lastPhone = "";
    Object lock = new Object();
    boolean loaded = false;
    CallLogEntry selectedEntry;
    String inputText;
    String selectedNumber;

    /**
     * Only keeps the activity; createView does all other setup.
     */
    public DialPage(GexinMainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public View getIndicatorView() {
        return this.dialLayout;
    }

    public View createView(Context context)
    {
        this.context = context;
        // The texts come from ResourceHolder.resources, the same source setCurrentPage(9) reloads
        // them from.
        hideText = ResourceHolder.resources.getString(R.string.dialhide);
        showText = ResourceHolder.resources.getString(R.string.dialshow);
        deleteText = ResourceHolder.resources.getString(R.string.delete);
        clipboard = (ClipboardManager) activity.getSystemService("clipboard");
        vibrator = (Vibrator) activity.getSystemService("vibrator");
        // A repeated createView releases the earlier ToneGenerator before replacing it, since each
        // one holds native audio resources until it is released.
        if (toneGenerator != null) {
            toneGenerator.release();
        }
        // Key tones play on the music stream at volume 70 on ToneGenerator's 0 to 100 scale.
        toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC,70);
        audioManager = (AudioManager) this.activity.getSystemService("audio");

        dialLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.dial, null);

        callLogTitle = (TextView) dialLayout.findViewById(R.id.calllog);
        callLogList = (ListView) dialLayout.findViewById(R.id.listview);
        dialListView = (ListView) dialLayout.findViewById(R.id.list_items);

        dialMenuAdapter = new DialMenuAdapter(activity);
        dialListView.setAdapter(dialMenuAdapter);
        dialListView.setOnItemClickListener(new DialItemClickListener(this));

        listLayout = (RelativeLayout) dialLayout.findViewById(R.id.list_layout);
        LinearLayout linearLayout = (LinearLayout) dialLayout.findViewById(R.id.dial_top_layout);

        // Setting even a null listener marks the view clickable, so taps on the top bar stop there
        // instead of reaching the views under it.
        linearLayout.setOnClickListener(null);
        topShadow = (LinearLayout) dialLayout.findViewById(R.id.top_shadow);
        button10 = (Button) dialLayout.findViewById(R.id.button_10);
        button11 = (Button) dialLayout.findViewById(R.id.button_11);
        button101 = (Button) dialLayout.findViewById(R.id.button_10_1);
        button111 = (Button) dialLayout.findViewById(R.id.button_11_1);
        inputField = (MyEditText) dialLayout.findViewById(R.id.input);

        inputField.addTextChangedListener(new SearchTextWatcher(this));
        inputField.setOnClickListener(new InputFieldClickListener(this));
        inputField.setOnLongClickListener(new PopupMenuLongClickListener(this));
        topLayout = (RelativeLayout) dialLayout.findViewById(R.id.top);
        keyBoardLayout = (RelativeLayout) dialLayout.findViewById(R.id.keyBoard);
        keysLayout = (LinearLayout) dialLayout.findViewById(R.id.keys);
        keys1Layout = (LinearLayout) dialLayout.findViewById(R.id.keys1);
        bottomLayout = (RelativeLayout) dialLayout.findViewById(R.id.bottom);

        // For Delete menu
        deleteMenuLayout = (LinearLayout) dialLayout.findViewById(R.id.delmenu);
        cancelButton = (Button) dialLayout.findViewById(R.id.cancelbtn);
        selectAllButton = (Button) dialLayout.findViewById(R.id.selallbtn);
        deleteButton = (Button) dialLayout.findViewById(R.id.delbtn);
        CallLogManager.refreshMissedCount();
        // The adapter starts with call groups; search and refreshOnShow later swap its items list.
        callLogAdapter = new SearchResultAdapter(this, this.context, this);
        callLogList.setAdapter(callLogAdapter);
        callLogAdapter.items = buildCallLogList();
        callLogAdapter.notifyDataSetChanged();
        // TYPE_NULL keeps the soft keyboard from opening, so digits are entered only through the
        // on-screen pad buttons.
        inputField.setInputType(InputType.TYPE_NULL);
        callLogList.setOnItemClickListener(new SearchResultItemClickListener(this));
        callLogList.setOnItemLongClickListener(new ContactLongClickListener(this));

        deleteAllButton = (ImageButton) this.dialLayout.findViewById(R.id.button_delall);

        deleteAllButton.setOnClickListener(new SearchToggleListener(this));
        cancelButton.setOnClickListener(new DialMenuClickListener(this));
        selectAllButton.setOnClickListener(new SelectAllClickListener(this));
        deleteButton.setOnClickListener(new DeleteClickListener(this));

        missedCallView = (TextView) dialLayout.findViewById(R.id.missed_call);
        unreadMsgView = (TextView) dialLayout.findViewById(R.id.unread_msg);
        newAppView = (TextView) dialLayout.findViewById(R.id.new_app);

        chatsButton = (Button) dialLayout.findViewById(R.id.id_bottom_chats_button);
        chatsButton.setOnClickListener(new ChatsClickListener(this));
        contactsButton = (Button) dialLayout.findViewById(R.id.id_bottom_contacts_button);
        contactsButton.setOnClickListener(new ContactsClickListener(this));
        settingsButton = (Button) dialLayout.findViewById(R.id.id_bottom_settings_button);
        settingsButton.setOnClickListener(new MoreClickListener(this));

        dialButton = (Button) dialLayout.findViewById(R.id.id_bottom_dial_button);
        // The page starts with the pad shown, matching dialVisible's initial true, so the button
        // offers hideText.
        dialButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.dialbutton_close, 0, 0);
        dialButton.setBackgroundResource(R.drawable.home_btn_bg_s);
        dialButton.setText(hideText);

        callLogList.setOnScrollListener(new CallLogScrollListener(this));
        dialButton.setOnClickListener(new DialToggleClickListener(this));

        dialButton.setTextColor(Color.WHITE);
        // The controller must exist before updateOrientation, which calls bindButtons on it again.
        padController = new DialPadController(inputField);
        padController.bindButtons(this);
        dialActionListener = new DialActionClickListener(this);
        contactMenuListener = new ContactMenuClickListener(this);

        updateOrientation();

        return this.dialLayout;
    }

    /**
     * Rebinds the pad buttons, then shows keys1Layout in landscape and keysLayout in portrait. Any
     * other orientation value leaves both layouts as they were.
     */
    public void updateOrientation() {
        padController.bindButtons(this);

        if (activity.getResources().getConfiguration().orientation ==
            Configuration.ORIENTATION_LANDSCAPE) {
            this.keysLayout.setVisibility(View.GONE);
            this.keys1Layout.setVisibility(View.VISIBLE);
        }

        if (activity.getResources().getConfiguration().orientation ==
            Configuration.ORIENTATION_PORTRAIT) {
            this.keys1Layout.setVisibility(View.GONE);
            this.keysLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With fromCallLog, the adapter gets either freshly built call groups (when first is true) or
     * the caller's results list. Otherwise contacts are matched against the query through
     * searchByCall with DialType. Every path returns the searchResults field, not the list given
     * to the adapter. A null match array returns that field with the adapter left untouched.
     */
    public ArrayList search(String query, ArrayList results, boolean first, boolean fromCallLog) {
        SearchInfo[] searchResultArray;
        if (fromCallLog) {
            if (first) {
                callLogAdapter.items = buildCallLogList();
                callLogAdapter.notifyDataSetChanged();
            } else {
                callLogAdapter.items = results;
                callLogAdapter.notifyDataSetChanged();
            }
        } else {
            // When getContacts returns null, contactIds keeps the array from the previous load, or
            // null if there was none.
            SearchInfo[] searchInfoItems = ContactSearcher.getInstance().getContacts();
            if (searchInfoItems != null) {
                // Entries whose phone equals the helper_no string are skipped and keep 0 in their
                // slot. For example, three contacts with the helper second give ids [a, 0, c].
                contactIds = new int[searchInfoItems.length];
                for (int i1 = 0; i1 < searchInfoItems.length; i1++) {
                    if (!searchInfoItems[i1].phoneNum.equals(ResourceHolder.resources.getString(R.string.helper_no))) {
                        contactIds[i1] = searchInfoItems[i1].index;
                    }
                }
            }
            searchResultArray = ContactSearcher.getInstance().searchByCall(query, contactIds, ListKind.DialType);
            if (searchResultArray == null) {
                return searchResults;
            }
            // The list is cleared only after a non-null result, so a null search keeps the last
            // matches.
            searchResults.clear();
            for (int i2 = 0; i2 < searchResultArray.length; i2++) {
                searchResults.add(searchResultArray[i2]);
            }
            callLogAdapter.items = searchResults;
            callLogAdapter.notifyDataSetChanged();
        }
        return searchResults;
    }

    /**
     * Dispatches on the mode value; values other than 0, 9 and 14 do nothing.
     */
    @Override
    public void setCurrentPage(int mode) {
        switch (mode) {
        // Opening the page: the call log is shown, the menu list hidden, the input cleared and the
        // keypad put up with no animation.
        case 0:
            {
                callLogList.setVisibility(View.VISIBLE);
                dialListView.setVisibility(View.GONE);
                dialVisible = true;
                this.inputField.setText("");
                this.inputField.requestFocus();
                dialButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.dialbutton_close, 0, 0);
                topLayout.setVisibility(View.GONE);
                topShadow.setVisibility(View.GONE);
                dialButton.setText(hideText);
                keyBoardLayout.setVisibility(View.VISIBLE);

                // Goes through the telecom service. Any failure is swallowed so that
                // opening the page still completes.
                TelecomManager phone = (TelecomManager) activity.getSystemService(Context.TELECOM_SERVICE);
                if (phone != null) {
                    try {
                        phone.cancelMissedCallsNotification();
                    } catch (Exception e) {
                        ;
                    }
                }
                // Records the open time, marks missed calls as seen and copies missedCount into
                // missedBaseline, all before the activity refreshes its pages.
                lastOpenTime = System.currentTimeMillis();
                missedCallsSeen = true;
                CallLogManager.missedBaseline = CallLogManager.missedCount;
                this.activity.resumeAllPages();
                this.activity.show2Pages();
                this.activity.destroyPages();
                break;
            }
        case 9:
            {
                // Re-reads every label from ResourceHolder.resources, including the cached
                // showText, hideText and deleteText, so later label changes use the new strings.
                hideText = ResourceHolder.resources.getString(R.string.dialhide);
                showText = ResourceHolder.resources.getString(R.string.dialshow);
                deleteText = ResourceHolder.resources.getString(R.string.delete);
                callLogTitle.setText(ResourceHolder.resources.getString(R.string.call_log));
                chatsButton.setText(ResourceHolder.resources.getString(R.string.talk));
                contactsButton.setText(ResourceHolder.resources.getString(R.string.friends));
                settingsButton.setText(ResourceHolder.resources.getString(R.string.more));
                cancelButton.setText(ResourceHolder.resources.getString(R.string.cancel));
                selectAllButton.setText(ResourceHolder.resources.getString(R.string.select_all));
                dialMenuAdapter.loadLabels();
                break;
            }
        case 14:
            {
                // Re-applies the key layout for the current orientation and redraws the list.
                updateOrientation();
                callLogAdapter.notifyDataSetChanged();
                break;
            }
        default:
            break;
        }
    }

    /**
     * Sets the text and runs a contact search on it. The results argument is ignored here because
     * fromCallLog is false.
     */
    public final void setInput(String inputStr) {
        this.inputField.setText(inputStr);
        search(inputStr, searchResults, false, false);
    }

    @Override
    public void show() {}

    @Override
    public void hide() {}

    /**
     * Rebuilds the call log only when the input is empty, so search results already showing in the
     * list stay. The missed-call badge is refreshed either way.
     */
    public void refreshOnShow() {
        Editable editable = inputField.getEditableText();
        if (editable.length() == 0) {
            inputField.requestFocus();
            callLogAdapter.items = buildCallLogList();
            callLogAdapter.notifyDataSetChanged();
        }
        updateMissedCount();
    }

    public boolean isDialVisible() {
        return dialVisible;
    }

    /**
     * Hides the pad without changing the button text. Only the keypad animates, sliding down 70%
     * of the parent's height over 500 ms, while the header and shadow simply become visible.
     */
    public void hideDialPad() {
        dialVisible = false;
        dialButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.dialbutton_show, 0, 0);
        topLayout.setVisibility(View.VISIBLE);
        topShadow.setVisibility(View.VISIBLE);
        TranslateAnimation translateAnimation2 = new TranslateAnimation(2, 0.0f, 2, 0.0f, 2, -0.0f, 2, 0.7f);
        translateAnimation2.setDuration(500L);
        keyBoardLayout.setAnimation(translateAnimation2);
        keyBoardLayout.setVisibility(View.GONE);
    }

    /**
     * Leaves multi-select: the delete menu is hidden, the bottom bar returns, the selection is
     * cleared, and the delete label and select-all flag are reset before the list redraws.
     */
    public void exitMultiSelect() {
        multiSelectMode = false;
        deleteMenuLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
        callLogAdapter.selectedItems.clear();
        deleteButton.setText(deleteText);
        selectAllFlag = false;
        callLogAdapter.notifyDataSetChanged();
    }

    /**
     * Deletes every row of the system call log (null selection) through the content resolver, then
     * empties the adapter's current items in place. After a contact search those items are the
     * searchResults list.
     */
    public void clearCallLogs() {
        activity.getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null);
        callLogAdapter.items.clear();
        callLogAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing when the pad is already shown; otherwise shows it at once with no animation.
     * The bottom-bar listeners call it before switching page, so the page comes back with the pad
     * up.
     */
    public void showDialPad() {
        if (!dialVisible) {
            dialVisible = true;
            dialButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.dialbutton_close, 0, 0);
            topLayout.setVisibility(View.GONE);
            topShadow.setVisibility(View.GONE);
            keyBoardLayout.setVisibility(View.VISIBLE);
            dialButton.setText(ResourceHolder.resources.getString(R.string.dialhide));
        }
    }
    
    /**
     * Returns the number of the first call group, or null when the call log is empty. Each
     * buildCallLogList call copies the groups afresh.
     */
    public String getFirstNumber() {
        ArrayList list = buildCallLogList();
        if (list.isEmpty()) {
            return null;
        }
        CallLogEntry cle = (CallLogEntry) buildCallLogList().get(0);
        return cle.number;
    }

    /**
     * The clipboard text without whitespace when it holds only dial characters, otherwise null.
     */
    String getClipboardNumber() {
        if (clipboard == null || !clipboard.hasText()) {
            return null;
        }
        String text = WhitespaceStripper.stripWhitespace(clipboard.getText().toString());
        // The pattern needs at least one character, each a digit, +, *, # or -. For example "12*#"
        // passes, while "12a" and an empty string give null.
        return text.matches("[0-9+*#-]+") ? text : null;
    }

    /**
     * The badge shows getNewMissedCount only while the count is positive and missedCallsSeen is
     * false. For example, 3 with the flag false shows "3"; 0 or a true flag clears and hides the
     * badge.
     */
    public final void updateMissedCount() {
        int i = CallLogManager.getNewMissedCount();
        if (i > 0 && !missedCallsSeen) {
            missedCallView.setText(String.valueOf(i));
            missedCallView.setVisibility(View.VISIBLE);
        } else {
            missedCallView.setText("");
            missedCallView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows BasicDataManager.retryCount on the unread badge when it is positive; otherwise the
     * badge is cleared and hidden.
     */
    public final void updateUnreadCount() {
        int i = BasicDataManager.retryCount;
        if (i > 0) {
            unreadMsgView.setText(String.valueOf(i));
            unreadMsgView.setVisibility(View.VISIBLE);
        } else {
            unreadMsgView.setText("");
            unreadMsgView.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the same badge rule to AppConfig.newAppCount.
     */
    public final void updateNewAppCount() {
        int i = AppConfig.newAppCount;
        if (i > 0) {
            newAppView.setText(String.valueOf(i));
            newAppView.setVisibility(View.VISIBLE);
        } else {
            newAppView.setText("");
            newAppView.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the groups into a new list on each call, so clearing or replacing the adapter items
     * never changes the collection getCallGroups returned.
     */
    public final ArrayList buildCallLogList() {
        ArrayList newList = new ArrayList();
        newList.addAll(CallLogManager.getCallGroups());
        return newList;
    }

    /**
     * Builds a new confirm dialog on each call and stores it in deleteDialog, with
     * MultiSelectDoneListener and DismissClickListener as its two actions. DeleteClickListener
     * calls this right before showing the dialog, so deleteDialog is set by then.
     */
    public void showDeleteDialog() {
        deleteDialog = PopupDialogs.buildConfirmDialog(activity,
            ResourceHolder.resources.getString(R.string.gexin_tips),
            ResourceHolder.resources.getString(R.string.delete_select_calllog),
            new MultiSelectDoneListener(this),
            new DismissClickListener(this));
    }
}
