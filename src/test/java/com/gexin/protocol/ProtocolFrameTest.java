package com.gexin.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tina.core.io.IoService;
import tina.net.codec.message.BaseMessage;

/** Messages written as socket frames and read back give the same fields. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolFrameTest {

	private static BaseMessage roundTrip(BaseMessage message) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		IoService.writeFrame(out, message);
		return IoService.readFrame(new ByteArrayInputStream(out.toByteArray()));
	}

	@Test
	public void messagesComeBackFromTheirFrames() throws IOException {
		// a long payload takes a two-byte length varint; no tag
		RichMessage rich = new RichMessage();
		rich.seqId = 513;
		rich.flags = 128;
		rich.timestamp = 1700000000123L;
		rich.text = "13800138000";
		rich.payload = "你好".repeat(40);
		RichMessage r = (RichMessage) roundTrip(rich);
		assertEquals(513, r.seqId);
		assertEquals(128, r.flags);
		assertEquals(1700000000123L, r.timestamp);
		assertEquals("13800138000", r.text);
		assertEquals(rich.payload, r.payload);
		assertNull(r.tag);

		NotifyMessage notify = new NotifyMessage();
		notify.charset = "GBK";
		notify.timestamp = 42L;
		notify.name = "system";
		notify.content = "欢迎";
		NotifyMessage n = (NotifyMessage) roundTrip(notify);
		assertEquals("GBK", n.charset);
		assertEquals(42L, n.timestamp);
		assertEquals("system", n.name);
		assertEquals("欢迎", n.content);

		StreamMessage stream = new StreamMessage();
		stream.seqId = 7;
		stream.text = "file";
		stream.tag = "jpg";
		stream.expireTime = 99L;
		StreamMessage s = (StreamMessage) roundTrip(stream);
		assertEquals("file", s.text);
		assertEquals("jpg", s.tag);
		assertEquals(99L, s.expireTime);

		ExtMessage ext = new ExtMessage();
		ext.seqId = 3;
		ext.text = "topic";
		ext.payload = "{\"a\":1}";
		ExtMessage e = (ExtMessage) roundTrip(ext);
		assertEquals("topic", e.text);
		assertEquals("{\"a\":1}", e.payload);

		DeviceMessage device = new DeviceMessage();
		device.text = "t";
		device.tag = "g";
		device.content = "c";
		device.expireTime = 5L;
		DeviceMessage d = (DeviceMessage) roundTrip(device);
		assertEquals("c", d.content);
		assertEquals(5L, d.expireTime);

		// what the app publishes: a text to a number
		BasicMessage basic = new BasicMessage();
		basic.messageId = 77;
		basic.flags = 128;
		basic.timestamp = 1L;
		basic.topic = "10086";
		basic.payload = "hi";
		BasicMessage b = (BasicMessage) roundTrip(basic);
		assertEquals(77, b.messageId);
		assertEquals("10086", b.topic);
		assertEquals("hi", b.payload);
	}

	@Test
	public void aStreamTagOf128BytesOrMoreComesBackWhole() throws IOException {
		// the tag length takes a two-byte varint
		StreamMessage stream = new StreamMessage();
		stream.seqId = 8;
		stream.text = "file";
		stream.tag = "t".repeat(200);
		stream.expireTime = 99L;
		StreamMessage s = (StreamMessage) roundTrip(stream);
		assertEquals("file", s.text);
		assertEquals(stream.tag, s.tag);
		assertEquals(99L, s.expireTime);
	}
}
