package com.calnera.vplm.mqljgenerator;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * a FileSetIn which "opens" an entry of a zip file for reading
 *
 */
class FileSetInZip extends FileSetIn {
    /** main generator */
    private final MQLGenerator gen;

    /** opened zip file */
    private final String zipFileName;

    /** charset used to decode characters in channel */
    private final String charsetName;

    /** zip file */
    private ZipFile zipFile = null;

    /** currently opened entry */
    private String fileName = null;

    /** input stream on currently opened entry */
    private InputStream basicStream = null;

    /** optional BufferedReader above inputStreamReader */
    private Reader reader = null;

    /** optional BufferedInputStream above basicStream */
    private InputStream inputStream = null;


    /**
     * create a FileSetInZip from a gen + zipFileName
     * @param gen main generator
     * @param zipFileName pathname to zip file
     * @param charsetName charset used to decode characters
     */
    FileSetInZip (MQLGenerator gen, String zipFileName, String charsetName) {
        // No argument is checked here; nothing is opened until open() is called.
        this.gen = gen;
        this.zipFileName = zipFileName;
        this.charsetName = charsetName;
        }

    /**
     * create a FileSetInZip from a gen + zipFileName (Charset is UTF8)
     * @param gen main generator
     * @param zipFileName pathname to zip file
     */
    FileSetInZip (MQLGenerator gen, String zipFileName) {
        this(gen, zipFileName, "UTF8");
        }

    //
    //---- Object -------------------------------------------------------------
    //

    public String toString () {
       return "FileSetInZip(" + zipFileName + ")";
       }


    //
    //---- abstract ----------------------------------------------------------
    //

    void open () throws IOException {
        gen.traceln("opening (read)  zip file " + zipFileName);
        // Every later openFile call reads entries from this archive, so open() must run first.
        zipFile = new ZipFile(zipFileName);
        }

    void close () throws IOException {
        // Closing the archive also ends any entry stream still obtained from it.
        zipFile.close();
        gen.traceln("closing (read)  zip file " + zipFileName);
        }


    void openFile (String fileName) throws IOException {
        this.fileName = fileName;
        gen.traceln("  opening (read)  " + getExternalForm());
        // A null entry means the name is not in the archive: reported as FileNotFoundException,
        // as FileSetInDir does for a missing file.
        ZipEntry entry = zipFile.getEntry(fileName);
        if (entry != null) {
            basicStream = zipFile.getInputStream(entry); }
        else {
            throw new FileNotFoundException(getExternalForm()); }
        // Both views are cleared so the next getInputStream or getReader call builds a wrapper
        // over the new entry rather than the previous one.
        inputStream = null;
        reader = null;
        }

    void closeFile () throws IOException {
        if (basicStream != null) {
            basicStream.close(); }
        gen.traceln("  closing (read)  " + zipFileName + "!" + fileName);
        }

    /**
     * @return a BufferedInputStream on current entry of zip file
     */
    InputStream getInputStream () {
        // Only one view per entry is ever built. Once getReader has created a reader, this returns
        // null for the same entry.
        if ((reader == null) && (inputStream == null)) {
            inputStream = new BufferedInputStream(basicStream); }
        return inputStream;
        }

    /**
     * @return a BufferedReader on current entry of zip file
     * @throws UnsupportedEncodingException if the requested encoding is not supported
     */
    Reader getReader () throws UnsupportedEncodingException {
        // Mirrors getInputStream: after a byte stream has been created for this entry, this
        // returns null.
        if ((reader == null) && (inputStream == null)) {
            reader = new BufferedReader(new InputStreamReader(basicStream, charsetName)); }
        return reader;
        }

    String getExternalForm () {
        // Zip-style path of the current entry, for example "data.zip" and "dir/a.txt" give
        // "data.zip!dir/a.txt".
        return zipFileName + "!" + fileName;
        }


}
