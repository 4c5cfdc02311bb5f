/*
 * Builds the request body as a stream at construction. The media manager fills a list of input
 * streams for the source and returns their total length, and the streams are chained in list order
 * into one SequenceInputStream.
 */
package im.gexin.talk.protocol.stream;

import im.gexin.talk.contact.Contact;
import im.gexin.talk.contact.Request;
import im.gexin.talk.media.MmsManager;
import im.gexin.talk.d.net.HttpJob;

import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Collections;

public class StreamRequest extends HttpJob {
	public Contact session;
	public Request source;

	public StreamRequest(String url, Request source, Contact session) {
		super(url);
		this.session = session;
		this.source = source;
		dispatch();
	}

	@Override
	public final int getProgress() {
		return 65554;
	}

	/**
	 * Called from the constructor, so source must already be assigned. An IOException is rethrown
	 * unchecked, which makes construction fail.
	 */
	void dispatch() {
		try {
			ArrayList<InputStream> isList = new ArrayList<InputStream>(3);
			long length = MmsManager.getInstance().writeStreams(source, isList);
			SequenceInputStream sis = new SequenceInputStream(
					Collections.enumeration(isList));
			setStream(sis, length);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

}
