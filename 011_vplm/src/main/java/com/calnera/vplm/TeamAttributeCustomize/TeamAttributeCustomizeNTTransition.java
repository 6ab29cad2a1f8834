package com.calnera.vplm.TeamAttributeCustomize;

import com.calnera.vplm.parameterizationUtilities.MatrixUtilities;
import com.calnera.vplm.parameterizationUtilities.NTParamUtilities;
import com.calnera.vplm.parameterizationUtilities.StringUtilities;

import matrix.db.Context;

/**
 * Class used for the transition of the Attribute Customization data coming
 * from a previous release.
 */
public class TeamAttributeCustomizeNTTransition {

	// web forms relevant for the Parts
	private static final String[] PART_WEBFORMS = {
			"type_Part", // Part
			"type_CreatePart", // Part Creation
			"APPPartClone", // Part Clone
			"type_RevisePart" // Part Revise
	};

	// web forms relevant for the MCAD Drawings
	private static final String[] MCADDRAWING_WEBFORMS = {
			"type_CATDrawingForTeam", // CATIA Drawing
			"type_ACADDrawingForTeam", // AutoCAD Drawing
			"type_ACADInsertForTeam", // AutoCAD Insert
			"type_INVDrawingForTeam", // Inventor Drawing
			"type_INVPresentationForTeam", // Inventor Presentation
			"type_SEDrawingForTeam", // SolidEdge Drawing
			"type_SWDrawingForTeam" // SolidWorks Drawing
	};

	// web forms relevant for the MCADAssembly
	private static final String[] MCADASSEMBLY_WEBFORMS = {
			"type_CATProductForTeam", // CATIA Product
			"type_CATIAEmbeddedComponentForTeam", // CATIA Embedded Component
			"type_3DXMLForTeam", // 3DXML
			"type_INVAssemblyForTeam", // Inventor Assembly
			"type_INViAssemblyForTeam", // Inventor iAssembly
			"type_INVAssemblyFactoryForTeam", // Inventor Assembly Factory
			"type_SEAssemblyForTeam", // SolidEdge Assembly
			"type_SEWeldmentForTeam", // SolidEdge Weldment
			"type_SEAssemblyInstanceForTeam", // SolidEdge Assembly Instance
			"type_SEAssemblyFamilyForTeam", // SolidEdge Assembly Family
			"type_SWAssemblyForTeam", // SolidWorks Assembly
			"type_SWAssemblyInstanceForTeam", // SolidWorks Assembly Instance
			"type_SWAssemblyFamilyForTeam" // SolidWorks Assembly Family
	};

	// web forms relevant for the MCADComponent
	private static final String[] MCADCOMPONENT_WEBFORMS = {
			"type_CATPartForTeam", // CATIA Part
			"type_CATProcessForTeam", // CATIA Process
			"type_CATAnalysisForTeam", // CATIA Analysis
			"type_CATAnalysisComputationsForTeam", // CATIA Analysis Computations
			"type_CATAnalysisResultsForTeam", // CATIA Analysis Results
			"type_CATIADesignTableForTeam", // CATIA Design Table
			"type_IGESForTeam", // Iges
			"type_VRMLForTeam", // Vrml
			"type_CATIACatalogForTeam", // CATIA Catalog
			"type_CATMaterialForTeam", // CATIA Material
			"type_INVComponentForTeam", // Inventor Component
			"type_INViPartForTeam", // Inventor iPart
			"type_INVPartFactoryForTeam", // Inventor Part Factory
			"type_SEComponentForTeam", // SolidEdge Component
			"type_SESheetMetalForTeam", // SolidEdge Sheet Metal
			"type_SEOLEInsertForTeam", // SolidEdge OLE Insert
			"type_SWComponentForTeam", // SolidWorks Component
			"type_SWComponentInstanceForTeam", // SolidWorks Component Instance
			"type_SWComponentFamilyForTeam" // SolidWorks Component Family
	};

	// web forms relevant for the MCADRepresentation
	private static final String[] MCADREPRESENTATION_WEBFORMS = {
			"type_CATShapeForTeam", // CATIA Shape
			"type_CATIACGRForTeam", // CGR
			"type_CATIAV4ModelForTeam" // CATIA V4 Model
	};

