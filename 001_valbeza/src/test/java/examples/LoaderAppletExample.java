package examples;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;

import javax.swing.JFrame;

/**
 * Plays the browser's part for the loader applet: a frame holds it, a stub gives it the
 * "control" parameter and the document base, then init() starts the loader.
 * Arguments: the document base URL and the control parameter (default ".").
 */
public class LoaderAppletExample {
    public static void main(String[] args) throws Exception {
        final URL documentBase = new URL(args[0]);
        // Without a second argument, the control parameter is ".".
        final String control = args.length > 1 ? args[1] : ".";
        // The applet class sits in the default package and is found by name, so it must be on the
        // classpath.
        Applet applet = (Applet) Class.forName("JExpressLoaderApplet").getDeclaredConstructor().newInstance();
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return documentBase; }
            // The code base is the document base.
            public URL getCodeBase() { return documentBase; }
            // Only "control" has a value; every other parameter reads as null.
            public String getParameter(String name) { return name.equals("control") ? control : null; }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        JFrame browser = new JFrame("Browser");
        browser.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        browser.getContentPane().add(applet);
        browser.setSize(420, 240);
        browser.setVisible(true);
        // No browser calls init here, so it is called by hand once the frame is shown.
        applet.init();
    }
}
