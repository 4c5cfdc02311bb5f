/*
 * An HttpJob that passes the response bytes to FileCopier under its key; success is whatever
 * writeBytes returns, not the "ok" check of HttpJob.
 */
package im.gexin.talk.d.net;

import im.gexin.talk.task2.FileCopier;

import java.io.UnsupportedEncodingException;

/**
 * 将返回的数据按key交给FileCopier写入的任务。
 */
public abstract class KeyedDataTask extends HttpJob{
	
	String key;
	
	public KeyedDataTask(String url,String key) {
		super(url);
		this.key = key;
	}
	
	@Override
	public void parseResponse(byte[] data) throws UnsupportedEncodingException {
		success = FileCopier.getInstance().writeBytes(key,data);
	}


}
