/*
 * Downloads one MMS attachment over HTTP and reports the result to the UI. run builds the url from
 * a shared base url, the encoded MMS id and the encoded file name, then submits an HttpTask. The
 * outcome arrives through onEvent or onTaskFailed, and both call finish. cleanup then sends update
 * 67 on success or 68 on failure.
 */
package im.gexin.talk.task;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.gexin.im.GexinMainService;

import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.task2.FileCopier;
import im.gexin.talk.task2.MmsTextCodec;
import im.gexin.talk.d.net.HttpTask;
import im.gexin.talk.protocol.download.FileDownloadRequest;

import java.net.URLEncoder;

import tina.core.task.Task;
import tina.core.task.TaskService;
import tina.core.task.schedule.TaskSession;

public class MmsDownloadTask extends BaseTaskHandler {

    long mmsId;

    int conversationId;

    String fileName;

    String filePath;

    /**
     * Shared by every instance and computed at most once, on the first construction that finds
     * BasicDataManager.serverUrl set.
     */
    public static String mmsBaseUrl = null;

    int partIndex = -1;

    FileDownloadRequest downloader;

    boolean downloaded;

    private void loadBaseUrl() {
        if (mmsBaseUrl == null && null != BasicDataManager.serverUrl)
            mmsBaseUrl = BasicDataManager.serverUrl
                    .substring(BasicDataManager.serverUrl.trim().lastIndexOf(' ') + 1);
    }

    public MmsDownloadTask(GexinMainService service, int conversationId, long mmsId, String name, String path,
            int pIndex) {
        super(service);
        this.conversationId = conversationId;
        this.mmsId = mmsId;
        this.fileName = name;
        this.filePath = path;
        this.partIndex = pIndex;
        loadBaseUrl();
    }

    @Override
    public void run() {
        if (mmsBaseUrl == null || fileName == null) {
            downloaded = false;
            finish();
        } else {
        	
        	// A trailing "gx" is stripped before encoding. For example, "a.jpggx" becomes "a.jpg".
        	if ( fileName.endsWith( "gx" ) ) { 
    			
        		fileName = fileName.substring( 0, fileName.lastIndexOf("gx") );
        	
        	}
        	
            try {
                fileName = URLEncoder.encode(fileName, "utf-8");
                // URLEncoder turns spaces into "+", which this replaces. For example, "my pic.jpg"
                // becomes "my%20pic.jpg".
                fileName = fileName.replace("+", "%20");
            } catch (Exception e) {
            }
            
            String url = mmsBaseUrl.concat(MmsTextCodec.encode(mmsId)).concat("/").concat(fileName);
            
            downloader = new FileDownloadRequest(url, filePath);
            service.ioService.submit(new HttpTask(downloader), false, true);
            
        }
    }

    @SuppressWarnings({ "rawtypes" })
    @Override
    public boolean onEvent(TaskSession event, TaskService service) {
        if (event == downloader) {
            if (downloader.success) {
                downloaded = true;
                // When a part index is given, the MMS part row is looked up by name, using the
                // encoded fileName. The downloaded file is copied into that part only if a row is
                // found.
                if (partIndex != -1 && fileName != null) {
                    ContentResolver resolver = this.service.getContentResolver();
                    Cursor cursor = resolver.query(Uri.parse("content://mms/" + partIndex + "/part"),
                            new String[] { "_id" }, "name = ?",
                            new String[] { fileName }, null);
                    int partId = -1;
                    if (null != cursor && cursor.moveToNext()) {
                        partId = cursor.getInt(0);
                    }
                    if (null != cursor)
                        cursor.close();
                    if (partId != -1) {
                        Uri partUri = Uri.parse("content://mms/part/" + partId);
                        FileCopier.getInstance().copyFileToUri(downloader.path, partUri);
                    }
                }
            } else {
                downloaded = false;
            }
            finish();
        } else {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTaskFailed(Task task, TaskService service) {
        // Only a failure of the HttpTask wrapping this task's own downloader ends the task. Other
        // failures return true.
        if (task instanceof HttpTask) {
            if (((HttpTask) task).task == downloader) {
                downloaded = false;
                finish();
                return false;
            }
        }
        return true;
    }

    @Override
    public void cleanup() {
        Bundle extra = new Bundle();
        extra.putLong("mmsID", mmsId);
        extra.putInt("cID", conversationId);
        // fileName here is in its encoded form, once run has got past the null checks.
        extra.putString("fileName", fileName);
        extra.putString("filePath", filePath);
        service.sendUiUpdate(downloaded ? 67 : 68, extra);
    }

}
