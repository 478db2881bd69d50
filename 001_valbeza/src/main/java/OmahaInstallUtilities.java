/*
 * Static helpers for the installer. They cover path string edits (adding, doubling, dropping and
 * repairing separators), Windows version tests on the os.name and os.version system properties, a
 * silent-install flag test, text replacement inside a file, and opening a URL connection that
 * carries a Basic Authorization header. The methods keep no state. repairJVMHomeDir chains
 * repairDoubleSlash and stripTrailingSubString.
 */
import com.meldevo.m11.util.Base64;
import com.valbeza.io.FileSystem;
import com.valbeza.util.PropertyList;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.StringCharacterIterator;
import java.util.StringTokenizer;

public class OmahaInstallUtilities {

    private static final String kOsName    = "os.name";
    private static final String kOsVersion = "os.version";

    private static final String kWindows95   = "Windows 95";
    private static final String kWindows98   = "Windows 98";
    private static final String kWindowsNT   = "Windows NT";
    private static final String kWindows2000 = "Windows 2000";

    private static final double kOsVersion4_0  = 4.0;
    private static final double kOsVersion4_10  = 4.1;
    private static final double kOsVersion5_0  = 5.0;


    /**
     * appendSlash
     */
    public static String
    appendSlash(String path)
    {
		StringCharacterIterator sci = new StringCharacterIterator( path ) ;

        // last() returns DONE for an empty string, which never equals the separator, so "" becomes
        // a lone separator. On Windows "C:\app" gains a trailing backslash, while "C:\app\" is
        // returned as is.
        if (sci.last() != File.separator.charAt( 0 ) )
        {
            path += File.separator;
        }

        return path;
    }



	public static URLConnection connectToURL(String urlString, String user, String pass)
										throws Exception
	{
    	try
    	{

 	      	URL tomcat = new URL(urlString) ;
			URLConnection tomcatConnection ;

			tomcatConnection = tomcat.openConnection() ;

			tomcatConnection.setDoOutput(true);
			tomcatConnection.setDoInput(true);
			tomcatConnection.setUseCaches(false) ;

			//setup b64
			String userNamePassword = user + ":" + pass;
        	Base64 base64 = new Base64();
        	// The header value is "Basic " followed by the Base64 of user:pass, taken in the
        	// platform default charset. openConnection does not connect, so the caller sends the
        	// request.
        	String encodedUserPwd = new String(Base64.encode(userNamePassword.getBytes()));
        	tomcatConnection.setRequestProperty("Authorization", "Basic " + encodedUserPwd);
 	      	return tomcatConnection;

    	}
    	catch ( MalformedURLException e )
    	{
			// A malformed URL is logged and gives null. Any other failure, such as an I/O error
			// from openConnection, is thrown to the caller.
			System.out.println("Invalid URL");
			OmahaInstallLogger.debug("Invalid URL: " + e.toString());
    	}
    	return null;
	}

    /**
     * doubleSlashes
     */
    public static String
    doubleSlashes(String path)
    {
        StringBuffer leftSide = new StringBuffer();
        // Backslashes come back as tokens, and each one that is not the last token gets an extra
        // backslash. So "C:\a\b" becomes "C:\\a\\b", while "C:\a\" becomes "C:\\a\" with the final
        // backslash kept single.
        StringTokenizer pathTokenizer = new StringTokenizer(path, "\\", true);

        while (pathTokenizer.hasMoreTokens() )
        {
            String token = pathTokenizer.nextToken();

            if (pathTokenizer.hasMoreTokens() && token.indexOf('\\') != -1)
            {
                leftSide.append('\\');
            }
            leftSide.append(token);
        }

        return leftSide.toString();
    }

