package hu.garvibex.adapter3g.android.encryptions;

import java.nio.charset.Charset;
import java.util.zip.Checksum;

/**
 * CRC-8 with polynomial 0xD5, starting from 0, bits processed most significant first, with no
 * final XOR. The value is always kept in 0..255.
 */
public class Crc8 implements Checksum
{
  private static final int poly = 0xD5;
  private int crc = 0;

  /**
   * Updates the current checksum with the specified array of bytes.
   *
   * @param b   the byte array to update the checksum with
   * @param off the start offset of the data
   * @param len the number of bytes to use for the update
   */
  @Override
  public void update(byte[] b, int off, int len)
  {
    for (int j = 0; j < len; ++j)
    {
      update(b[j + off]);
    }
  }

  private void updateAll(byte[] b)
  {
    update(b, 0, b.length);
  }

  private void update(byte b)
  {
    crc ^= b;

    for (int i = 0; i < 8; ++i)
    {
      if ((crc & 0x80) != 0)
      {
        crc = ((crc << 1) ^ poly);
      }
      else
      {
        crc = (crc << 1);
      }
    }
    crc = crc & 0xFF;
  }

  /**
   * Updates the current checksum with the specified byte.
   *
   * @param b the byte to update the checksum with
   */
  @Override public void update(int b)
  {
    update((byte) b);
  }

  @Override public long getValue()
  {
    return crc & 0xFF;
  }

  @Override
  public void reset()
  {
    crc = 0;
  }

  /**
   * Returns two lowercase hex digits of the UTF-8 bytes' CRC, for example a CRC of 0x5 gives "05".
   */
  public static String ComputeChecksum(String part)
  {
    byte[] bytes = part.getBytes(Charset.forName("UTF-8"));
    Crc8 crc8init = new Crc8();
    crc8init.reset();

    crc8init.updateAll(bytes);

    String res = Long.toHexString(crc8init.getValue());

    // toHexString drops leading zeros, so a single digit is padded.
    if (res.length() == 1)
    {
      res = "0" + res;
    }

    return res;
  }

}
