/*
 * Table model over a list of XmlNode rows, showing for each an object name, an existence status
 * and a file path read from child elements. Only the path column is editable: setValueAt takes a
 * File or text, stores the path only when the file exists, and refreshes the status and path
 * cells. Existence results are cached per path string in existsCache; setEntries keeps the cache,
 * and only clearEntries empties it.
 */
package app.config;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.curve2.LasUtils;
import markup.parse.XmlNode;
import app.ui.table.BaseTableModel;

/**
 * Missing LAS model
 */
final class MissingLasModel extends BaseTableModel
{
   private List rows   = null ;
   /**
    * Maps each path string to its Boolean existence result.
    */
   private Map existsCache  = null ;
   /**
    * Defaults replaced by translated texts in the constructor; isMissing compares against
    * missingText.
    */
   private String okText    = "OK" ;
   private String missingText = "Missing" ;
   
   public MissingLasModel()
   {
      super();
      this.rows   = null ;
      this.existsCache  = new HashMap<String,Boolean>() ;
      this.columnNames = new String[] {
         LasUtils.translate( "warn_TblCol_MissingLAS_Name" ),
         LasUtils.translate( "warn_TblCol_MissingLAS_Status" ),
         LasUtils.translate( "warn_TblCol_MissingLAS_Path" )
      } ;
      this.okText = LasUtils.translate( "warn_Val_MissingLAS_Exists" ) ;
      this.missingText = LasUtils.translate( "warn_Val_MissingLAS_Missing" ) ;
   }
   public final void setEntries(
      List rows
   )
   {
      // The list is stored as given, not copied.
      this.rows   = rows ;
      fireTableDataChanged();
   }
   public final void clearEntries()
   {
      // Also empties the existence cache; no table event is fired here.
      this.rows = null ;
      this.existsCache.clear();
   }
   public final boolean isMissing(
      int row
   )
   {
      // Reads the status cell back as text and compares it with missingText, ignoring case; rows
      // out of range count as not missing.
      if( row>=0 && row<getRowCount() )
      {
         return this.missingText.equalsIgnoreCase(
            getValueAt(row,1)+""
         );
      }
      return false ;
   }
   
   
   
   public final int getColumnCount()
   {
      return 3 ;
   }
   public final int getRowCount()
   {
      if( this.rows==null )
      {
         return 0 ;
      }
      return this.rows.size() ;
   }
   public final boolean isCellEditable(
      int row, int col
   )
   {
      // Only column 2, the path, is editable, and only for rows that exist.
      if( col != 2 )
      {
         return false ;
      }
      if( row<0 || row>=getRowCount() )
      {
         return false ;
      }
      return true ;
   }
   public final Object getValueAt(
      int row, int col
   )
   {
      if( row<0 || row>=getRowCount() || col<0 || col>=getColumnCount() )
      {
         return null ;
      }
      
      // Rows are cast to XmlNode: column 0 is the M3_Object_Name child, column 1 a status from
      // whether the M3_File_Path file exists, column 2 that path.
      Object row1 = this.rows.get(row) ;
      XmlNode rowN = ( XmlNode ) row1 ;
      
      if( col == 2 )
      {
         return LasUtils.childString(
            rowN, "M3_File_Path"
         );
      }
      if( col == 1 )
      {
         if( checkFileExists( LasUtils.childString(
            rowN, "M3_File_Path"
         ) ) )
         {
            return this.okText ;
         }
         return this.missingText ;
      }
      return LasUtils.childString(
         rowN, "M3_Object_Name"
      );
   }
   public final void setValueAt(
      Object e, int row, int col
   )
   {
      if( col != 2 )
      {
         return ;
      }
      if( row<0 || row>=getRowCount() )
      {
         return ;
      }
      if(e==null)
      {
         return ;
      }
      
      Object row1 = this.rows.get(row);
      XmlNode rowN = ( XmlNode ) row1 ;
      if(rowN==null)
      {
         return ;
      }
      
      // A File becomes its canonical path; anything else uses its string form.
      String path = ( e instanceof File )
                  ? LasUtils.canonicalPathOf( ( File ) e )
                  : ( e+"" );
      
      if(!LasUtils.hasText( path ))
      {
         return ;
      }
      // Only an existing file replaces the stored path
      if( checkFileExists( path ) ) {
         
         rowN.getChildNamed("M3_File_Path").setValue(path);
      }
      // Both cells are refreshed even when the path was rejected, so the view redraws the stored
      // value.
      fireTableCellUpdated(row,1);
      fireTableCellUpdated(row,2);
   }
   /**
    * Empty paths count as missing without a lookup. Otherwise the first answer for a path string
    * is cached, e.g. a file created after its first check still reads missing until clearEntries;
    * two spellings of one file are cached separately.
    */
   private boolean checkFileExists(
      String url2
   )
   {
      if( LasUtils.isEmpty(url2) )
      {
         return false ;
      }
      
      
      Boolean rv = ( Boolean ) this.existsCache.get(url2);
      if( rv!=null )
      {
         return rv.booleanValue();
      }
      
      rv = Boolean.valueOf(
         LasUtils.isExistingFile(url2)
      );
      
      this.existsCache.put(url2,rv);
      return rv.booleanValue();
   }
   
   
   
}
