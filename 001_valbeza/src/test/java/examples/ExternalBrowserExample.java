package examples;

import com.valbeza.ui.ExternalBrowser;

import java.awt.Frame;

/**
 * Shows a URL (relative ones are taken from the working directory) in an external browser
 * program. Arguments: the URL and, optionally, the browser program; without one the user is
 * asked for it.
 */
public class ExternalBrowserExample {
    public static void main(String[] args) {
        ExternalBrowser browser = new ExternalBrowser();
        // The second argument is optional. Without it, the user is asked for the browser program.
        if (args.length > 1)
            browser.setExecutable(args[1]);
        // The first argument is required; without it args[0] throws
        // ArrayIndexOutOfBoundsException.
        browser.showURL(args[0]);
        // The dialogs leave a hidden owner frame; dispose it so the VM ends with the browser.
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++)
            frames[i].dispose();
    }
}
