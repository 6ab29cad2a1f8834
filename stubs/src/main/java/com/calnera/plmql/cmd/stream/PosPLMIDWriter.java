// Stand-in for the query engine's P&O identifier writer: the base an expand plug-in hands its identifiers to (PLMID.toPLMQLFormat).
package com.calnera.plmql.cmd.stream;

public class PosPLMIDWriter {
}
