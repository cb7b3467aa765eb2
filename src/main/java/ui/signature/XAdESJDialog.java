/*
 * Shows a window with five text fields (signer role, city, region, postal code and country) laid
 * out as label and field rows, and gives their current text through getters. The constructor
 * titles and sizes the window, builds the components in _initComponents, then makes the window
 * visible. The VALIDER button, which is also the Enter-key default, only disposes the window. The
 * getters query the fields directly, so they return whatever text the fields hold at the time of
 * the call.
 */
package ui.signature;

import mellemex.listener.AppletAWS_Listener;
import mellemex.listener.SelectCertifListener;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import ui.composent.dialogaws.DialogAWS;

/** Classe permettant d'afficher la boite de demande pour les informations du XAdES
 */
public class XAdESJDialog extends  DialogAWS {

    /** Le champ saisi pour le role */
    private JTextField _signerRoleJTextField;

    /** Le champ saisi pour la ville */
    private JTextField _cityJTextField;

    /**
     * Kept as a field, like cityJLabel, while the region, postal code and country labels are
     * locals of _initComponents; all five labels are placed by the same GroupLayout.
     */
    private JLabel signerRoleLabel;

    private JLabel cityJLabel;

    /** Le champ saisi pour la region */
    private JTextField _stateOrProvinceJtextField;

    /** Le champ saisi pour le centre postale */
    private JTextField _postalCodeJTextField;

    /** Le champ saisi pour le pays */
    private JTextField _countryJTextField;

    /** Creer une classe permettant d'afficher une fenetre demandant
     * d'entrer les informations sur la signature
     *
     * @param parent Le conteneur de cette fenetre
     * @param certifListener La fenetre de selection de certificat
     */
    public XAdESJDialog(Frame parent, SelectCertifListener certifListener, AppletAWS_Listener appletListener) {
        // The second argument true and the applet listener go to the DialogAWS constructor; this
        // class keeps neither of them itself.
        super(parent, true, appletListener);
        // Keeps the dialog above other windows, the parent frame included.
        this.setAlwaysOnTop(true);
        this.setTitle("Informations complémentaires");
        // Places the window at screen position 100,100, with a width of 500 and a height of 300
        // pixels.
        this.setBounds(100, 100, 500, 300);
        // Every field must exist before the dialog is shown, and the getters rely on the text
        // fields created in this call.
        this._initComponents();
        // Shown last, once the layout is in place; no pack() call is made, so the size stays at
        // the bounds set above.
        setVisible(true);
    }

