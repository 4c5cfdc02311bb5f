package com.gexin.protocol;

import tina.net.codec.message.BaseMessage;

/**
 * A notice the client publishes to a number (topic), such as the JSON start notice of an MMS.
 * The body has the RichMessage layout (seqId 0, text = topic, no tag).
 */
public class ExtendedMessage extends BaseMessage {
	public int flags;
	public String charset = "UTF-8";
	public long timestamp;
	public String topic;
	public Object payload;

	public ExtendedMessage() {
		this.type = 21;
	}

	/** Back to a plain text payload (no flag bits). */
	public void resetFlags() {
		this.flags = 0;
	}

	@Override
	public void decode(byte[] data) {
		RichMessage body = new RichMessage();
		body.decode(data);
		read(body);
	}

	@Override
	public byte[] encode() {
		return body().encode();
	}

	/** Takes the fields from a decoded body. */
	void read(RichMessage body) {
		this.flags = body.flags;
		this.charset = body.charset;
		this.timestamp = body.timestamp;
		this.topic = body.text;
		this.payload = body.payload;
	}

	/** The body to encode. */
	RichMessage body() {
		RichMessage body = new RichMessage();
		body.flags = this.flags;
		body.charset = this.charset;
		body.timestamp = this.timestamp;
		body.text = this.topic;
		body.payload = this.payload;
		return body;
	}
}