	/**
	 * All five groups are processed the same way; the grouping only organises the lists.
	 */
	private static final String[][] ALL_WEBFORMS = {
			TeamAttributeCustomizeNTTransition.PART_WEBFORMS,
			TeamAttributeCustomizeNTTransition.MCADDRAWING_WEBFORMS,
			TeamAttributeCustomizeNTTransition.MCADASSEMBLY_WEBFORMS,
			TeamAttributeCustomizeNTTransition.MCADCOMPONENT_WEBFORMS,
			TeamAttributeCustomizeNTTransition.MCADREPRESENTATION_WEBFORMS };

	/**
	 * Cleans the Web Forms from the AttributeCustomization-related elements
	 * coming from a transition from a previous release.
	 * 
	 * @param context
	 *            ENOVIA context as used by the action
	 */
	final static void cleanWebForms(Context context) {
		for (String[] currentWebForms : TeamAttributeCustomizeNTTransition.ALL_WEBFORMS) {
			for (String webForm : currentWebForms) {
				String webFormToClean = MatrixUtilities.executeMQL(context,
						"list form $1",
						new String[] { webForm });
				// A form missing from the database is skipped; the form name has to be echoed back
				// exactly by the list command.
				if (webFormToClean == null
						|| !webFormToClean.trim().equals(
								webForm)) {
					continue;
				}
				// If the print command returns null, splitString receives null here.
				String[] fields = StringUtilities.splitString(MatrixUtilities
						.executeMQL(context,
								"print form $1 select field dump $2",
								new String[] { webForm, "|" }), "|");
				for (String field : fields) {
					// Only the attribute customization separator and the E_XParam fields are
					// removed; all other fields are kept.
					if (!("SectionSeparatorAttributeCustomize"
							.equals(field) || field
								.startsWith("E_XParam"))) {
						continue;
					}
					// The field is deleted by its position number, not by name, so each number is
					// fetched just before its own delete.
					String fieldNumber = MatrixUtilities
							.executeMQL(
									context,
									"print form $1 select $2 dump",
									new String[] {
											webForm,
											"field[" + field + "].number" });
					// A field with no number cannot be deleted and is skipped; a null result
					// throws here.
					if ("".equalsIgnoreCase(fieldNumber.trim())) {
						continue;
					}
					MatrixUtilities.executeMQL(context, "modify form $1 field delete $2",
							new String[] { webForm, fieldNumber });
				}
			}
		}
	}

	// Interfaces on which the old name prefixes must be removed
	private static final String[] IRPC_INTERFACES = {
			"XP_VPMReference_Ext",
			"XP_VPMRepReference_Ext" };

	/**
	 * Removes the VPLMitf/ interface prefix and the VPLMatt/INTERFACE/
	 * attribute prefix coming from a previous release, and moves the
	 * attributes under their interface.
	 * 
	 * @param context
	 *            ENOVIA context as used by the action
	 */
	final static void removePrefixesFromNames(Context context) {
		for (String interfaceToUpdate : TeamAttributeCustomizeNTTransition.IRPC_INTERFACES) {
			// The interface is renamed first so that the owner change below can name the interface
			// without its prefix.
			if (NTParamUtilities.interfaceExists(context,
					"VPLMitf/" + interfaceToUpdate)) {
				MatrixUtilities.executeMQL(context, "modify interface $1 name $2",
						new String[] {
								"VPLMitf/" + interfaceToUpdate,
								interfaceToUpdate });
			}
			// For example, attributes "VPLMatt/XP_VPMReference_Ext/Foo" become "Foo" owned by
			// XP_VPMReference_Ext.
			String attributePrefix = "VPLMatt/"
					+ interfaceToUpdate + "/";
			String listAttributes = MatrixUtilities.executeMQL(context,
					"list attribute $1",
					new String[] { attributePrefix + "*" });
			if (listAttributes == null
					|| "".equals(listAttributes.trim())) {
				continue;
			}
			for (String attributeToUpdate : StringUtilities.splitString(
					listAttributes, "\n")) {
				// The wildcard listing can return other lines, so only names that really carry the
				// prefix are processed.
				if (!attributeToUpdate.trim().startsWith(attributePrefix)) {
					continue;
				}
				String attributeSimpleName = attributeToUpdate.trim()
						.substring(attributePrefix.length());
				MatrixUtilities.executeMQL(
								context,
								"modify attribute $1 owner $2 $3",
								new String[] {
										attributeToUpdate.trim(),
										"interface",
										interfaceToUpdate });
				// Once an attribute is owned by an interface, it has to be addressed as
				// "interface.attribute" for the rename.
				MatrixUtilities.executeMQL(context, "modify attribute $1 name $2", new String[] {
												interfaceToUpdate + "."
														+ attributeToUpdate.trim(),
												attributeSimpleName });
			}
		}
	}
}
