/*
 * Lists deposited files in a JTable that chooses a cell renderer from each column's index and does
 * not let the user reorder header columns. majLayout turns a container width into preferred column
 * widths by looking up each header's percentage. Every constructor disables column reordering, so
 * a view column index keeps naming the same column.
 */
package ui.composent;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import ui.composent.model.JTableDocumentsModel;
import ui.composent.renderer.JTableDocumentsCellRendererCheck;
import ui.composent.renderer.JTableDocumentsCellRendererPictoCrypt;
import ui.composent.renderer.JTableDocumentsCellRendererPictoSign;
import ui.composent.renderer.JTableDocumentsCellRendererSelect;
import ui.composent.renderer.JTableDocumentsCellRendererText;

/**
 * A JTable listing the deposited files, with column widths given as
 * percentages of the container width.
 * 
 */
public class JTableFileDepot
        extends JTable {

    /**
     * Keys must match the column header values exactly. majLayout unboxes the looked-up Float, so
     * each shown header needs an entry here.
     */
    private static Map<String, Float> COLUMN_WIDTH_PERCENTAGE = new HashMap<String, Float>() {

        {

            put("Sous-dossier du pli", 25F);
            put("Fichier", 40F);
            put("Date", 15F);
            put("Taille", 12F);
            put("Signature", 8F);
            put("Cryptage", 8F);
        }
    };
    private final String[] SELECT_VALUE = {"Autre"};
    TableCellRenderer pictoSignRenderer = new JTableDocumentsCellRendererPictoSign();
    TableCellRenderer pictoCryptRenderer = new JTableDocumentsCellRendererPictoCrypt();
    TableCellRenderer selectRenderer = new JTableDocumentsCellRendererSelect(
            SELECT_VALUE);
    TableCellRenderer checkRenderer = new JTableDocumentsCellRendererCheck();
    TableCellRenderer textRenderer = new JTableDocumentsCellRendererText();

    public JTableFileDepot(AbstractTableModel model) {
        super(model);
        this.getTableHeader().setReorderingAllowed(false);
    }

    public JTableFileDepot() {
        this(new JTableDocumentsModel());
    }

    public JTableFileDepot(String appletEtape) {
        JTableDocumentsModel model = new JTableDocumentsModel();
        // The step name is compared case-insensitively: "Cryptage" or "CRYPTAGE" also adds the
        // extra Cryptage column.
        if (appletEtape.toLowerCase().equals("cryptage")) {
            model.addColumn("Cryptage");
        }
        this.setModel(model);
        this.getTableHeader().setReorderingAllowed(false);
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        // Columns 4 and 5 get the picture renderers, and every other column gets the text
        // renderer.
        if (column == 4) {
            return pictoSignRenderer;
        } else if (column == 5) {
            return pictoCryptRenderer;
        } else {
            return textRenderer;
        }
    }

    /**
     * Setup the table layout (colums width)
     *
     * @param width the container current width
     */
    public void majLayout(int width) {

        TableColumnModel jTableColumnModel = this.getColumnModel();
        Enumeration<TableColumn> cols = jTableColumnModel.getColumns();

        while (cols.hasMoreElements()) {
            TableColumn column = cols.nextElement();

            float pWidth = COLUMN_WIDTH_PERCENTAGE.get(column.getHeaderValue());
            // The product is computed in float before rounding. For example, Taille at 12 percent
            // of a 905 pixel width gives 108.6, which rounds to 109.
            int colWidth = Math.round(pWidth * width / 100);

            column.setPreferredWidth(colWidth);
        }
    }
}