    /**
     * getTargetDir
     */
    public static String
    getTargetDir(String outBoundDir)
    {
        String colon = ":";
		String fs = File.separator;

		StringBuffer returnItem = new StringBuffer();

        int colonNdx = outBoundDir.indexOf(colon);
        int fsNdx = outBoundDir.indexOf(fs);

        // With no colon, a SYS: prefix is added, plus a separator unless the path already starts
        // with one. With a / separator, "apps/x" gives "SYS:/apps/x" and "/apps" gives
        // "SYS:/apps".
        if (colonNdx==-1)
	    {
	        returnItem.append("SYS:");

	        if (fsNdx != 0)
	        {
		        returnItem.append(fs);
	        }
	    }

	    // With no colon, colonNdx is -1, so this test is false and the whole path is kept. With a
	    // colon after the first separator, the path up to and including that separator is dropped,
	    // so "/a/VOL:x" becomes "a/VOL:x". With no separator, fsNdx+1 is 0 and the whole string
	    // stays.
	    if (fsNdx < colonNdx)
	    {
	        returnItem.append(outBoundDir.substring(fsNdx+1));
	    }
	    else
	    {
	        returnItem.append(outBoundDir);
	    }

		return returnItem.toString();
    }

    /**
     * isSilentInstall
     */
    public static boolean
	isSilentInstall(PropertyList pl) {
        boolean isSilentInstall = false;

       	// A missing property reads as "", so only the value "true", in any letter case, turns
       	// silent mode on.
       	if (pl.getProperty("silentInstall","").equalsIgnoreCase("true"))
	        isSilentInstall = true;

        return isSilentInstall;
    }

    /**
     * isWindows2000
     */
    public static boolean
    isWindows2000() {

        boolean IsWindows2000 = false;
        String osName = System.getProperty(kOsName);
        // os.version is parsed as a number, so "5.0" reaches this test as 5.0.
        double osVersion=Double.parseDouble(System.getProperty(kOsVersion));

        if (osName.compareToIgnoreCase(kWindowsNT) == 0) {
			if(osVersion >= kOsVersion5_0) {
	        	IsWindows2000 = true;
			}
        }
        else if (osName.compareToIgnoreCase(kWindows2000) == 0) {
        	IsWindows2000 = true;
        }

        return IsWindows2000;
    }


    /**
     * isWindows95
     */
    public static boolean
    isWindows95() {

        boolean IsWindows95 = false;
        String osName = System.getProperty(kOsName);
        double osVersion=Double.parseDouble(System.getProperty(kOsVersion));

        if (osName.compareToIgnoreCase(kWindows95) == 0) {
            if(osVersion >= kOsVersion4_0 && osVersion < kOsVersion4_10) {
                IsWindows95 = true;
            }
        }
        return IsWindows95;
    }


     /**
     * isWindows98
     */
    public static boolean
    isWindows98() {

        boolean IsWindows98 = false;
        String osName = System.getProperty(kOsName);
        double osVersion=Double.parseDouble(System.getProperty(kOsVersion));

        // A system that reports the name Windows 95 counts as 98 from version 4.1 up. "4.10"
        // parses to 4.1 and passes, while "4.0" is what isWindows95 accepts.
        if (osName.compareToIgnoreCase(kWindows95) == 0) {
            if(osVersion >= kOsVersion4_10) {
                IsWindows98 = true;
            }
        }
        else if (osName.compareToIgnoreCase(kWindows98) == 0) {
            IsWindows98 = true;
        }

        return IsWindows98;
    }


    /**
     * isWindowsNT
     */
    public static boolean
    isWindowsNT() {

        boolean IsWindowsNT = false;
        String osName= System.getProperty(kOsName);
        double osVersion=Double.parseDouble(System.getProperty(kOsVersion));

        if (osName.compareToIgnoreCase(kWindowsNT) == 0) {
			if(osVersion >= kOsVersion4_0 && osVersion < kOsVersion5_0) {
                IsWindowsNT = true;
            }
        }

        return IsWindowsNT;
    }

    /**
     * repairDoubleSlash
     */
    static String repairDoubleSlash(String origString)
    {
		// With separators kept as tokens and a / separator, "//usr/java" skips the first "/" token
		// and rebuilds "/usr/java". A doubled separator later in the path, as in "/a//b", is left
		// unchanged.
		StringTokenizer st = new StringTokenizer(origString, File.separator, true);
		StringBuffer newString = new StringBuffer();

		char[] chars = origString.toCharArray();

		// drop the first separator of a leading double slash
		if ((chars[0] == '/') && (chars[1] == '/'))
		{
			st.nextToken();
		}

		while (st.hasMoreTokens())
		{
	        newString.append(st.nextToken());
    	}

		return newString.toString();
    }

