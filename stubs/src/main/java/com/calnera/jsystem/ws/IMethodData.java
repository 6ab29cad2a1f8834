// Stand-in for the platform's web-service call data: the operation's inputs to read in order and its outputs to write.
package com.calnera.jsystem.ws;

public interface IMethodData {

    /** The next input parameter, turned into an object by the deserializer given. */
    Object readNextInputParam(IXmlDeserializer deserializer) throws XmlDeserializationException;

    /** The next input parameter as a simple value: its text, or a String[] of its items; null if nil. */
    Object readNextInputParam() throws XmlDeserializationException;

    void writeNextOutputParam(Object value) throws XmlSerializationException;
}