    /** Initialise les composant graphiques
     *
     */
    private void _initComponents() {
        // BorderLayout puts the button row at the bottom (SOUTH) and the form at the top (NORTH),
        // with nothing in the center.
        this.getContentPane().setLayout(new BorderLayout());

        // REGION BOUTTONS
        JPanel buttonPane = new JPanel();
        buttonPane.setBorder(null);
        // A right-aligned flow puts VALIDER at the right edge of the bottom strip.
        buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
        this.getContentPane().add(buttonPane, BorderLayout.SOUTH);
        JButton okButton = new JButton("VALIDER");
        okButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                okButtonActionPerformed();
            }
        });
        
        okButton.setActionCommand("OK");
        buttonPane.add(okButton);
        // As the root pane's default button, VALIDER also fires when Enter is pressed in a text
        // field, which closes the dialog with the values typed so far.
        this.getRootPane().setDefaultButton(okButton);

        // REGION INFOS GENERALES
        JPanel infosJPanel = new JPanel();
        infosJPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        // In the NORTH slot the form gets its preferred height at the top of the window and does
        // not stretch into the middle.
        this.getContentPane().add(infosJPanel, BorderLayout.NORTH);


        this.signerRoleLabel = new JLabel("Rôle du signataire");
        
        _signerRoleJTextField = new JTextField();
        _signerRoleJTextField.setHorizontalAlignment(SwingConstants.LEFT);
        // Column counts would normally set the preferred width, but the horizontal group below
        // gives every field an explicit preferred width of 357, so these counts do not decide the
        // width here.
        _signerRoleJTextField.setColumns(40);
        cityJLabel = new JLabel("Ville");
        // The horizontal group below pins this label at 82 pixels, with minimum and maximum both
        // equal to that preferred size, so the layout sets its final width rather than this
        // setSize call.
        cityJLabel.setSize(25, cityJLabel.getSize().height);

        _cityJTextField = new JTextField();
        _cityJTextField.setColumns(35);

        JLabel stateOrProvinceJLabel = new JLabel("Région");

        _stateOrProvinceJtextField = new JTextField();
        _stateOrProvinceJtextField.setColumns(35);

        JLabel postalCodeJLabel = new JLabel("Code postal");

        _postalCodeJTextField = new JTextField();
        _postalCodeJTextField.setColumns(35);

        JLabel countryJLabel = new JLabel("Pays");

        _countryJTextField = new JTextField();
        _countryJTextField.setText("France");
        _countryJTextField.setColumns(35);

        // GroupLayout needs two descriptions of the same components, one horizontal and one
        // vertical, and each component must appear in both, or laying out the panel fails.
        GroupLayout glInfosJPanel = new GroupLayout(infosJPanel);
        // Horizontally, role and city share a label column, with the role label shifted by 1
        // pixel, and then, after an unrelated gap, a field column. Region, postal code and country
        // each form their own row: an 82-pixel label, a 15-pixel gap and a field. Fields prefer
        // 357 pixels and can grow up to Short.MAX_VALUE, so widening the window widens only the
        // fields.
        glInfosJPanel.setHorizontalGroup(glInfosJPanel.createParallelGroup(
                GroupLayout.Alignment.LEADING).addGroup(
                    glInfosJPanel.createSequentialGroup().addContainerGap(
                    ).addGroup(
                        glInfosJPanel.createParallelGroup(
                        GroupLayout.Alignment.LEADING).addGroup(
                        glInfosJPanel.createSequentialGroup().addGroup(
                        glInfosJPanel.createParallelGroup(
                        GroupLayout.Alignment.LEADING).addGroup(
                        glInfosJPanel.createSequentialGroup().addGap(1).addComponent(
                        signerRoleLabel)).addComponent(cityJLabel, GroupLayout.PREFERRED_SIZE, 82,
                                                       GroupLayout.PREFERRED_SIZE)).addPreferredGap(
                                                       LayoutStyle.ComponentPlacement.UNRELATED).addGroup(
                                                       glInfosJPanel.createParallelGroup(
                                                       GroupLayout.Alignment.LEADING).addComponent(
                                                       _cityJTextField, GroupLayout.DEFAULT_SIZE, 357,
                                                                                                   Short.MAX_VALUE).addComponent(
                                                                                                                                 _signerRoleJTextField,
                                                                                                                                 GroupLayout.DEFAULT_SIZE,
                                                                                                                                 357,
                                                                                                                                 Short.MAX_VALUE))).addGroup(
                                                                                                                                                           glInfosJPanel.createSequentialGroup().addComponent(
                                                       stateOrProvinceJLabel, GroupLayout.PREFERRED_SIZE,
                                                       82, GroupLayout.PREFERRED_SIZE).addGap(15).addComponent(
                       _stateOrProvinceJtextField, GroupLayout.DEFAULT_SIZE, 357,
                                                                               Short.MAX_VALUE)).addGroup(
                                                                                                          glInfosJPanel.createSequentialGroup().addComponent(
                                                       postalCodeJLabel, GroupLayout.PREFERRED_SIZE,
                                                       82, GroupLayout.PREFERRED_SIZE).addGap(15).addComponent(
                       _postalCodeJTextField, GroupLayout.DEFAULT_SIZE, 357,
                                                                               Short.MAX_VALUE)).addGroup(
                                                                                                          glInfosJPanel.createSequentialGroup().addComponent(
                                                       countryJLabel, GroupLayout.PREFERRED_SIZE, 82,
                                                       GroupLayout.PREFERRED_SIZE).addGap(15).addComponent(
                       _countryJTextField, GroupLayout.DEFAULT_SIZE, 357,
                                                                               Short.MAX_VALUE))).addContainerGap(
                                                       )));
        // Vertically, the form starts 25 pixels down, and the role row and the baseline-aligned
        // city row are 18 pixels apart. Each later row puts its field 18 pixels and its label 21
        // pixels below the row above, so the label sits 3 pixels lower than its field, the same
        // offset the role label gets. The closing gap prefers 222 pixels and can grow without
        // limit, which keeps the rows packed at the top.
        glInfosJPanel.setVerticalGroup(glInfosJPanel.createParallelGroup(
                GroupLayout.Alignment.LEADING).addGroup(
                    glInfosJPanel.createSequentialGroup().addGap(25).addGroup(
                        glInfosJPanel.createParallelGroup(
                        GroupLayout.Alignment.LEADING).addGroup(
                        glInfosJPanel.createSequentialGroup().addGap(3).addComponent(
                        signerRoleLabel)).addComponent(
                        _signerRoleJTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                                                  GroupLayout.PREFERRED_SIZE)).addGap(18).addGroup(
                                                                                                                   glInfosJPanel.createParallelGroup(
                                                                                                                                                     GroupLayout.Alignment.BASELINE).addComponent(
                    _cityJTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                                                                            GroupLayout.PREFERRED_SIZE).addComponent(
                                                                                                                                     cityJLabel)).addGroup(
                                                                                                                                                           glInfosJPanel.createParallelGroup(
                                                       GroupLayout.Alignment.LEADING).addGroup(
                       glInfosJPanel.createSequentialGroup().addGap(21).addComponent(
                       stateOrProvinceJLabel)).addGroup(
                                                        glInfosJPanel.createSequentialGroup().addGap(18).addComponent(
                       _stateOrProvinceJtextField, GroupLayout.PREFERRED_SIZE,
                                                                                                      GroupLayout.DEFAULT_SIZE,
                                                                                                      GroupLayout.PREFERRED_SIZE))).addGroup(
                                                                                                                                             glInfosJPanel.createParallelGroup(
                                                       GroupLayout.Alignment.LEADING).addGroup(
                       glInfosJPanel.createSequentialGroup().addGap(21).addComponent(
                       postalCodeJLabel)).addGroup(
                                                   glInfosJPanel.createSequentialGroup().addGap(18).addComponent(
                       _postalCodeJTextField, GroupLayout.PREFERRED_SIZE,
                                                                                                      GroupLayout.DEFAULT_SIZE,
                                                                                                      GroupLayout.PREFERRED_SIZE))).addGroup(
                                                                                                                                             glInfosJPanel.createParallelGroup(
                                                       GroupLayout.Alignment.LEADING).addGroup(
                       glInfosJPanel.createSequentialGroup().addGap(21).addComponent(
                       countryJLabel)).addGroup(
                                                glInfosJPanel.createSequentialGroup().addGap(18).addComponent(
                       _countryJTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                                                                                      GroupLayout.PREFERRED_SIZE))).addContainerGap(222,
                                                                                                                                                    Short.MAX_VALUE)));
        // Installs the layout on the panel it was created for; a GroupLayout is tied to its host
        // container and cannot be reused on another one.
        infosJPanel.setLayout(glInfosJPanel);
    }

    /** Donne le role du signataire
     * @return Le role du signataire
     */
    public String getSignerRole() {
        // Reads the field on each call and returns an empty string, not null, when nothing was
        // typed.
        return(_signerRoleJTextField.getText());
    }
    
    /** Donne la ville du signataire
     * @return La ville du signataire
     */
    public String getCity() {
        // The same live read as getSignerRole; spaces typed by the user are returned untrimmed.
        return(_cityJTextField.getText());
    }

    /** Donne la region du signataire
     * @return La region du signataire
     */
    public String getStateOrProvinceName() {
        // This field has no default value, so the result is empty unless the user fills in the
        // region.
        return(_stateOrProvinceJtextField.getText());
    }

    /** Donne le centre postale du signataire
     * @return Le centre postale du signataire
     */
    public String getPostalCode() {
        // Returns the typed text as it is; nothing here checks that it is numeric or of any given
        // length.
        return(_postalCodeJTextField.getText());
    }

    /** Donne le pays du signataire
     * @return Le pays du signataire
     */
    public String getCountry() {
        // The field starts as "France" from _initComponents, so this is non-empty unless the user
        // clears it.
        return(_countryJTextField.getText());
    }

    public void okButtonActionPerformed() {
        // Only releases the window; the text fields keep their content, so the getters still
        // return the entered values after this call.
        dispose();
    }
}
