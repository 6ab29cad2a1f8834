/*
 * Declares a public class with no fields or methods, so it holds no state.
 */
package com.calnera.vplm.parameterizationUtilities;

public class SixWTagUtilities {
}
