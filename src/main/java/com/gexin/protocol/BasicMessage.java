package com.gexin.protocol;

/**
 * A text the client publishes to a number (topic). The body has the RichMessage layout (seqId =
 * messageId, text = topic, no tag), so the server reads it with RichMessage and can relay it as
 * one; the server acknowledges with a PublishAckMessage whose seqId is messageId. It is an
 * ExtendedMessage with a message id.
 */
public class BasicMessage extends ExtendedMessage {
	public int messageId;

	public BasicMessage() {
		this.type = 12;
	}

	@Override
	void read(RichMessage body) {
		super.read(body);
		this.messageId = body.seqId;
	}

	@Override
	RichMessage body() {
		RichMessage body = super.body();
		body.seqId = this.messageId;
		return body;
	}
}
