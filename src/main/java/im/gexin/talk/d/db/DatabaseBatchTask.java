/*
 * Runs a batch of DatabaseListener callbacks against the shared database from DatabaseHelper.
 * Listeners are collected with addItem, and setReplaceMode chooses which second-pass callback they
 * get; both must be done before begin runs. begin opens the database, calls onCreate on every
 * listener in the order they were added, sets the schema version, runs the second pass, then
 * queues a CommandTask with a fixed type on the IoService. doWork closes the shared database and
 * recycle closes the cursor.
 */
package im.gexin.talk.d.db;

import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.RemoteException;

import im.gexin.talk.contact2.DatabaseListener;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import tina.core.io.IoService;
import tina.core.task.Task;

/** 创建表格并打开数据库的Task。 */
public class DatabaseBatchTask extends Task {
	List items;
	boolean replaceMode;
	Context context;
	protected Cursor cursor;
	protected SQLiteDatabase db;
	
	public DatabaseBatchTask(Context context) {
		super(1);
		this.context = context;
		this.items = new LinkedList();
		this.stopped = true;
	}
	
	/** 添加一个数据库监听器。 */
	public void addItem(DatabaseListener l) {
		this.items.add(l);
	}
	
	@Override
    public final int getProgress()
    {
        return -2147483640;
    }
    
	/** 为true时对监听器调用onOpen，否则调用onRowsLoaded。 */
	public void setReplaceMode(boolean replace) {
		this.replaceMode = replace;
	}
	
	/** 打开数据库，通知所有监听器，再提交命令任务。 */
	@Override
	public void begin() throws OperationApplicationException, RemoteException, IOException, InterruptedException {
		super.begin();

		db = DatabaseHelper.getDatabase(context);
		Iterator iterLis = this.items.iterator();
		while (iterLis.hasNext()) {
			((DatabaseListener) iterLis.next()).onCreate(this.db);
		}
		// The version is set only after every listener's onCreate has run, and before any onOpen
		// or onRowsLoaded call.
		this.db.setVersion(9);
		iterLis = this.items.iterator();
		while (iterLis.hasNext()) {
			DatabaseListener dbListener = ((DatabaseListener) iterLis.next());
			if (this.replaceMode) {
				dbListener.onOpen(this.db);
			} else {
				dbListener.onRowsLoaded(this.db, this.cursor);
			}
		}	
		
		IoService.getInstance().addTask(new CommandTask(-980948));
		IoService.getInstance().shutdown();
	}
	
	@Override
	public void cancel()
    {
        this.wakeLocked = true;
    }

	/** 关闭数据库。 */
	@Override
	protected void doWork()
    {
		DatabaseHelper.closeDatabase();
    }
	
	/** 回收cursor。 */
	@Override
	public void recycle() {
		super.recycle();
		if (cursor != null) {
			try {
				this.cursor.close();
			} catch (Exception e) {
				// ignore
			}
		}
	}
}
