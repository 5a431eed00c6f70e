/*
 * Shows a table of wells whose LAS files are missing, lets the user point them at new files or
 * directories, and then closes the dialog that hosts it. The constructor builds the table over a
 * MissingLasModel, wires the three buttons to actionPerformed through their action commands, and
 * registers the table with the settings. Browse opens a file chooser and matches each target row
 * by file name, first against chosen files and then inside chosen directories, writing each match
 * into column 2 of the model. Continue and cancel set the confirmed flag and close the host
 * dialog; callers read isConfirmed afterwards.
 */
package app.config;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import app.coordinator.MainApp;
import app.coordinator.MainFrame;
import app.curve2.AppLog;

/**
 * Panel for re-linking missing LAS files: a table of wells with
 * browse, continue and cancel buttons.
 */
public final class LasRelinkPanel extends JPanel implements ActionListener
{
   
   // Visible state for re-linking LAS wells.
   private volatile boolean confirmed  = false ;
   /**
    * Starting point for the next browse; after each approved browse it becomes the first chosen
    * file or directory that exists.
    */
   private                  File lastFile    = null ;
   /**
    * Backing model for the table; column 2 holds each well's LAS path and isMissing marks the rows
    * whose file is absent.
    */
   private                  MissingLasModel missingModel = null ;
   private                  JTable table        = null ;
   
   
   /**
    * Initializes the table, buttons, action wiring.
    */
   public LasRelinkPanel()
   {
      this.confirmed  = false ;
      // Seeded from directory slot 1 of the application, the same slot that browse falls back to
      // when this path no longer exists.
      this.lastFile    =
         MainApp.getInstance().getDirectory( 1 );
      LasRelinkPanel self    = this ;
      MainFrame mainFrame =
         MainApp.getInstance().getMainFrame() ;
      
      // begin initialize
      self.setLayout( new BorderLayout() );
      // The model must exist before the table is built on it, and before refreshList or any button
      // handler uses it.
      self.missingModel     = new MissingLasModel() ;
      self.table        = new LasTable(
         self, self.missingModel
      );
      self.add( "Center", new JScrollPane(self.table) );
      
      JPanel panelBtns = new JPanel() ;
      // Each button gets a command string that actionPerformed compares against; its text and look
      // come from the main frame by key.
      JButton buttonBrowse = addButton( "mrlp_browse",
         ( JButton ) mainFrame.applyToButton(
            new JButton(), "warn_Btn_Browse", null, null
            )
         );
      JButton buttonContinue = addButton( "mrlp_continue",
         ( JButton ) mainFrame.applyToButton(
            new JButton(), "warn_Btn_Continue", null, null
            )
         );
      JButton buttonCancel = addButton( "mrlp_cancel",
         ( JButton ) mainFrame.applyToButton(
            new JButton(), "warn_Btn_Cancel", null, null
            )
         );
      panelBtns.add(buttonBrowse);
      panelBtns.add(buttonContinue);
      panelBtns.add(buttonCancel);
      self.add( "South", panelBtns );
      
      // Settings for this table are stored under this table name and key.
      MainApp.getSettings().registerTable(
         self.table, "Table", "ResolveLas_Missing"
      );
      // end initialize
      
   }
   /**
    * Sets the action command and this panel as the action listener.
    * @param cmd action command
    * @param ib button to wire
    * @return the same button
    */
   private JButton addButton(
      String cmd, JButton ib
   )
   {
      // The panel itself handles every button, so each command must match one of the branches in
      // actionPerformed.
      ib.setActionCommand(cmd);
      ib.addActionListener(this);
      return ib;
   }
   
