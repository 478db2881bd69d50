/*
 * A wizard panel that loads a localized text resource on a background thread and shows it in a
 * read-only, word-wrapping text area. setTextFilename strips any directory part from the name,
 * notes an HTML suffix and starts a loader thread whose run calls getFile. getFile tries a
 * language-suffixed resource before the plain name, then joins the lines into text and sets
 * gotFile. setActive waits for that thread before setting the Next button and the shown text. The
 * text, gotFile and active fields are shared between the loader thread and the thread calling
 * setActive.
 */
package com.valbeza.JExpress.Installer;

import com.valbeza.io.LineEndingInputFilter;
import com.valbeza.io.Log;
import com.valbeza.ui.UiUtilities;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;

public class TextPanel 
    extends WizardPanel 
    implements InstallPropertyNames, Runnable
{
    final String Loading    = "loading";
    final String Displaying = "displaying";
    
    final boolean debugging = false;
	
	Log log = new com.valbeza.io.Log("textpanel");
   
    JTextArea textArea;
    JViewport displayViewport;
    
    StringBuffer text;
    String filename;
	Thread thread;
    boolean startedRun = false;
	/**
	 * Written by the loader thread and polled by setActive on another thread; it is set only after
	 * text has been fully built.
	 */
	volatile boolean gotFile = false;
	/**
	 * Gates both Next-button changes and whether the real text or a blank is displayed.
	 */
	boolean active = false;
    boolean isHtml = false;
    
	public void getFile()
    {
        setNextButtonEnabled(false);
		log("getting file");
		try {
			// A null name goes to the catch block, so gotFile stays false and Next stays disabled.
			if (filename == null) throw new FileNotFoundException("null");
			if (filename.length() > 0) {
				// For example, filename "license.txt" with language "en" first looks for resource
				// "license.txt.en"; getName drops any directory part.
				String extension = "." + JExpressInstaller.getInstaller().getLanguage();
				log("extension " + extension);
				log("filename is " + filename + extension);
				File file = new File(filename + extension);
				InputStream in = JExpressInstaller.getInstaller().getResourceAsStream(file.getName());
				
				// Falls back to the unsuffixed resource name when no language-specific one exists.
				if (in == null) {
					log("trying default filename " + filename);
					file = new File(filename);
					in = JExpressInstaller.getInstaller().getResourceAsStream(file.getName());
				}
				if (in != null) {
					InputStream filteredIn = new LineEndingInputFilter(filename, in);
					
					BufferedReader bufIn = new BufferedReader(new InputStreamReader(filteredIn));
					text = new StringBuffer();
					String line = bufIn.readLine();
					while (line != null) {
						log(line);
						// readLine strips terminators, so each line is rejoined with the platform
						// separator, and the result always ends with one.
						text.append(line + System.getProperty("line.separator"));
						line = bufIn.readLine();
						Thread.yield();
					}
					bufIn.close();
					filteredIn.close();
					in.close();
					log(file.getPath() + " received");
					showText();
					gotFile = true;
					// setActive may already have run while loading, so Next is enabled here as
					// soon as the file arrives.
					if (active) {
						log("Panel is already active");
						setNextButtonEnabled(true);
					}
				} else {
					throw new FileNotFoundException(filename);
				}
			} else {
				throw new FileNotFoundException(filename);
			}
        }
		catch (Exception e) {
			// Failures are logged, not rethrown; gotFile remains false.
			String message = "Unable to load text file " + filename;
			JExpressInstaller.getInstaller().logException(this, message, e);
		}
    }
	
    public void setActive(boolean active) {
        log("Panel active: " + active);
        this.active = active;
		
		// Make sure the file is loaded before showing, unless loading has ended without it
		while (!gotFile && thread != null && thread.isAlive()) {
			Thread.yield();
		}
		
		// Next is enabled only if the file was actually loaded; a failed or never-started load
		// leaves it disabled.
		setNextButtonEnabled(gotFile);
        showText();
    }
    
	public void run() {
		// Skips reloading when a previous thread already loaded the file.
		if (!gotFile) {
			getFile();
		}
		// Re-applies the button state after loading, disabling Next if getFile failed.
		setNextButtonEnabled(gotFile);
	}
	
    public boolean isNextButtonEnabled() {
        return false;
    }

    protected void setTextFilename(String text) {
        log("Setting filename to " + text);
        this.filename = trimFilename(text);
        // Case-insensitive check, so "Readme.HTML" counts as HTML.
        this.isHtml = filename.toLowerCase().endsWith(".html") || filename.toLowerCase().endsWith(".htm");
		// Each call made before a successful load starts a new loader thread.
		if (!gotFile) {
			thread = new Thread(this);
			thread.start();
		}
    }
    
    protected StringBuffer getText() {
        return text;
    }
    
    private void setNextButtonEnabled(boolean enabled) {
        if (active) {
            getNextButton().setEnabled(enabled);
        }
    }
    
    private void showText() {
        if (active) {
            log("Showing text: " + text.toString());
			if (isHtml) {
			}
			updateText(text.toString());
        } else {
            // An inactive panel shows a single space instead of the text.
            updateText(" ");
        }
    }
    
    private void updateText(String text) {
        UiUtilities.update(textArea, text);
        // Make sure we don't destroy the saved view position
        Point pos = displayViewport.getViewPosition();
        UiUtilities.update(displayViewport, pos);
    }
    
    /**
     * We don't have full uri's. Just trim off the full pathname,
     * so all we have left is the filename.
     */
    private String trimFilename(String filename) 
    {
        // If it's a Win32 filename
        int i = filename.lastIndexOf('\\');
        // Backslashes are searched first, and a slash only if none exists: "dir\sub/x.txt" becomes
        // "sub/x.txt", while "a/b/c.txt" becomes "c.txt".
        if (i < 0) {
            // If it's a Unix filename
            i = filename.lastIndexOf('/');
        }
        
        // If we found a path separator, trim it off
        if (i >= 0) {
            filename = filename.substring(i + 1);
        }
        
        return filename;
    }

    private String getLocalizedString(final String term) {
        return JExpressInstaller.getInstaller().getLocalizedString(term);
    }
	
    private void log(final String txt) {
        log.write(txt);
    }
    
    private void log(final Exception e) {
        log.write(e);
		e.printStackTrace();
    }
	
	void debug(final String txt) {
		if (debugging) 
			log(txt);
	}
    
    public TextPanel(PropertyList propertyList, Log log) {
        super(propertyList, log);
        
        String localizedString = getLocalizedString("LoadingFile");
        // The localized loading message is shown until the file's text replaces it.
        this.text = new StringBuffer(localizedString);
        
        setLayout(new BorderLayout());
        
        JPanel viewPanel = new JPanel(new BorderLayout());
        this.textArea = new JTextArea(this.text.toString());
        textArea.setEditable(false);
        
        textArea.setLineWrap(true);         // wrap lines longer than the width
        textArea.setWrapStyleWord(true);    // Wrap by word rather than char
        
 		// With no horizontal scrollbar, long lines wrap to the viewport width instead of scrolling
 		// sideways.
 		JScrollPane scrollPane = new JScrollPane(
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, 
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        this.displayViewport = scrollPane.getViewport();
        displayViewport.add(textArea);
        viewPanel.add(scrollPane, BorderLayout.CENTER);
        
        add(viewPanel, BorderLayout.CENTER);
		new Action();
    }
	
	class Action implements ActionListener {
		public void actionPerformed(final ActionEvent e) {
			e.getSource();
		}
	}
	
}
