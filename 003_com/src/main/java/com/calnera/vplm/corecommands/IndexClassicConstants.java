/*
 * Shared string constants for the index bridge: response XML fragments, the crawl query keywords
 * and INST/REF kinds matched in request text, and the selectables the crawl queries read.
 */
package com.calnera.vplm.corecommands;

/**
 * Constants used in the module
 */
public interface IndexClassicConstants
{
  String XML_OPEN = "<IDXResponse><Info><Query>";
  String XML_CLOSE = "</Query></Info>";
  String QUERY_ACCESS_LIST = "CRAWL_ACCESS_LIST";
  String QUERY_IOV_DOV = "CRAWL_IOV_DOV";
  String INST = "INST";
  String REF = "REF";

  /* Attributes used in crawler queries */
  String ATTR_PHYSICALID = "physicalid";
  String ATTR_OID = "oid";
  String ATTR_IOV_OID = "iov.oid";
  String ATTR_DOV_OID = "dov.oid";
  String ATTR_ACCESS_PASS = "access.pass";
  String ATTR_ACCESS_LIST = "accesslist";
}
