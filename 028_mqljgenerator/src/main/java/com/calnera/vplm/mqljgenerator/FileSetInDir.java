/*
 * Reads named files from one file-system folder, opening each as a raw byte stream that a caller
 * consumes either as bytes or as characters decoded with a charset, UTF8 by default. open checks
 * the folder and should precede openFile, which resolves names relative to it, and closeFile
 * closes the raw stream again. Only one file is open at a time, since each openFile replaces the
 * stream and resets both wrappers.
 */
package com.calnera.vplm.mqljgenerator;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

/** encapsulates a Filesystem folder for reading files */
class FileSetInDir extends FileSetIn {
  private final MQLGenerator gen;

  private final String inputDirName;

  private final String charsetName;

  /**
   * Null before the first openFile, so getExternalForm then ends in "null".
   */
  private String fileName        = null;

  private File inputDir          = null;

  private InputStream basicStream = null;

  private Reader reader           = null;

  private InputStream inputStream = null;

  /**
   * constructor
   * @param gen       gen
   * @param inputDirName the directory
   * @param charsetName charsetName
   */
  FileSetInDir(MQLGenerator gen, String inputDirName, String charsetName) {
    this.gen          = gen;
    this.inputDirName = inputDirName;
    this.charsetName  = charsetName;
  }

  /**
   * constructor
   * @param gen       gen
   * @param inputDirName the directory
   */
  FileSetInDir(MQLGenerator gen, String inputDirName) {
    this(gen, inputDirName, "UTF8");
  }
  
  /**
   * get a String representation
   * @return a String representation
   */
  public String toString() {
    return "FileSetInDir(" + inputDirName + ")";
  }

  /**
   * @see com.calnera.vplm.mqljgenerator.FileSetIn#open()
   */
  void open() {
    gen.traceln("opening (read)  directory " + inputDirName);
    inputDir = new File(inputDirName);
    // Fails at once on a missing path or a regular file, before any openFile tries to resolve
    // names against it.
    if (! inputDir.isDirectory()) {
      throw new MQLGeneratorException(
        "FileSetInDir.open : " + inputDirName + " is not a valide directory"
      );
    }
  }

  /**
   * @see com.calnera.vplm.mqljgenerator.FileSetIn#close()
   */
  void close() {
    // Only traces; a file left open by openFile is not closed here.
    gen.traceln("closing (read)  directory " + inputDirName);
  }

  /**
   * @see com.calnera.vplm.mqljgenerator.FileSetIn#openFile(String)
   */
  void openFile(String fileName) throws IOException {
    this.fileName = fileName;
    gen.traceln("  opening (read)  " + getExternalForm());
    // inputDir is null until open runs, and File then treats fileName as relative to the working
    // directory.
    File file = new File(inputDir, fileName);
    basicStream = new FileInputStream(file);
    // Resetting both wrappers lets the next getInputStream or getReader build a fresh wrapper over
    // the new stream.
    reader      = null;
    inputStream = null;
  }

  /**
   * @see com.calnera.vplm.mqljgenerator.FileSetIn#closeFile()
   */
  void closeFile() throws IOException {
    gen.traceln("  closing (read)  " + inputDirName + "/" + fileName);
    // Closes only the raw stream; a buffered wrapper over it is not closed separately.
    basicStream.close();
  }

  /**
   * @see com.calnera.vplm.mqljgenerator.FileSetIn#getInputStream()
   */
  InputStream getInputStream() {
    // Only one view per file: once getReader has built a reader, this returns null instead of a
    // second stream over the same bytes.
    if ((reader == null) && (inputStream == null)) {
      inputStream = new BufferedInputStream(basicStream);
    }
    return inputStream;
  }

  /**
   * @see com.calnera.vplm.mqljgenerator.FileSetIn#getReader()
   */
  Reader getReader() throws UnsupportedEncodingException {
    // After getInputStream this returns null; otherwise decodes with charsetName, and an unknown
    // charset name throws UnsupportedEncodingException.
    if ((reader == null) && (inputStream == null)) {
      reader = new BufferedReader(
        new InputStreamReader(basicStream, charsetName)
      );
    }
    return reader;
  }

  /**
   * @see com.calnera.vplm.mqljgenerator.FileSetIn#getExternalForm()
   */
  String getExternalForm() {
    return inputDirName + "/" + fileName;
  }
}
