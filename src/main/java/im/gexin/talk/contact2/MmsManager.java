package im.gexin.talk.contact2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import com.gexin.im.GexinMainService;
import com.gexin.im.R;

import im.gexin.talk.contact.Contact;
import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact.Request;
import im.gexin.talk.task2.FileCopier;
import im.gexin.talk.task2.MmsTextCodec;
import im.gexin.talk.task2.ProgressHandler;
import im.gexin.talk.task2.RandomIdGenerator;
import im.gexin.talk.media.MediaPart;
import im.gexin.talk.media.Paragraph;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

public class MmsManager {
	private static MmsManager instance;
	public static MmsManager getInstance() {
		return instance;
	}

	/**
	 * Only the first call creates the instance; later calls ignore s.
	 */
	public static MmsManager init(GexinMainService s) {
		if (null == instance)
			instance = new MmsManager(s);
		return instance;
	}

	/**
	 * getDirectory also creates the directory as a side effect. For example, name "a/b/pic.jpg",
	 * id 42, external storage and rename give "/sdcard/talkdata/_42/pic.jpggx".
	 */
	public static String buildFilePath(String name, long id,
			boolean use_external, boolean rename) {
		String path = getDirectory(id, use_external).concat("/")
				.concat(new File(name).getName());
		if (rename)
			path = path.concat("gx");
		return path;
	}

	/**
	 * Children are deleted depth-first, then the directory itself. The return value reflects only
	 * that final delete, which fails while any child remains.
	 */
	private boolean deleteRecursive(File fileOrDirectory) {
		for (File child : fileOrDirectory.listFiles()) {
			if (child.isDirectory())
				deleteRecursive(child);
			else
				child.delete();
		}
		return fileOrDirectory.delete();
	}

	/**
	 * Creates the directory when it is absent. If "_<id>" cannot be created on external storage,
	 * the path falls back to the last four digits of the id, so id 123456 maps to
	 * "/sdcard/talkdata/3456".
	 */
	public static String getDirectory(long id, boolean use_external) {
		File root = null;

		if (use_external) {
			root = new File("/sdcard/talkdata/".concat("_").concat(String.valueOf(id)).concat("/"));
			if (!root.exists() && !root.mkdirs()) {
				// fall back to a shorter folder name
				root = new File("/sdcard/talkdata/");
				if (!root.exists())
					root.mkdir();
				root = new File(root, String.valueOf(id % 10000));
				root.mkdir();
			}
		} else {
			File dir = instance.service.getDir("mms", Context.MODE_PRIVATE);
			root = new File(dir, "_" + String.valueOf(id));
			if (!root.exists())
				root.mkdir();
		}

		return root.getAbsolutePath();
	}

	public static final Uri mmsUri = Uri.parse("content://mms");

	/**
	 * The cache table starts with capacity 5 and grows as needed.
	 */
	private MmsManager(GexinMainService s) {
		this.service = s;
		entries = new Hashtable(5);
	}
	
	public GexinMainService service;
	/**
	 * Keys are Request.serial values; getCached and removeFromCache look entries up by the number
	 * they are given.
	 */
	Hashtable entries; // serial - request
	/**
	 * Running sum of the code field of every cached Request, checked against the 5,120,000 budget.
	 */
	int totalSize = 0;

	private Map sendStates = new HashMap();

	/**
	 * The argument is a provider row id; non-positive values mean the message was never stored, so
	 * nothing is deleted.
	 */
	private void deleteMessage(int pending_status) {
		if (pending_status > 0) {
			service.mmsObserver.busy = true;
			service.getContentResolver().delete(mmsUri, "_id = ".concat(String.valueOf(pending_status)), null);
			service.mmsObserver.busy = false;
		}
	}

