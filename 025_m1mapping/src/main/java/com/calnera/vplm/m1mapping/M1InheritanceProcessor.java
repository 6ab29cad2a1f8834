/*
 * Does nothing: the constructor discards its Initializer and process performs no work.
 */
package com.calnera.vplm.m1mapping;

import matrix.util.MatrixException;

class M1InheritanceProcessor {

    M1InheritanceProcessor(Initializer initializer) {
    }

    void process() throws MatrixException {
    }
}
