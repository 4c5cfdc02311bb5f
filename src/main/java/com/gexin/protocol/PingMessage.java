package com.gexin.protocol;

import tina.core.io.ByteCodec;
import tina.net.codec.message.BaseMessage;

/** Heartbeat from the client; the server answers with a PongMessage carrying the same seqId. */
public class PingMessage extends BaseMessage {
	public int seqId;

	public PingMessage() {
		this.type = 10;
	}

	@Override
	public void decode(byte[] data) {
		this.seqId = ByteCodec.readShort(data, 0);
	}

	@Override
	public byte[] encode() {
		byte[] data = new byte[2];
		ByteCodec.writeShort(this.seqId, data, 0);
		return data;
	}
}
