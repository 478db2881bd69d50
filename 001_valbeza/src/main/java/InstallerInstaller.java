/*
 * Downloads a named file from a base url into the install directory under the Java home, first
 * deleting any existing copy. getFile reports success when downloadFile returns a non-null result.
 */
import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.JarInstaller;
import com.valbeza.runtime.JRE;

import java.io.File;

/////////////////////////////////////////////////////////////////////////////////////////
///
/// InstallerInstaller
///

public class InstallerInstaller extends JarInstaller implements JExpressConstants
{
    public boolean getFile( String filename, String urlHead )
    {
        File dir = getDirectory();
        dir.mkdirs();
        // delete to force download to overwrite existing file
        File file = new File( dir, filename );
        file.delete();
        return downloadFile( filename, urlHead, getDirectory() ) != null;
    }

    /**
     * The path is <javaHome>bin/install, with "bin" appended directly to JRE.getJavaHome() and no
     * separator between them; the applet's write probe uses this path.
     */
    public static File getDirectory()
    {
        String dirPath = JRE.getJavaHome() + "bin" + File.separator + "install";
        return new File( dirPath );
    }
}
