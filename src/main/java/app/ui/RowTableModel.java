/*
 * Declares a Swing table-model type that adds no methods.
 */
package app.ui;

import javax.swing.table.TableModel;

public interface RowTableModel extends TableModel
{
}
