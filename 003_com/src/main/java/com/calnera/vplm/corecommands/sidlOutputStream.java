package com.calnera.vplm.corecommands;

import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlOutputStream;
import com.calnera.vplm.session.VPLMContext;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Presents a CATISidlOutputStream as a java.io.OutputStream and tees each write. The bytes go
 * first to the response capture file from sidlStreamTrace when capture is on, then to the wrapped
 * stream.
 */
public final class sidlOutputStream extends OutputStream
{

  public final CATISidlOutputStream stream;
  private OutputStream              _rawOutput;
  private OutputStream              _encodedOutput;

  public sidlOutputStream(final CATISidlOutputStream output, final sidlStreamTrace sst, final VPLMContext ctx, final boolean _bLoginProcessor)
  {
    stream = output;
    _rawOutput = sst.getStreamForOuputRequest();
    _encodedOutput = sst.getStreamForOutputRequestCoded();
  }

  @Override
  public void close() throws IOException
  {
    // Only the wrapped stream is closed here; the capture file is left open.
    stream.close();
  }

  /**
   * Flush does nothing on either stream.
   */
  @Override
  public void flush()
  {
  }

  @Override
  public void write(byte[] b) throws IOException
  {
    if (_rawOutput != null)
      _rawOutput.write(b);
    stream.write(b);
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException
  {
    if (_rawOutput != null)
      _rawOutput.write(b, off, len);
    stream.write(b, off, len);
  }

  @Override
  public void write(int b) throws IOException
  {
    if (_rawOutput != null)
      _rawOutput.write(b);
    // The int is narrowed to its low byte, so for example 0x141 is sent as 0x41, the same byte the
    // capture file receives.
    stream.write(new byte[] { (byte) b });
  }

}
