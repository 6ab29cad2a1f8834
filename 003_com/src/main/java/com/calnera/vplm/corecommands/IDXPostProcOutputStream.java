/*
 * Turns an XML index response into a filtered copy of itself on the wrapped stream, while the
 * response is still being written. Bytes passed to write are queued in an IdxDynamicInputStream,
 * and a StAX event reader pulls events back out of that queue. Each ID element is gathered whole
 * and passed to the ID manager, each Row element to the row manager, and all other events go
 * straight to the event writer. Parsing only runs while more than MAX_BALISE_SIZE bytes are
 * queued, so the reader does not run out of bytes partway through an element. Callers must call
 * init first and finishJob last; the closing IDXResponse tag runs the final ID and row pass.
 */
package com.calnera.vplm.corecommands;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import matrix.db.Context;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

// Buffers the index response and post-processes its ID and Row elements before writing them out

public class IDXPostProcOutputStream extends OutputStream {

   private final XLogger _logger3DIndexResponse = XLoggerFactory.getXLogger(this.getClass() + ".3DIndexResponse");
   private final XLogger _loggerStack = XLoggerFactory.getXLogger(this.getClass() + ".stack");
   private final XLogger _log = XLoggerFactory.getXLogger(this.getClass());

   private IdxPostProcIDManager _IDManager = null;
   private IdxPostProcRowManager _RowManager = null;
   private OutputStream _os = null;

   /**
    * write appends to this queue and _reader consumes from it, so it is both the sink of this
    * stream and the source of the parser.
    */
   private IdxDynamicInputStream _is = null;
   /**
    * Created lazily, either in flushAux once enough bytes are queued or in finishJob, and reused
    * for the rest of the response.
    */
   private XMLEventReader _reader = null;
   private XMLEventWriter _writer = null;
   
   /**
    * Each timed interval is cut to whole milliseconds before it is added, so a 0.9 ms write
    * (900000 ns / 1000000) adds 0.
    */
   private long _elapsedTime = 0;
   /**
    * Milliseconds spent inside the ID and row managers, accumulated the same truncated way as
    * _elapsedTime.
    */
   private long _cpuTreatID = 0;
   private long _cpuTreatRow = 0;

   /**
    * Needs init to have run first, because it reads the query time kept by _IDManager; CPU is
    * elapsed time minus that query time.
    */
   public void printElapsedTime(){
      _log.info("Elapsed : "+_elapsedTime +" ms");
      _log.info("[IDXPostProcOutputStream] CPU : "+(_elapsedTime - _IDManager._msSpentOnQuery) +" ms");
      
   }

   
   
   
/**
 * These names carry no namespace, so only unprefixed elements in no namespace match them.
 */
static final QName      ID_TAG                  = new QName("ID");
   static final QName      ROW_TAG                 = new QName("Row");
   static final QName      RESPONSE_TAG            = new QName("IDXResponse");

   /**
    * Margin of unread bytes kept ahead of the parser. An element longer than this could reach the
    * end of the queue, and the reader would then see end of input.
    */
   static final int        MAX_BALISE_SIZE         = 200000;
   static final XMLEvent   _newLineEvent           = XMLEventFactory.newFactory().createCharacters("\n");

   /**
    * Context goes to the ID manager; with a null context the ID manager decides validity without
    * querying. If the writer cannot be created, the failure is only logged and _writer stays null.
    */
   public void init(Context context, OutputStream os) {
      _loggerStack.debug("init");
      _os = os;
      
      _is = new IdxDynamicInputStream();
      _IDManager = new IdxPostProcIDManager(context);
      _RowManager = new IdxPostProcRowManager();
      try {
         _writer = XMLOutputFactory.newInstance().createXMLEventWriter(_os);
      }
      catch(Exception e) {
         _log.info("init failed");
         _log.catching(e);
      }
   }

   /**
    * Errors from processing are not thrown: the reader is closed and the exception is logged. The
    * wrapped stream is not flushed here.
    */
   public void flush() {
      _loggerStack.debug("flush");
      try { flushAux(); }
      catch(Exception e) {
         try {
            _reader.close();
            _log.catching(e);
         }
         catch(Exception e3) { _log.catching(e3); }
      }
   }
   public void flushAux() throws Exception {// Parses only while more than MAX_BALISE_SIZE bytes are buffered
      _loggerStack.debug("flushAux");
      if(_is.available() <= MAX_BALISE_SIZE) return;
      // The reader is created only after the first time the threshold is crossed, so it starts
      // with a full margin of input.
      if(null == _reader) _reader = XMLInputFactory.newInstance().createXMLEventReader(_is);

      // The margin is checked again before each event, so parsing stops as soon as 200000 or fewer
      // bytes remain queued.
      while(_is.available() > MAX_BALISE_SIZE && _reader.hasNext())
         treatEvent();
      _writer.flush();
   }

