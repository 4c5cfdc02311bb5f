/*
 * Image media part, type 2, whose content is its stored file path.
 */
package im.gexin.talk.media;

public class ImagePart extends MediaPart {

	ImagePart() {
		super(2);
	}

	public String getSourcePath() {		
		return getPath();
	}

	@Override
	public Object getContent() {		
		return getSourcePath();
	}
}
