/*
 * This is a contact picker that, on its first show, builds a dialog with a search box, a contact
 * list, a letter index strip and cancel/add buttons. Later shows reuse the same dialog. Its
 * package-visible fields are the state shared with the listener classes: the full and shown
 * contact arrays, the two parallel selection lists, the reused text buffer and the widgets. Each
 * show call reloads contacts, resets the search and routes the add button to the given action.
 */
package com.gexin.im.ui.chatcontents;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gexin.im.GexinMainActivity;
import com.gexin.im.R;
import com.gexin.im.ui.AppConfig;

import im.gexin.talk.contact2.ContactDirectory;
import im.gexin.talk.contact2.ResourceHolder;

import java.text.MessageFormat;
import java.util.ArrayList;

import tokeep.jni.SearchInfo;

public class ContactPickerDialog
{

	public ContactPickerDialog(GexinMainActivity a)
	{
		super();
		this.selectedContacts = new ArrayList();
		this.selectedIds = new ArrayList();
		// The capacity matches the 27 index letters built in show.
		this.indexCells = new ArrayList(27);
		this.textBuilder = new StringBuilder();
		this.indexVisible = true;
		this.touchHelper = new IndexHideRunnable(this);
		this.handler = new Handler();
		this.letterCount = 0;
		this.activity = a;
	}

	void hideLetterPopup()
	{
		// The visibility is changed only while the popup is flagged as shown, so repeated calls do
		// nothing.
		if(this.letterShown)
		{
			this.letterShown = false;
			this.letterPopup.setVisibility(View.GONE);
		}
	}

	public void show(final int action)
	{
		this.contacts = ContactDirectory.getSearchInfos();
		// When the directory returns null or no contacts, nothing is shown at all.
		if(this.contacts != null && this.contacts.length != 0)
		{
			if(this.dialog == null)
			{
				this.dialog = new Dialog(this.activity, R.style.Theme_CustomDialog2);
				this.dialog.setCanceledOnTouchOutside(true);
				// The dialog is shown before its content view is set, so findViewById below runs
				// against the installed layout.
				this.dialog.show();
				this.dialog.getWindow().setContentView(R.layout.add_to_group_dialog);
				this.searchEdit = (EditText)this.dialog.findViewById(R.id.search_edit);
				this.searchEdit.addTextChangedListener(new SearchTextWatcher(this));
				this.backButton = (ImageButton)this.dialog.findViewById(R.id.backButton);
				this.backButton.setOnClickListener(new BackButtonClickListener(this));
				this.titleText = (TextView)this.dialog.findViewById(R.id.add_group_title);
				this.titleText.setMaxWidth((int)(AppConfig.displayWidth * 0.5D));
				this.titleText.setText(ResourceHolder.resources.getString(R.string.choice_card));
				this.contactList = (ListView)this.dialog.findViewById(R.id.contact_listview);
				this.adapter = new ContactListAdapter(this, this.activity);
				this.adapter.contacts = this.shownContacts = this.contacts;
				this.contactList.setAdapter(this.adapter);
				this.contactList.setSelector(R.drawable.listsel);
				this.letterPopup = (TextView)this.dialog.findViewById(R.id.letterpopo);
				this.indexLayout = (LinearLayout)this.dialog.findViewById(R.id.contact_index);
				this.indexLayout.setOnTouchListener(new LetterIndexTouchListener(this));
				String as[] = {
					"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", 
					"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", 
					"U", "V", "W", "X", "Y", "Z", "#"
				};
				String as1[] = as;
				int i = as1.length;
				String letter;
				for(int j = 0; j < i; j++)
				{
					letter = as1[j];
					// The first columnCount letters get a height of baseIndex+1 and the rest get
					// baseIndex. For example, with columnCount 5, A–E get one extra pixel each.
					if(this.letterCount < this.columnCount)
					{
						this.indexLayout.addView(new LetterIndexItem(this, this.activity, letter, this.activity.getResources().getConfiguration().orientation), 29, baseIndex + 1);
						this.letterCount++;
					} else
					{
						this.indexLayout.addView(new LetterIndexItem(this, this.activity, letter, this.activity.getResources().getConfiguration().orientation), 29, baseIndex);
					}
				}

				// letterCount only serves the loop above and is reset once it finishes.
				this.letterCount = 0;
				this.indexLayout.bringToFront();
				this.indexLayout.setBackgroundDrawable(null);
				this.cancelButton = (Button)this.dialog.findViewById(R.id.cancel_button);
				this.cancelButton.setOnClickListener(new CancelButtonClickListener(this));
				this.addButton = (Button)this.dialog.findViewById(R.id.add_button);
				this.contactList.setOnScrollListener(new ContactListScrollListener(this));
				this.dialog.setOnDismissListener(new ClearSelectionOnDismissListener(this));
			} else
			{
				if(!this.dialog.isShowing())
					this.dialog.show();
				// On a reused dialog, the full list is restored in case a previous search left a
				// filtered one.
				this.adapter.contacts = this.shownContacts = this.contacts;
			}
			// These listeners are attached on every show, so the add button always uses the latest
			// action code.
			this.contactList.setOnItemClickListener(new ContactCheckClickListener(this));
			this.addButton.setText(MessageFormat.format(ResourceHolder.resources.getString(R.string.add), Integer.valueOf(this.contactList.getCheckItemIds().length)));
			this.addButton.setOnClickListener(new AddContactsClickListener(this, action));
			this.dialog.setOnKeyListener(new DialogBackKeyListener(this));
			// Clearing the query runs the search watcher with empty text, which restores the full
			// list and shows the index strip.
			this.searchEdit.setText(null);
			for(int i = 0; i < this.shownContacts.length; i++)
				this.contactList.setItemChecked(i, true);

			setIndexVisible(true);
		}
	}

