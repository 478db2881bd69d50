/*
 * Replaces a fixed placeholder inside an installed application file with the path of that
 * application's properties file; creating the object runs the patch at once, so callers need no
 * further call.
 */
package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.io.StringOverwriter;

/**
 * Patches the properties filename placeholder in an installed
 * application file with the real properties location.
 */
public class StartAppPatcher
  implements JExpressConstants
{

  void patchPropertiesLocation(Log error_log, String destinationAppPath, String destinationAppPropertiesPath)
  {
    StringOverwriter pathPatcher = new StringOverwriter();
    pathPatcher.setFilename(destinationAppPath);
    // The marker to find is this exact literal, trailing spaces included.
    pathPatcher.setFromString("QzjQzjStartAppPropertiesFilename                                                                                                                                                                                                                                             ");
    pathPatcher.setToString(destinationAppPropertiesPath);
    // Called last, once the file name and both strings are set.
    pathPatcher.change();
  }

  StartAppPatcher(Log error_log, String destinationAppPath, String destinationAppPropertiesPath) {
    patchPropertiesLocation(error_log, destinationAppPath, destinationAppPropertiesPath);
  }

}