	/**
	 * Returns the existing row id straight away when the contact already has a positive pending
	 * status, so repeated calls store the message only once. Otherwise it returns the new row id,
	 * or -1 if the provider rejects the insert.
	 */
	public int saveMessage(Request r, Contact c, Conversation conv,
			String content) {
		int ret = c.getPendingStatus();

		if (c.getPendingStatus() > 0)
			return ret;

		// The subject's UTF-8 bytes are reread as ISO-8859-1, one char per byte, so "é" becomes
		// the two chars "Ã©". syncRecent and loadAll reverse this when they read the subject back.
		if (null != content) {
			try {
				content = EncodingUtils.getString(content.getBytes("utf-8"),
						"iso-8859-1");
			} catch (UnsupportedEncodingException e) {
				content = "";
			}
		}

		int priority = conv.getPriority();
		String addr = conv.getKey();
		long date_second = c.getUpdateTime() / 1000L;
		long serial = r.serial;
		// Relation 3 is stored in box 1 and every other relation in box 2; the readers map box 1
		// back to type 3.
		int msg_box = (c.getRelation() == 3) ? 1
				: 2;

		service.mmsObserver.busy = true;
		
		int pending_id = -1;
		// A priority of -1 means the conversation has no thread yet. A temporary SMS supplies one,
		// and that SMS is deleted at the end or on insert failure.
		if (priority == -1) {
			// no thread yet: insert a placeholder sms to obtain a thread id
			pending_id = service.messageManager
					.insertPlaceholderSms(addr);
			priority = service.messageManager
					.getThreadId(pending_id);

			conv.setPriority(priority);
		}

		ContentValues values = new ContentValues();
		values.put("thread_id", priority);
		values.put("date", date_second);
		values.put("msg_box", msg_box);

		values.put("sub", content);
		values.put("sub_cs", 106);

		values.put("ct_t", "application/vnd.wap.multipart.related");
		values.put("m_type", 132);
		values.put("v", 16);
		values.put("pri", 129);
		values.put("d_rpt", 129);
		values.put("read", 1);
		// The unread count travels in m_size; the readers parse m_size back into setUnreadCount.
		values.put("m_size", c.getUnreadCount());

		Uri insert = service.getContentResolver().insert(mmsUri, values);
		if (null == insert) {
			if (pending_id != -1)
				service.messageManager.deleteSmsById(pending_id);
			service.mmsObserver.busy = false;
			return -1;
		}

		int id = Integer.parseInt(insert.toString().substring(
				mmsUri.toString().length() + 1));
		ret = id;

		// Add address
		Uri uri = Uri.parse("content://mms/" + id + "/addr");

		values.clear();
		values.put("msg_id", id);
		// For box 1 the remote address is the sender and the own number the recipient; the TO row
		// below swaps them.
		values.put("address", msg_box == 1 ? addr : BasicDataManager.phoneNumber);
		values.put("type", 137); // FROM
		values.put("charset", 106); // UTF-8
		service.getContentResolver().insert(uri, values);

		values.clear();
		values.put("msg_id", id);
		values.put("address", msg_box == 1 ? BasicDataManager.phoneNumber : addr);
		values.put("type", 151); // TO
		values.put("charset", 106); // UTF-8
		service.getContentResolver().insert(uri, values);

		// Add content
		Uri part_uri = Uri.parse("content://mms/" + id + "/part");

		// The SMIL part holds the request title as its text, and loadParts later reads that text
		// back as the contact's uuid.
		values.clear();
		values.put("mid", id);
		values.put("seq", -1);
		values.put("ct", "application/smil");
		values.put("chset", 106); // UTF-8
		values.put("cid", "<start>");
		values.put("cl", "smil.smi");
		values.put("text", r.title);
		service.getContentResolver().insert(part_uri, values);

		// images, sound, text and...
		Iterator itor = r.items.iterator();
		while (itor.hasNext()) {
			Paragraph p = (Paragraph) itor.next();
			Iterator itor_i = p.getItems().iterator();
			while (itor_i.hasNext()) {
				MediaPart item = (MediaPart) itor_i.next();

				String cl = item.getName();
				String ct = item.getExtension();
				String path = item.getPath();

				String item_content = null;
				// Type 1 items are text and are stored inline in the part row; all other items get
				// a data file instead.
				if (item.getType() == 1) {
					item_content = MmsTextCodec.decodeText(item
							.getContent());
				}

				values.clear();
				values.put("mid", id);
				values.put("seq", 0);
				values.put("ct", ct);
				values.put("name", cl);
				values.put("chset", 106); // UTF-8
				values.put("cl", cl);
				if (null != item_content) {
					values.put("text", item_content);
					// The content id is the name without its last extension, so "note.txt" gives
					// "<note>" and "readme" gives "<readme>".
					if (null != cl)
						values.put(
								"cid",
								"<"
										+ (cl.lastIndexOf('.') < 0 ? cl : cl.substring(0, cl.lastIndexOf('.')))
										+ ">");
				}
				Uri uri_item = service.getContentResolver().insert(
						part_uri, values);
				String uri_string = uri_item.toString();

				// The part id is the last path segment of the returned uri. _data is pointed at a
				// file named from the request serial and the part name, and only then are the
				// bytes copied to the part uri.
				if (null == item_content) {
					String unique_name = uri_string.substring(uri_string
							.lastIndexOf("/") + 1);
					int part_id = Integer.parseInt(unique_name);

					String data_path = "/data/data/com.android.providers.telephony/app_parts/PART_"
							+ serial + "-" + cl;

					values.clear();
					values.put("_data", data_path);

					service.getContentResolver().update(part_uri,
							values, "_id = ".concat(String.valueOf(part_id)), null);

					// copy file to content provider
					boolean copied = FileCopier.getInstance()
							.copyFileToUri(path, uri_item);
					if (!copied) {
						// a failed copy is ignored
					}
				}
			}
		}
		
		if (pending_id != -1)
			service.messageManager.deleteSmsById(pending_id);
		
		// Recording the row id makes any later call for this contact return early.
		c.setPendingStatus(id);
		service.mmsObserver.busy = false;
		return ret;
	}