	void setIndexVisible(boolean visible)
	{
		// A false argument only stores the flag and refreshes the adapter; it does not hide the
		// strip.
		this.indexVisible = visible;
		if(this.indexVisible)
		{
			this.indexLayout.setVisibility(View.VISIBLE);
			// Every cell is first marked -1 and the first cell is set to 0, so any cell the
			// directory does not cover keeps its reset value.
			for(int i = 0; i < this.indexCells.size(); i++)
			{
				LetterIndexItem item = this.indexCells.get(i);
				item.index = -1;
			}
			LetterIndexItem indexItem = this.indexCells.get(0);
			indexItem.index = 0;
			if(this.shownContacts != null)
			{
				int indexes[] = new int[this.shownContacts.length];
				int indexCount = 0;
				SearchInfo shown[] = this.shownContacts;
				int j = shown.length;
				for(int k = 0; k < j; k++)
				{
					indexes[indexCount++] = shown[k].index;
				}
				this.sortIndexes = ContactDirectory.getIndexes();
				if(this.sortIndexes != null)
				{
					// Entry l of the directory indexes goes to cell l, so that array must not be
					// longer than indexCells.
					for(int l = 0; l < this.sortIndexes.length; l++)
					{
						LetterIndexItem item = this.indexCells.get(l);
						item.index = this.sortIndexes[l] == -1 ? -1 : this.sortIndexes[l];
					}

				}
			}
			this.indexLayout.setVisibility(View.VISIBLE);
		}
		this.adapter.notifyDataSetChanged();
	}

	GexinMainActivity activity;
	TextView titleText;
	EditText searchEdit;
	ImageButton backButton;
	SearchInfo contacts[];
	/**
	 * This is either contacts or filteredContacts, and may be null after a search with no hits.
	 * The adapter and the item click listener both read it.
	 */
	SearchInfo shownContacts[];
	SearchInfo filteredContacts[];
	/**
	 * This list and selectedIds are kept parallel, holding each selected entry and its contact id.
	 */
	ArrayList selectedContacts;
	ArrayList selectedIds;
	ListView contactList;
	LinearLayout indexLayout;
	final ArrayList<LetterIndexItem> indexCells;
	ContactListAdapter adapter;
	int columnCount;
	/**
	 * This buffer is reused by the add listener for each generated card.
	 */
	StringBuilder textBuilder;
	public int sortIndexes[];
	Dialog dialog;
	boolean indexVisible;
	IndexHideRunnable touchHelper;
	Button cancelButton;
	Button addButton;
	Handler handler;
	TextView letterPopup;
	public boolean letterShown;
	int baseIndex;
	float scale;
	private int letterCount;

}
