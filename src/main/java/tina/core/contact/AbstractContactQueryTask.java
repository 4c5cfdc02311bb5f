package tina.core.contact;

import tina.core.task.AbstractTask;

/**
 * Base of the records read from the contacts and call log providers: three counters that each
 * subclass gives its own meaning (ContactRecord keeps its record id and its two ranks in them).
 */
public abstract class AbstractContactQueryTask extends AbstractTask {

	int pendingCount;
	int limitCount;
	int offsetCount;
}
