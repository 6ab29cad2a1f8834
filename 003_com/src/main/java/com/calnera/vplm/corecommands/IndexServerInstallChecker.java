/*
 * Reports whether an index server is installed by checking that
 * managed/properties/KOALA.properties exists under the MATRIXINSTALL directory.
 */
package com.calnera.vplm.corecommands;

import java.io.File;

import matrix.db.Context;
import matrix.db.Environment;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class IndexServerInstallChecker
{
  private static final String RelativeKOALAConfigPath = "managed/properties/KOALA.properties";

  private static final XLogger _LOG_ = XLoggerFactory.getXLogger(IndexServerInstallChecker.class);

  public static boolean IsIndexServerInstalled(Context ctx)
  {
    // MATRIXINSTALL is looked up first as an environment variable, then as a JVM system property,
    // and only then through the Matrix Environment for the given context. A MatrixException from
    // that last lookup is logged, not thrown.
    String strMatrixInstall = System.getenv("MATRIXINSTALL");
    if (strMatrixInstall == null)
    {
      strMatrixInstall = System.getProperty("MATRIXINSTALL");
      if (strMatrixInstall == null)
      {
        try
        {
          strMatrixInstall = Environment.getValue(ctx, "MATRIXINSTALL");
          if (null == strMatrixInstall)
          {
            _LOG_.error("Failed to find MATRIXINSTALL");
          }
        }
        catch (MatrixException ex)
        {
          _LOG_.catching(ex);
        }
      }
    }

    String sKOALAConfigPath = strMatrixInstall + File.separator + RelativeKOALAConfigPath;
    _LOG_.info("KOALA path: {}", sKOALAConfigPath);
    File file = new File(sKOALAConfigPath);
    return file.exists();
  }
}
