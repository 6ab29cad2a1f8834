/*
 * Collects promotion check rules from the PromotionChecks_<type>.properties files of a previous
 * installation and turns them into IXPParameter entries. setPreviousInstallPath must run first. It
 * looks under STAGING/ematrix or STAGING/enovia, in properties or else WEB-INF/classes, and fills
 * the parallel arrays _promoRuleFiles and _types. getParametersFromFiles then reads each file's
 * numbered checks into LifecycleCheckBase objects tagged with that file's type.
 */
package com.calnera.vplm.LifecycleTopology;

import com.calnera.vplm.ParameterizationInfrastructure.IXPParameter;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class PromotionRulesUpgrade {

	/**
	 * Matching rule files and, at the same index, the type cut from each name; both start empty,
	 * so getParametersFromFiles yields nothing before a path is set.
	 */
	File[] _promoRuleFiles = new File[0];
	String[] _types = new String[0];

  public PromotionRulesUpgrade() {}

  /**
   * A missing path or STAGING directory adds no files, and ematrix is preferred when both it and
   * enovia exist. WEB-INF/classes is searched only when properties gave no match. _promoRuleFiles
   * is appended to, never reset, so repeated calls add up.
   */
  public void setPreviousInstallPath(String iPrevInstallPath) {
    File lDir = new File(iPrevInstallPath);
    if (lDir.exists())
    {
      lDir = new File(lDir, "STAGING");
    }
    if (lDir.exists())
    {
      final File ematrixDir = new File(lDir, "ematrix");
      if (ematrixDir.exists())
        lDir = ematrixDir;
      else {
        final File enoviaDir = new File(lDir, "enovia");
        if (enoviaDir.exists())
          lDir = enoviaDir;
        else
          return;
      }

      final File lPropDir = new File(lDir, "properties");
      final File lClassDir = new File(lDir, "WEB-INF" + File.separator + "classes");

      File[] lFiles = new File[0];
      if (lPropDir.exists())
      {
        lFiles = lPropDir.listFiles();
        for (final File lTmpFile : lFiles)
        {
          final String javaFile = lTmpFile.getName();
          if ((javaFile.startsWith("PromotionChecks_")) &&
            (javaFile.endsWith(".properties"))) {
            // Grows the array by one per match, copying the earlier entries into the new array
            // before the new file goes last.
            final File[] tmpFiles = _promoRuleFiles;
            _promoRuleFiles = new File[tmpFiles.length + 1];
            for (int i = 0; i < tmpFiles.length; ++i)
              _promoRuleFiles[i] = tmpFiles[i];
            _promoRuleFiles[tmpFiles.length] = lTmpFile;
          }
        }

      }

      if (_promoRuleFiles.length == 0) {
        if (lClassDir.exists())
        {
          lFiles = lClassDir.listFiles();
        }
        for (final File lTmpFile : lFiles)
        {
          final String javaFile = lTmpFile.getName();
          if ((javaFile.startsWith("PromotionChecks_")) &&
            (javaFile.endsWith(".properties"))) {
            final File[] tmpFiles = _promoRuleFiles;
            _promoRuleFiles = new File[tmpFiles.length + 1];
            for (int i = 0; i < tmpFiles.length; ++i)
              _promoRuleFiles[i] = tmpFiles[i];
            _promoRuleFiles[tmpFiles.length] = lTmpFile;
          }
        }
      }
    }

    _types = new String[_promoRuleFiles.length];
    final String prefix = "PromotionChecks_";
    final String suffix = ".properties";
    for (int i = 0; i < _promoRuleFiles.length; ++i) {
      final String curName = _promoRuleFiles[i].getName();
      // Strips the prefix and suffix, so "PromotionChecks_Part.properties" gives type "Part".
      _types[i] = curName.substring(prefix.length(), curName.length() - suffix.length());
    }
  }

  public int finalizeUpgrade() {
    return 0;
  }

  /**
   * Files that cannot be read, or whose NbrOfChecks is missing, 0 or not a number, are skipped.
   * Checks are numbered from 1, so NbrOfChecks=2 reads Check1/Transition1 and Check2/Transition2.
   * A missing CheckN gives an empty name. Each accepted check is added by replacing sParameters
   * with what addMeTo returns.
   */
  public IXPParameter[] getParametersFromFiles() {
    IXPParameter[] sParameters = new LifecycleCheckBase[0];

    for (int lCurFileCounter = 0; lCurFileCounter < _promoRuleFiles.length; ++lCurFileCounter) {
      final Properties lProp = new Properties();
      int lNbrOfLifecycleChecks = 0;
      try
      {
        final FileInputStream lInPropInputStream = new FileInputStream(_promoRuleFiles[lCurFileCounter]);

        lProp.load(lInPropInputStream);
        lInPropInputStream.close();
        lNbrOfLifecycleChecks = Integer.parseInt(lProp.getProperty("NbrOfChecks", "0"));
      } catch (Exception lE) {
        continue;
      }
      if (lNbrOfLifecycleChecks == 0) {
        continue;
      }
      String lTransition = "";
      for (int lCurCheckCounter = 0; lCurCheckCounter < lNbrOfLifecycleChecks; ++lCurCheckCounter) {
        final LifecycleCheckBase lLifecycleCheckBase = new LifecycleCheckBase();

        lLifecycleCheckBase.setObjNameId(_types[lCurFileCounter]);

        final String lCheckName = lProp.getProperty("Check" + (lCurCheckCounter + 1), "");
        lLifecycleCheckBase.setTransitionCheck(lCheckName);

        lTransition = lProp.getProperty("Transition" + (lCurCheckCounter + 1), "");
        // The transition is written as "Source+Dest", for example "IN_WORK+FROZEN". A value
        // without '+' gives sep = -1, and that check is skipped.
        final int sep = lTransition.indexOf('+');
        if (sep < 0) {
          continue;
        }
        lLifecycleCheckBase.setSourceState(lTransition.substring(0, sep));
        lLifecycleCheckBase.setDestState(lTransition.substring(sep + 1, lTransition.length()));
        // Only this check name, compared ignoring case, gets the additional info "ALL"; every
        // other check gets "".
        if ("RejectIfAnyOfTheCommonlyGovernedChildNotOnTargetState".equalsIgnoreCase(lCheckName)) {
          lLifecycleCheckBase.setAdditionalInfo("ALL");
        }
        else lLifecycleCheckBase.setAdditionalInfo("");
        sParameters = lLifecycleCheckBase.addMeTo(sParameters);
      }
    }
    return sParameters;
  }
}
