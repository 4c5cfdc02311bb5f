/*
 * Ordered list of media parts that buildSmil and parseSmil map to one SMIL par element.
 */
package im.gexin.talk.media;

import java.util.ArrayList;
import java.util.List;

public class Paragraph {

	private List items;
	
	Paragraph() {
		items = new ArrayList(1);
	}

	public List getItems() {
		return items;
	}
	
	public void addItem(MediaPart part) {
		items.add(part);
	}
}
