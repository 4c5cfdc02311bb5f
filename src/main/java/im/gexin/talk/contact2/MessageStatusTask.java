/*
 * Sets the status of message rows whose status is any of the given values, and can skip one
 * message type.
 */
package im.gexin.talk.contact2;

import android.content.ContentValues;
import android.content.Context;

import im.gexin.talk.d.db.DatabaseTask;

class MessageStatusTask extends DatabaseTask {

	final SmsMessageStore owner;
	final int messageType;
	final int status;

	MessageStatusTask(SmsMessageStore owner, Context context,
			String[] columns, int messageType, int status) {
		super(context, columns);
		this.owner = owner;
		this.messageType = messageType;
		this.status = status;
	}

	@Override
	public void execute() {
		// columns holds status values, not column names. For example, messageType 2 and values {1,
		// 3} give messagetype != 2 and (status = 1 or status = 3), with the values placed in the
		// clause unbound.
		StringBuffer sb = new StringBuffer();
		StringBuffer sql;
		if (messageType > 0) {
			sql = sb.append(" messagetype != ").append(
					String.valueOf(messageType)).append(" and ");
		}
		sql = sb.append(" (status = ");
		boolean first = true;
		for (String s : this.columns) {
			if (!first) {
				sb.append(" or status = ");
			}
			sb.append(s);
			first = false;
		}
		sql = sb.append(" ) ");
		ContentValues cv = new ContentValues();
		cv.put("status", status);
		db.update("message", cv, sql.toString(), null);
	}

}
