package com.gexin.protocol;

import tina.core.io.ByteCodec;
import tina.net.codec.message.BaseMessage;

/**
 * Pairs the connection with the device: its device id (IMEI) and subscriber id (IMSI). Body: the
 * charset byte, then each id as a length byte and its bytes (a null id is empty).
 */
public class PairMessage extends BaseMessage {
	public String deviceId;
	public String subscriberId;
	public String charset = "UTF-8";

	public PairMessage() {
		this.type = 8;
	}

	public PairMessage(String deviceId, String subscriberId) {
		this();
		this.deviceId = deviceId;
		this.subscriberId = subscriberId;
	}

	@Override
	public void decode(byte[] data) {
		int i = 0;
		this.charset = charsetName(data[i++]);
		int len = data[i++] & 0xFF;
		try {
			this.deviceId = new String(data, i, len, this.charset);
		} catch (Exception ex) {
		}
		i += len;
		len = data[i++] & 0xFF;
		try {
			this.subscriberId = new String(data, i, len, this.charset);
		} catch (Exception ex) {
		}
		i += len;
	}

	@Override
	public byte[] encode() {
		byte[] data = null;
		try {
			byte[] device = (this.deviceId == null ? "" : this.deviceId).getBytes(this.charset);
			byte[] subscriber = (this.subscriberId == null ? "" : this.subscriberId).getBytes(this.charset);
			data = new byte[3 + device.length + subscriber.length];
			int i = 0;
			i += ByteCodec.writeByte(charsetCode(this.charset), data, i);
			i += ByteCodec.writeByte(device.length, data, i);
			i += ByteCodec.writeBytes(device, 0, data, i, device.length);
			i += ByteCodec.writeByte(subscriber.length, data, i);
			i += ByteCodec.writeBytes(subscriber, 0, data, i, subscriber.length);
		} catch (Exception ex) {
		}
		return data;
	}
}
