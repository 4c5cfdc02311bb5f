/*
 * Base for the parts of a multimedia message. A subclass fixes the type code, and load stores the
 * payload as a file. The name and extension are either set explicitly or derived lazily from the
 * path, with a trailing gx removed.
 */
package im.gexin.talk.media;

import im.gexin.talk.contact.Request;
import im.gexin.talk.contact2.MmsManager;

import com.gexin.im.ui.MimeTypes;

public abstract class MediaPart {

	String path;
	int    size;

	private String name;
	private String extension;
	
	// 1 = text, 2 = image, 3 = audio
	private int type;
	
	MediaPart(int ty) {
		type = ty;
	}

	/**
	 * Returns -1 when writeFile yields no path. Otherwise it sets size, flags the request if the
	 * file sits under the given prefix, and returns 0.
	 */
	int load(byte[] buffer, int offset, int length, Request m) {
		path = MmsManager.getInstance().writeFile(m.serial, buffer, offset, length, name);
		if (path == null) {
			return -1;
		}
		if (path.startsWith("/sdcard/gexin/")) {
			m.flagged = true;
		}
		size = length;
		return 0;
	}
	
	public void setExtension(String e) {
		extension = e;
	}
	
	public abstract Object getContent();
	
	public void setName(String n) {
		name = n;
	}
	
	public String getPath() {
		return path;
	}
	
	/**
	 * Example: path /d/pic.jpggx yields and caches the name pic.jpg. getBaseName fills the same
	 * field, so whichever runs first fixes the name.
	 */
	public String getName() {
		if (name == null && path != null) {
			name = path.substring(path.lastIndexOf('/') + 1);
			int last;
			if (name.endsWith("gx")) {
				last = name.lastIndexOf("gx");
				name = name.substring(0, last);
			}
		}
		return name;
	}
	
	/**
	 * Takes the path from its last dot, dot included, minus any trailing gx; for example,
	 * /d/a.amrgx gives .amr. It then caches MimeTypes.fromExtension of that value.
	 */
	public String getExtension() {
		if (extension == null && path != null) {
			int index = path.lastIndexOf('.');
			if (index >= 0 && index + 1 <= path.length()) {
				String ext = path.substring(index);
				if (ext.endsWith("gx")) {
					ext = ext.substring(0, ext.lastIndexOf("gx"));
				}
				extension = MimeTypes.fromExtension(ext);
			} else {
				extension = MimeTypes.fromExtension("");
			}
		}
		return extension;
	}
	
	public String getBaseName() {
		if (name == null && path != null) {
			int last = path.lastIndexOf('/');
			if (last >= 0 && last + 1 <= path.length()) {
				name = path.substring(last + 1);
				if (name.endsWith("gx")) {
					last = name.lastIndexOf("gx");
					name = name.substring(0, last);
				}				
			} else {
				return name;
			}
		}
		return name;
	}

	public int getType() {
		return type;
	}
}
