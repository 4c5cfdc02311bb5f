/*
 * Audio media part, type 3, whose content is its stored file path; resolveUrl looks up a URL from
 * KeyedStringCache by serial and part name.
 */
package im.gexin.talk.media;

import im.gexin.talk.d.name.KeyedStringCache;

public class AudioPart extends MediaPart {

	private String cachedUrl;
	
	AudioPart() {
		super(3);
		cachedUrl = null;
	}

	public String getSourcePath() {		
		return path;
	}

	public String resolveUrl(long serial) {
		// Once a non-null URL is cached, the serial passed to later calls is ignored.
		if (cachedUrl == null) {
			cachedUrl = KeyedStringCache.getInstance().get(serial, getName());
		}
		return cachedUrl;
	}
	
	@Override
	public Object getContent() {
		return getSourcePath();
	}
}
