/*
 * Immutable pair of a name and zero or more string values.
 */
package com.calnera.vplm.mqljgenerator;

record Prop(String name, String... val) {
}
