package tina.core.contact;

import java.util.ArrayList;
import java.util.List;

import tina.core.task.schedule.TaskTag;

/**
 * The contacts read by a {@link ContactLookupTask}, as {@link ContactInfo}s in raw contact id
 * order.
 */
public class ContactBatch implements TaskTag {

	public List items = new ArrayList();
}
