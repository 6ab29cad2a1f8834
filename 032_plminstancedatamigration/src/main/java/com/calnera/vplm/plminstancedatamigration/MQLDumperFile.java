/*
 * Writes the migration script as a UTF-8 text file. Comments become lines starting with "#", and
 * each MQL order ends with " ;" and a newline. Each modeler section starts with a blank line and a
 * comment that names the modeler.
 */
package com.calnera.vplm.plminstancedatamigration;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

class MQLDumperFile extends MQLDumper
{
  final String fileName;
  private Writer writer = null;

  MQLDumperFile(Migration parent, String fileName) 
  { 
    this.fileName = fileName; 
  }

  /**
   * Must run before any push method, because writer stays null until this call.
   */
  void init()throws IOException
  {
    this.writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(this.fileName),
                                                            "UTF8"));
  }

  void pushComment(String comment) throws IOException
  {
    // Text that contains a newline is not written at all, and an empty comment produces a bare "#"
    // line.
    if (comment.indexOf('\n')<0) {
      if (comment!=null && comment.length()>0) {
        this.writer.write("# ");
        this.writer.write(comment);
        this.writer.write("\n");
      } else {
        this.writer.write("#\n");
      }
    }
  }

  void startModeler(String modelerName) throws IOException
  {
    this.writer.write("\n");
    pushComment("Modeler "+modelerName);
  }

  void endModeler(String modelerName)
  {
  }

  void pushMqlOrder(String order) throws IOException
  {
    this.writer.write(order);
    this.writer.write(" ;\n");
  }

  /**
   * The null check makes close do nothing when init never ran or failed.
   */
  void close() throws IOException
  {
    if (this.writer!=null) {
      this.writer.flush();
      this.writer.close();
    }
  }
}
