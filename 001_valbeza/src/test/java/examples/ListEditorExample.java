package examples;

import com.valbeza.io.FileGroup;
import com.valbeza.ui.FileGroupsListEditor;
import com.valbeza.ui.ListEditor;

import java.util.Vector;

import javax.swing.JFrame;

/**
 * The list editor control: a list of files (Add, Delete) and, below it, groups of those files;
 * Add and Edit on a group open a SubListDialog that picks its files.
 */
public class ListEditorExample {
    public static void main(String[] args) {
        ListEditor files = new ListEditor();
        Vector names = new Vector();
        names.addElement("hello.sh");
        names.addElement("readme.txt");
        names.addElement("lib/app.jar");
        files.setItems(names);

        // The groups editor is built on the files editor, so a group's files are picked from that
        // list.
        FileGroupsListEditor groups = new FileGroupsListEditor(files);
        Vector program = new Vector();
        // The group's entries are names taken from the file list above.
        program.addElement("hello.sh");
        program.addElement("lib/app.jar");
        Vector list = new Vector();
        list.addElement(new FileGroup("Program", "The program files", program));
        groups.setItems(list);

        JFrame frame = new JFrame("List editor");
        // "North" and "South" are BorderLayout places, the content pane's default layout.
        frame.getContentPane().add(files, "North");
        frame.getContentPane().add(groups, "South");
        // Closing the window ends the VM.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.pack();
        frame.setVisible(true);
    }
}
