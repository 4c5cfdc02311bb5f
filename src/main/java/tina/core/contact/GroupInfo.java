/*
 * Describes one contacts group and the GroupOperation to apply to it. toKey joins account name,
 * title and notes into the key GroupRepository indexes by. The sequence that repository assigns is
 * the bit position hasBit tests in masks built with withBit.
 */
package tina.core.contact;

import java.util.ArrayList;

import tina.core.task.AbstractTask;

/**
 * A contacts group together with the operation to apply to it.
 */
public class GroupInfo extends AbstractTask {
	public String title, accountName, accountType, notes;
	public boolean groupVisible;
	public long groupId, sequence;
	public GroupOperation operation;
	public ArrayList members;

	public GroupInfo(String title) {

		members = new ArrayList();
		// A null title is stored as "NULL", which displayName treats as a placeholder for notes.
		if (title != null) this.title = title;
		else this.title = "NULL";
	}

	public GroupInfo(String groupTitle, GroupOperation groupOp) {

		members = new ArrayList();
		if (groupTitle != null) title = groupTitle;
		else title = "NULL";
		operation = groupOp;
	}

	public static long withBit(long flags, long index) {

		// Bits past 63 are dropped; withBit(0, 3) gives 8.
		return index >= 64 ? flags : flags | (1L << (int) index);
	}

	public boolean hasBit(long flags) {

		return 0 != (flags & (1L << (int) sequence));
	}

	@Override
	public int getProgress() {

		return 3075;
	}

	public String toKey() {

		StringBuilder builder = new StringBuilder();

		builder.append("act:");
		if (accountName != null) builder.append(accountName);

		builder.append("tt:");
		if (title != null) builder.append(title);

		builder.append("nt:");
		if (notes != null) builder.append(notes);

		String assembly = builder.toString();
		// Example: account "a", title "Work", no notes gives "act:att:Worknt:"; with all three
		// null the key is "NULL".
		if (assembly.equals("act:tt:nt:")) assembly = "NULL";

		return assembly;
	}

	public String displayName() {

		return title != null && title.equals("NULL") && notes != null ? notes
				: title;
	}
}
