package com.calnera.vplm.mqljgenerator;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * a FileSetOut which "opens" a zip file as a collection of output files
 *
 */
class FileSetOutZip extends FileSetOut {
    /** main generator */
    private final MQLGenerator gen;

    /** opened zip file */
    private final String zipFileName;

    /** charset used to encode characters in channel */
    private final String charsetName;

    /** currently opened entry */
    private String fileName = null;

    /** output stream on zip file */
    private ZipOutputStream zipOut = null;

    /** optional BufferedWriter above outputStreamWriter */
    private Writer writer = null;

    /** optional BufferedOutputStream above zipOut */
    private OutputStream outputStream = null;


    /**
     * create a FileSetOut from a gen + zipFileName
     * @param gen main generator
     * @param zipFileName pathname to zip file
     * @param charsetName charset used to encode characters
     */
    FileSetOutZip (MQLGenerator gen, String zipFileName, String charsetName) {
        // The archive file is not created until open() is called.
        this.gen = gen;
        this.zipFileName = zipFileName;
        this.charsetName = charsetName;
        }

    /**
     * create a FileSetOutZip from a gen + zipFileName (Charset is UTF8)
     * @param gen main generator
     * @param zipFileName pathname to zip file
     */
    FileSetOutZip (MQLGenerator gen, String zipFileName) {
        this(gen, zipFileName, "UTF8");
        }

    //
    //---- Object -------------------------------------------------------------
    //

    public String toString () {
       return "FileSetOutZip(" + zipFileName + ")";
       }


    //
    //---- abstract ----------------------------------------------------------
    //

    void open () throws IOException {
        gen.traceln("opening (write) zip file " + zipFileName);
        // This creates or truncates the target file; the entries are written through zipOut.
        zipOut = new ZipOutputStream(new FileOutputStream(new File(zipFileName)));
        }

    void close () throws IOException {
        // ZipOutputStream.close writes the archive's central directory. Without it, the zip file
        // is incomplete.
        zipOut.close();
        gen.traceln("closing (write) zip file " + zipFileName);
        }


    void openFile (String fileName) throws IOException {
        this.fileName = fileName;
        gen.traceln("  opening (write) " + zipFileName + "!" + fileName);
        // The check comes before putNextEntry, so a duplicate name never reaches the archive.
        ensureUnicity(fileName);
        ZipEntry entry = new ZipEntry(fileName);
        // putNextEntry ends the previous entry. writer and outputStream are not reset here because
        // both wrap zipOut, so the view created for the first entry keeps serving later ones.
        zipOut.putNextEntry(entry);
        }

    void closeFile () throws IOException {
        // Only a flush is done, not a close. Closing a wrapper would close zipOut and end the
        // whole archive. Flushing pushes buffered bytes into the current entry before the next
        // putNextEntry or close.
        if (writer != null) {
            writer.flush(); }
        if (outputStream != null) {
            outputStream.flush(); }
        // no close on zipOut
        gen.traceln("  closing (write) " + zipFileName + "!" + fileName);
        }

    /**
     * @return a BufferedOutputStream on current entry of zip file
     */
    OutputStream getOutputStream () {
        if ((writer == null) && (outputStream == null)) {
            // Only the first view requested is built, and it persists across entries. After
            // getWriter has been used, this returns null.
            outputStream = new BufferedOutputStream(zipOut); }
        return outputStream;
        }

    /**
     * @return a BufferedWriter on current entry of zip file
     * @throws UnsupportedEncodingException if the requested encoding is not supported
     */
    Writer getWriter () throws UnsupportedEncodingException {
        if ((writer == null) && (outputStream == null)) {
            // If getOutputStream was called earlier on this object, this returns null.
            writer = new BufferedWriter(new OutputStreamWriter(zipOut, charsetName)); }
        return writer;
        }


}
