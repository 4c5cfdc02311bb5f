/*
 * Holds one HTTP request for HttpTask: a url plus either a byte body or a stream and its length
 * for a POST, with neither meaning a GET. HttpTask queues this job after a 200 reply, having
 * called parseResponse first unless shouldSkip returned true.
 */
package im.gexin.talk.d.net;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import tina.core.task.AbstractTask;

/**
 * HTTP数据发送的抽象任务基类
 */
public abstract class HttpJob extends AbstractTask{
    
	String url;
	byte[] body;
	/** POST时使用的数据流。 */
	InputStream stream;
	/** 数据流的长度。 */
	long streamLength;

	public boolean success;
	
	public HttpJob(String url) {
		super();
		this.url = url;
	}
	
	/** 设置POST的数据流与数据流长度。 */
	public void setStream(InputStream input, long length) {
		this.stream = input;
		this.streamLength = length;
	}
	
	/** 解析返回的数据。 */
	public void parseResponse(byte[] data) throws IOException, ParserConfigurationException, JSONException, SAXException {
		this.success = false;
		// success is true only if there are at least seven bytes and the sixth and seventh are 'o'
		// and 'k'; null or shorter data leaves it false.
		if (data != null && data.length >= 7 && data[5] == 'o' && data[6] == 'k') this.success = true;
	}
	
	public void setBody(byte[] data) {
		this.body = data;
	}
}