	Request getCached(long number) {
		return (Request) entries.get(number);
	}

	/**
	 * On a cache miss the request is built by the media-side manager from the contact's uuid,
	 * number, storage flag and size. A null result is returned without being cached.
	 */
	public Request getOrLoad(Contact contact) {
		long number = contact.getNumber();

		Request ret = getCached(number);
		if (null == ret) {
			ret = im.gexin.talk.media.MmsManager.getInstance().createMessage(contact.getUuid(), number, contact.isNegative(), contact.getUnreadCount());
			if (null != ret)
				addToCache(ret);
			return ret;
		}
		return ret;
	}

	/**
	 * Writes into the contact's directory with the "gx" suffix, using external storage when it is
	 * mounted and sending UI update 63 otherwise. Returns the absolute path, or null if any step
	 * throws.
	 */
	public String writeFile(long id, byte[] data, int offset, int length,
			String name) {
		String ret = null;
		File f = null;
		OutputStream os = null;

		boolean use_external = isStorageMounted();
		if (!use_external)
			service.sendUiUpdate(63, null);

		String path = getDirectory(id, use_external);

		File dirs = new File(path);
		f = new File(buildFilePath(name, id, use_external, true));
		try {
			if (!dirs.exists())
				dirs.mkdir();
			if (!f.exists())
				f.createNewFile();
			os = new FileOutputStream(f);
			os.write(data, offset, length);
			os.flush();
			ret = f.getAbsolutePath();
		} catch (Exception e) {
		} finally {
			if (null != os) {
				try {
					os.close();
				} catch (IOException e) {}
			}
		}

		return ret;
	}

	/**
	 * Removes the entry with the smallest timestamp, one per pass, until size plus totalSize fits
	 * or the table is empty. For example, totalSize 5,000,000 plus size 200,000 exceeds the
	 * budget; evicting an entry of 150,000 leaves 4,850,000, which fits, so the loop stops.
	 */
	void evict(int size) {
		while ((size + totalSize > 5120000)
				&& !entries.isEmpty()) {
			Request d = null;
			long earliest = Long.MAX_VALUE;

			Enumeration e = entries.elements();
			while (e.hasMoreElements()) {
				Request dl = (Request) e.nextElement();
				if (dl.timestamp < earliest) {
					earliest = dl.timestamp;
					d = dl;
				}
			}

			totalSize -= d.code;
			entries.remove(d.serial);
			d.onReset();
		}
	}

	public void setSendState(long number, SendState send_state) {
		sendStates.put(number, send_state);
	}

