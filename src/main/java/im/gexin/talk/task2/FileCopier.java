package im.gexin.talk.task2;

import android.net.Uri;

import com.gexin.im.GexinMainService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies MMS and image files between paths and the MMS provider's part streams, and writes
 * downloaded bytes and texts to files. Every method returns false when the copy fails.
 */
public class FileCopier {
   private static FileCopier instance;

   public static synchronized FileCopier getInstance() {
      if(instance == null) {
         instance = new FileCopier();
      }

      return instance;
   }

   private static boolean copy(InputStream in, OutputStream out) throws IOException {
      try {
         byte[] buffer = new byte[8192];
         int n;
         while((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
         }

         out.flush();
         return true;
      } finally {
         try {
            in.close();
         } finally {
            out.close();
         }
      }
   }

   private static OutputStream create(String path) throws IOException {
      File file = new File(path);
      File parent = file.getParentFile();
      if(parent != null && !parent.exists()) {
         parent.mkdirs();
      }

      return new FileOutputStream(file);
   }

   public boolean copyFile(String src, String dst) {
      try {
         InputStream in = new FileInputStream(src);
         OutputStream out;
         try {
            out = create(dst);
         } catch (IOException e) {
            in.close();
            throw e;
         }

         return copy(in, out);
      } catch (IOException e) {
         return false;
      }
   }

   public boolean copyFileToUri(String src, Uri uri) {
      try {
         OutputStream out = GexinMainService.instance.getContentResolver().openOutputStream(uri);
         if(out == null) {
            return false;
         }

         InputStream in;
         try {
            in = new FileInputStream(src);
         } catch (IOException e) {
            out.close();
            throw e;
         }

         return copy(in, out);
      } catch (Exception e) {
         return false;
      }
   }

   public boolean copyUriToFile(Uri uri, String dst) {
      try {
         InputStream in = GexinMainService.instance.getContentResolver().openInputStream(uri);
         if(in == null) {
            return false;
         }

         OutputStream out;
         try {
            out = create(dst);
         } catch (IOException e) {
            in.close();
            throw e;
         }

         return copy(in, out);
      } catch (Exception e) {
         return false;
      }
   }

   public boolean writeBytes(String path, byte[] data) {
      if(path == null || data == null) {
         return false;
      }

      try {
         OutputStream out = create(path);
         try {
            out.write(data);
         } finally {
            out.close();
         }

         return true;
      } catch (IOException e) {
         return false;
      }
   }

   public boolean writeText(String path, String text) {
      try {
         return text != null && writeBytes(path, text.getBytes("UTF-8"));
      } catch (IOException e) {
         return false;
      }
   }
}