   /**
    * Drains every remaining event whatever the threshold. Without this call, the tail of the
    * response, including the IDXResponse end tag that flushes pending IDs and rows, is never
    * written.
    */
   public void finishJob() throws Exception {
      _loggerStack.debug("finishJob");
      if(null == _reader) {
         _reader = XMLInputFactory.newInstance().createXMLEventReader(_is);
         if(null == _reader) throw new Exception("Cannot create XMLEventReader in post processing");
      }
      
      
      long i_begin = System.nanoTime();
      while(_reader.hasNext())
         treatEvent();
      _writer.flush();
      long i_end = System.nanoTime();
      _elapsedTime += (i_end - i_begin)/1000000;

   }

   /**
    * Failures from parsing or writing are wrapped in an IOException to fit the OutputStream
    * signature.
    */
   public void write(byte[] b, int off, int len) throws IOException {
      try {
         if(len == 0) return;
         if(_logger3DIndexResponse.isTraceEnabled()) {
            Arrays.toString(b);
            _logger3DIndexResponse.debug("\n[IdxSrv]"+new String(b,off, len).replace("\n", "\n[IdxSrv]"));
         }
         long i_begin = System.nanoTime();
         // The slice is copied because addBytes keeps the array itself, and the caller may reuse b
         // once write returns.
         byte[] temp = new byte[len];
         for(int i = 0; i < len; i++)
            temp[i] = b[off + i];
         _is.addBytes(temp);
         flushAux();
         long i_end = System.nanoTime();
         _elapsedTime += (i_end - i_begin)/1000000;
      }
      catch(Exception e) {
         throw new IOException(e);
      }
   }

   /**
    * Keeps only the low 8 bits of c. This path is not timed.
    */
   public void write(int c) throws IOException {
      try {
         _loggerStack.trace("write char");
         byte[] temp = new byte[1];
         temp[0] = (byte)c;
         _is.addBytes(temp);
         flushAux();
      }
      catch(Exception e) {
         throw new IOException(e);
      }
   }

   /**
    * A growing FIFO of byte arrays. _curs is the read offset inside the head array and
    * _remainingChar counts every unread byte across all arrays. Example: add 3 then 5 bytes and
    * read 4; the first array is removed, _curs is 1 in the second, and available() is 4.
    */
   static class IdxDynamicInputStream extends InputStream {

      private ArrayList<byte[]>    _bytes;
      private int                  _curs;
      private int                  _remainingChar;

      private final XLogger _log = XLoggerFactory.getXLogger(this.getClass());
      public IdxDynamicInputStream() {
         _bytes = new ArrayList<byte[]>();
         _curs = 0;
         _remainingChar = 0;
      }

      public void addBytes(byte[] b) {
         _bytes.add(b);
         _remainingChar += b.length;
      }

      public int read(byte[] b, int off, int len) throws IOException {
         if(b == null) { throw new NullPointerException(); }
         else if((off < 0) || (len < 0) || (len > b.length - off)) { throw new IndexOutOfBoundsException(); }
         else if(len == 0) { return 0; }
         // An empty queue reports end of stream even though more bytes may be added later, which
         // is why parsing is held back by the margin.
         if(_bytes.size() == 0) return -1;

         int tempInt = _bytes.get(0).length - _curs;
         // The head is used up: InputStream's default read(b, off, len) loops over read(), and
         // read() drops the spent array.
         if(tempInt == 0) return super.read(b, off, len);

         // The head holds fewer bytes than requested, so it is copied out, dropped, and the rest
         // is read from the next arrays. Example: 3 left, len 10, next array of 20 bytes gives 3 +
         // 7 = 10. A -1 from the recursion means only the 3 were available.
         if(tempInt < len) {
            for(int i = 0; i < tempInt; i++) {// I read all the buffer
               b[off + i] = _bytes.get(0)[_curs + i];
            }
            _curs += tempInt;
            _remainingChar -= tempInt;
            changeBuffer();
            int s = this.read(b, off + tempInt, len - tempInt);
            if(s == -1) return tempInt;
            else return (s + tempInt);
         }
         else {
            // This can leave the head exactly used up; the next call removes it through the
            // tempInt == 0 or read() path.
            for(int i = 0; i < len; i++) {
               b[off + i] = _bytes.get(0)[_curs + i];
            }
            _curs += len;
            _remainingChar -= len;
            return len;
         }
      }

      private void changeBuffer() {
         _curs = 0;
         _bytes.remove(0);
      }

      /**
       * A spent head array is removed lazily, on the first read after it runs out.
       */
      public int read() throws IOException {
         if(_bytes.size() == 0) return -1;

         if(_bytes.get(0).length <= _curs) { // I read all the buffer
            changeBuffer();
            if(_bytes.size() == 0) return -1;
         }
         byte b = _bytes.get(0)[_curs];
         _curs = _curs + 1;
         _remainingChar--;

         // The byte is masked so values 0x80 to 0xFF come back as 128 to 255.
         return b & 0xFF;
      }

