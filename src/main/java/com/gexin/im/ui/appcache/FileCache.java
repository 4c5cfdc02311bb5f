/*
 * Writes streams to files under the external storage root, given paths relative to it. saveStream
 * creates the folder, then the file, then copies the stream in 256-byte chunks. It returns the
 * file, or null when the stream is null or any step fails.
 */
package com.gexin.im.ui.appcache;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCache {
	private int bufferSize = 256;
	/**
	 * Every path passed to this class is appended to this root.
	 */
	private String rootPath = Environment.getExternalStorageDirectory() + "/";
	
	public File createFile(String filePath) throws IOException {
		File file = new File(rootPath + filePath);
		// createNewFile leaves an existing file in place; the FileOutputStream opened in
		// saveStream then truncates it.
		file.createNewFile();
		return file;
	}
	
	public File createDir(String dirpath) {
		File dir = new File(rootPath + dirpath);
		// mkdir creates only the last folder level, and its result is not checked.
		dir.mkdir();
		return dir;
	}
	
	public boolean exists(String filePath) {
		File file = new File(rootPath + filePath);
		return file.exists();
	}
	
	public File saveStream(String dirPath, String filePath, InputStream inputStream) {
		File file = null;
		OutputStream opts = null;
		if (inputStream != null) {
			try {
				createDir(dirPath); //如果根路径不存在，还是写不进去的
				
				// The file path is joined directly to dirPath, so dirPath needs its own trailing
				// '/'. For example, "appdata/7/" plus "icon.png" gives "appdata/7/icon.png".
				file = createFile(dirPath + filePath);
				opts = new FileOutputStream(file);
				
				int length = -1;
				byte[] buffer = new byte[bufferSize];
				while ((length = inputStream.read(buffer)) != -1) {
					// A short read is copied into an array of exactly that length so that only the
					// bytes read are written. For example, 600 bytes go out as 256, 256, then 88.
					if (length == buffer.length)
						opts.write(buffer);
					else {
						byte[] tmp = new byte[length];
						System.arraycopy(buffer, 0 , tmp, 0, tmp.length);
						opts.write(tmp);
					}
				}
				opts.flush();
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure deletes the partial file, and the method returns null.
				if (file != null)
					file.delete();
				file = null;
			} finally {
				try {
					if (opts != null)
						opts.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return file;
	}
	
}
