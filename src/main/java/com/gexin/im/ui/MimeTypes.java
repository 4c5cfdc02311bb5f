package com.gexin.im.ui;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The content types of the attachments the app sends and receives, by file extension.
 */
public final class MimeTypes
{
	private static final Map<String, String> TYPES = new HashMap<String, String>();

	static
	{
		TYPES.put(".jpg", "image/jpeg");
		TYPES.put(".jpeg", "image/jpeg");
		TYPES.put(".png", "image/png");
		TYPES.put(".gif", "image/gif");
		TYPES.put(".bmp", "image/bmp");
		TYPES.put(".amr", "audio/amr");
		TYPES.put(".mp3", "audio/mpeg");
		TYPES.put(".wav", "audio/x-wav");
		TYPES.put(".mid", "audio/midi");
		TYPES.put(".midi", "audio/midi");
		TYPES.put(".aac", "audio/aac");
		TYPES.put(".txt", "text/plain");
		TYPES.put(".vcf", "text/x-vcard");
		TYPES.put(".smi", "application/smil");
		TYPES.put(".smil", "application/smil");
	}

	private MimeTypes()
	{
	}

	/**
	 * ext includes the dot, in any case (".JPG" gives "image/jpeg"). An unknown extension gives
	 * "application/octet-stream".
	 */
	public static String fromExtension(String ext)
	{
		String type = TYPES.get(ext.toLowerCase(Locale.US));
		return type != null ? type : "application/octet-stream";
	}
}
