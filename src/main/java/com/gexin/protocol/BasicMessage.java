package com.gexin.protocol;

import tina.net.codec.message.BaseMessage;

/**
 * A text the client publishes to a number (topic). The body has the RichMessage layout (seqId =
 * messageId, text = topic, no tag), so the server reads it with RichMessage and can relay it as
 * one; the server acknowledges with an AckMessage2 whose seqId is messageId.
 */
public class BasicMessage extends BaseMessage {
	public int messageId;
	public int flags;
	public String charset = "UTF-8";
	public long timestamp;
	public String topic;
	public Object payload;

	public BasicMessage() {
		this.type = 12;
	}

	@Override
	public void decode(byte[] data) {
		RichMessage body = new RichMessage();
		body.decode(data);
		this.messageId = body.seqId;
		this.flags = body.flags;
		this.charset = body.charset;
		this.timestamp = body.timestamp;
		this.topic = body.text;
		this.payload = body.payload;
	}

	@Override
	public byte[] encode() {
		RichMessage body = new RichMessage();
		body.seqId = this.messageId;
		body.flags = this.flags;
		body.charset = this.charset;
		body.timestamp = this.timestamp;
		body.text = this.topic;
		body.payload = this.payload;
		return body.encode();
	}
}