      /**
       * There is no mark support; the call only logs. InputStream's default markSupported reports
       * false.
       */
      public void mark(int readLimit) {
         _log.info("Warning : IdxDynamicInputStream::mark is not supported");
         _log.catching(new Exception()); // TODO delete
      }

      /**
       * Exact count of unread bytes, which flushAux uses as its threshold.
       */
      public int available() {
         return _remainingChar;
      }

      public void reset() {
         _log.info("Warning : IdxDynamicInputStream::reset is not supported");
         _log.catching(new Exception()); // TODO delete
      }
   }

   /**
    * Handles one event per call. A start tag for ID or Row also consumes every event up to that
    * element's end tag. Each end tag is followed by an added newline, so the output layout comes
    * from here and not from the input's whitespace.
    */
   private void treatEvent() throws Exception {
      int state = -1;

      XMLEvent xmlEvent = (XMLEvent) _reader.next();
      if(xmlEvent.isStartElement()) {
         StartElement tbbStartElement = xmlEvent.asStartElement();

         if(tbbStartElement.getName().equals(ID_TAG)) {
            treatID(tbbStartElement, _reader, _writer); // Call Id treatment
         }
         else if(tbbStartElement.getName().equals(ROW_TAG)) {
            treatRow(xmlEvent.asStartElement(), _reader, _writer);
         }
         else {
            if(state == 0) _writer.add(_newLineEvent);
            _writer.add(xmlEvent);
         }
         state = 0;
      }
      else if(xmlEvent.isEndElement() && xmlEvent.asEndElement().getName().equals(RESPONSE_TAG)) {
         // End of the response: flush the pending IDs and rows before closing it
         _IDManager.postProcess(_RowManager, _writer);
         // Rows run after postProcess so that every ID they reference already has its final
         // number.
         _RowManager.treatRows(_IDManager, _writer);
         _writer.add(xmlEvent);
         _writer.add(_newLineEvent);
         state = 1;
      }
      else if(xmlEvent.isEndElement()) {
         _writer.add(xmlEvent);
         _writer.add(_newLineEvent);
         state = 1;
      }
      else if(xmlEvent.isCharacters() && xmlEvent.asCharacters().getData().contains("\n")) {
         // Any character data containing a newline is dropped; the newline after end tags stands
         // in for it.
         state = 2;
      }
      else {
         // All other events, such as text without a newline or the document start, pass through
         // unchanged.
         _writer.add(xmlEvent);
         state = 2;
      }
   }

   /**
    * Collects events from the start tag up to the first end tag named ID. If the reader runs out
    * first, it throws, which happens when the queued bytes are exhausted.
    */
   private void treatID(StartElement tbbStartElement, XMLEventReader reader, XMLEventWriter writer) throws Exception {
      _loggerStack.trace("treatId");
      ArrayList<XMLEvent> xmlEvents = new ArrayList<XMLEvent>();
      xmlEvents.add(tbbStartElement);
      XMLEvent xmlEvent;
      while(true) {// Root ID
         if(!reader.hasNext()) throw new IOException("Error : end of xml message reached");
         xmlEvent = reader.nextEvent();
         xmlEvents.add(xmlEvent);
         if(xmlEvent.isEndElement() && xmlEvent.asEndElement().getName().equals(ID_TAG)) {
            break;
         }
      }
      long i_begin = System.nanoTime();
      _IDManager.treatID(xmlEvents, writer, _RowManager);
      long i_end = System.nanoTime();
      _cpuTreatID += (i_end - i_begin)/1000000;
   }

   /**
    * The gathered row is only buffered in the row manager; it is written or dropped at the next
    * postProcess.
    */
   private void treatRow(StartElement tbbStartElement, XMLEventReader reader, XMLEventWriter writer) throws Exception {// Same as treat ID
      _loggerStack.trace("treatRow");
      ArrayList<XMLEvent> xmlEvents = new ArrayList<XMLEvent>();
      xmlEvents.add(tbbStartElement);
      XMLEvent xmlEvent;
      while(true) {
         if(!reader.hasNext()) throw new IOException("Error : end of xml message reached");
         xmlEvent = reader.nextEvent();
         xmlEvents.add(xmlEvent);
         if(xmlEvent.isEndElement() && xmlEvent.asEndElement().getName().equals(ROW_TAG)) {
            break;
         }
      }
      long i_begin = System.nanoTime();
      _RowManager.addRow(xmlEvents, _IDManager, writer);
      long i_end = System.nanoTime();
      _cpuTreatRow +=(i_end -i_begin)/1000000;
   }
}
