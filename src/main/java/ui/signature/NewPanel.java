/*
 * Empty AWT panel whose only setup is a border layout; no children are added.
 */
package ui.signature;

import java.awt.BorderLayout;
import java.awt.Panel;

public class NewPanel extends Panel {
    
    public NewPanel() {
        initComponents();
    }
    private void initComponents() {
        
        setLayout(new BorderLayout());
    }

}
