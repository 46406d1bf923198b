/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 lowercase hex characters; if the
 * MD5 algorithm is unavailable, the stack trace is printed and an empty string is returned.
 */
package hu.garvibex.adapter3g.android.encryptions;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5
{
  public MD5() {}

  public static String md5(String s)
  {
    try
    {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      digest.update(s.getBytes());
      byte messageDigest[] = digest.digest();
      StringBuilder hexString = new StringBuilder();
      for (int i = 0; i < messageDigest.length; i++)
      {
        byte aMessageDigest = messageDigest[i];
        String h;
        // Each byte is padded to two digits, so byte 0x0A gives "a", then "0a".
        for (h = Integer.toHexString(0xff & aMessageDigest); h.length() < 2; h = (new StringBuilder()).append("0").append(h).toString()) { }
        hexString.append(h);
      }

      return hexString.toString();
    }
    catch (NoSuchAlgorithmException e)
    {
      e.printStackTrace();
    }
    return "";
  }
}
