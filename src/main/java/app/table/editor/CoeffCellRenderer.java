package app.table.editor;

import app.model.ScaleSettings;
import app.model.LabelStyle;
import app.model.GraphMarker;
import app.curve2.LasUtils;
import app.coordinator.DisplayConstants;
import app.coordinator.ModulusKeys;
import app.coordinator.MainApp;

import java.awt.Color;
import java.awt.Component;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 *
 * Renders a coeff parameter
 *
 */
public final class CoeffCellRenderer extends CellRendererBase implements ModulusKeys {

    //<editor-fold defaultstate="collapsed" desc="Attributes">
        
    /**
     * Number formatter to display range values
     */
    private NumberFormat formatter = null;
    
    /**
     * Coeff based parameter variant name if coefficient or harmonic is expected
     */
    private String variant = null;
    
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="Attributes Methods">

    /**
     * Sets coeff parameter variant name at render time to ajust decoration
     * 
     * @param value new coefficient parameter variant name if expected. Can be
     * null
     */
    public final void setVariant(String value) {
        // Read on every render, so set it before the cell is painted. Both completeness and the
        // tooltip template depend on it.
        this.variant = value;
    }
    
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="Table Cell Renderer Interface Support">
    
    /**
     * Renders given value
     *
     * @param table target graph table
     *
     * @param value value if the cell to edit
     *
     * @param isSelected true if the cell is to be rendered with highlighting
     *
     * @param hasFocus if true, render cell appropriately. For example, put a
     * special border on the cell, if the cell can be edited, render in the
     * color used to indicate editing
     *
     * @param row cell addressing row position
     *
     * @param column cell addressing column position
     *
     * @return used by the <code>CellRenderer</code>. The Component must be a
     * <code>JComponent</code> and <code>Serializable</code> for the purpose of
     * JavaBeans.
     */
    @Override
    public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        
        // focus flag used by the base renderer
        this.focused = hasFocus;
        
        // row and column visibility
        boolean drawText = true;

        // render text
        String cellText = " ";
        // running means the value is complete. A value that is not a ScaleSettings leaves it false
        // and is painted in the error colours with blank text.
        boolean running = false;
        if (value instanceof ScaleSettings) {
            // inspect value
            ScaleSettings setting = (ScaleSettings) value;
            
            // computes flag
            boolean chkConstant = (LasUtils.isFiniteValue(setting.minScale) && LasUtils.isFiniteValue(setting.step) && Math.abs(setting.minScale - setting.step) < ModulusKeys.ULP_TOLERANCE && setting.precision < 2);
            // Linked needs both labels and a finite offset whose magnitude exceeds ULP_TOLERANCE,
            // so an offset of 0 never counts as linked.
            boolean chkLinked = (LasUtils.hasText(setting.unitLabel) && LasUtils.hasText(setting.titleText) && LasUtils.isFiniteValue(setting.offset) && Math.abs(setting.offset) > ModulusKeys.ULP_TOLERANCE);
            // Complete needs finite minScale and step, a finite maxScale unless the value is
            // constant or no variant is set, and a valid link when logarithmic.
            boolean chkIncomplete = !(LasUtils.isFiniteValue(setting.minScale) && LasUtils.isFiniteValue(setting.step) && (LasUtils.isFiniteValue(setting.maxScale) || chkConstant || LasUtils.isEmpty(this.variant)) && (chkLinked || !setting.logarithmic));
            // highlight cell if incomplete
            running = !chkIncomplete;
            // adjust cell visibility
            Object target;
            // Row visibility comes from the GraphMarker in column 0 and column visibility from the
            // LabelStyle in row 0. Either one off gives light grey in place of the completeness
            // colours, though the text is still set.
            if ((target = table.getValueAt(row, 0)) instanceof GraphMarker) {
                GraphMarker marker = (GraphMarker) target;
                drawText = marker.visible;
            }
            if (drawText) {
                if ((target = table.getValueAt(0, column)) instanceof LabelStyle) {
                    LabelStyle header = (LabelStyle) target;
                    drawText = header.drawBorder;
                }
            }
            
            // render setting value as text
            cellText = this.renderedText(table, value, isSelected, hasFocus, row, column);
        }

        // set component content
        this.setText(cellText == null ? "" : cellText.toString());
        
