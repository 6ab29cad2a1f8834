package com.calnera.vplm.corecommands;

import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlInputStream;
import com.calnera.vplm.session.VPLMContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Presents a CATISidlInputStream as a java.io.InputStream and copies each byte actually read into
 * the request capture file from sidlStreamTrace. When capture is off, that file stream is null and
 * reads pass straight through. Mark, reset and skip throw.
 */
public final class sidlInputStream extends InputStream
{
  private final CATISidlInputStream stream;
  private OutputStream              _rawOutput;
  private OutputStream              _decodedOutput;
  private final XLogger             _logger = XLoggerFactory.getXLogger(getClass().getName()); 

  public sidlInputStream(final CATISidlInputStream input, final sidlStreamTrace sst, final VPLMContext ctx, final boolean _bLoginProcessor)
  {
    stream = input;
    // Null when capture is off or the file could not be opened, so every read checks it before
    // copying.
    _rawOutput = sst.getStreamForInputRequest();
    _decodedOutput = sst.getStreamForInputRequestDecoded();
  }

  @Override
  public int available() throws IOException
  {
    return stream.available();
  }

  @Override
  public void close() throws IOException
  {
      stream.close();
  }

  @Override
  public void mark(int readlimit)
  {
    throw new RuntimeException();
  }

  @Override
  public boolean markSupported()
  {
    // Returning false tells callers that mark and reset, both of which throw, are not available.
    return false;
  }

  @Override
  public int read() throws IOException
  {
    // The single-value read takes readInt from the wrapped stream; only a positive value is
    // copied, and OutputStream.write(int) keeps just its low 8 bits.
    final int posb = stream.readInt();
    if (_rawOutput != null && 0 < posb)
      _rawOutput.write(posb);
    return posb;
  }

  @Override
  public int read(byte[] b) throws IOException
  {
    final int all = stream.read(b);
    if (_rawOutput != null && 0 < all)
      _rawOutput.write(b, 0, all);
    return all;
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException
  {
    // Only the nb bytes actually filled, starting at off, are copied; a zero or negative count
    // copies nothing.
    final int nb = stream.read(b, off, len);
    if (_rawOutput != null && 0 < nb)
      _rawOutput.write(b, off, nb);
    return nb;
  }

  @Override
  public void reset()
  {
    throw new RuntimeException();
  }

  @Override
  public long skip(long n)
  {
    throw new RuntimeException();
  }

}
