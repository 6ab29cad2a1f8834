package com.calnera.vplm.m1mapping;

/**
 filter en lecture capable de convertir un objet
*/
public interface Converter
{
	// Modes de conversions
	static final int VPLM_TO_M1 = 0;
	/**
	 * Only these two mode values are valid; any other int passed to convert or convertString
	 * should be rejected by implementations, as the date converter does.
	 */
	static final int M1_TO_VPLM = 1;
	/**
	 execute la conversion
	 @param value la valeur a convertir
	 @param mode le mode de conversion (Converter.VPLM_TO_M1 ou Converter.M1_TO_VPLM)
	 @return la valeur convertie
	 @throws RuntimeException probleme d'instance
	*/
	Object convert(Object value, int mode);


	/**
	 execute la conversion d'une chaine
	 @param value la valeur a convertir
	 @param mode le mode de conversion (Converter.VPLM_TO_M1 ou Converter.M1_TO_VPLM)
	 @return une chaine representant la valeur convertie
	 @throws RuntimeException probleme d'instance
	*/
	String convertString(String value, int mode);
	

}