   /**
    * Updates the missing LAS list using the specified wells.
    * 
    * @param entries The list of wells that need to be re-linked.
    */
   public final void refreshList(
      List entries
   )
   {
      // Modify the LAS list
      if( this.missingModel != null ) {
         
         // An open editor holds a value typed for the old rows; its cancel is queued on the event
         // thread, so it runs after setEntries below has already replaced the rows.
         if( this.table!=null
         &&( this.table.isEditing() )
         &&  this.table.getCellEditor()!=null
         ) {
            SwingUtilities.invokeLater(
               ()->{ this.table.getCellEditor().cancelCellEditing(); }
            );
         }
         
         this.missingModel.setEntries(entries) ;
      }
   }
   /**
    * @return If the user clicked "continue".
    */
   public final boolean isConfirmed()
   {
      // If the user clicked "continue".
      return this.confirmed ;
   }
   /**
    * Buttons delegate here.
    */
   public final void actionPerformed(
      ActionEvent e
   )
   {
      
      File[] dirs = null ;
      File dir = null ;
      File path = null ;
      int[] rows = null ;
      int idx = -1 ;
      try {
         
         // The command is lowercased before the case-insensitive comparisons below.
         String cmd = e.getActionCommand().toLowerCase();
         if( "mrlp_browse".equalsIgnoreCase(cmd) )
         {
            
            LasRelinkPanel self = this ;
            dir        = self.lastFile ;
            // Falls back to the application directory when the remembered path has been deleted or
            // moved.
            if(!dir.exists() )
            {
               dir        = MainApp.getInstance().getDirectory( 1 ) ;
            }
            
            // A remembered file opens the chooser in its parent directory; a remembered directory
            // is opened as it is.
            File cwd = ( dir.isFile() )
                     ? dir.getParentFile()
                     : dir;
            // Exactly one selected row allows only one pick. Zero or several selected rows allow
            // multi-selection, so a batch of files or folders can be matched by name.
            boolean filesMode = self.table.getSelectedRowCount()!=1 ;
            FileNameExtensionFilter filesFilter = new FileNameExtensionFilter(
               MainApp.getInstance().getMainFrame()
                  .translate( "type_LAS" ),
                  "las"
            ) ;
            JFileChooser picker = new JFileChooser( dir );
            picker.addChoosableFileFilter(filesFilter);
            picker.setAcceptAllFileFilterUsed(true);
            picker.setCurrentDirectory(cwd);
            picker.setDialogTitle(
               MainApp.getInstance().getMainFrame()
                  .translate( "warn_Ttl_MissingLAS_Browse" )
            );
            picker.setDialogType(JFileChooser.OPEN_DIALOG);
            picker.setFileFilter(filesFilter);
            // Directories are selectable so that a whole folder can be searched for each well's
            // file name.
            picker.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            picker.setMultiSelectionEnabled(filesMode);
            MainApp.getInstance().getMainFrame().resizeFonts( picker, 0, false );
            
            int rv = picker.showOpenDialog(self);
            // Cancelling or closing the chooser returns without touching the model or lastFile.
            if( rv != JFileChooser.APPROVE_OPTION )
            {
               return;
            }
            if( filesMode )
            {
               dirs = picker.getSelectedFiles();
            }
            else
            {
               // The single pick is wrapped in an array so the matching below treats both modes
               // the same way.
               dirs = new File[]{
                  picker.getSelectedFile()
               } ;
            }
            
            if( dirs!=null && dirs.length>0 )
            {
               
               // Only the first chosen entry that exists is remembered for the next browse.
               for( File d1 : dirs )
               {
                  if( d1!=null && d1.exists() ) { self.lastFile = d1 ; break ; }
               }
               
               // Without a selection, all rows whose file is missing are targeted
               if( self.table.getSelectedRowCount()==0 )
               {
                  // Counts the missing rows, then fills an array of exactly that size. Example:
                  // four rows with rows 1 and 3 missing give a count of 2 and rows = {1, 3}. When
                  // no row is missing, rows stays null and nothing is changed.
                  idx = 0;
                  for( int i=0; i<self.missingModel.getRowCount(); i++ )
                  {
                     if( self.missingModel.isMissing(i) )
                     {
                        idx++;
                     }
                  }
                  if( idx>0 )
                  {
                     rows = new int[idx];
                     idx = -1;
                     for( int i=0; i<self.missingModel.getRowCount(); i++ )
                     {
                        if( self.missingModel.isMissing(i) )
                        {
                           rows[++idx] = i ;
                        }
                     }
                  }
               }
               else
               {
                  rows = self.table.getSelectedRows();
               }
            
               if( rows!=null && rows.length>0 )
               {
                  
                  for( int i=0; i<rows.length; i++ )
                  {
                     
                     idx = rows[i];
                     boolean matched = false;
                     // Row indices outside the model count as matched, so the single-row fallback
                     // below never writes to them.
                     if( idx>=0 && idx<self.missingModel.getRowCount() )
                     {
                        // Only the file name of the stored path is kept, so the old directory is
                        // ignored; "C:/old/well7.las" becomes "well7.las" and is compared without
                        // regard to case.
                        String key = self.missingModel.getValueAt( idx, 2 )+"" ;
                        key = new File( key ).getName() ;
                        
                        // First a selected file with the same name
                        for( int j=0; j<dirs.length && !matched; j++ )
                        {
                     
                           dir = dirs[j];
                           if( dir!=null && dir.isFile() &&
                              (
                                 key.equalsIgnoreCase(dir.getName())
                              )
                           )
                           {
                              self.missingModel.setValueAt( dir, idx, 2 );
                              // Nulling a used file stops it from being assigned to a second row;
                              // directories are never nulled, so one folder can serve many rows.
                              dirs[j] = null ;
                              matched = true ;
                           }
                        }
                        
                        // Then a file of that name inside a selected directory
                        if( !matched )
                        {
                           for( int j=0; j<dirs.length && !matched; j++ )
                           {
                              
                              dir = dirs[j];
                              if( dir==null||!dir.isDirectory())
                              {
                                 continue;
                              }
                              
                              // Looks for the well's file name directly inside the chosen
                              // directory, not in its subdirectories.
                              path = new File( dir, key ) ;
                              if(! path.isFile())
                              {
                                 continue;
                              }
                              
                              self.missingModel.setValueAt( path, idx, 2 );
                              matched = true ;
                           }
                        }
                     }
                     else
                     {
                        matched = true ;
                     }
                     
                     if( matched )
                     {
                        // Matched rows are marked with -1, so only unmatched rows are left for the
                        // fallback.
                        rows[i] = -1 ;
                     }
                  }
                  // A single unmatched row takes the first remaining file
                  if( rows.length==1 && rows[0]>=0 )
                  {
                     // When the one target row found no name match, the first chosen file still
                     // unused is assigned whatever its name, which lets a renamed file be linked;
                     // directories are skipped, and if none qualifies the row stays unchanged.
                     idx=rows[0];
                     for( int j=0; j<dirs.length; j++ )
                     {
                        if( dirs[j]!=null
                        &&  dirs[j].isFile()
                        ) {
                           self.missingModel.setValueAt( dirs[j], idx, 2 );
                           rows[0] = -1 ;
                           break ;
                        }
                     }
                  }
                  
               }
               
            }
            
            
         }
         else if( "mrlp_continue".equalsIgnoreCase( cmd ) )
         {
            // The flag is set before the dialog is hidden, so a caller that reads isConfirmed once
            // the dialog closes sees the user's choice.
            this.confirmed = true ;
            isApplied();
         }
         else if( "mrlp_cancel".equalsIgnoreCase( cmd ) )
         {
            this.confirmed = false ;
            isApplied();
         }
      
      }
      catch (Exception ex)
      {
         // Any failure during browse or close is logged instead of reaching the event dispatcher;
         // rows already reassigned before the failure keep their new paths.
         AppLog.logException(
            "!z(Oq[3>T<?xVBv[=&G$oxl be:Ur=9k~N", ex
         );
      }
   }
   /**
    * Cancels edit and dismiss the panel safely.
    */
   private void isApplied()
   {
      // Acts only when the panel sits inside a JDialog; anywhere else the button leaves the
      // entries and any edit in place.
      Container top = this.getTopLevelAncestor() ;
      if( top instanceof JDialog )
      {
         
         if( this.table!=null
         &&( this.table.isEditing() )
         &&  this.table.getCellEditor()!=null
         ) {
            // Ends an open edit so the editor does not stay on rows that clearEntries removes
            // next.
            this.table.getCellEditor().stopCellEditing();
         }
         
         this.missingModel.clearEntries() ;
         
         JDialog diag = ( JDialog ) top ;
         // Removing the panel and hiding the dialog are queued on the event thread, so they run
         // after the current button event has finished.
         SwingUtilities.invokeLater(
            ()->{
               diag.remove(this);
               diag.setVisible(false);
            }
         );
      }
   }


}
