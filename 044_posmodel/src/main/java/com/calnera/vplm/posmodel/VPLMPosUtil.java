package com.calnera.vplm.posmodel;

import com.calnera.apps.common.Company;
import com.calnera.apps.common.Person;
import com.calnera.apps.domain.util.FrameworkException;
import com.calnera.apps.domain.util.MapList;
import com.calnera.apps.domain.util.MqlUtil;

import java.util.Iterator;
import java.util.Map;

import matrix.db.Context;
import matrix.util.StringList;

/**
 * Person accreditation, host company and the platform's own (matrix) roles, for the P&O model.
 */
public final class VPLMPosUtil extends VPLMAdminUtil {

	private static final String SELECT_ANCESTOR_LIST = SELECT_ANCESTOR;

	private VPLMPosUtil() {
	}

	/** The accreditation stored on the admin person, empty when none. */
	public static String getPersonAccreditation(Context context, Person person) throws FrameworkException {
		// The trim drops surrounding whitespace, such as the line end of the MQL output.
		return MqlUtil.mqlCommand(context, "print person $1 select $2 dump $3",
				new String[] { person.getName(), SELECT_PROPERTY_ACCREDITATION, PIPE }).trim();
	}

	/** Stores the accreditation on the admin person; an empty value removes it. */
	public static void setPersonAccreditation(Context context, Person person, String accreditation)
			throws FrameworkException {
		// Null and "" both remove the property rather than store an empty value.
		if (accreditation == null || accreditation.isEmpty()) {
			mqlCommand(context, "modify person $1 remove property $2", person.getName(), PROPERTY_ACCREDITATION);
		} else {
			mqlCommand(context, "modify person $1 property $2 value $3", person.getName(), PROPERTY_ACCREDITATION,
					accreditation);
		}
	}

	/** The name of the host company. */
	public static String getHostCompanyName(Context context) throws Exception {
		Company company = new Company(Company.getHostCompany(context));
		return company.getInfo(context, SELECT_NAME);
	}

	/**
	 * The platform's own roles matching the name pattern: roles that are neither projects,
	 * organizations nor security contexts and do not descend from "VPLM Matrix User", under which
	 * the P&O roles are made.
	 */
	public static MapList getMatrixRoles(Context context, String pattern, StringList selectables)
			throws FrameworkException {
		// A null list means no extra selects. The ancestor select is added when not asked for,
		// because the filter below needs it.
		StringList selects = removedups(selectables == null ? new StringList() : selectables);
		boolean keepAncestor = selects.contains(SELECT_ANCESTOR_LIST);
		if (!keepAncestor) {
			selects.addElement(SELECT_ANCESTOR_LIST);
		}
		MapList roles = getAdminRoles(context, TYPE_ROLE, pattern, selects, null);
		for (Iterator it = roles.iterator(); it.hasNext();) {
			Map role = (Map) it.next();
			Object ancestors = role.get(SELECT_ANCESTOR_LIST);
			// The ancestors may come back as a single String or as a StringList, so both forms are
			// tested.
			if (ancestors != null && (ancestors.equals(VPLMRole.ROLE_VPLM_MATRIX_USER)
					|| (ancestors instanceof StringList && ((StringList) ancestors).contains(VPLMRole.ROLE_VPLM_MATRIX_USER)))) {
				// A role descending from "VPLM Matrix User" is dropped whatever else it selects.
				it.remove();
			} else if (!keepAncestor) {
				// The ancestor select is removed only when it was added here, so the caller sees
				// just the selects it asked for.
				role.remove(SELECT_ANCESTOR_LIST);
			}
		}
		return roles;
	}

	/** True when the role is one of the platform's own roles (see getMatrixRoles). */
	public static boolean isInternalMatrixRole(Context context, String role) throws FrameworkException {
		// Null gives false without a query. Otherwise the name is passed as the pattern of
		// getMatrixRoles.
		return role != null && !getMatrixRoles(context, role, null).isEmpty();
	}
}
