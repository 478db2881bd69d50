package com.valbeza.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;

/**
 * Lays out a container row by row on a GridBagLayout. Cells are added left to right; endRow
 * adds the last cell of a row, which spans the remaining columns. A row is as tall as its
 * tallest cell (see gridheight), so the next row starts below it. Constraints that give an
 * explicit gridx or gridy are placed there.
 */
public class GridBagControl {
	Container container;
	GridBagLayout layout;
	GridBagConstraints constraints; // used by the forms without constraints
	int column, row, rowHeight;

	/**
	 * A new set of the usual constraints: a small gap around the cell, anchored west, no fill and
	 * no weight. Callers change and pass their own copy.
	 */
	public static GridBagConstraints getDefaultConstraints() {
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.WEST;
		return c;
	}

	/**
	 * A new set of constraints for a text area: like the default, but taking the spare space
	 * both ways.
	 */
	public static GridBagConstraints getTextAreaConstraints() {
		GridBagConstraints c = getDefaultConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;
		return c;
	}

	/**
	 * The constraints the forms without constraints use; changes to them apply to later cells.
	 */
	public GridBagConstraints getConstraints() {
		return constraints;
	}

	public void add(Component component) {
		add(constraints, component);
	}

	/**
	 * Adds a cell to the current row with a copy of constraints (its gridwidth kept).
	 */
	public void add(GridBagConstraints constraints, Component component) {
		// A copy, so the gridx and gridy filled in by place never change the caller's constraints.
		place((GridBagConstraints) constraints.clone(), component);
	}

	/**
	 * Ends the current row, if anything is in it.
	 */
	public void endRow() {
		// With nothing in the row, nothing changes, so repeated calls never leave empty rows.
		if (column > 0) {
			// The next row starts below the tallest cell. A cell with gridheight 2 at row 3 makes
			// the next row 5.
			row += Math.max(rowHeight, 1);
			column = 0;
			rowHeight = 0;
		}
	}

	public void endRow(Component component) {
		endRow(constraints, component);
	}

	/**
	 * Adds the last cell of the current row; it spans the remaining columns.
	 */
	public void endRow(GridBagConstraints constraints, Component component) {
		GridBagConstraints c = (GridBagConstraints) constraints.clone();
		c.gridwidth = GridBagConstraints.REMAINDER;
		place(c, component);
		endRow();
	}

	/**
	 * Puts component in a row of its own, centered.
	 */
	public void addCentered(Component component) {
		GridBagConstraints c = getDefaultConstraints();
		c.anchor = GridBagConstraints.CENTER;
		// Ends any open row first, so the centered component always gets a fresh row.
		endRow();
		endRow(c, component);
	}

	/**
	 * An empty cell; it keeps the default margin's gap.
	 */
	public void addBlankCell() {
		addHorizontalSpace();
	}

	/**
	 * A gap of the default margin between cells of a row.
	 */
	public void addHorizontalSpace() {
		add(getDefaultConstraints(), Box.createHorizontalStrut(UiUtilities.getDefaultMargin()));
	}

	/**
	 * A row of its own, the height of the default margin.
	 */
	public void addVerticalSpace() {
		endRow();
		endRow(getDefaultConstraints(), Box.createVerticalStrut(UiUtilities.getDefaultMargin()));
	}

	void place(GridBagConstraints c, Component component) {
		if (c.gridx == GridBagConstraints.RELATIVE)
			c.gridx = column;
		if (c.gridy == GridBagConstraints.RELATIVE)
			c.gridy = row;
		// An explicit gridy moves the current row there, and later cells follow on it.
		row = c.gridy;
		// The next free column. REMAINDER (0) and RELATIVE (-1) count as one column. For example,
		// gridx 2 with width 3 gives 5.
		column = c.gridx + Math.max(c.gridwidth, 1);
		rowHeight = Math.max(rowHeight, Math.max(c.gridheight, 1));
		layout.setConstraints(component, c);
		container.add(component);
	}

	public GridBagControl(Container container) {
		this.container = container;
		layout = new GridBagLayout();
		container.setLayout(layout);
		// Kept per instance and handed out by getConstraints. Edits to it affect later cells added
		// without constraints.
		constraints = getDefaultConstraints();
	}
}
