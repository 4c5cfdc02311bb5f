package tina.core.contact;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import tina.core.task.AbstractTask;

/**
 * The outcome of a contacts backup step, posted to the task handlers: either the phone's
 * contacts were extracted into packages (packageCount files of vCards, changedCount contacts) or
 * downloaded contacts were restored (changedCount written). The package files live in the cache
 * folder, where the backup's temporary files are kept.
 */
public class ContactSession extends AbstractTask {

	/** Contacts per package file. */
	public static final int PACKAGE_SIZE = 50;

	private final boolean extracted;
	public int changedCount;
	public int packageCount;

	public ContactSession(boolean extracted, int changedCount, int packageCount) {

		this.extracted = extracted;
		this.changedCount = changedCount;
		this.packageCount = packageCount;
	}

	/** The file of package index: upload ones are extracted here, download ones restored. */
	public static File packageFile(Context context, boolean upload, int index) {

		return new File(context.getCacheDir(), (upload ? "contacts_up_" : "contacts_down_") + index
				+ ".vcf");
	}

	/** The bytes of a package file; none when it does not exist. */
	public static byte[] readPackage(Context context, boolean upload, int index) throws IOException {

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		File file = packageFile(context, upload, index);
		if (file.exists()) {
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
		}
		return out.toByteArray();
	}

	public static void writePackage(Context context, boolean upload, int index, byte[] data)
			throws IOException {

		OutputStream out = new FileOutputStream(packageFile(context, upload, index));
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	@Override
	public int getProgress() {

		return 3086;
	}

	public boolean isExtracted() {

		return extracted;
	}

	public boolean isRestored() {

		return !extracted;
	}

	public void release() {

		changedCount = 0;
		packageCount = 0;
	}
}
