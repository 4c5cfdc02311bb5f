package im.gexin.talk.task2;

import android.content.Context;

import java.io.File;

/**
 * Temporary files of a contacts backup or restore live in the app's cache folder.
 */
public class FileHelper {
   public static void deleteTempFiles(Context context) {
      File[] files = context.getCacheDir().listFiles();
      if(files != null) {
         for(File file : files) {
            if(file.isFile()) {
               file.delete();
            }
         }
      }
   }
}
