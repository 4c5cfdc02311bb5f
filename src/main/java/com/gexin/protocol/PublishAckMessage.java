/*
 * Carries an acknowledgement message of type 30 whose whole body is one two-byte sequence id, read
 * from and written to offset 0.
 */
package com.gexin.protocol;

import tina.core.io.ByteCodec;
import tina.net.codec.message.BaseMessage;

public class PublishAckMessage extends BaseMessage {
	public int seqId;
	
	public PublishAckMessage() {
		this.type = 30;
	}
	
	@Override
	public void decode(byte[] data) {
		this.seqId = ByteCodec.readShort(data, 0);
	}
	
	@Override
	public byte[] encode() {
		// Encoded body is always exactly two bytes.
		byte[] data = new byte[2];
		ByteCodec.writeShort(this.seqId, data, 0);
		return data;
	}
}
