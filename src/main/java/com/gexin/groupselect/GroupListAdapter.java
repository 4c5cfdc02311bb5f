/*
 * Backs the group-selection list. It loads the groups once at construction, keeps only some of
 * them, and renders each one as a title with a check box. Rows keep no check state of their own:
 * getView recomputes it from selectedIds each time. The item click listeners and
 * GroupSelectDialog.setSelectedItems change that list and then call notifyDataSetChanged.
 */
package com.gexin.groupselect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gexin.im.R;

import java.util.ArrayList;
import java.util.Collection;

import tina.core.contact.GroupInfo;
import tina.core.contact.GroupRepository;

public class GroupListAdapter extends BaseAdapter {
	final GroupSelectDialog dialog;
	/**
	 * GroupInfo objects in repository order; list positions index straight into this list.
	 */
	public ArrayList items = new ArrayList();
	/**
	 * Ids are kept as Long objects so that remove(Object) and contains match on value, rather than
	 * remove(int) treating the id as a position.
	 */
	public ArrayList selectedIds = new ArrayList();
	private Context context;
	
	public GroupListAdapter(GroupSelectDialog dialog, Context context) {
		this.dialog = dialog;
		this.context = context;
		
		Collection<GroupInfo> docGroups = GroupRepository.getInstance().getGroups();
    	
    	if (docGroups != null) {
			for (GroupInfo groupInfo : docGroups) {
				// Skips the group whose id is 1, and any group titled with the starred or contacts
				// string.
				if (groupInfo.groupId != 1 && !groupInfo.title.equals(im.gexin.talk.contact2.ResourceHolder.resources.getString(R.string.grouptitle_starred)) &&
						!groupInfo.title.equals(im.gexin.talk.contact2.ResourceHolder.resources.getString(R.string.grouptitle_contacts)))
					items.add(groupInfo);
			}
    	}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id because rows map one to one onto items.
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		
		// A recycled row already carries its holder, so findViewById runs only when a row is first
		// inflated.
		if (null == convertView) {
			holder = new GroupViewHolder();
			
			convertView = LayoutInflater.from(context).inflate(R.layout.group_listitem, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.grouptitle);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			convertView.setTag(holder);
		}
		else
			holder = (GroupViewHolder) convertView.getTag();

		GroupInfo groupInfo = (GroupInfo)items.get(pos);
		holder.titleView.setText(groupInfo.title);
		// Boxing the id lets contains compare it with the Long values the toggle listeners store.
		holder.checkBox.setChecked(selectedIds.contains(new Long(((GroupInfo)items.get(pos)).groupId))); 
		
		return convertView;
	}

}
