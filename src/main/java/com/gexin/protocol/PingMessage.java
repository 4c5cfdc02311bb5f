package com.gexin.protocol;

/**
 * Heartbeat from the client; the server answers with a PongMessage carrying the same seqId. The
 * body is PingMessage2's (the 2-byte seqId); only the type differs.
 */
public class PingMessage extends PingMessage2 {

	public PingMessage() {
		this.type = 10;
	}
}
