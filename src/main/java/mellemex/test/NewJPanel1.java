/*
 * Builds a Swing panel holding four action buttons, a read-only help pane, a read-only text area
 * and a DnDFileJList inside a scroll pane, with every caption taken from AppletAWS.getLang. The
 * constructor runs two setup passes in a fixed order. The second pass creates every child
 * component, wires their listeners and installs the GroupLayout the panel keeps. The panel reads
 * only the language table from outside and shares no state with other classes.
 */
package mellemex.test;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;

import ui.composent.appletaws.AppletAWS;
import ui.composent.dnd.DnDFileJList;

public class NewJPanel1 extends javax.swing.JPanel {

	/**
	 * None of these fields has an initializer, so all stay null until initComponents2 has run
	 * inside the constructor.
	 */
	private DnDFileJList dnDFileJList1;
    private JButton jButtonAdd;
    private JButton jButtonDelete;
    private JButton jButtonSign;
    private JButton jButtonVerif;
    private JLabel jLabel1;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JTextArea jTextArea1;
    private JTextPane jTextPaneInfoBulle;


    /**
     * initComponents must come first, because initComponents2 later calls setLayout with its own
     * GroupLayout and so replaces the one installed here.
     */
    public NewJPanel1() {
        initComponents();
        initComponents2();
    }


    /**
     * Installs a GroupLayout with no components, only a flexible gap of preferred size 400 by 300
     * pixels. It lasts only until initComponents2 sets its own layout.
     */
    private void initComponents() {
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );
    }

    /**
     * Every component is created before any is configured, because the layout groups below refer
     * to all of them and would fail on a null reference.
     */
    private void initComponents2() {
        jScrollPane3 = new javax.swing.JScrollPane();
        jTextArea1 = new javax.swing.JTextArea();
        jScrollPane2 = new javax.swing.JScrollPane();
        jTextPaneInfoBulle = new javax.swing.JTextPane();
        jLabel1 = new javax.swing.JLabel();
        jButtonSign = new javax.swing.JButton();
        jButtonVerif = new javax.swing.JButton();
        jButtonAdd = new javax.swing.JButton();
        jButtonDelete = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        dnDFileJList1 = new DnDFileJList();

        // The area's preferred size comes from 20 columns by 5 rows of its font, and
        // setEditable(false) leaves it for display only.
        jTextArea1.setColumns(20);
        jTextArea1.setRows(5);
        jTextArea1.setEditable(false);
        jScrollPane3.setViewportView(jTextArea1);

        jScrollPane2.setViewportView(jTextPaneInfoBulle);

        // The help text comes from the language table. The pane is read-only, so the user can
        // scroll it but not change it.
        jTextPaneInfoBulle.setText(AppletAWS.getLang("signmenupanel.infoBulle.cades"));
        jTextPaneInfoBulle.setEditable(false);

        jLabel1.setText(AppletAWS.getLang("signmenupanel.listSelected"));

        // Each button's caption is looked up once, while the panel is built, so a language change
        // made after construction does not reach these labels.
        jButtonSign.setText(AppletAWS.getLang("signmenupanel.bouton.sign"));
        jButtonSign.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSignActionPerformed(evt);
            }

			private void jButtonSignActionPerformed(ActionEvent evt) {
				throw new UnsupportedOperationException("Not supported yet.");
			}
        });

        jButtonVerif.setText(AppletAWS.getLang("signmenupanel.bouton.verif"));
        jButtonVerif.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonVerifActionPerformed(evt);
            }

			private void jButtonVerifActionPerformed(ActionEvent evt) {
				throw new UnsupportedOperationException("Not supported yet.");
			}
        });

        jButtonAdd.setText(AppletAWS.getLang("signmenupanel.bouton.ajoutFichier"));
        jButtonAdd.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAddActionPerformed(evt);
            }

			private void jButtonAddActionPerformed(ActionEvent evt) {
				throw new UnsupportedOperationException("Not supported yet.");
			}
        });

        jButtonDelete.setText(AppletAWS.getLang("signmenupanel.bouton.deleteListFichier"));
        jButtonDelete.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonDeleteActionPerformed(evt);
            }

			private void jButtonDeleteActionPerformed(ActionEvent evt) {
				throw new UnsupportedOperationException("Not supported yet.");
			}
        });

        // Only keyTyped forwards to the helper; keyPressed and keyReleased are empty, so those
        // events have no effect here.
        dnDFileJList1.addKeyListener(new java.awt.event.KeyListener() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                dnDFileJList1KeyPressed(evt);
            }

            public void keyPressed(java.awt.event.KeyEvent evt) {
            }

            public void keyReleased(java.awt.event.KeyEvent evt) {
            }

			private void dnDFileJList1KeyPressed(KeyEvent evt) {
				throw new UnsupportedOperationException("Not supported yet.");
			}
        });
        // The model is a fixed array of five strings, so getSize reports 5. getElementAt indexes
        // the array directly, so an index outside 0 to 4 throws ArrayIndexOutOfBoundsException.
        dnDFileJList1.setModel(new javax.swing.AbstractListModel() {
            String[] strings = {"Item 1", "Item 2", "Item 3", "Item 4", "Item 5"};
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        });
        jScrollPane1.setViewportView(dnDFileJList1);

        // This second GroupLayout is set on the panel and replaces the one from initComponents.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // Horizontally there are two columns between container gaps. The four buttons and the help
        // pane share a left column of preferred width 209 that may stretch up to Short.MAX_VALUE.
        // The right column holds the label, after a gap whose preferred and maximum width is 18,
        // and the list scroll pane of preferred width 503. At preferred sizes the panel is
        // therefore about 209 plus 503 pixels wide, plus gaps.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jButtonDelete, javax.swing.GroupLayout.DEFAULT_SIZE, 209, Short.MAX_VALUE)
                    .addComponent(jButtonSign, javax.swing.GroupLayout.DEFAULT_SIZE, 209, Short.MAX_VALUE)
                    .addComponent(jButtonVerif, javax.swing.GroupLayout.DEFAULT_SIZE, 209, Short.MAX_VALUE)
                    .addComponent(jButtonAdd, javax.swing.GroupLayout.DEFAULT_SIZE, 209, Short.MAX_VALUE)
                    .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 209, Short.MAX_VALUE))
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 18, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel1))
                    .addGroup(layout.createSequentialGroup()
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 503, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // Vertically, a fixed 20-pixel gap and the label come first, then the two columns sit side
        // by side. The left column stacks add, delete, the help pane (preferred height 290,
        // stretchable), sign and then verify. The list scroll pane alone fills the right column,
        // with preferred height 411.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(20, 20, 20)
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonAdd)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonDelete)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 290, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonSign)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jButtonVerif))
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 411, Short.MAX_VALUE))
                .addContainerGap())
        );

    }
}
