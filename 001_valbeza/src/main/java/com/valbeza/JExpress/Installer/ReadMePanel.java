package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.util.PropertyList;

/**
 * Shows the installation read me file.
 */
public class ReadMePanel extends TextPanel implements JExpressConstants
{
  /**
   * Construct the panel with the read me file named in the properties.
   */
  public ReadMePanel(PropertyList props, Log error_log)
  {
    super(props, error_log);
    // The read me file name comes from the installReadmeFilename property, and no default is
    // supplied.
    setTextFilename(props.getProperty("installReadmeFilename"));
  }

  /**
   * Provide the name of the panel for debugging purposes.
   */
  public String getName()
  {
    return "ReadMePanel";
  }
}