	/**
	 * Reads only rows newer than since and with ids above smsVersion, newest first. Dates come
	 * back in seconds and are scaled to milliseconds to match saveMessage.
	 */
	public void syncRecent(SQLiteDatabase db, Cursor cursor, long since) {
		Cursor c = service.getContentResolver().query(Uri.parse("content://mms"),
				new String[] { "_id", "thread_id", "sub", "msg_box", "date",
						"m_size" }, "date > ? and _id>?", new String[] {
						String.valueOf(since),
						String.valueOf(BasicDataManager.smsVersion) }, "date desc");
		if (null == c)
			return;
		while (c.moveToNext()) {
			int id = c.getInt(0);
			int cid = c.getInt(1);
			String body = c.getString(2);
			int type = c.getInt(3);
			long date = c.getLong(4);
			date = date * 1000L;

			// A null or non-numeric size leaves the unread count at 0.
			int result = 0;
			try {
				result = Integer.parseInt(c.getString(5));
			} catch(NumberFormatException e) {}
			
			if (null != body) {
				try {
					body = EncodingUtils.getString(body.getBytes("iso-8859-1"),
							"utf-8");
				} catch (UnsupportedEncodingException e) {
					body = "";
				}
			}

			Contact contact = new Contact();
			contact.setPendingStatus(id);
			contact.setUpdateTime(date);
			contact.setSubType(BasicDataManager.nextMessageId());
			contact.setKind((byte) 2);
			contact.setSignature(body);
			contact.setType(1 == type ? 3
					: 2);
			// The random source is a placeholder; it is replaced by the conversation id once a
			// conversation is found.
			contact.setSource(RandomIdGenerator.getInstance().nextId());
			contact.setErrorCode((byte) 3);
			contact.setOptionBit((byte) 2, true);
			contact.setUnreadCount(result);
			contact.setOptionBit((byte) 1, true);

			// Because rows arrive newest first, the scan stops at the first message already known,
			// and every row after it is older.
			if (service.messageManager.isDuplicate(contact)) {
				break;
			}

			// A row is skipped when its address is absent, its parts fail to copy or its SMIL text
			// is absent.
			boolean result_flag = fillAddresses(id, contact);
			if (result_flag) {
				result_flag = loadParts(id, contact);
			}

			if (result_flag) {
				// The conversation is looked up in memory first, then in the database, and is
				// created only when both fail. A conversation that did not come from memory is
				// persisted.
				Conversation conv = service.conversationStore
						.getContactByPhone(contact.getAddress());
				// The lookup tries the store first, then the database. Failing both, it creates a
				// new conversation, flagged 7 when blacklist knows the address.
				if (null == conv) {
					conv = null;
					try {
						conv = service.conversationStore.loadContactByPhone(db, cursor, contact.getAddress());
					} catch (Exception ex) {
					}
					if (null == conv) {
						conv = new Conversation(BasicDataManager.nextContactId(),
								contact.getAddress());
						if (service.blacklist.contains(contact.getAddress())) {
							conv.addFlag(7);
						}
						conv.setSortOrder(0);
						conv.setPriority(cid);
						service.conversationStore.addContact(conv);
					}
					service.conversationStore.persistContact(conv);
				}
				
				// update conversation
				conv.setPriority(cid);
				contact.setSource(conv.getConversationId());
				// Incoming messages are queued through enqueueMessage, while outgoing ones go
				// through saveMessage.
				if (contact.getRelation() == 3) {
					conv.addIncoming(contact);

					service.messageManager
							.enqueueMessage(contact);
				} else {
					conv.addOutgoing(contact);

					service.messageManager
							.saveMessage(contact);
				}
			}
		}
		c.close();
	}

	/**
	 * Evicts before adding. A request larger than the whole budget empties the cache and is still
	 * added, so totalSize can exceed 5,120,000.
	 */
	public void addToCache(Request d) {
		if (d == null)
			return;
		if (d.code + totalSize > 5120000) {
			evict(d.code);
		}
		totalSize += d.code;
		entries.put(d.serial, d);
	}

