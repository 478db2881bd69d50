/*
 * Shows the last wizard page, where installation is finished. The constructor always adds the
 * completion notice. It adds a Windows hint naming the package's menu when tellUserHowToStart is
 * set and menus exist, and a list of the lines in changes.txt in the temporary files directory
 * when that file exists. It chooses BorderLayout positions according to which of these sections
 * are present. Going back and cancelling are both disabled on this page.
 */
package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.io.TempFiles;
import com.valbeza.runtime.OS;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.Enumeration;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class FinalPanel extends WizardPanel
	implements JExpressConstants, InstallPropertyNames {

	JPanel borderPanel, finalPanel;
	JLabel doneNotice;


   /**
    * Display install confirmation.
    */
	JPanel createDonePanel() {
		int margin = 20;
		EmptyBorder emptyBorder = new EmptyBorder(margin, margin, margin, margin);
		Font bigFont = new Font("Bold", Font.BOLD, 14);

		JPanel donePanel = new JPanel();
		donePanel.setLayout(new BorderLayout());
		donePanel.setBorder(emptyBorder);

		//
		// Top of screen message area.
		//

		doneNotice = new JLabel(getLocalizedString("InstallationComplete"), SwingConstants.CENTER);
		doneNotice.setFont(bigFont);
		donePanel.add(doneNotice, "Center");

		return donePanel;
	}


   /**
    * Display menu position help.  Only useful for Windows.
    */
	JPanel createMenuPanel() {
		// Three stacked rows: two instruction lines, then the package name in bold, with "Java
		// applications" when packageName is missing.
		int margin = 25;
		EmptyBorder emptyBorder = new EmptyBorder(margin, margin, margin, margin);
		Font bigFont = new Font("Bold", Font.BOLD, 12);

		JPanel menuPanel = new JPanel();
		menuPanel.setLayout(new GridLayout(3,1));
		menuPanel.setBorder(emptyBorder);

		menuPanel.add(new JLabel(getLocalizedString("ToStartProgram"), SwingConstants.CENTER));
		menuPanel.add(new JLabel(getLocalizedString("SelectMenu"), SwingConstants.CENTER));
		String label = getPropertyList().getProperty("packageName", "Java applications");
		JComponent headerLabel = new JLabel(label, SwingConstants.CENTER);
		headerLabel.setFont(bigFont);
		menuPanel.add(headerLabel);

		return menuPanel;
	}


   /**
    * Display empty panel so that south doesn't look so funny.
    */
	JPanel createEmptyPanel() {
		int margin = 20;
		EmptyBorder emptyBorder = new EmptyBorder(margin, margin, margin, margin);

		JPanel emptyPanel = new JPanel();
		emptyPanel.setLayout(new BorderLayout());
		emptyPanel.setBorder(emptyBorder);

		emptyPanel.add(new JLabel(""), "Center");

		return emptyPanel;
	}


	/**
	 * One centered label per line of changes.txt, each preceded by a gap; any read error ends the
	 * list silently, keeping the labels added so far.
	 */
	JPanel createJreStatusPanel() {
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));

		int spacing = 12;
		p.add(Box.createVerticalStrut(spacing));

		File f = new File(TempFiles.getDefaultDirectory(), "changes.txt");
		try {
			InputStreamReader fr = new FileReader(f);
			BufferedReader in = new BufferedReader(fr);
			String line = in.readLine();
			while (line != null) {
				p.add(Box.createVerticalStrut(spacing));

				JLabel componentStatusLabel = new JLabel(line, JLabel.CENTER);
				p.add(centerLabel(componentStatusLabel));

				Thread.yield();
				line = in.readLine();
			}
			in.close();
			fr.close();
		} catch (Exception ex) {
		}
		return p;
	}

	JPanel centerLabel(JLabel l) {
		JPanel p = new JPanel();
		p.setLayout(new GridLayout(1,1));
		p.add(l);
		return p;
	}

	/**
	 * Only the file's existence is checked here; its lines are read later in createJreStatusPanel.
	 */
	private boolean needJreStatusPanel() {
		File f = new File(TempFiles.getDefaultDirectory(), "changes.txt");
		return f.exists();
	}

	/**
	 * True only on Windows with tellUserHowToStart set and at least one property name under menus.
	 */
	private boolean needMenuPanel() {
		boolean need = false;
		if (OS.isWindows()) {
			if (getPropertyList().getBooleanProperty("tellUserHowToStart")) {
				// No menu panel if there are no menus.
				Enumeration e = getPropertyList().getPropertyListProperty("menus").propertyNames();
				if (e.hasMoreElements()) {
					need = true;
				}
			}
		}
		return need;
	}

	private String getLocalizedString(String localizationString) {
		return JExpressInstaller.getInstaller().getLocalizedString(localizationString);
	}

	public boolean isPreviousButtonEnabled() {
		return false;
	}

	public boolean isCancelButtonEnabled() {
		return false;
	}


   /**
    * Name of this panel.
    */
	public String getName() {
		return "FinalPanel";
	}


	public FinalPanel(PropertyList p, Log log) {
		super(p, log);

		int margin = 20;
		EmptyBorder emptyBorder = new EmptyBorder(margin, margin, margin, margin);

		setLayout(new BorderLayout());
		setBorder(emptyBorder);

		borderPanel = new JPanel();
		borderPanel.setLayout(new BorderLayout());

		// Placement by case: both sections put the notice north, the menu in the center and the
		// status south. Menu only puts the notice north, the menu in the center and an empty
		// filler south. Status only puts the notice north and the status south. With neither, the
		// notice fills the center.
		String theVeryBottomPanel = BorderLayout.SOUTH;
		String theVeryTopPanel = BorderLayout.CENTER;
		String theMiddlePanel = BorderLayout.CENTER;

		boolean menuPanelNeeded = needMenuPanel();
		boolean jreStatusNeeded = needJreStatusPanel();

		if (menuPanelNeeded && jreStatusNeeded) {
			theVeryTopPanel = BorderLayout.NORTH;
			theMiddlePanel = BorderLayout.CENTER;
			theVeryBottomPanel = BorderLayout.SOUTH;
		}
		else if (menuPanelNeeded) {
			theVeryTopPanel = BorderLayout.NORTH;
			theMiddlePanel = BorderLayout.CENTER;
		}
		else if (jreStatusNeeded) {
			theVeryTopPanel = BorderLayout.NORTH;
			theVeryBottomPanel = BorderLayout.SOUTH;
		} else {
			// No menu or JRE status, just the completion notice.
			theVeryTopPanel = BorderLayout.CENTER;
		}

		borderPanel.add(createDonePanel(), theVeryTopPanel);

		if (menuPanelNeeded) {
			borderPanel.add(createMenuPanel(), theMiddlePanel);
			// Without a status list, an empty bordered panel fills the south area below the menu.
			if (!jreStatusNeeded) {
				borderPanel.add(createEmptyPanel(), BorderLayout.SOUTH);
			}
		}

		if ( jreStatusNeeded) {
			borderPanel.add(createJreStatusPanel(), theVeryBottomPanel);
		}

		add(borderPanel);
	}

}
