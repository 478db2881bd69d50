package com.valbeza.ui;

import com.valbeza.io.ExtensionFileFilter;
import com.valbeza.io.Log;
import com.valbeza.runtime.Exec;
import com.valbeza.runtime.OS;
import com.valbeza.runtime.WindowsOS;

import java.io.File;
import java.net.URL;

/**
 * Display URLs in the external browser specified by the user.
 * ExternalBrowser uses Exec to show the HTML.
 */
public class ExternalBrowser implements Runnable {
  /**
   * run() reads executable and url from these fields, so both must be set before each thread
   * starts.
   */
  String executable;
  URL baseUrl;

  URL url;
  
  final boolean debugging = false;
  Log browserLog = null;
  
  /**
   * Show the specified url, or note the URL exception.
   * If the url is relative, a base URL is created from
   * the user's working directory and prepended before showing
   * the URL.
   * 
   * Like showURL(URL), this method starts a thread and returns,
   * so it may return before the URL is completely shown.
   */
  public void showURL(String url) {
    try {
      URL u = null;
      if (getBaseURL() != null) {
        u = new URL(getBaseURL(), url);
        log("url with baseUrl: " + u.toString());
      } else {
        u = new URL(url);
        log("url without baseUrl: " + u.toString());
      }
      showURL(u);
      
    } catch (Exception e) {
      noteUrlException(url, e);
      log(e);
    }
  }

  /**
   * Show the specified URL, or note the URL exception.
   * Start a separate thread to show this URL.
   * This method returns while the URL is being shown, and it
   * may return before the URL is completely shown.
   */
  public void showURL(URL url) {
    // setExecutable() may open dialogs first. If no browser name results, nothing is shown and no
    // error is noted.
    setExecutable();
    if (executable != null && executable.length() > 0) {
      // Each thread runs on its own copy, so a second call cannot change the URL the first shows.
      ExternalBrowser shown = new ExternalBrowser();
      shown.executable = executable;
      shown.url = url;
      Thread t = new Thread(shown);
      t.start();
    }
  }
  
  public void setExecutable(String s) {
    executable = s;
  }
  
  public void setExecutable() {

    if (executable != null && executable.length() > 0) {
      // If the current executable is not valid, ask for another one.
      if (!browserOk(executable)) {
        String message[] = { executable + " is not valid.",
                           "Please select another browser program" };
        UiUtilities.note(message);
        selectExecutable();
      }
    } else {

      // If running Windows, first try to find the program in the
      // Windows registry.
      if (OS.isWindows()) {
        // The lookup may return null, which the check below treats like an empty name.
        executable = findExecutableInRegistry();
      }
        
      // If none was found, ask the user for the browser program.
      if (executable == null || executable.length() <= 0) {
        String message[] = {
          "The help system uses your web",
          "browser for maximum flexibility.",
          " ",
          "In the next dialog box, please enter",
          "the full pathname to your browser."
        };
        UiUtilities.note(message);
        selectExecutable();
      }

    } // if 

  }

  public String getExecutable() {
    return executable;
  }
  
  final static private String fileProtocol = "file:";
  final static private String slash = "/";
  /**
   * Run the external viewer.
   * This method is typically run in a separate thread.  Invoking the
   * viewer may take a moment.
   */
  public void run() {
    String arg = url.toString();
    
    // File URLs are passed on with three slashes after the protocol.
    if (arg.startsWith(fileProtocol)) {
      while (!arg.startsWith(fileProtocol + slash + slash + slash)) {
        arg = fileProtocol + slash +
              arg.substring(fileProtocol.length());
        log(" arg: " + arg);
      }
    }
    
    try {
      String argArray[] = { executable, arg };
      log("executable: " + executable);
      log("arg: " + arg);
      // The browser path and the URL go as two separate arguments.
      Exec.runCommand(argArray);
      
    } catch (Exception e) {
      noteUrlException(arg, e);
      log(e);
    }
  }
  
