/*
 * Carries one fetched item: a serial, a list of Paragraph items, public status fields, a text log
 * built line by line, a retry counter and a MediaPart callback that callers set and read back.
 */
package im.gexin.talk.contact;

import im.gexin.talk.media.MediaPart;
import im.gexin.talk.media.Paragraph;

import java.util.ArrayList;
import java.util.List;

public class Request {
    public int code;
    public String summary;
    public boolean flagged;
    public long serial;
    public String title;
    public long timestamp;
    public List items;
    private String log;
    private int retryCount;
    private MediaPart callback;
    
    public Request(long serial) {
        log = "";
        retryCount = 0;
        this.serial = serial;
        items = new ArrayList(1);
    }

    public void onReset() {
    }

    public void setCallback(MediaPart source) {
	this.callback = source;
    }

    public void addItem(final Paragraph item) {
	items.add(item);
    }

    public void appendLine(final String log) {
        String text;
        // A null entry still appends an empty line, so every call grows the log by one newline.
        if (log == null) {
            text = "";
        }
        else {
            text = log;
        }
        this.log += text.concat("\n");
    }

    public String getLog() {
        return log;
    }

    public int getRetryCount() {
	return retryCount;
    }

    public void incrementRetry() {
	retryCount++;
    }

    public MediaPart getCallback() {
	return callback;
    }
}
