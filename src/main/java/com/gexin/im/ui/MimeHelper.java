package com.gexin.im.ui;

import java.io.File;

/**
 * The content type of an attachment file, from the extension of its name.
 */
public final class MimeHelper
{
	private MimeHelper()
	{
	}

	public static String getMimeType(File file)
	{
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return MimeTypes.fromExtension(dot >= 0 ? name.substring(dot) : "");
	}
}