	/**
	 * Covers ids up to smsVersion, the counterpart of syncRecent's ids above it. It reports
	 * progress 4 at start, 5 for each row and 6 at the end. Conversations are searched in the
	 * given list first, then in the store, then in the database. Hits from the store or database
	 * are added to the store's contacts, and new conversations go only into the given list.
	 */
	public void loadAll(List contacts, List conversations,
			ProgressHandler handler, SQLiteDatabase db) {
		Cursor c = service.getContentResolver().query(Uri.parse("content://mms"),
				new String[] { "_id", "thread_id", "sub", "msg_box", "date",
						"m_size" }, "_id<=?", new String[] { String
						.valueOf(BasicDataManager.smsVersion) }, null);
		if (null == c)
			return;

		int inc = 0;
		int total = c.getCount();

		if (null != handler) {
			handler.sendWhat(4);
		}

		while (c.moveToNext()) {
			if (null != handler)
				handler.sendProgress(5, ++inc, total);

			int id = c.getInt(0);
			int cid = c.getInt(1);
			String body = c.getString(2);
			int type = c.getInt(3);
			long date = c.getLong(4);
			date = date * 1000L;
			
			int result = 0;
			try {
				result = Integer.parseInt(c.getString(5));
			} catch(NumberFormatException e) {}

			if (null != body) {
				try {
					body = EncodingUtils.getString(body.getBytes("iso-8859-1"),
							"utf-8");
				} catch (UnsupportedEncodingException e) {
					body = "";
				}
			}

			Contact contact = new Contact();
			contact.setPendingStatus(id);
			contact.setUpdateTime(date);
			contact.setSubType(BasicDataManager.nextMessageId());
			contact.setKind((byte) 2);
			contact.setSignature(body);
			contact.setType(1 == type ? 3
					: 2);
			contact.setSource(RandomIdGenerator.getInstance().nextId());
			contact.setErrorCode((byte) 3);
			contact.setOptionBit((byte) 2, true);
			contact.setUnreadCount(result);
			contact.setOptionBit((byte) 1, true);

			boolean result_flag = fillAddresses(id, contact);
			if (result_flag) {
				result_flag = loadParts(id, contact);
			}

			if (result_flag) {
				Conversation conv = null;

				Iterator itor = conversations.iterator();
				while (itor.hasNext()) {
					Conversation act = (Conversation) itor.next();
					if (act.getKey() != null
							&& act.getKey().equals(contact.getAddress())) {
						conv = act;
						break;
					}
				}

				if (null == conv) {
					conv = service.conversationStore.getContactByPhone(contact.getAddress());
					if (null == conv) {
						try {
							conv = service.conversationStore.loadContactByPhone(db, null, contact.getAddress());
						} catch (Exception ex) {
						}
					}
					if (null != conv)
						service.conversationStore.contacts.add(conv);
				}

				if (null == conv) {
					conv = new Conversation(BasicDataManager.nextContactId(),
							contact.getAddress());
					if (service.blacklist.contains(contact.getAddress())) {
						conv.addFlag(7);
					}
					conv.setSortOrder(0);
					conversations.add(conv);
				}
				conv.setPriority(cid);
				contact.setSource(conv.getConversationId());

				if (contact.getRelation() == 3)
					conv.addIncoming(contact);
				else
					conv.addOutgoing(contact);

				contacts.add(contact);
			}
		}

		c.close();

		if (null != handler) {
			handler.sendWhat(6);
		}
	}

	/**
	 * Relation 3 reads the FROM (137) address and anything else the TO (151) address. Only the
	 * first matching row is used, and false means no address was found.
	 */
	public boolean fillAddresses(int id, Contact contact) {
		String sel = "type = "
				+ (contact.getRelation() == 3 ? "137"
						: "151");
		String addr = null;

		Uri uri = Uri.parse("content://mms/" + id + "/addr");
		Cursor addr_cursor = service.getContentResolver().query(uri,
				new String[] { "address" }, sel, null, null);
		if (null != addr_cursor) {
			while (addr_cursor.moveToNext()) {
				addr = addr_cursor.getString(0);
				break;
			}
		}

		if (null != addr_cursor)
			addr_cursor.close();

		if (null == addr)
			return false;
		contact.setAddress(MmsTextCodec.normalizeAddress(addr));
		return true;
	}

	/**
	 * getDirectory creates the directory before the check, so the directory usually exists and is
	 * then removed recursively.
	 */
	public boolean deleleteFiles(long serial, boolean use_external) {
		String path = getDirectory(serial, use_external);
		File f = new File(path);
		if (!f.exists())
			return true;
		return deleteRecursive(f);
	}

	/**
	 * The argument is used as a thread id, so every message in that thread is deleted.
	 */
	public void deleteThread(int pending_status) {
		if (pending_status > 0) {
			service.mmsObserver.busy = true;
			service.getContentResolver().delete(mmsUri, "thread_id = ".concat(String.valueOf(pending_status)), null);
			service.mmsObserver.busy = false;
		}
	}

