package com.calnera.vplm.mqljgenerator;

/**
 * A three-state flag: true, false, or not known for sure (maybe).
 */
enum Trilean {
	TRUE,
	FALSE,
	/**
	 * A switch over this enum needs a branch for MAYBE as well as for TRUE and FALSE.
	 */
	MAYBE
}
