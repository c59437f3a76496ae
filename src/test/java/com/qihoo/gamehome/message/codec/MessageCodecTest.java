/*
 * Encodes MessagePacket frames and reads them back through MessageReader, checks that the reader
 * refuses malformed frames with one fixed IOException message, and checks PushMsgParser's defaults
 * for missing or unparsable JSON.
 */
package com.qihoo.gamehome.message.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.qihoo.gamehome.model.PushMessageInfo;
import com.qihoo.gamehome.model.PushMsgParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class MessageCodecTest {

	private static MessagePacket read(byte[] frame) throws IOException {
		// Reads a single packet from the given bytes.
		return new MessageReader(new ByteArrayInputStream(frame), (short) 3).readMessage();
	}

	@Test
	public void anEncodedPacketReadsBack() throws Exception {
		MessagePacket packet = new MessagePacket((short) 0);
		packet.putProperty("group", "strategy");
		// An id of 1L << 40 shows that ids wider than an int survive; the empty second payload
		// reads back as "".
		packet.addPayload(new PushMessage(1L << 40, "{\"msg_type\":2}".getBytes()));
		packet.addPayload(new PushMessage(7, new byte[0]));

		MessagePacket back = read(packet.encode());
		assertEquals(2, back.getPayloads().size());
		PushMessage first = (PushMessage) back.getPayloads().get(0);
		assertEquals(1L << 40, first.getId());
		assertEquals("{\"msg_type\":2}", first.getText());
		assertEquals(7, ((PushMessage) back.getPayloads().get(1)).getId());
		assertEquals("", ((PushMessage) back.getPayloads().get(1)).getText());
	}

	private static void refused(ByteBuffer frame) {
		try {
			read(frame.array());
			fail("read a bad frame");
		} catch (IOException e) {
			// Every kind of bad frame gives this same message, so the cases below differ only in
			// their bytes.
			assertEquals("Unexpected messages received from server.", e.getMessage());
		}
	}

	@Test
	public void theReaderRefusesBadFrames() {
		refused(ByteBuffer.allocate(8).putShort((short) 3).putShort((short) 0).putInt(0));
		refused(ByteBuffer.allocate(8).putShort((short) 0).putShort((short) -1).putInt(0));
		refused(ByteBuffer.allocate(8).putShort((short) 0).putShort((short) 0).putInt(-5));
		refused(ByteBuffer.allocate(8).putShort((short) 0).putShort((short) 0).putInt(1048577));
		// a message whose data runs past the frame
		refused(ByteBuffer.allocate(20).putShort((short) 0).putShort((short) 0).putInt(12).putLong(1).putInt(10));
		// a frame too short for a message's id and length
		refused(ByteBuffer.allocate(18).putShort((short) 0).putShort((short) 0).putInt(10).putLong(1).putShort((short) 0));
	}

	@Test
	public void theParserFallsBackToItsDefaults() {
		// "{}" gives minVersion Integer.MAX_VALUE and msgType 1, with a data object whose fields
		// are null or false.
		PushMessageInfo empty = PushMsgParser.parsePushMsg("{}");
		assertEquals(Integer.MAX_VALUE, empty.minVersion);
		assertEquals(1, empty.msgType);
		assertNull(empty.data.forPkg);
		assertEquals(false, empty.data.needNotification);
		assertNull(empty.data.notification);
		// A data object with only for_pkg still gets a notification, with urlOpenMode 1.
		assertEquals(1, PushMsgParser.parsePushData("{\"for_pkg\":\"com\"}").notification.urlOpenMode);

		// Unparsable text keeps minVersion at MAX_VALUE but leaves data null.
		PushMessageInfo broken = PushMsgParser.parsePushMsg("not json");
		assertEquals(Integer.MAX_VALUE, broken.minVersion);
		assertNull(broken.data);
	}
}
