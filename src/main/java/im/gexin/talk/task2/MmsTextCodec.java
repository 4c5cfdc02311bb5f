package im.gexin.talk.task2;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.Random;

/**
 * Text helpers of the messaging code: phone numbers in the one form conversations are keyed by,
 * the key of a group conversation, the URL-safe form of ids, and MMS file names.
 */
public class MmsTextCodec {
   private static final Random random = new Random();

   /**
    * Drops separators (spaces, dashes, brackets) and the country prefix, so "+86 138-0013-8000"
    * and "13800138000" give the same key. Null stays null.
    */
   public static String normalizeNumber(String number) {
      if(number == null) {
         return null;
      }

      StringBuilder sb = new StringBuilder(number.length());
      for(int i = 0; i < number.length(); i++) {
         char c = number.charAt(i);
         if(Character.isDigit(c) || c == '+' && sb.length() == 0 || c == ',' || c == '#' || c == '*') {
            sb.append(c);
         } else if(Character.isLetter(c) || c == '@') {
            // not a phone number (an email or a service name): kept as it is
            return number.trim();
         }
      }

      String result = sb.toString();
      if(result.startsWith("+86")) {
         result = result.substring(3);
      } else if(result.startsWith("0086")) {
         result = result.substring(4);
      }

      return result;
   }

   public static String normalize(String address) {
      return normalizeNumber(address);
   }

   public static String normalizeAddress(String address) {
      return normalizeNumber(address);
   }

   /**
    * The key of a group conversation: its normalized numbers joined by commas.
    */
   public static String joinAddresses(String[] addresses) {
      StringBuilder sb = new StringBuilder();
      for(String address : addresses) {
         if(address == null) {
            continue;
         }

         if(sb.length() > 0) {
            sb.append(',');
         }

         sb.append(normalizeNumber(address));
      }

      return sb.toString();
   }

   /**
    * URL-safe Base64 of the text's UTF-8 bytes, without padding.
    */
   public static String encode(String text) {
      try {
         return Base64.encodeToString(text.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
      } catch (UnsupportedEncodingException e) {
         return text;
      }
   }

   public static String encode(long id) {
      return encode(String.valueOf(id));
   }

   /**
    * The text of an MMS text part as the provider stores it.
    */
   public static String decodeText(Object content) {
      return content == null ? null : content.toString();
   }

   /**
    * A file name of the given length, of lower-case letters and digits.
    */
   public static String randomName(int length) {
      String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
      StringBuilder sb = new StringBuilder(length);
      for(int i = 0; i < length; i++) {
         sb.append(chars.charAt(random.nextInt(chars.length())));
      }

      return sb.toString();
   }

   /**
    * Stored MMS files carry a trailing "gx" (MmsManager.buildFilePath). A file of one's own or a
    * saved one is read from that path; a received one that is not saved yet lives without it.
    */
   public static String buildLocalPath(String path, boolean stored) {
      if(!stored && path.endsWith("gx")) {
         return path.substring(0, path.length() - 2);
      }

      return path;
   }
}
