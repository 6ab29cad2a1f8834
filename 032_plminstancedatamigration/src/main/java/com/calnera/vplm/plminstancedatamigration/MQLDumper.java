/*
 * Defines where the generated migration script goes. Migration sends each call to every dumper:
 * init first, then comments and MQL orders grouped between startModeler and endModeler for each
 * modeler, and close last.
 */
package com.calnera.vplm.plminstancedatamigration;

import java.io.IOException;

import matrix.util.MatrixException;

abstract class MQLDumper
{
  abstract void init()                           throws IOException, MatrixException; 
  abstract void pushComment(String comment)      throws IOException, MatrixException;
  abstract void startModeler(String modelerName) throws IOException, MatrixException;
  abstract void endModeler(String modelerName)   throws IOException, MatrixException;
  abstract void pushMqlOrder(String order)       throws IOException, MatrixException;
  abstract void close()                          throws IOException, MatrixException;
}
