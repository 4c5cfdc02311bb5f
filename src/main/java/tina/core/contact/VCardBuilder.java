package tina.core.contact;

import java.util.HashMap;
import java.util.Map;

import tina.core.task.AbstractTask;

/**
 * Task holding string extras and bit flags.
 */
public class VCardBuilder extends AbstractTask {

	/**
	 * Raw map, filled only through putExtra with string names and values.
	 */
	public Map extras;

	public VCardBuilder() {

		super();
		extras = new HashMap();
	}

	public void putExtra(String name, String value) {

		// Counts every call, including ones that overwrite an existing name. clearExtras() does
		// not reset it.
		changeCount++;
		extras.put(name, value);
	}

	@Override
	public int getProgress() {

		return 3084;
	}

	/** Whether bit 8 of {@link #flags} is set. */
	public boolean hasBit8() {

		return (flags & (1 << 8)) != 0;
	}

	/** Whether bit 9 of {@link #flags} is set. */
	public boolean hasBit9() {

		return (flags & (1 << 9)) != 0;
	}

	/** Clears {@link #extras} if present. */
	public void clearExtras() {

		// Only the map is emptied. changeCount and refreshCount keep their values.
		if (extras != null) extras.clear();
	}

	public void markRefreshed() {

		refreshCount++;
	}

	/** Incremented by {@link #markRefreshed()}. */
	public int refreshCount;

	/** Number of {@link #putExtra(String, String)} calls. */
	public int changeCount;

	/** Bit flags tested by {@link #hasBit8()} and {@link #hasBit9()}. */
	public int flags;
}
