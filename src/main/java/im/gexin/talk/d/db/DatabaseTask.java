/*
 * Base for tasks that run one database operation: a subclass's execute works on db, opened in
 * begin, together with whichever input its constructor filled (columns, values, valuesArray,
 * payload or followUp). After execute returns, begin queues followUp on the IoService if one was
 * given. doWork closes the one database that DatabaseHelper shares with every task, so the next
 * getDatabase call by any task reopens it. recycle closes a cursor the subclass left open.
 */
package im.gexin.talk.d.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.RemoteException;

import java.io.IOException;

import tina.core.io.IoService;
import tina.core.task.Task;

/** 打开数据库并执行操作的Task。 */
public abstract class DatabaseTask extends Task
{
	protected String[] columns;
	protected ContentValues values;
	protected ContentValues[] valuesArray;
	protected Object payload;
	
	Context context;
	protected Cursor cursor;
	protected SQLiteDatabase db;
	
	/**
	 * Queued only after execute returns normally; if execute throws, it is not queued.
	 */
	public CommandTask followUp;

	public DatabaseTask(Context context, ContentValues values) {
		super(1);
		this.context = context;
		this.values = values;
	}
	public DatabaseTask(Context context, ContentValues[] values) {
		super(1);
		this.context = context;
		this.valuesArray = values;
	}
	public DatabaseTask(Context context) {
		super(1);
		this.context = context;
	}
	
	public DatabaseTask(Context context, String[] columns) {
		super(1);
		this.context = context;
		this.columns = columns;
	}
	
	public DatabaseTask(Context context, CommandTask followUp) {
		super(1);
		this.context = context;
		this.followUp = followUp;
	}
	
	public DatabaseTask(Context context, Object payload) {
		super(1);
		this.context = context;
		this.payload = payload;
	}
	
	@Override
    public final int getProgress()
    {
        return -2147483641;
    }
    
	/** 由子类实现这个方法。 */
	public abstract void execute();
	
	/** 打开数据库，执行execute，再提交后续任务。 */
	@Override
	public void begin() throws OperationApplicationException, RemoteException, IOException, InterruptedException {
		super.begin();
		this.db = DatabaseHelper.getDatabase(this.context);
		this.execute();
		if (this.followUp != null) {
			IoService.getInstance().addTask(followUp);
			IoService.getInstance().shutdown();
		}
	}
	
	@Override
	public void cancel() {
		this.stopped = true;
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
		
		// The isClosed check skips a cursor the subclass already closed, and an exception from
		// close is swallowed so recycle still completes.
		if (cursor != null && !cursor.isClosed()) {
			try {
				this.cursor.close();
			} catch (Exception e) {
				// ignore
			}
		}
	}
}
