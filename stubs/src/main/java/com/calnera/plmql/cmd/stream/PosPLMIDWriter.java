// Stand-in for the query engine's P&O identifier writer: the plain "type/pid/lid/majorid" form (PLMID.toPLMQLFormat) an expand plug-in hands to its base.
package com.calnera.plmql.cmd.stream;

public class PosPLMIDWriter {
}
