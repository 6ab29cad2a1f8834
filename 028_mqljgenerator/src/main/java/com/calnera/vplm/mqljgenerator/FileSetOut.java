package com.calnera.vplm.mqljgenerator;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.HashSet;

/**
 * an abstract output fileset, can be a base directory or a zip file
 * @see FileSetOutDir
 * @see FileSetOutZip
 *
 */
abstract class FileSetOut {
    /**
     * set of paths of files opened so far, used to forbid reopening of same path
     */
    private HashSet<String> files = new HashSet<String>();

    abstract void open () throws IOException;
    abstract void close () throws IOException;

    abstract void openFile (String fileName) throws IOException;
    abstract void closeFile () throws IOException;

    /**
     * @return a BufferedOutputStream on current file of fileset
     */
    abstract OutputStream getOutputStream ();

    /**
     * @return a BufferedWriter on current file of fileset
     * @throws UnsupportedEncodingException if the requested encoding is not supported
     */
    abstract Writer getWriter() throws UnsupportedEncodingException;

    /**
     * record the fact that a file has been opened
     * @param fileName relative pathname of file inside fileset (can only be opened once!)
     */
    protected void ensureUnicity(String fileName) {
        // HashSet.add returns false when the path is already present. The set is never cleared, so
        // a path can be opened only once over this object's whole life, even after close().
        if (!files.add(fileName)) {
            throw new MQLGeneratorException("FileSetOut duplicated entry " + fileName); }
        }

}
