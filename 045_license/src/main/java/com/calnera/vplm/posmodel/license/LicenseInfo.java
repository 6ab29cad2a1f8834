/*
 * Reads product license data through MQL queries and holds it in LicenseInfo records. The static
 * methods fill collections the caller supplies. getUserLicenses lists the products a person holds,
 * either under the person's casual-hour attribute value or under a named online instance.
 * getDeclaredLicenses builds one record per declared product, keyed by name in a TreeMap.
 * updateLicensesStatus should run on such a map afterwards, because only it fills availability,
 * expiry date and casual hours from LicenseUtil.getLicenseInfo; before that a record reports -1
 * available and no casual hours.
 */
package com.calnera.vplm.posmodel.license;

import com.lanvebex.vplmsecurity.util.MQL;
import com.lanvebex.vplmsecurity.util.MsgCatalog;
import com.lanvebex.vplmsecurity.util.PLMUtil;
import com.calnera.apps.domain.DomainObject;
import com.calnera.apps.domain.util.MapList;
import com.calnera.apps.domain.util.PropertyUtil;
import com.calnera.vplm.posmodel.ParseException;
import com.calnera.vplm.posmodel.TclParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.TreeMap;
import java.util.Vector;

import matrix.db.Context;
import matrix.util.LicenseUtil;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class LicenseInfo {

	/**
	 * Resolved through the schema properties; the derived select reads a Person's casual-hour
	 * attribute both here and in LicenseUserAssignment.addUserProduct.
	 */
	public static final String ATTRIBUTE_CASUAL_HOUR = PropertyUtil.getSchemaProperty("attribute_LicensedHours");
	public static final String SELECT_CASUAL_HOUR = DomainObject.getAttributeSelect(ATTRIBUTE_CASUAL_HOUR);
	
	private String sName;
	private String sTitle;
	/**
	 * Stays -1 until updateLicensesStatus sets total minus in-use, so isAvailable is false for
	 * unknown as well as exhausted licenses.
	 */
	private int nAvailable;
	private boolean bAssigned;
	private boolean bRich;
	private Date expireDate;
	/**
	 * One entry is appended per license-status row that matches this record's name, so repeated
	 * rows accumulate several hours.
	 */
	private List<Integer> casualHour;

	/**
	 * Retrieves the licenses assigned to a Person for its casual hour.
	 * 
	 * @param context  a Context object
	 * @param person   a User name (Person)
	 * @param licenses cleared, then filled with the license names
	 * 
	 * @return true if the licenses could be read
	 */
	public static boolean getUserLicenses(Context context, String person, Vector licenses) {
		licenses.clear();
		try {
			// The trailing newline is cut and an empty value becomes "0", so a person without the
			// attribute is looked up as casualhour[0].product.
			String casualHourValue = MQL.execWithArgs(context, "print bus $1 $2 $3 select $4 dump $5",
					new String[] { "Person", person, "-", SELECT_CASUAL_HOUR, "|" });
			if (casualHourValue.endsWith("\n"))
				casualHourValue = casualHourValue.substring(0, casualHourValue.length() - 1);
			if (casualHourValue.isEmpty())
				casualHourValue = "0";
			
			String output = MQL.execWithArgs(context, "list person $1 select $2 tcl",
					new String[] { person, "casualhour[" + casualHourValue + "].product"});
			if (output.endsWith("\n"))
				output = output.substring(0, output.length() - 1);
			
			// Each parsed map is keyed by the select expression; its value is a String for one
			// product or a StringList for several.
			MapList ml = TclParser.parse(output);
			for (int j = 0; j < ml.size(); j++) {
				Map i = (Map) ml.get(j);
				if (i != null) {
					Object license = i.get("casualhour[" + casualHourValue + "].product");
					if (license != null) {
						if (license instanceof String)
							licenses.add((String) license);
						else if (license instanceof StringList)
							licenses.addAll((StringList) license);
					} 
				}
			}
			
			// True even when no product was found; on a MatrixException or ParseException it
			// returns false, and licenses stays as filled so far.
			return true;

		} catch (MatrixException | ParseException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * With a null or empty onlineInstance it delegates to the casual-hour overload and returns
	 * false, even though licenses has been filled.
	 */
	public static boolean getUserLicenses(Context context, String person, String onlineInstance, Vector licenses) {
		licenses.clear();

		try {


			if (null == onlineInstance || onlineInstance.isEmpty()) {
				getUserLicenses(context, person, licenses);
				return false;
			}
			String output = MQL.execWithArgs(context, "list person $1 select $2 dump $3",
					new String[] { person, "onlineinstance[" + onlineInstance + "].product", "|" });

			if (output.endsWith("\n"))
				output = output.substring(0, output.length() - 1);

			// Pieces that are null or empty are skipped; true is returned whenever the split gives
			// a non-empty array.
			String[] array = PLMUtil.split(output, "|");
			if (null != array && array.length > 0) {
				for (int j = 0; j < array.length; j++) {
					String required = array[j];
					if ((null == required) || (required.length() <= 0))
						continue;

					licenses.add(required);


				}
				return true;
			}

		} catch (MatrixException e) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * Titles come from the emxFrameworkStringResource catalog only when a locale is given and the
	 * bundle exists; otherwise the database title or the name is used.
	 */
	public static void getDeclaredLicenses(Context context, TreeMap declaredLicenses, Locale locale) {
		declaredLicenses.clear();
		MsgCatalog catalog = null;
		try {
			if (locale != null)
				catalog = new MsgCatalog("emxFrameworkStringResource", locale);
		} catch (MissingResourceException e) {
			;
		}

		try {
			String[] output = MQL.execListWithParams(context,
					"list product $1 select $2 $3 $4 $5 dump $6", new String[] { "*", "name", "title", "richclient",
							"casualhour.person", "|" });
			for (int i = 0; i < output.length; i++) {
				// Fields are name, title, richclient, casualhour.person. For example
				// "P1|Title|TRUE|u1" gives a rich, assigned record. Assigned needs a fourth field,
				// rich needs "TRUE" in any case, and an empty title falls back to the name.
				String[] data = PLMUtil.split(output[i], "|");
				if (data.length > 0) {
					String name = data[0];
					if (name.length() > 0) {
						String title = (data.length > 1 && data[1].length() > 0) ? data[1] : name;
						boolean assigned = data.length > 3 ? true : false;
						boolean rich = (data.length > 2 && data[2].equalsIgnoreCase("TRUE")) ? true : false;
						declaredLicenses.put(name, new LicenseInfo(name, LicenseInfo.getTitle(context, catalog, name, title), rich, assigned));
					}
				}
			}
		} catch (MatrixException ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Rows whose licname is not a key of the map are ignored. Available is total minus inuse, for
	 * example 10 - 3 = 7.
	 */
	public static void updateLicensesStatus(Context context, TreeMap licenses) {
		try {
			List<HashMap> status = LicenseUtil.getLicenseInfo(context, null);
			if (status != null && status.size() > 0) {
				for (int i = 0, l = status.size(); i < l; ++i) {
					HashMap ihm = status.get(i);
					String licName = (String) ihm.get("licname");
					if (licenses.containsKey(licName)) {
						LicenseInfo lc = (LicenseInfo) licenses.get(licName);
						if (lc != null) {
							Integer total = (Integer) ihm.get("total");
							Integer used = (Integer) ihm.get("inuse");
							lc.setAvailable(total.intValue() - used.intValue());
							lc.setExpireDate((Date) ihm.get("expiredate"));
							lc.addCasualHour((Integer) ihm.get("casualhour"));
						}
					}
				}
			}
		} catch (MatrixException ex) {
			ex.printStackTrace();
		}
	}

	public LicenseInfo(String name, String title, boolean richClient, boolean assigned) {
		sName = name;
		sTitle = title;
		nAvailable = -1;
		bAssigned = assigned;
		bRich = richClient;
		casualHour = new ArrayList<>();
	}

	public String getName() {
		return sName;
	}

	public String getTitle() {
		return sTitle;
	}

	private void setAvailable(int nAvailableCount) {
		nAvailable = nAvailableCount;
	}

	public int getAvailable() {
		return nAvailable;
	}

	public boolean isAvailable() {
		// Both 0 and the unset value -1 give false.
		return nAvailable > 0 ? true : false;
	}

	public boolean isAssigned() {
		return bAssigned;
	}

	public boolean isRichclient() {
		return bRich;
	}

	public Date getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(Date expireDate) {
		this.expireDate = expireDate;
	}

	public List<Integer> getCasualHours() {
		return casualHour;
	}

	public void addCasualHour(int casualHour) {
		this.casualHour.add(Integer.valueOf(casualHour));
	}

	public boolean hasCasual(int requestedHour) {
		// The int is boxed, so contains matches by Integer equality against the stored hours.
		if (casualHour.contains((int) requestedHour)) {
			return true;
		}
		return false;
	}

	/**
	 * Looks up "emxFramework.<name>.Title". A missing key, a missing catalog or an empty message
	 * all fall back to defaultTitle.
	 */
	private static String getTitle(Context context, MsgCatalog catalog, String name, String defaultTitle) {
		String title = "";

		if (catalog != null) {
			try {
				title = catalog.getMessage("emxFramework." + name + ".Title");
			} catch (MissingResourceException e) {
				;
			}
		}

		if("".equals(title))
			title = defaultTitle;

		return title;
	}
}
