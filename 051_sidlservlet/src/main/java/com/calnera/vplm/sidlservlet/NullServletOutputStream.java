/*
 * Keeps every byte written to it in memory so that a caller can read them all back with
 * getStreamContent.
 */
package com.calnera.vplm.sidlservlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.ServletOutputStream;

public class NullServletOutputStream extends ServletOutputStream {

	ByteArrayOutputStream _stream = new ByteArrayOutputStream();

	@Override
	public void write(int c) throws IOException {
		_stream.write(c);
	}

	public byte[] getStreamContent(){
		return _stream.toByteArray();
	}

}
