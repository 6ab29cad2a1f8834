/*
 * Maps the attribute type and the flat-table column type onto one shared set of value kinds, so
 * later code can handle both through a single enum. A null type maps to null, and an unmatched
 * constant raises MQLGeneratorException.
 */
package com.calnera.vplm.mqljgenerator;

enum M1ValueType {
  BINARY, BOOLEAN, DATE, INTEGER, REAL, STRING;

  static M1ValueType get(M1Attribute.Type t) {
    if(t == null) {
      return null;
    }
    else {
      switch(t) {
        case BINARY:
          return M1ValueType.BINARY;

        case BOOLEAN:
          return M1ValueType.BOOLEAN;

        case DATE:
          return M1ValueType.DATE;

        case INTEGER:
          return M1ValueType.INTEGER;

        case REAL:
          return M1ValueType.REAL;

        case STRING:
          return M1ValueType.STRING;

        // Reached only for an attribute type constant not matched by the cases above.
        default:
          throw new MQLGeneratorException("Unexpected attribute type \"" + t + "\"");
      }
    }
  }

  static M1ValueType get(M1FlatTableColumn.Type t) {
    if(t == null) {
      return null;
    }
    else {
      switch(t) {
        case BINARY:
          return M1ValueType.BINARY;

        case BOOLEAN:
          return M1ValueType.BOOLEAN;

        case DATE:
          return M1ValueType.DATE;

        case INTEGER:
          return M1ValueType.INTEGER;

        case REAL:
          return M1ValueType.REAL;

        case STRING:
          return M1ValueType.STRING;

        // A reference column has no kind of its own, so its value is treated as a string.
        case REFERENCE:
          return M1ValueType.STRING;

        default:
          throw new MQLGeneratorException("Unexpected column type \"" + t + "\"");
      }
    }
  }
}
