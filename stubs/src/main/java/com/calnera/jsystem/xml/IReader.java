// Stand-in for the platform's XML pull reader: events numbered 1 start element, 2 end element, 3 text, 7 end of document (0 any other).
package com.calnera.jsystem.xml;

public interface IReader {

    int START_ELEMENT = 1;
    int END_ELEMENT = 2;
    int CHARACTERS = 3;
    int END_DOCUMENT = 7;

    /** Moves to the next event and returns it. */
    int next() throws ReaderException;

    /** The event the reader stands on. */
    int current();

    String getLocalName() throws ReaderException;

    String getText() throws ReaderException;

    int getAttributeCount() throws ReaderException;

    String getAttributeLocalName(int index) throws ReaderException;

    String getAttributeValue(int index) throws ReaderException;

    /** A reader over the element the reader stands on: its first next() gives that start element, its end of document follows the element's end. */
    IReader subtree() throws ReaderException;
}
