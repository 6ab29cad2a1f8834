/*
 * Untyped ArrayList of LicenseType entries, with wrapper methods for adding, removing and
 * replacing the whole contents.
 */
package com.lanvebex.vplm.posws.types;

import java.util.ArrayList;
import java.util.Iterator;

public class ListOfLicenseType extends ArrayList {

	// Constructors
	public ListOfLicenseType() {
	}

	// Methods

	public ListOfLicenseType getListOfLicense() {
		return this;
	}

	public void setListOfLicense(ListOfLicenseType list)
			throws IndexOutOfBoundsException {
		// Passing this same list clears it before copying, leaving it empty.
		this.clear();
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			add(iter.next());
		}
	}

	public void addLicenseToList(LicenseType aLicense) {
		add(aLicense);
	}

	public void rmLicenseFromList(LicenseType aLicense) {
		remove(aLicense);
	}

}
