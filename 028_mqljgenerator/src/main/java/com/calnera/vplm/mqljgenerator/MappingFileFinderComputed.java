/*
 * Declares an empty package-private class with no members.
 */
package com.calnera.vplm.mqljgenerator;

class MappingFileFinderComputed {
}