        // set component color
        if (drawText) {
            if (running == false) {
                // in error
                if (table.isCellSelected(row, column)) {
                    this.setBackground(Color.red);
                } else if (table.isRowSelected(row) || table.isColumnSelected(column)) {
                    this.setBackground(DisplayConstants.RED_TINT);
                } else {
                    this.setBackground(DisplayConstants.ROSE_PALE);
                }
            } else {
                // in good shape
                if (table.isCellSelected(row, column)) {
                    this.setBackground(Color.cyan);
                } else if (table.isRowSelected(row) || table.isColumnSelected(column)) {
                    this.setBackground(DisplayConstants.AQUA_PALE);
                } else {
                    this.setBackground(Color.white);
                }
            }
        } else {
            this.setBackground(Color.lightGray);
        }
        
        return this;
        
    }

    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="Cell Renderer Abstract Method Overrides">

    /**
     * Builds the cache key of a rendered value
     *
     * @param table target graph table
     * @param value value to render
     * @param column table column index
     * @return cache key, null if value is not a scale setting
     */
    @Override
    protected final String stateKey(JTable table, Object value, int column) {
        // The key covers every field the tooltip uses plus the column width, so a change to any of
        // them gives a new key. Non-finite numbers use fixed letters, and maxScale enters only
        // when a variant is set.
        if (value instanceof ScaleSettings == false) {
            return null;
        }

        // step 1- inspect value
        ScaleSettings setting = (ScaleSettings) value;

        // Compute key
        if (this.stateKeyBuilder == null) {
            this.stateKeyBuilder = new StringBuilder();
        } else if (this.stateKeyBuilder.length() > 0) {
            this.stateKeyBuilder.delete(0, this.stateKeyBuilder.length());
        }
        
        // fetch column dimension
        TableColumn colItem;
        int w = 0;
        if (table != null) {
            if ((colItem = table.getColumnModel().getColumn(column)) != null) {
                w = colItem.getWidth();
            }
        }
        
        // get formatter
        this.getFormatter();
        
        // Numbers pass through the 8-digit formatter, so values that differ only past the eighth
        // fraction digit share a key: 1.000000001 and 1.000000002 both give "1.0".
        boolean coeffVariant = LasUtils.hasText(this.variant);
        return this.stateKeyBuilder.append(coeffVariant ? "V" : "X")
                .append("_").append(LasUtils.isFiniteValue(setting.minScale) ? this.formatter.format(setting.minScale) : "Q")
                .append("_").append(LasUtils.isFiniteValue(setting.step) ? this.formatter.format(setting.step) : "R")
                .append("_").append(coeffVariant && LasUtils.isFiniteValue(setting.maxScale) ? this.formatter.format(setting.maxScale) : "S")
                .append("_").append(setting.logarithmic ? "L" : "N")
                .append("_").append(LasUtils.isFiniteValue(setting.offset) ? this.formatter.format(setting.offset) : "T")
                .append("_").append(setting.precision)
                .append("_").append(setting.unitLabel)
                .append("_").append(setting.titleText)
                .append("_").append(w)
                .toString();
    }
    
    /**
     * Renders parameter value as text
     *
     * @param table target graph table
     * @param value  value to render as tooltip
     * @param column table column index
     * @return value's tooltip
     */
    @Override
    protected final String cellHtml(JTable table, Object value, int column) {
        if (value instanceof ScaleSettings == false) {
            return null;
        }
        
        // step 1- inspect value
        ScaleSettings setting = (ScaleSettings) value;
        boolean chkConstant = (LasUtils.isFiniteValue(setting.minScale) && LasUtils.isFiniteValue(setting.step) && Math.abs(setting.minScale - setting.step) < ModulusKeys.ULP_TOLERANCE && setting.precision < 2);
        boolean chkLinked = (LasUtils.hasText(setting.unitLabel) && LasUtils.hasText(setting.titleText) && LasUtils.isFiniteValue(setting.offset) && Math.abs(setting.offset) > ModulusKeys.ULP_TOLERANCE);
        boolean chkComplete = (LasUtils.isFiniteValue(setting.minScale) && LasUtils.isFiniteValue(setting.step) && (LasUtils.isFiniteValue(setting.maxScale) || chkConstant || LasUtils.isEmpty(this.variant)) && (chkLinked || !setting.logarithmic));
        // Empty means minScale and step are both non-finite and maxScale is too (unless no variant
        // is set), and the value is not both linked and logarithmic.
        boolean chkEmpty = (!LasUtils.isFiniteValue(setting.minScale) && !LasUtils.isFiniteValue(setting.step) && (!LasUtils.isFiniteValue(setting.maxScale) || chkConstant || LasUtils.isEmpty(this.variant)) && (!chkLinked || setting.logarithmic == false));

        // step 2- Compute tooltip
        // initialise string builder
        if (this.htmlBuilder == null) {
            this.htmlBuilder = new StringBuilder();
        } else if (this.htmlBuilder.length() > 0) {
            this.htmlBuilder.delete(0, this.htmlBuilder.length());
        }

        // get formatter
        this.getFormatter();
        // completeness error text
        String coeffError_string = "";
        // Empty takes precedence, so an empty value gets only the empty message, never the
        // incomplete one.
        if (chkEmpty == true) {
            coeffError_string = this.translate("t20_Val_Rndr_Coeff_ErrEmpty");
        } else if (chkEmpty == false && chkComplete == false) {
            coeffError_string = this.translate("t20_Val_Rndr_Coeff_ErrIncomplete");
        }
        
        // link description
        String offset_string = "";
        // Every logarithmic value gets link text: the formatted link when linked, otherwise the
        // bad-link message. Either one, when non-empty, adds _Link to the template key.
        if (setting.logarithmic == true) {
            if (chkLinked == true) {
                Object[] logParms = new Object[]{this.formatter.format(setting.offset), setting.unitLabel, setting.titleText};
                offset_string = MainApp.getInstance().getMainFrame().translateFormat("t20_Val_Rndr_Coeff_Link", logParms);
            } else {
                offset_string = this.translate("t20_Val_Rndr_Coeff_ErrBadLink");
            }
        }
        
        // fetch column dimension
        TableColumn colItem;
        // w is the column width minus 4 and m the width minus 36, so 200 gives 196 and 164. With
        // no table they stay 48 and 16.
        int w = 48, m = 16;
        if (table != null) {
            if ((colItem = table.getColumnModel().getColumn(column)) != null) {
                w = colItem.getWidth() - 4;
                m = colItem.getWidth() - 36;
            }
        }
        
        // format values, invalid ones get an error text
        String min_string = LasUtils.isFiniteValue(setting.minScale) ? this.formatter.format(setting.minScale) : this.translate("t20_Val_Rndr_Coeff_ErrInvalid");
        String max_string = LasUtils.isFiniteValue(setting.maxScale) ? this.formatter.format(setting.maxScale) : this.translate("t20_Val_Rndr_Coeff_ErrInvalid");
        String step_string = LasUtils.isFiniteValue(setting.step) ? this.formatter.format(setting.step) : this.translate("t20_Val_Rndr_Coeff_ErrInvalid");

        // load and format template
        String key;
        if (chkEmpty == true) {
            key = "t20_Form_Rndr_Coeff_Empty";
        } else {
            // The key is this prefix, then Const, Vers or Lims (constant takes precedence over
            // variant), then _Link and _Error as needed, e.g. t20_Form_Rndr_Coeff_Vers_Link_Error.
            this.htmlBuilder.append("t20_Form_Rndr_Coeff_");
            if (chkConstant) {
                this.htmlBuilder.append("Const");
            } else if (LasUtils.hasText(this.variant)) {
                this.htmlBuilder.append("Vers");
            } else {
                this.htmlBuilder.append("Lims");
            }
            if (LasUtils.hasText(offset_string)) {
                this.htmlBuilder.append("_Link");
            }
            if (chkComplete == false) {
                this.htmlBuilder.append("_Error");
            }
            key = this.htmlBuilder.toString();
        }
        
        // Arguments go by position: m before w, then the minScale, maxScale and step texts, then
        // the link and error texts.
        return this.formatHtml(key,
                m + "",
                w + "",
                min_string,
                max_string,
                step_string,
                offset_string,
                coeffError_string);
    }
    
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="Property Methods">
    
    /**
     * Accesses value formatter to convert value into human readable string
     *
     * @return pre-initialised text formatter
     */
    private NumberFormat getFormatter() {
        // Created on first use. It keeps 1 to 8 fraction digits, fewer than the editor's 10, so
        // 0.1234567891 shows here as 0.12345679.
        if (this.formatter == null) {
            this.formatter = new DecimalFormat("#######0.0#######");
        }
        return this.formatter;
    }
    
    //</editor-fold>
}
