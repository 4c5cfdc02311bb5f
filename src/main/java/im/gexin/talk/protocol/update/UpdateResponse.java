/*
 * Parses an update-check reply into a status, a download URL and a message. forced is only stored
 * here.
 */
package im.gexin.talk.protocol.update;

import im.gexin.talk.d.net.HttpJob;

import java.io.UnsupportedEncodingException;

public class UpdateResponse extends HttpJob {
	public String downloadUrl;
	public String message;
	public byte status = -1;
	public boolean forced;

	public UpdateResponse(String url) {
		super(url);
		forced = false;
	}

	public UpdateResponse(String url, boolean forced) {
		super(url);
		this.forced = forced;
	}

	@Override
	public void parseResponse(byte[] data) {
		success = false;
		status = -1;
		// Expected layout: bytes 5 and 6 read ok, byte 18 holds the status digit, and url= and
		// msg= lines follow. A status of -1 means there is no usable update info.
		if ((data == null) || (data.length < 7)) {
			return;
		}

		if (data[5] == 'o' && data[6] == 'k') {
			success = true;
		} else {
			return;
		}

		// A reply under 20 bytes, or one with -1 at bytes 18 and 19, keeps success true but sets
		// status to -1.
		if (data.length < 20 || (data[18] == 0x2d && data[19] == 0x31)) {
			status = -1;
			return;
		}

		// A digit other than 0 or 1 leaves status at -1, but parsing continues.
		if (data[18] == 0x30) {
			status = 0;
		} else if (data[18] == 0x31) {
			status = 1;
		}

		if (data.length < 26) {
			status = -1;
			return;
		}

		String tmp = new String(data);
		// Each field runs from just after its key to the next CR or LF. A missing url= resets
		// status to -1, while a missing msg= leaves message unchanged.
		int p = tmp.indexOf("url=");
		if (p >= 0) {
			int p2 = p + 4;
			p = p2;
			int len = 0;
			while (p < data.length && data[p] != '\n' && data[p] != '\r') {
				p++;
				len++;
			}
			downloadUrl = new String(data, p2, len);
		} else {
			status = -1;
			return;
		}
		p = tmp.indexOf("msg=");
		if (p >= 0) {
			int p2 = p + 4;
			p = p2;
			int len = 0;
			while (p < data.length && data[p] != '\n' && data[p] != '\r') {
				p++;
				len++;
			}
			try {
				message = new String(data, p2, len, "UTF-8");
				// Literal backslash-n sequences become real line breaks. If UTF-8 decoding is
				// unavailable, a fixed fallback prompt is used instead.
				message = message.replace("\\n", "\n").trim();
			} catch (UnsupportedEncodingException e) {
				message = "发现新版本，是否立即下载？";
			}
		}
	}

	@Override
	public final int getProgress() {
		return 65551;
	}

}
