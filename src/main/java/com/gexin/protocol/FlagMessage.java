/*
 * Serialises a type-14 message made of a two-byte seqId and a flag byte, plus a two-byte extra
 * field only when the flags equal 128.
 */
package com.gexin.protocol;

import tina.core.io.ByteCodec;
import tina.net.codec.message.BaseMessage;

public class FlagMessage extends BaseMessage {
	public int seqId;
	public int flags;
	public int extra;
	
	public FlagMessage() {
		this.type = 14;
	}
	
	@Override
	public void decode(byte[] data) {
		int i = 0;
		this.seqId = ByteCodec.readShort(data, i);
		i += 2;
		
		// decode keeps only the top two bits, while encode writes flags as given.
		this.flags = data[i++] & 0xC0;
		
		if (this.flags == 128) {
			this.extra = ByteCodec.readShort(data, i);
			i += 2;
		}
	}
	
	@Override
	public byte[] encode() {
		// That is 3 bytes for seqId and flags, or 5 when extra follows.
		int len = this.flags == 128 ? 5 : 3;
		byte[] data = new byte[len];
		int i = 0;
		
		i += ByteCodec.writeShort(this.seqId, data, i);
		i += ByteCodec.writeByte(this.flags, data, i);
		
		if (this.flags == 128) {
			i += ByteCodec.writeShort(this.extra, data, i);
		}
		
		return data;
	}
}