    /**
     * repairJVMHomeDir
     */
    public static String
    repairJVMHomeDir(String origHomeDir)
    {
		//remove back pointing from Home Diectory

		String newdir = origHomeDir;

		// Each step touches only the last path piece, so the order matters. With a / separator,
		// "/opt/jdk/bin/.." loses "..", then "/", then "bin", then "/" again, giving "/opt/jdk".
		newdir = repairDoubleSlash(newdir);

		newdir = stripTrailingSubString(newdir, "..");

		newdir = stripTrailingSubString(newdir, File.separator);

		newdir = stripTrailingSubString(newdir, "bin");

		newdir = stripTrailingSubString(newdir, File.separator);

		return newdir;
    }


    public static int
    replaceString(String unalteredPropertyFileName, String toBeReplacedString, String replacementString)
    {
		File unalteredFile = new File(unalteredPropertyFileName);
		// The rewritten text goes to a file named temp in the current working directory. That file
		// is then copied over the original and removed.
		String newPFileName = "temp";
		File replacementFile = new File(newPFileName);
		int recCount=0;

		try (
    	   	FileInputStream srcInput = new FileInputStream(unalteredFile) ;
    	   	FileOutputStream destinationOutput = new FileOutputStream(replacementFile)) {

    	   	PrintWriter destinationWriter = new PrintWriter(destinationOutput);

        	BufferedReader sourceReader = new BufferedReader(new InputStreamReader(srcInput));
        	String line ;

            while ( ( line = sourceReader.readLine() ) != null )
            {
				// The search goes on after each replacement, which may itself contain the target
				// string.
				int from=0;
				while(line.indexOf(toBeReplacedString, from) != -1)
				{
					StringBuffer sb = new StringBuffer();
					int position=0;

					position=line.indexOf(toBeReplacedString, from);

					sb.append(line.substring(0,position));
					sb.append(replacementString);
					sb.append(line.substring(position+(toBeReplacedString.length())));

					line = sb.toString();
					// Replacing "." by ".." in "a.b.c" finds index 1 and gives "a..b.c", then
					// resumes at 3, finds 4 and gives "a..b..c", for a count of 2.
					from = position + replacementString.length();

					recCount++;
		   		}
		   		// Each line is written with println, so the file ends up with the platform line
		   		// ending whatever it had before.
		   		destinationWriter.println(line);
	           }

			// Closing the writer flushes its buffer into temp before the copy; without this the
			// copied file could be cut short.
			destinationWriter.close();
		 	destinationOutput.close();
		 	srcInput.close();

			FileSystem.copyFile(newPFileName, unalteredPropertyFileName);
	    	FileSystem.removeFile(newPFileName);
       	}
       	catch (Exception e)
       	{	System.out.println("ERROR: "+e);
       		recCount = -1;
       	}
	// Returns the number of replacements, or -1 if the file could not be rewritten.
	return(recCount);
    }
    /**
     * stripTrailingSubString
     */

    public static String
    stripTrailingSubString(String origString, String stripString)
    {
        /* Drops the last piece of the path if it contains stripString. */
        /* origString:  C:\NTAS\winnt, last = File.separator  */
        /* stripString: winnt                                 */
        /* newString:   C:\NTAS\                              */
		StringTokenizer st = new StringTokenizer(origString, File.separator, true);
		StringBuffer newString = new StringBuffer();

		String temp;
		while (st.hasMoreTokens())
		{
			temp = st.nextToken();
			// Separators are tokens too, so stripString may be a separator. Only the last token is
			// tested, and it is dropped when it contains stripString anywhere, not only when it
			// equals it.
			if (st.hasMoreTokens() || (temp.indexOf(stripString) == -1) )
			{
		        newString.append(temp);
			}
    	}

		return newString.toString();
    }


}
