package com.calnera.vplm.dataChecker.Rules;

import java.util.ArrayList;

/**
 * A list kept sorted ("trie") in ascending order: each value is inserted at its place.
 */
public class ArrayListTrie extends ArrayList<Integer>
{
	/** Inserts the value after the values lower than or equal to it. */
	public void inserer(int value)
	{
		int i = 0;
		// Stepping past equal values puts a new value after its duplicates. For example, inserting
		// 5 into [3, 5, 7] gives [3, 5, 5, 7].
		while (i < size() && get(i) <= value)
			i++;
		add(i, value);
	}

	/** Prints the list on the error stream. */
	public void afficher()
	{
		System.err.println(toString());
	}
}