	public boolean isStorageMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * The SMIL text becomes the uuid, text parts are written to files and other parts are copied
	 * from the provider. Success needs every copy to work and a SMIL part with text. With exactly
	 * two counted parts, the last part's type picks the preview label, so SMIL then "image/jpeg"
	 * gives the image string.
	 */
	public boolean loadParts(int id, Contact contact) {
		boolean result_flag = true;
		// set once the smil part's text has been read
		boolean readTextComplete = false;
		String content_type = null;
		int count = 0;

		boolean use_external = isStorageMounted();
		long number = contact.getNumber();

		Uri uri = Uri.parse("content://mms/" + id + "/part");
		Cursor cursor = service.getContentResolver().query(uri, new String[] { "_id",
				"ct", "cl", "text" }, null, null, null);
		while (null != cursor && cursor.moveToNext()) {
			int part_id = cursor.getInt(0);
			String ct = cursor.getString(1);
			String cl = cursor.getString(2);
			String text = cursor.getString(3);
			// Parts without a content type or name are neither counted nor used as the preview
			// type.
			if (null == cl || null == ct)
				continue;
			count++;
			if ("application/smil".equals(ct)) {
				if (null != text) {
					contact.setUuid(text);
					readTextComplete = true;
				}

			} else if ("text/plain".equals(ct)) {
				if (null != text) {
					String path = buildFilePath(cl, number, use_external, true);
					FileCopier.getInstance().writeText(path, text);
				}

			} else {
				Uri part_uri = Uri.parse("content://mms/part/"
						+ String.valueOf(part_id));
				String path = buildFilePath(cl, number, use_external, true);
				boolean copied = FileCopier.getInstance()
						.copyUriToFile(part_uri, path);
				if (!copied)
					result_flag = false;
			}

			content_type = ct;
		}

		if (null != cursor)
			cursor.close();

		if (!result_flag || !readTextComplete) {
			result_flag = false;
		} else {
			if (count == 2 && null != content_type) {
				if (content_type.startsWith("audio"))
					content_type = service.getString(R.string.mms_audio);
				else if (content_type.startsWith("image"))
					content_type = service.getString(R.string.mms_image);
				else
					content_type = service
							.getString(R.string.mms_other);
			} else {
				content_type = service.getString(R.string.mms_other);
			}
			contact.setPreview(content_type);
			// Records whether files went to external storage; removeMessage and getOrLoad pass
			// this flag back as the storage choice.
			contact.setNegative(use_external);
		}

		return result_flag;
	}

	/**
	 * Keeps totalSize in step with the table and resets the removed request; returns whether an
	 * entry existed.
	 */
	boolean removeFromCache(long serial) {
		Request d = (Request) entries.get(serial);
		if (null != d) {
			totalSize -= d.code;
			entries.remove(d.serial);
			d.onReset();
			return true;
		}
		return false;
	}

	/**
	 * Returns true for any non-null contact, whatever the deletes do. The provider row is found by
	 * pending status, while the cache entry and file directory are found by number.
	 */
	public boolean removeMessage(Contact contact) {
		if (null == contact)
			return false;
		contact.release();
		deleteMessage(contact.getPendingStatus());
		removeFromCache(contact.getNumber());
		deleleteFiles(contact.getNumber(), contact.isNegative());
		return true;
	}

	/**
	 * Returns the highest MMS row id, or 0 when the provider returns nothing.
	 */
	public int getLatestId() {
		int ret = 0;
		Cursor cursor = service.getContentResolver().query(Uri.parse("content://mms"),
				new String[] { "_id" }, null, null, "_id desc");
		if (null != cursor) {
			if (cursor.moveToFirst())
				ret = cursor.getInt(0);
			cursor.close();
		}
		return ret;
	}

	public SendState getSendState(long number) {
		return (SendState)sendStates.get(number);
	}

	/**
	 * Returns the removed state, or null if none was stored for that number.
	 */
	public SendState removeSendState(long number) {
		SendState ret = (SendState)sendStates.get(number);
		if (null != ret)
			sendStates.remove(number);
		return ret;
	}
}
