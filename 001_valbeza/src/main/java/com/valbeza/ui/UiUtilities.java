package com.valbeza.ui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;

/**
 * Swing helpers shared by the installer's windows.
 *
 * The update methods may be called from any thread: the change is made on the event thread,
 * at once when called there, otherwise queued with invokeLater (in call order; the caller never
 * waits, so a worker cannot deadlock with an event thread that waits for it).
 *
 * The dialogs are modal JOptionPanes; without a display their message goes to System.err.
 */
public class UiUtilities {
	static final int DefaultMargin = 12;

	/**
	 * Sets the system look and feel. Answers whether Swing can be used: false without a display
	 * or without Swing. If only the look and feel cannot be set, the default one stays.
	 */
	public static boolean setLookAndFeel() {
		try {
			// Checked first, so no Swing call is made without a display.
			if (GraphicsEnvironment.isHeadless())
				return false;
			try {
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} catch (Exception e) {
				// keep the default look and feel
			}
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

	public static int getDefaultMargin() {
		return DefaultMargin;
	}

	// ------------------------------ updates on the event thread

	public static void update(JLabel label, String text) {
		later(label, text);
	}

	public static void update(JTextComponent field, String text) {
		later(field, text);
	}

	public static void update(AbstractButton button, String text) {
		later(button, text);
	}

	public static void update(JToggleButton button, boolean selected) {
		// The Boolean value is what makes Update call setSelected rather than setText.
		later(button, Boolean.valueOf(selected));
	}

	public static void update(JList list, Vector items) {
		later(list, items);
	}

	public static void update(JProgressBar bar, int value) {
		later(bar, Integer.valueOf(value));
	}

	public static void update(JViewport viewport, Point position) {
		later(viewport, position);
	}

	/**
	 * Shows a card: args holds the container and the card's name.
	 */
	public static void update(CardLayout cards, Vector args) {
		later(cards, args);
	}

	/**
	 * Lays the frame out again and repaints it.
	 */
	public static void redraw(JFrame frame) {
		later(frame, null);
	}

	static void later(Object target, Object value) {
		// On the event thread the update runs at once, so it is ordered with the caller's own
		// changes. Elsewhere it is queued in call order.
		Update update = new Update(target, value);
		if (SwingUtilities.isEventDispatchThread())
			update.run();
		else
			SwingUtilities.invokeLater(update);
	}

	static class Update implements Runnable {
		Object target, value;

		public void run() {
			// Order matters: a JToggleButton is an AbstractButton, so the Boolean test must come
			// before the text branch.
			if (target instanceof JLabel)
				((JLabel) target).setText((String) value);
			else if (target instanceof JTextComponent)
				((JTextComponent) target).setText((String) value);
			else if (target instanceof AbstractButton && value instanceof Boolean)
				((AbstractButton) target).setSelected(((Boolean) value).booleanValue());
			else if (target instanceof AbstractButton)
				((AbstractButton) target).setText((String) value);
			else if (target instanceof JList)
				((JList) target).setListData((Vector) value);
			else if (target instanceof JProgressBar)
				((JProgressBar) target).setValue(((Integer) value).intValue());
			else if (target instanceof JViewport)
				((JViewport) target).setViewPosition((Point) value);
			else if (target instanceof CardLayout) {
				// args must hold the Container at index 0 and the card's name at index 1.
				Vector args = (Vector) value;
				((CardLayout) target).show((Container) args.elementAt(0), (String) args.elementAt(1));
			} else if (target instanceof JFrame) {
				((JFrame) target).validate();
				((JFrame) target).repaint();
			}
		}

		Update(Object target, Object value) {
			this.target = target;
			this.value = value;
		}
	}

	// ------------------------------ dialogs

	public static void note(Object message) {
		note(message, null);
	}

	/**
	 * @param message a string, or an array shown one element per line
	 * @param okLabel the text of the button; null for the default
	 */
	public static void note(Object message, String okLabel) {
		if (noDisplay(message))
			return;
		String title = UIManager.getString("OptionPane.messageDialogTitle");
		if (okLabel == null)
			JOptionPane.showMessageDialog(null, message, title, JOptionPane.INFORMATION_MESSAGE);
		else
			JOptionPane.showOptionDialog(null, message, title, JOptionPane.DEFAULT_OPTION,
			  JOptionPane.INFORMATION_MESSAGE, null, new Object[] {okLabel}, okLabel);
	}

	public static void noteError(Object message) {
		if (noDisplay(message))
			return;
		JOptionPane.showMessageDialog(null, message, "Error", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Shows an error with AWT only, for when Swing itself is missing.
	 */
	public static void awtNoteError(String message) {
		if (noDisplay(message))
			return;
		// The hidden Frame owns the modal Dialog and is disposed once the dialog closes.
		Frame frame = new Frame();
		final Dialog dialog = new Dialog(frame, "Error", true);
		dialog.setLayout(new BorderLayout());
		// The spaces pad the message away from the dialog's edges.
		dialog.add(new Label("  " + message + "  ", Label.CENTER), BorderLayout.CENTER);
		Panel buttons = new Panel(new FlowLayout(FlowLayout.CENTER));
		Button ok = new Button("Ok");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});
		buttons.add(ok);
		dialog.add(buttons, BorderLayout.SOUTH);
		dialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dialog.dispose();
			}
		});
		dialog.pack();
		centerOnScreen(dialog);
		// Blocks until OK or the close box disposes the dialog.
		dialog.setVisible(true);
		frame.dispose();
	}

	/**
	 * A yes/no question; true for yes.
	 */
	public static boolean ask(String question) {
		if (noDisplay(question))
			return false;
		// Any answer but yes, including closing the dialog, gives false.
		return JOptionPane.showConfirmDialog(null, question, UIManager.getString("OptionPane.titleText"),
		  JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}

	/**
	 * A question with the given button labels; true for yes.
	 */
	public static boolean ask(String question, String yes, String no, String title) {
		return askWith(question, title, yes, no);
	}

	/**
	 * A question of several lines with the given title and button labels; true for yes.
	 */
	public static boolean ask(Object[] question, String title, String yes, String no) {
		return askWith(question, title, yes, no);
	}

	static boolean askWith(Object question, String title, String yes, String no) {
		if (noDisplay(question))
			return false;
		// yes is option 0, which equals YES_OPTION. no is 1 and closing gives -1, so both give
		// false.
		return JOptionPane.showOptionDialog(null, question, title, JOptionPane.YES_NO_OPTION,
		  JOptionPane.QUESTION_MESSAGE, null, new Object[] {yes, no}, yes) == JOptionPane.YES_OPTION;
	}

	/**
	 * Without a display, writes the message to System.err and answers true.
	 */
	static boolean noDisplay(Object message) {
		// Without a display, every dialog becomes lines on System.err, and questions answer false.
		if (!GraphicsEnvironment.isHeadless())
			return false;
		// An array is printed one element per line, the way JOptionPane shows one.
		if (message instanceof Object[]) {
			Object[] lines = (Object[]) message;
			for (int i = 0; i < lines.length; i++)
				System.err.println(lines[i]);
		} else {
			System.err.println(message);
		}
		return true;
	}

	// ------------------------------ placement and frames

	public static void centerOnScreen(Window window) {
		// A null reference component centers the window on the screen.
		window.setLocationRelativeTo(null);
	}

	/**
	 * Centers a window on its owner, or on the screen when the owner is not showing.
	 */
	public static void centerComponent(Window window) {
		window.setLocationRelativeTo(window.getOwner());
	}

	/**
	 * The label, centered, in a panel that stretches to the width it is given.
	 */
	public static JPanel centerLabel(JLabel label) {
		JPanel panel = new JPanel(new BorderLayout());
		label.setHorizontalAlignment(SwingConstants.CENTER);
		panel.add(label, BorderLayout.CENTER);
		return panel;
	}

	/**
	 * A panel holding panel inside a raised bevel, a gap of the given width and a lowered bevel.
	 */
	public static JPanel addDoubleBevel(JPanel panel, int gap) {
		JPanel outer = new JPanel(new BorderLayout());
		// From outside in: a raised bevel, a gap of the given width on every side, then a lowered
		// bevel.
		outer.setBorder(new CompoundBorder(new BevelBorder(BevelBorder.RAISED),
		  new CompoundBorder(new EmptyBorder(gap, gap, gap, gap), new BevelBorder(BevelBorder.LOWERED))));
		outer.add(panel, BorderLayout.CENTER);
		return outer;
	}

	/**
	 * The JFrame that holds component (a dialog counts its owner), or null.
	 */
	public static JFrame findJFrameParent(Component component) {
		for (Component c = component; c != null; c = c.getParent()) {
			if (c instanceof JFrame)
				return (JFrame) c;
		}
		return null;
	}

	/**
	 * The JFrame that holds component, or a new hidden one, so a dialog always has a frame.
	 */
	public static JFrame forceJFrameParent(Component component) {
		JFrame frame = findJFrameParent(component);
		// The new frame is never shown and is not disposed here.
		if (frame == null)
			frame = new JFrame();
		return frame;
	}

	// ------------------------------ debugging

	public static void debugPrintln(String message) {
		System.out.println(message);
	}

	public static void debugLog(Class source, String message) {
		System.out.println(source.getName() + ": " + message);
	}

	public static void debugLog(Class source, Throwable t) {
		System.out.println(source.getName() + ": " + t);
		// The trace goes to System.out, so it stays next to the other debug lines.
		t.printStackTrace(System.out);
	}
}
