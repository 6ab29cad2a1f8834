// Stand-in for the platform's XML validation kinds: XSD validation through javax.xml.validation.
package com.calnera.jsystem.xml;

public enum ValidationType {
    XSD
}
