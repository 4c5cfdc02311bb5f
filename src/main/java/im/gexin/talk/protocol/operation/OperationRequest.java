/*
 * Sends an operation as a UTF-8 body of CR LF terminated key=value lines, with the operation line
 * first.
 */
package im.gexin.talk.protocol.operation;

import im.gexin.talk.d.net.HttpJob;

import java.io.UnsupportedEncodingException;

public class OperationRequest extends HttpJob {

	public OperationRequest(String url, String operation, String[] keys,
			String[] values) {
		super(url);

		byte[] body = buildOperationBody(operation, keys, values);
		if (body != null) {
			setBody(body);
		}

	}

	/**
	 * Example: operation x, keys {a,b} and values {1} give operation=x\r\na=1\r\n. Pairs stop at
	 * the shorter array, and a null operation still writes an empty operation= line.
	 */
	private byte[] buildOperationBody(String operation, String[] keys,
			String[] values) {
		StringBuffer sb = new StringBuffer();
		sb.append("operation=");
		if (operation != null) {
			sb.append(operation);
		}
		sb.append("\r\n");
		if (keys != null && values != null) {
			for (int i = 0; i < keys.length; i++) {
				if (i >= values.length)
					break;
				String key = keys[i];
				String value = values[i];
				sb.append(key);
				sb.append("=");
				sb.append(value);
				sb.append("\r\n");
			}
		}
		String tmp = sb.toString();
		byte[] ret = null;
		// If UTF-8 were unavailable, null is returned and the constructor sets no body.
		try {
			ret = tmp.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
		}

		return ret;
	}

	@Override
	public int getProgress() {
		return 65568;
	}

}
