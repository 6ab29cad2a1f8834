/*
 * Holds Row elements until the IDs they reference are resolved, then writes each one with
 * renumbered IDs or leaves it out. addRow only buffers the events; treatRows runs after the ID
 * manager's postProcess, handles rows in arrival order, and empties the buffer. In a row, the text
 * of the first ComplexID element is a comma list of original 1-based ID positions, each mapped
 * through newIDIndex.
 */
package com.calnera.vplm.corecommands;

import java.util.ArrayList;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class IdxPostProcRowManager {

   static final QName                    COMPLEXID_TAG = new QName("ComplexID");

   private ArrayList<ArrayList<XMLEvent>> _rows;
   private XMLEventFactory               _eventFactory;
   private XMLEvent                      _newLineEvent;

   private final XLogger                 _log          = XLoggerFactory.getXLogger(this.getClass());


   // Constructor
   public IdxPostProcRowManager() {
      _rows = new ArrayList<ArrayList<XMLEvent>>();
      _eventFactory = XMLEventFactory.newInstance();
      _newLineEvent = XMLEventFactory.newFactory().createCharacters("\n");
   }

   /**
    * Keeps the list itself; treatRow later replaces the ComplexID text inside it.
    */
   public void addRow(ArrayList<XMLEvent> xmlEvents, IdxPostProcIDManager iDManager, XMLEventWriter writer) {
      try {
            _rows.add(xmlEvents);
      }
      catch(Exception e) {
         _log.catching(e);
      }

   }

   public void treatRows(IdxPostProcIDManager iDManager, XMLEventWriter writer) throws Exception {
      for(int i = 0; i < _rows.size(); i++){
         treatRow(_rows.get(i), iDManager, writer);
      }
      _rows.clear();
   }

   // Returns 1 when the row was written, 0 when one of its IDs is not valid
   private int treatRow(ArrayList<XMLEvent> xmlEvents, IdxPostProcIDManager iDManager, XMLEventWriter writer) throws Exception {

      XMLEvent xmlEvent;
      StartElement tbbStartElement;
      for(int i = 0; i < xmlEvents.size(); i++) {
         xmlEvent = xmlEvents.get(i);
         if(xmlEvent.isStartElement()) {
            tbbStartElement = xmlEvent.asStartElement();
            if(tbbStartElement.getName().equals(COMPLEXID_TAG)) {
               if(xmlEvents.get(i+1).isCharacters()) {
                  String[] ids = xmlEvents.get(i+1).asCharacters().getData().split(",");

                  ArrayList<Integer> list = new ArrayList<Integer>();
                  for(int j = 0; j < ids.length; j++) {
                     // Example: text "3,7" where 3 maps to 2 and 7 maps to 5 becomes "2,5".
                     // parseInt throws on any part that is not a plain integer, such as one with
                     // spaces.
                     int id = iDManager.newIDIndex(Integer.parseInt(ids[j]));
                     //When an id is not valid, return 0
                     if(id == 0) return 0;
                     list.add(id);
                  }
                  String idStr = new String();
                  for(int j = 0; j < list.size() - 1; j++) {
                     idStr += Integer.toString(list.get(j));
                     idStr += ",";
                  }
                  idStr += Integer.toString(list.get(list.size() - 1));
                  xmlEvents.set(i+1, _eventFactory.createCharacters(idStr));
                  // Only the first ComplexID with text is rewritten.
                  break;
               }
            }
         }
      }
      for(int j = 0; j < xmlEvents.size(); j++){
         writer.add(xmlEvents.get(j));
      }
      writer.add(_newLineEvent);
      return 1;
   }
}
