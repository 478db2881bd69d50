/*
 * Modal dialog that lets the user pick a subset of a list: chosen items sit in the upper Selected
 * list and the rest in the lower Available list. Select and Remove move the highlighted entry
 * between the two backing Vectors, then both lists are refreshed. Optional title, name and
 * description rows sit above the lists. When a move finds nothing highlighted, the hint text is
 * stored and this object is queued with invokeLater so that run shows it. Callers read isOk,
 * getSubList, getName and getDescription afterwards.
 */
package com.valbeza.ui;

import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class SubListDialog extends JDialog implements Runnable {
        
	/**
	 * Set to true only by the Ok button; Cancel and closing the window leave it false.
	 */
	boolean ok;
	Vector availableListVector, subListVector;
	JTextField name, description;
	JList availableList, subList;
	JButton addButton, removeButton, okButton, cancelButton;
	String noteText;
    
	JPanel createActionButtonPanel() {
		JPanel panel;
		GridBagControl actionPanel;

		panel = new JPanel();
		actionPanel = new GridBagControl(panel);
		actionPanel.addHorizontalSpace();
		addButton = new JButton("Select");
		addButton.setToolTipText("Select an available item");
		actionPanel.add(addButton);
		actionPanel.addHorizontalSpace();
		removeButton = new JButton("Remove");
		removeButton.setToolTipText("Remove a selected item");
		actionPanel.add(removeButton);
		actionPanel.addHorizontalSpace();

		return panel;
	}

	JPanel createExitButtonPanel() {
		JPanel panel;
		GridBagControl exitPanel;
		
		panel = new JPanel();
		exitPanel = new GridBagControl(panel);
		exitPanel.addHorizontalSpace();
		okButton = new JButton("Ok");
		exitPanel.add(okButton);
		exitPanel.addHorizontalSpace();
		cancelButton = new JButton("Cancel");
		exitPanel.add(cancelButton);
		exitPanel.addHorizontalSpace();
		return panel;
	}

	public String getName() {
		return name.getText();
	}

	public String getDescription() {
		return description.getText();
	}

	/**
	 * Copies the Selected list's model into a new Vector, so the caller gets the edited selection
	 * in display order without holding the dialog's own Vector.
	 */
	public Vector getSubList() {
		Vector result;
		result = new Vector();
		for (int i = 0; i < subList.getModel().getSize(); i++)
			result.addElement(subList.getModel().getElementAt(i));
		return result;
	}

	public boolean isOk() {
		return ok;
	}
	
	/**
	 * Keeps the elements of all that subtract does not contain, compared with equals, in their
	 * original order; duplicates in all are kept. For all [a, b, c] and subtract [b], the result
	 * is [a, c].
	 */
	Vector subtractSublist(Vector all, Vector subtract) {
		Vector result;
		Object current;
		Enumeration myEnum;
		
		result = new Vector();
		for (myEnum = all.elements(); myEnum.hasMoreElements(); ) {
			current = myEnum.nextElement();
			if (!subtract.contains(current))
				result.addElement(current);
		}
		return result;
	}
	
	/**
	 * Uses the list's selected index as an index into src, which works because each JList is built
	 * from that same Vector. Returns false and moves nothing when no row is selected (index -1).
	 * removeElement drops the first element equal to the chosen one, and the element is appended
	 * at the end of dest.
	 */
	boolean moveSelection(JList list, Vector src, Vector dest) {
		boolean result;
		int index;
		Object current;
		
		index = list.getSelectedIndex();
		result = index >= 0;
		if (result) {
			current = src.elementAt(index);
			src.removeElement(current);
			dest.addElement(current);
		}
		return result;
	}
	
	void updateLists() {
		UiUtilities.update(availableList, availableListVector);
		UiUtilities.update(subList, subListVector);
	}
	
	void SubListDialog_WindowClosing(WindowEvent evt) {
		exit();
	}
	
	void addButton_Clicked(ActionEvent evt) {		
		if (moveSelection(availableList, availableListVector, subListVector))
			updateLists();
		else {
			// run shows this text once the queued call reaches the event thread.
			noteText = "Click an available item, then click Select";
			SwingUtilities.invokeLater(this);
		}
	}
	
	void removeButton_Clicked(ActionEvent evt) {		
		if (moveSelection(subList, subListVector, availableListVector))
			updateLists();
		else {
			noteText = "Click a selected item, then click Remove";
			SwingUtilities.invokeLater(this);
		}
	}
	
	void okButton_Clicked(ActionEvent evt) {
		ok = true;
		exit();
	}
	
	void cancelButton_Clicked(ActionEvent evt) {
		ok = false;
		exit();
	}
	
	public void run() {
		UiUtilities.note(noteText);
	}

	/**
	 * Shared by Ok, Cancel and the window close; only the two buttons set ok first.
	 */
	void exit() {
		hide();
		dispose();
	}
	
	/**
	 * Shows a title but no name or description rows; the hidden text fields still exist, so
	 * getName and getDescription return empty text.
	 */
	public SubListDialog(Container parent, String title,
	  Vector list, Vector subList) {
		this(parent, title, null, null, list, subList);
	}
	
	/**
	 * Shows name and description rows without a title.
	 */
	public SubListDialog(Container parent, String name, String desc,
	  Vector list, Vector subList) {		
		this(parent, null, name, desc, list, subList);
	}
	
	public SubListDialog(Container parent, String title, String name,
	  String desc, Vector list, Vector subList) {
		// Modal, with the parent coerced to a JFrame by UiUtilities.
		super(UiUtilities.forceJFrameParent(parent), true);
		
		SubListDialogAction action;
		
		// The clone keeps Select and Remove from changing the caller's Vector; the available list
		// is list minus the current selection.
		this.subListVector = (Vector) subList.clone();
		this.availableListVector = subtractSublist(list, subList);
		Container content;
		JPanel dlgPanel;
		int dlgMargin;
		Font titleFont;
		GridBagControl panel;
		GridBagConstraints left, right, multiLine, listConstraints;
		JLabel label;
		JScrollPane scroller;
		
		content = getContentPane();
		dlgPanel = new JPanel();
		dlgMargin = 12;
		dlgPanel.setBorder(new EmptyBorder(dlgMargin, dlgMargin,
		  dlgMargin, dlgMargin));
		titleFont = new Font("BoldFont", Font.BOLD, 12);
		panel = new GridBagControl(dlgPanel);
		
		right = GridBagControl.getDefaultConstraints();
		right.anchor = GridBagConstraints.EAST;
		left = GridBagControl.getDefaultConstraints();
		left.anchor = GridBagConstraints.NORTHWEST;
		multiLine = GridBagControl.getDefaultConstraints();
		multiLine.weightx = 1.0;
		multiLine.fill = GridBagConstraints.HORIZONTAL;
		listConstraints = GridBagControl.getDefaultConstraints();
		// The lists span five grid rows and take all spare space in both directions, so they grow
		// when the dialog is resized.
		listConstraints.gridheight = 5;
		listConstraints.weightx = 1.0;
		listConstraints.weighty = 1.0;
		listConstraints.fill = GridBagConstraints.BOTH;

		if (title != null) {
			label = new JLabel(title);
			label.setFont(titleFont);
			panel.addVerticalSpace();
			panel.addCentered(label);
			panel.addVerticalSpace();
		}
		// When name is null no row is added, but a field is still made so getName has something to
		// read.
		if (name == null)
			this.name = new JTextField();
		else {
			panel.add(right, new JLabel("Name: "));
			this.name = new JTextField(name);
			panel.endRow(multiLine, this.name);
		}
		if (desc == null)
			this.description = new JTextField();
		else {
			panel.add(right, new JLabel("Description: "));
			this.description = new JTextField(desc);
			panel.endRow(multiLine, this.description);
		}
		panel.add(left, new JLabel("Selected: "));
		this.subList = new JList(subListVector);
		scroller = new JScrollPane();
		scroller.getViewport().add(this.subList);
		panel.endRow(listConstraints, scroller);
		// The blank cell shifts the Select/Remove panel into the list column, between the two
		// lists.
		panel.addBlankCell();
		panel.endRow(createActionButtonPanel());
		panel.add(left, new JLabel("Available: "));
		availableList = new JList(availableListVector);
		scroller = new JScrollPane();
		scroller.getViewport().add(availableList);
		panel.endRow(listConstraints, scroller);
		panel.addCentered(createExitButtonPanel());
		panel.addVerticalSpace();
		content.add(dlgPanel);
		// pack sizes the dialog before centering, so centering uses the final size.
		pack();
		UiUtilities.centerComponent(this);
		
		// Listeners are attached last, after the panel builders have created every button.
		addWindowListener(new SubListDialog.SubListDialogWindow(this));
		action = new SubListDialog.SubListDialogAction();
		addButton.addActionListener(action);
		removeButton.addActionListener(action);
		okButton.addActionListener(action);
		cancelButton.addActionListener(action);			
	}
	
	static class SubListDialogWindow extends WindowAdapter {
		private final SubListDialog dialog;
		
		public void windowClosing(WindowEvent evt) {
			if (evt.getSource() instanceof SubListDialog)
				dialog.SubListDialog_WindowClosing(evt);
		}
		
		SubListDialogWindow(SubListDialog dialog) {
			this.dialog = dialog;
		}
	}
	
	/**
	 * An inner, non-static class, so it can compare the event source against this dialog's buttons
	 * and call its handlers.
	 */
	class SubListDialogAction implements ActionListener {
		public void actionPerformed(ActionEvent evt) {
			Object source;
			
			source = evt.getSource();
			if (source == addButton) {
				addButton_Clicked(evt);
			} else if (source == removeButton) {
				removeButton_Clicked(evt);
			} else if (source == okButton) {
				okButton_Clicked(evt);
			} else if (source == cancelButton) {
				cancelButton_Clicked(evt);
			}
		}
	}
}