  /**
   * Look up the default browser program in the Windows registry.
   */
  public static String findExecutableInRegistry() {
    String defaultBrowserProgram = null;
    
    if (OS.isWindows()) {
      WindowsOS wos = new WindowsOS();
      // The empty value name reads the key's default value, which is the open command. The
      // "htmfile" key is tried only when this result is not an existing file.
      defaultBrowserProgram = wos.queryWindowsRegistry("HKEY_LOCAL_MACHINE\\SOFTWARE\\Classes\\htmlfile\\shell\\open\\command", "");
      defaultBrowserProgram = cleanupBrowserFilename(defaultBrowserProgram);
      
      if (!browserOk(defaultBrowserProgram)) {
        defaultBrowserProgram = wos.queryWindowsRegistry("HKEY_LOCAL_MACHINE\\SOFTWARE\\Classes\\htmfile\\shell\\open\\command", "");
        defaultBrowserProgram = cleanupBrowserFilename(defaultBrowserProgram);
      }
    }
    
    return defaultBrowserProgram;
  }
  
  /**
   * Return true if the given path is a file and exists.
   */
  public static boolean browserOk(String defaultBrowserProgram) {
    // Null, empty, directory and missing paths all give false.
    boolean result = false;
    if (defaultBrowserProgram != null &&
        defaultBrowserProgram.length() > 0) {
      File browser = new File(defaultBrowserProgram);
      if (!browser.isDirectory() && browser.exists()) {
        result = true;
      }
    }
    return result;
  }
  
  /**
   * Interactively ask the user to select the pathname of
   * an external executable.
   * Returns true if the user selected one, false otherwise.
   */
  public boolean selectExecutable() {
    boolean ok = false;
    
    FileSelectionDialog fsd = new FileSelectionDialog();
    
    fsd.setPrompt("Select the executable file for your web browser");
    
    if (OS.isWindows()) {
      String extensions[] = { "exe", "bat", "com" };
      fsd.setFileFilter(new ExtensionFileFilter(extensions, "Executables"));
      // The default directory is static, so this start directory also applies to every later
      // FileSelectionDialog.
      FileSelectionDialog.setDefaultDirectory("\\");
    }
    
    fsd.show();
    File viewer = fsd.getSelection();
    // On cancel, executable is left unchanged and false is returned.
    if (viewer != null) {
      executable = viewer.getAbsolutePath();
      ok = true;
    }
  
    return ok;
  }
  
  /**
   * Take the program path out of surrounding quotes and, on Windows,
   * drop everything from the first "%" on.
   */
  static String cleanupBrowserFilename(String defaultBrowserProgram) {
    String result = defaultBrowserProgram;
    
    // remove surrounding quotes
    if (defaultBrowserProgram != null &&
        defaultBrowserProgram.length() > 0) {
      // A leading quoted path such as "C:\B\b.exe" -x keeps only C:\B\b.exe. With no closing quote
      // the string is left as is.
      if (defaultBrowserProgram.indexOf("\"") == 0) {
        String unquoted = defaultBrowserProgram.substring(1);
        int i = unquoted.indexOf("\"");
        if (i > 0) {
          defaultBrowserProgram = unquoted.substring(0, i);
        }
      }
    
      if (OS.isWindows()) {
        // Command placeholders are cut off, so C:\B\b.exe %1 becomes C:\B\b.exe.
        int i = defaultBrowserProgram.indexOf("%");
        if (i >= 0) {
          defaultBrowserProgram = defaultBrowserProgram.substring(0, i).trim();
        }
      }
      result = defaultBrowserProgram; 
    }
    
    return result;
  }
  
  void noteUrlException(String url, Exception e) {
    String message[] = { "Unable to show " + url + ": ", e.toString() };
    UiUtilities.note(message);
  }

  /*
   * Get the base URL used for relative URLs.
   */
  URL getBaseURL() {
    if (baseUrl == null) {
      String userDirectory = System.getProperty("user.dir", "");
      // The trailing slash keeps the directory as the base. Without it, resolving a relative URL
      // would replace the directory's last name.
      userDirectory = userDirectory.replace(File.separatorChar, '/');
      if (!userDirectory.endsWith("/")) {
        userDirectory += "/";
      }
      // If the URL cannot be built, baseUrl stays null and the next call tries again.
      try {
        // *** "x" is a place holder for the real filename ***
        String s = "file:///" + userDirectory + "x";
        log("baseUrlString: " + s);
        baseUrl = new URL(s);
        log("base URL: " + baseUrl.toString());
      } catch (Exception e) {
      }
    }
    return baseUrl;
  }

  private void log(String msg) {
    // The Log is created on first use.
    startLogging();
    browserLog.write(msg);
  }

  private void log(Throwable t) {
    startLogging();
    browserLog.write(t);
  }

  private void startLogging() {
    if (browserLog == null) {
      browserLog = new Log("browser");
    }
  }

}
