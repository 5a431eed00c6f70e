/*
 * Table that passes every prepared cell editor and renderer component through the main frame's
 * resizeFonts before returning it, so cells take the themed font size each time they are painted
 * or edited.
 */
package app.config;

import java.awt.Component;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import app.coordinator.MainApp;
import app.icon.DeferredEditTable;

/**
 * Handles resizing for themed fonts in the tables.
 */
public class ThemedTable extends DeferredEditTable
{
   
   public ThemedTable()
   {
      super();
   }
   
   public ThemedTable(
      TableModel m1
   )
   {
      super(m1);
      return;
   }
   
   
   
   
   
   public Component prepareEditor(
      TableCellEditor editor, int rowIndex, int vColIndex
   )
   {
      Component editor2 =
         super.prepareEditor( editor, rowIndex, vColIndex );
      MainApp.getInstance().getMainFrame().resizeFonts( editor2, 0, false );
      return editor2;
   }
   /**
    * Runs for each cell painted, so resizeFonts is called once per visible cell on every repaint.
    */
   public Component prepareRenderer(
      TableCellRenderer renderer, int rowIndex, int vColIndex
   )
   {
      Component renderer2 =
         super.prepareRenderer( renderer, rowIndex, vColIndex );
      MainApp.getInstance().getMainFrame().resizeFonts( renderer2, 0, false );
      return renderer2;
   }
   
   
   
}
