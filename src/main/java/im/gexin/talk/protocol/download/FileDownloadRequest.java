/*
 * Writes the whole downloaded body to the file at path, replacing any existing content.
 */
package im.gexin.talk.protocol.download;

import im.gexin.talk.d.net.HttpJob;

import java.io.FileOutputStream;
import java.io.IOException;

public class FileDownloadRequest extends HttpJob {
	public String path;

	public FileDownloadRequest(String url, String path) {
		super(url);
		this.path = path;
	}

	@Override
	public void parseResponse(byte[] buf) throws IOException {
		// success stays false if opening or writing the file throws. The finally block still
		// closes the stream.
		success = false;
		FileOutputStream fos = new FileOutputStream(this.path);
		try {
			fos.write(buf);
			fos.flush();
		} finally {
			fos.close();
		}
		success = true;
	}

	@Override
	public final int getProgress() {
		return 65557;
	}
}
