/*
 * Shows a window with the text held in AppletAWS.pipeOut, in a read-only area scrolled to its end.
 * Its buttons copy that text to the system clipboard or close the window. The same area is stored
 * both in the instance field consoleTextArea and in the public static jTextAreaConsole. Each new
 * frame overwrites the static field, so it refers to the latest console.
 */
package ui.composent;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.text.html.parser.ParserDelegator;

import ui.composent.appletaws.AppletAWS;

public class ConsoleJFrame
extends JFrame {

    public ConsoleJFrame()
    {
        getContentPane().setBackground(Color.WHITE);
        initComponents();
        new ParserDelegator();
        setBackground(Color.WHITE);
        // This runs after the pack call at the end of initComponents, so the fixed 800 by 600 size
        // replaces the packed size.
        setSize(800, 600);
        // Copies pipeOut's text as it stands at construction into the area.
        jTextAreaConsole.append(AppletAWS.pipeOut.toString());
        // Putting the caret after the last character scrolls the view to the newest output.
        jTextAreaConsole.setCaretPosition(jTextAreaConsole.getText().length());
    }
    private void initComponents()
    {
        btClose = new JButton();
        jScrollPane1 = new JScrollPane();
        jTextAreaConsole = new JTextArea();
        // The copy button reads the instance field. That field keeps this window's area even after
        // another frame has replaced the static one.
        consoleTextArea = jTextAreaConsole;
        jTextAreaConsole.setEditable(false);
        setTitle("Console");
        setBackground(new Color(255, 255, 255));
        btClose.setText("Fermer");
        btClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt)
            {
                btCloseActionPerformed(evt);
            }
        });
        jScrollPane1.setBorder(null);
        jTextAreaConsole.setColumns(20);
        jTextAreaConsole.setForeground(Color.BLACK);
        jTextAreaConsole.setRows(5);
        jTextAreaConsole.setBorder(null);
        jScrollPane1.setViewportView(jTextAreaConsole);

        JButton btCopy = new JButton("Copier");
        btCopy.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btCopyActionPerformed(e);
            }
        });
        GroupLayout layout = new GroupLayout(getContentPane());

        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                        .addComponent(btCopy)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(btClose))
                                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE))
                                        .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 244, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(btClose)
                                .addComponent(btCopy))
                                .addContainerGap())
        );
        getContentPane().setLayout(layout);
        pack();
    }

    private void btCloseActionPerformed(ActionEvent evt)
    {
        // Disposes only this window. The static field can still refer to its text area afterwards.
        dispose();
    }

    private void btCopyActionPerformed(ActionEvent evt) {

        String text = consoleTextArea.getText();
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Clipboard clipboard = toolkit.getSystemClipboard();
        StringSelection strSel = new StringSelection(text);
        // A null owner means no callback when another program later takes over the clipboard
        // contents.
        clipboard.setContents(strSel, null);

        JOptionPane.showMessageDialog(this, "Console Java copié !");
    }

    /**
     * Builds and shows the frame on the event dispatch thread, where Swing components are meant to
     * be created.
     */
    public static void main(String[] args)
    {
        EventQueue.invokeLater( new Runnable() {

            public void run()
            {
                (new ConsoleJFrame()).setVisible(true);
            }
        });
    }
    private JButton btClose;
    private JScrollPane jScrollPane1;
    private JTextArea consoleTextArea;
    /**
     * Assigned in initComponents by every new ConsoleJFrame, so it always points at the text area
     * of the most recently built one.
     */
    public static JTextArea jTextAreaConsole;
}
