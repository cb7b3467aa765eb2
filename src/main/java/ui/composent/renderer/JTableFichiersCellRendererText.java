package ui.composent.renderer;

/**
 * Rendu texte des cellules de la table des fichiers d'un DCE (même rendu que pour les documents).
 */
public class JTableFichiersCellRendererText extends JTableDocumentsCellRendererText {

	private static final long serialVersionUID = 1L;
}
