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

/**
 * a FileSetOut which "opens" a directory as a collection of output files
 *
 */
class FileSetOutDir extends FileSetOut {
    /** main generator */
    private final MQLGenerator gen;

    /** opened directory */
    private final String outputDirName;

    /** charset used to encode characters in channel */
    private final String charsetName;

    /** directory */
    private File outputDir = null;

    /** currently opened file */
    private String fileName = null;

    /** output stream on currently opened file */
    private OutputStream basicStream = null;

    /** optional BufferedWriter above outputStreamWriter */
    private Writer writer = null;

    /** optional BufferedOutputStream above basicStream */
    private OutputStream outputStream = null;


    /**
     * create a FileSetOut from a gen + outputDirName
     * @param gen main generator
     * @param outputDirName pathname to output directory
     * @param charsetName charset used to encode characters
     */
    FileSetOutDir (MQLGenerator gen, String outputDirName, String charsetName) {
        // Nothing is created on disk until open() is called.
        this.gen = gen;
        this.outputDirName = outputDirName;
        this.charsetName = charsetName;
        }

    /**
     * create a FileSetOutDir from a gen + outputDirName (Charset is UTF8)
     * @param gen main generator
     * @param outputDirName pathname to output directory
     */
    FileSetOutDir (MQLGenerator gen, String outputDirName) {
        this(gen, outputDirName, "UTF8");
        }

    //
    //---- Object -------------------------------------------------------------
    //

    public String toString () {
       return "FileSetOutDir(" + outputDirName + ")";
       }


    //
    //---- abstract ----------------------------------------------------------
    //

    void open () {
        gen.traceln("opening (write) directory " + outputDirName);
        outputDir = new File(outputDirName);
        // The result of mkdirs is not checked; an existing directory is accepted as is.
        outputDir.mkdirs();
        }

    void close () {
        gen.traceln("closing (write) directory " + outputDirName);
        }


    void openFile (String fileName) throws IOException {
        this.fileName = fileName;
        gen.traceln("  opening (write) " + outputDirName + "/" + fileName);
        // The duplicate check runs before any file is created, so a repeated path leaves the
        // existing file untouched.
        ensureUnicity(fileName);
        // File names use '/' as the separator. On platforms with another separator it is swapped,
        // for example "a/b.txt" becomes "a\b.txt" on Windows.
        String pathElems= File.separatorChar == '/' ? fileName : fileName.replace('/', File.separatorChar);
        File file = new File(outputDir, pathElems);
        // For a name with no '/', the parent is outputDir itself, so this is not null once open()
        // has run.
        File parent = file.getParentFile();
        parent.mkdirs();
        // FileOutputStream truncates any existing file of the same name.
        basicStream = new FileOutputStream(file);
        // Views are reset so the new file gets fresh wrappers over its own stream.
        writer = null;
        outputStream = null;
        }

    void closeFile () throws IOException {
        // Buffered data lives in the wrapper, not in basicStream. It must be flushed first, or
        // closing basicStream would drop it.
        if (writer != null) {
            writer.flush(); }
        if (outputStream != null) {
            outputStream.flush(); }
        basicStream.close();
        gen.traceln("  closing (write) " + outputDirName + "/" + fileName);
        }

    /**
     * @return a BufferedOutputStream on current file of directory
     */
    OutputStream getOutputStream () {
        // Only the first view requested is built. After getWriter, this returns null until the
        // next openFile.
        if ((writer == null) && (outputStream == null)) {
            outputStream = new BufferedOutputStream(basicStream); }
        return outputStream;
        }

    /**
     * @return a BufferedWriter on current file of directory
     * @throws UnsupportedEncodingException if the requested encoding is not supported
     */
    Writer getWriter () throws UnsupportedEncodingException {
        // After getOutputStream has been called for this file, this returns null.
        if ((writer == null) && (outputStream == null)) {
            writer = new BufferedWriter(new OutputStreamWriter(basicStream, charsetName)); }
        return writer;
        }

}
