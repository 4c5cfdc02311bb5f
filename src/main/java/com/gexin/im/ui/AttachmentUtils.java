package com.gexin.im.ui;

import java.io.File;

/**
 * Gives the first element of a new message's {type, File} attachment: the file's content type.
 */
public final class AttachmentUtils
{
	private AttachmentUtils()
	{
	}

	public static String toUri(File file)
	{
		return MimeHelper.getMimeType(file);
	}
}
