/*
 * Declares an empty final class with no fields, methods or explicit constructors.
 */
package com.calnera.vplm.parameterizationDefinition;

final public class DefinitionManager {
}
