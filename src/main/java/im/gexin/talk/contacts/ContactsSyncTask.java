package im.gexin.talk.contacts;

import android.content.Context;

import im.gexin.talk.d.net.HttpTask;
import im.gexin.talk.protocol.auth.AuthRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import tina.core.contact.ContactSession;

/**
 * Moves one package of a contacts backup between the phone and the sync server. The request
 * body is a header of "key=value" lines (action, account, meta, page, pages, offset), an empty
 * line, and for an upload the package's vCards. An upload is answered "auth:ok". A download is
 * answered "auth:ok", then "pages=" and "count=" lines (the packages and contacts the server
 * holds), an empty line and the package's vCards, which are kept in the download package file;
 * once the last package is in, the request is marked authorized with the contact count as its
 * code, which starts the restore.
 */
public class ContactsSyncTask extends HttpTask {

	final Context context;
	final ContactSyncTask owner;
	final AuthRequest request;
	final String accountName;
	final String backupMeta;
	int offset;
	int pageIndex;
	int pageCount;

	public ContactsSyncTask(Context context, ContactSyncTask owner, AuthRequest request,
			String accountName, String backupMeta) {
		super(request);
		this.context = context;
		this.owner = owner;
		this.request = request;
		this.accountName = accountName;
		this.backupMeta = backupMeta;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	/** Picks the package to move and builds the request body for it. */
	public void setPackageInfo(int pageIndex, int pageCount) {
		this.pageIndex = pageIndex;
		this.pageCount = pageCount;
		boolean upload = request.action == ContactSyncMode.uploadContacts;
		StringBuilder header = new StringBuilder();
		header.append("action=").append(upload ? "upload" : "download").append("\r\n");
		header.append("account=").append(accountName == null ? "" : accountName).append("\r\n");
		header.append("meta=").append(backupMeta == null ? "" : backupMeta).append("\r\n");
		header.append("page=").append(pageIndex).append("\r\n");
		header.append("pages=").append(pageCount).append("\r\n");
		header.append("offset=").append(offset).append("\r\n\r\n");
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			body.write(header.toString().getBytes("UTF-8"));
			if (upload) {
				body.write(ContactSession.readPackage(context, true, pageIndex));
			}
			request.setBody(body.toByteArray());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A download reply is read here: its package is stored before the request is parsed. */
	@Override
	public boolean shouldSkip(HttpResponse response) {
		if (request.action != ContactSyncMode.downloadContacts) {
			return false;
		}
		try {
			byte[] data = EntityUtils.toByteArray(response.getEntity());
			String text = new String(data, "UTF-8");
			int body = text.indexOf("\r\n\r\n");
			String head = body >= 0 ? text.substring(0, body) : text;
			int pages = 0;
			int count = 0;
			for (String line : head.split("\r\n")) {
				if (line.startsWith("pages=")) {
					pages = Integer.parseInt(line.substring(6).trim());
				} else if (line.startsWith("count=")) {
					count = Integer.parseInt(line.substring(6).trim());
				}
			}
			request.parseResponse(data);
			if (pages > 0) {
				ContactSession.writePackage(context, false, pageIndex,
						body >= 0 ? text.substring(body + 4).getBytes("UTF-8") : new byte[0]);
			}
			owner.pageCount = pages;
			if (pageIndex >= pages - 1) {
				request.authorized = true;
				request.code = count;
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return true;
	}
}
