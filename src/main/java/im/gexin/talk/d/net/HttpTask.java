/*
 * Runs the HTTP request described by an HttpJob, keeps static byte counters split by whether
 * mobileNetwork is set, and hands the job back to the IoService. begin picks GET or POST from the
 * job, counts the upload, executes the request, reads and parses a 200 response, and only then
 * queues the job. Any failure, including a status other than 200, propagates out of begin
 * unwrapped and leaves the job unqueued. abort and clearState cancel the request in progress
 * through the request field.
 */
package im.gexin.talk.d.net;

import android.os.Process;

import java.io.ByteArrayInputStream;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import tina.core.io.IoService;
import tina.core.task.Task;

/**
 * HTTP数据发送的抽象子类
 */
public class HttpTask extends Task{
    
	public HttpJob task;
	
	public HttpRequestBase request;
	public HttpClient client;
	/** 累计下载的字节数。 */
    public static volatile long receivedBytes;
    /** 累计上传的字节数。 */
    public static volatile long sentBytes;
    
    /** 移动网络下累计下载的字节数。 */
    public static volatile long receivedBytesMobile;
    /** 移动网络下累计上传的字节数。 */
    public static volatile long sentBytesMobile;
    
    /**
     * Each counter update reads this flag at that moment, so its value decides which pair of
     * counters grows.
     */
    public static boolean mobileNetwork;
    
    public HttpTask(HttpJob job) {
    	this(job, 2);
    }
    
	public HttpTask(HttpJob job, int priority) {
		super(priority);
		this.task = job;	
		this.setPhase(2);
	}
	
	public static void resetCounters() {
		receivedBytes = 0;
		receivedBytesMobile = 0;
		sentBytes = 0;
		sentBytesMobile = 0;
	}
	
	/** 返回true时不读取响应内容。 */
	public boolean shouldSkip(HttpResponse response) {
		return false;
	}
	
	@Override
    public final int getProgress()
    {
        return -2147483639;
    }
    
	@Override
    public final void begin()
    {
        try
        {
            super.begin();
    		// Android priority 10 is lower than the default 0, so the request thread yields to
    		// foreground work.
    		Process.setThreadPriority(10);
            // Returning here skips the request, and the job is never queued.
            if(task == null || task.url == null || !isRequestReady()) 
            	return;
            client = new DefaultHttpClient();  
            
            HttpResponse response;
            
            if (task.body == null && task.stream == null) {
            	request = new HttpGet(URI.create(task.url));  
            	response = client.execute((HttpGet) request);
            } else {
            	request = new HttpPost(URI.create(task.url));      	
            	
            	// When both stream and body are set, the stream wins and body is ignored.
            	if (task.stream != null) {
            		// Upload bytes are counted before the request runs, so they are counted even
            		// if execute then fails.
            		if (mobileNetwork) {
            			sentBytesMobile += task.streamLength;
        			} else {
        				sentBytes += task.streamLength;
        			}
	            	InputStreamEntity streamEntity = new InputStreamEntity(task.stream, task.streamLength);
					((HttpPost) request).setEntity(streamEntity);
            	} else {
            		if (mobileNetwork) {
            			sentBytesMobile += task.body.length;
        			} else {
        				sentBytes += task.body.length;
        			}
	            	ByteArrayInputStream input = new ByteArrayInputStream(task.body);
					InputStreamEntity streamEntity = new InputStreamEntity(input, task.body.length);
					((HttpPost) request).setEntity(streamEntity);
            	}            	
            	response = client.execute((HttpPost) request);
            }        	
            
            if (mobileNetwork) {
    			// A fixed 491 is added for every request that got a response, whatever its status.
    			sentBytesMobile += 491;
			} else {
				sentBytes += 491;
			}
            
            if(response.getStatusLine().getStatusCode() == 200) {
            	// When shouldSkip returns true the body is not read and parseResponse is not
            	// called, but the job is still queued.
            	if (!shouldSkip(response)) {
	            	byte [] data = EntityUtils.toByteArray(response.getEntity());
	            	
	                if (data != null) {
	                	if (mobileNetwork) {
	            			receivedBytesMobile += data.length;
	            		} else {
	            			receivedBytes += data.length;
	            		}
	                }	  
	                              
	            	task.parseResponse(data);
            	}
            } else {
            	// Thrown inside the try so the catch rethrows it unchanged through sneakyThrow.
            	throw new Exception("Http response code is : " + response.getStatusLine().getStatusCode());
            }
            
            IoService.getInstance().addTask(task);  
            IoService.getInstance().shutdown();   
            
        }
        catch(Throwable throwable)
        {
            throw sneakyThrow(throwable);
        }
    }
    
    /** 不声明受检异常地重新抛出。 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original Throwable is rethrown as is, checked or not;
        // the RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
    
    /**
     * Marks the task as stopped.
     */
    @Override
    public void cancel()
    {
        this.stopped = true;
    }

    @Override
    protected void doWork() { }
    
    @Override
    public void clearState() {
    	super.clearState();
    	
    	if (this.request != null) {
    		// Aborting the request makes a blocked execute fail; the client is then dropped.
    		this.request.abort();
    	}
    	this.client = null;
    }
    
    public void abort() {
    	if (this.request != null) {
    		this.request.abort();
    	}
    }
    
    public boolean isRequestReady() {
    	return true;
    }
}
