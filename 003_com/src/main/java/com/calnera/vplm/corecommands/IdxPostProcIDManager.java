/*
 * Decides which ID elements of an index response are kept, gives kept ones consecutive numbers,
 * and writes them out. treatID records one slot per ID: 1 when no check is needed, or a
 * placeholder 0 when NeedPostProc is "1" (reference) or "2" (instance), queuing its decoded
 * PhyLoId for a batched lookup. postProcess checks the queued ids by selecting physicalid for
 * business objects or relationships through the context, then numbers and writes the kept
 * elements. The row manager then calls newIDIndex to map an original 1-based position to its new
 * number, where 0 means dropped.
 */
package com.calnera.vplm.corecommands;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.bind.DatatypeConverter;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.XMLEvent;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.db.Relationship;
import matrix.db.RelationshipWithSelectList;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class IdxPostProcIDManager {

   private final XLogger          _log                     = XLoggerFactory.getXLogger(this.getClass());

   static final QName             MAYBE_TAG               = new QName("NeedPostProc");
   static final QName             PHYLOID_TAG             = new QName("PhyLoId");

   static final String            MQL_PHYSICALID          = new String("physicalid");
   static final String            MQL_TO_PHYSICALID       = new String("to.physicalid");

   /**
    * Values of the NeedPostProc attribute. Any value other than "1" or "2", or no attribute at
    * all, keeps the ID without a check.
    */
   static final String            NO_POSTPROC_TAG         = new String("0");
   static final String            REF_POSTPROC_TAG        = new String("1");
   static final String            INST_POSTPROC_TAG       = new String("2");

   /**
    * A batch is resolved early when this many lookups are pending, so no single query grows past
    * 100000 ids.
    */
   private static final int       MAX_SECUREQUEST_SIZE    = 100000;
   private static final int       MAX_NOTCOMPUTED_ID_SIZE = 100000;
   static final XMLEvent          _newLineEvent           = XMLEventFactory.newFactory().createCharacters("\n");

   private Context                _context;
   /**
    * One entry per ID in arrival order; entry i stands for original ID number i+1. Entries before
    * _IDComputedNumber hold the final number or 0; later ones still hold the 1/0 flag.
    */
   private ArrayList<Integer>     _IDs;
   private int                    _IDComputedNumber;
   /**
    * Last number given out. It carries across batches, so numbering runs through the whole
    * response.
    */
   private int					  _lastValidID;
   
   /**
    * Milliseconds spent in the two database queries, read by the output stream's timing log.
    */
   public int 					  _msSpentOnQuery;
  

   /**
    * 1-based positions in _IDs (the size right after the add), parallel by index to
    * _maybePhyloIDRef.
    */
   private ArrayList<Integer>     _maybeIndicesRef;                                                    // Keep indice
   private ArrayList<String>      _maybePhyloIDRef;
   private ArrayList<Integer>     _maybeIndicesInst;                                                   // Keep indice
   private ArrayList<String>      _maybePhyloIDInst;

   /**
    * Buffered events of each ID since the last postProcess; the ID at _IDs index i is at i -
    * _IDComputedNumber here.
    */
   private ArrayList<ArrayList<XMLEvent>> _eventsToTreat;                                              // Events when maybe

   // Constructor
   public IdxPostProcIDManager(Context context) {
      _IDs = new ArrayList<Integer>();
      _IDComputedNumber = 0;
      _lastValidID = 0;

      _maybeIndicesRef = new ArrayList<Integer>();
      _maybePhyloIDRef = new ArrayList<String>();
      _maybeIndicesInst = new ArrayList<Integer>();
      _maybePhyloIDInst = new ArrayList<String>();

      _eventsToTreat = new ArrayList<ArrayList<XMLEvent>>();

      _context = context;
      _msSpentOnQuery = 0;
   }

   /**
    * idIndex is 1-based; true once a postProcess has covered that position.
    */
   public boolean validityHasBeenComputed(int idIndex) {
      return (idIndex <= _IDComputedNumber);
   }

   /**
    * Maps a 1-based original position to its final number, or 0 if dropped. Before postProcess
    * covers the position, it returns the raw 1/0 flag instead.
    */
   public int newIDIndex(int idIndex) {
      return _IDs.get(idIndex - 1);
   }

   public void treatID(ArrayList<XMLEvent> xmlEvents, XMLEventWriter writer, IdxPostProcRowManager _RowManager) throws Exception {
      try {
         Iterator<Attribute> iter = xmlEvents.get(0).asStartElement().getAttributes();

         boolean maybe = false;
         String maybePhyloId = null;
         boolean inst = false;

         while(iter.hasNext()) {
            Attribute attr = iter.next();
            if(attr.getName().equals(MAYBE_TAG)) {
               if(attr.getValue().equals(REF_POSTPROC_TAG)) {
                  maybe = true;
                  inst = false;
               }
               else if(attr.getValue().equals(INST_POSTPROC_TAG)) {
                  maybe = true;
                  inst = true;
               }
            }
            else if(attr.getName().equals(PHYLOID_TAG)) {
               // When PhyLoId is absent, the queued id stays null.
               maybePhyloId = convertToHexa(attr.getValue());
            }

         }
         if(maybe) {
            _IDs.add(0);
            if(inst) {
               _maybeIndicesInst.add(_IDs.size());
               _maybePhyloIDInst.add(maybePhyloId);
            }
            else {
               _maybeIndicesRef.add(_IDs.size());
               _maybePhyloIDRef.add(maybePhyloId);
            }
         }
         else {
            _IDs.add(1);
         }
         _eventsToTreat.add(xmlEvents);

         // Either limit resolves everything pending and also writes the rows buffered so far, so
         // memory stays bounded.
         if(MAX_SECUREQUEST_SIZE <= (_maybePhyloIDInst.size() + _maybePhyloIDRef.size())) {
            postProcess(_RowManager, writer);
            _RowManager.treatRows(this, writer);
         }
         else if(MAX_NOTCOMPUTED_ID_SIZE <= (_IDs.size() - _IDComputedNumber)) {
            postProcess(_RowManager, writer);
            _RowManager.treatRows(this, writer);
         }
      }
      catch(Exception e) {
         _log.catching(e);
         throw e;
      }
   }

   /**
    * Decodes base64, formats the bytes as upper-case hex and keeps the first half of the hex text.
    * Example: 32 decoded bytes give 64 hex characters, of which the first 32 (the first 16 bytes)
    * are returned.
    */
   public String convertToHexa(String str) {
      String strAux = DatatypeConverter.printHexBinary(DatatypeConverter.parseBase64Binary(str));
      return strAux.substring(0, strAux.length() / 2);
   }

   /**
    * Resolves every pending ID, writes the kept ones, and resets the pending lists. It must run
    * before the row manager's treatRows, which reads the numbers set here.
    */
   public void postProcess(IdxPostProcRowManager _RowManager, XMLEventWriter writer) throws Exception {


      _log.info("[IndexBridgeProcessorTxt] Number of maybe ref returned by index : {}", _maybeIndicesRef.size());// Log
      _log.info("[IndexBridgeProcessorTxt] Number of maybe inst returned by index : {}", _maybeIndicesInst.size());// Log
      try {
         int stopRef = _maybeIndicesRef.size();
         if(stopRef != 0) {
            if(_context == null) {
               // Without a context no query is made. Reference i is kept when i is 0 or i >
               // stopRef/2; for stopRef 4, i = 0 and 3 are kept and i = 1 and 2 are dropped.
               for(int i = 0; i < stopRef; i++) {
                  _IDs.set(_maybeIndicesRef.get(i) - 1, ((i <= stopRef / 2) && (i != 0)) ? 0 : 1);// Half ok, half nok (first is ok)
               }
            }
            else {
               String[] phyloIDs = new String[stopRef];
               for(int i = 0; i < stopRef; i++) {
                  phyloIDs[i] = _maybePhyloIDRef.get(i);
               }
               StringList selectPhysicalId = new StringList();
               selectPhysicalId.addElement(MQL_PHYSICALID);
               HashSet<String> physicalIds = new HashSet<String>();

               long i_begin = System.nanoTime();
               // One batched select for all pending references.
               BusinessObjectWithSelectList boWithSelectList = BusinessObject.getSelectBusinessObjectData(_context, phyloIDs, selectPhysicalId);
               long i_end = System.nanoTime();
               _msSpentOnQuery += (i_end - i_begin)/1000000;

               // A reference is kept only if the returned physicalid string equals its decoded hex
               // string exactly, case included, since HashSet compares strings by equals.
               for(int i = 0; i < boWithSelectList.size(); i++) {
                  physicalIds.add(boWithSelectList.getElement(i).getSelectData(MQL_PHYSICALID));
               }
               for(int i = 0; i < stopRef; i++) {
                  if(physicalIds.contains(phyloIDs[i])) _IDs.set(_maybeIndicesRef.get(i) - 1, 1);
                  else _IDs.set(_maybeIndicesRef.get(i) - 1, 0);
               }
               _log.info("[IndexBridgeProcessorTxt] Number of maybe ref ok for base : {}", boWithSelectList.size());// Log
            }
         }
         int stopInst = _maybeIndicesInst.size();
         RelationshipWithSelectList relWithSelectList = null;
         if(stopInst != 0) {
            if(_context == null) {
               // Without a context, every pending instance is kept.
               for(int i = 0; i < stopInst; i++) {
                  _IDs.set(_maybeIndicesInst.get(i) - 1, 1);
               }
            }
            else {
               String[] phyloIDs = new String[stopInst];
               for(int i = 0; i < stopInst; i++) {
                  phyloIDs[i] = _maybePhyloIDInst.get(i);
               }
               StringList selectPhysicalId = new StringList();
               selectPhysicalId.addElement(MQL_PHYSICALID);
               HashSet<String> physicalIds = new HashSet<String>();

               long i_begin = System.nanoTime();
               relWithSelectList = Relationship.getSelectRelationshipData(_context, phyloIDs, selectPhysicalId);
               long i_end = System.nanoTime();
               _msSpentOnQuery += (i_end - i_begin)/1000000;

               for(int i = 0; i < relWithSelectList.size(); i++) {
                  physicalIds.add(relWithSelectList.getElement(i).getSelectData(MQL_PHYSICALID));
               }
               for(int i = 0; i < stopInst; i++) {
                  if(physicalIds.contains(phyloIDs[i])) _IDs.set(_maybeIndicesInst.get(i) - 1, 1);
                  else _IDs.set(_maybeIndicesInst.get(i) - 1, 0);
               }
               if(null != relWithSelectList) {
                  _log.info("[IndexBridgeProcessorTxt] Number of maybe inst ok for base : {}", relWithSelectList.size());// Log
               }
            }
         }

         // Goes over only the entries added since the last batch. Kept entries get the next number
         // and their events are written in arrival order; dropped ones stay 0 and are not written.
         // Example: _lastValidID 5 and flags [1,0,1] become 6, 0, 7.
         for(int i = _IDComputedNumber; i < _IDs.size(); i++) {
            if(_IDs.get(i) == 1) {
               _lastValidID++;
               _IDs.set(i, _lastValidID);
               ArrayList<XMLEvent> events = _eventsToTreat.get(i- _IDComputedNumber);
               try {
                  for(XMLEvent event : events)
                     writer.add(event);
                  writer.add(_newLineEvent);
               }
               catch(Exception e) {
                  // If writing one ID fails, it is only logged; its number stays assigned.
                  _log.catching(e);
               }
            }
         }
         _maybeIndicesRef.clear();
         _maybePhyloIDRef.clear();
         _maybeIndicesInst.clear();
         _maybePhyloIDInst.clear();
         _eventsToTreat.clear();

         // Every entry is now final, so the next batch starts after them.
         _IDComputedNumber = _IDs.size();
      }
      catch(Exception e) {
         _log.catching(e);
         throw e;
      }
   }
}
