package com.calnera.vplm.mqljgenerator;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

/** base class for input iterators on file system */
abstract class FileSetIn {
  /** <i>open()</i> */
  abstract void open() throws IOException ;

  /** <i>close()</i> */
  abstract void close() throws IOException ;

  /** <i>openFile()</i> */
  abstract void openFile(String fileName) throws IOException ;

  /** <i>closeFile()</i> */
  abstract void closeFile() throws IOException ;

  /** <i>getInputStream()</i> */
  abstract InputStream getInputStream() ;

  /** <i>getReader()</i> */
  abstract Reader getReader() throws UnsupportedEncodingException ;

  /** get the external form */
  abstract String getExternalForm();
}
