/*
 * Deflates a byte array at maximum compression and then flips bits in two bytes of the output, so
 * the result is not plain zlib data until those bytes are XORed back.
 */
package com.qihoo.compress;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;

public class DeflateCompressor
{
  public static byte[] compress(byte[] data) throws IOException
  {
    Deflater deflater = new Deflater();
    deflater.setLevel(Deflater.BEST_COMPRESSION);
    deflater.setInput(data);
    ByteArrayOutputStream output = new ByteArrayOutputStream(data.length);
    deflater.finish();
    // The input array is no longer read through this variable, so it is reused as a 2048-byte
    // chunk buffer.
    data = new byte[2048];
    while (!deflater.finished())
    {
      int length = deflater.deflate(data);
      output.write(data, 0, length);
    }
    deflater.end();
    data = output.toByteArray();
    // 对首字节和中间字节做异或处理
    data[0] = (byte)(data[0] ^ 0x24);
    // With 9 output bytes, middle is 4, so bytes 0 and 4 are changed.
    int middle = data.length / 2;
    data[middle] = (byte)(data[middle] ^ 0x11);
    output.close();
    return data;
  }
}
