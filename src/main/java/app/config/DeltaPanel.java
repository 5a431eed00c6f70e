/*
 * Swing panel listing pending changes, with Apply, Show and Return buttons and an outside toggle
 * button whose visibility follows the list. It registers with InfoCoordinator for two message
 * paths: change notices reach accept, which queues a DeltaListUpdater to add an unselected
 * ButtonItem or remove a selected one, and a visibility setting updates unappliedShown. Apply
 * clicks the button of each listed unselected ButtonItem in sorted order; Show moves the main
 * frame to the selected item's group or tab. The list model, list and Apply button are
 * package-private because DeltaListUpdater edits them.
 */
package app.config;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import app.coordinator.InfoCoordinator;
import app.coordinator.MainApp;
import app.coordinator.MessageBuilder;
import app.coordinator.PairCallback;
import app.curve2.AppLog;
import app.ini.IniFile;
import app.model.ButtonItem;

/**
 * Change summary panel
 */
public final class DeltaPanel extends BasePanel
   implements PairCallback, ActionListener, ListSelectionListener
{
   
   private JButton    toggleButton    = null ;  // visible while unapplied changes are listed
   
   /**
    * Set from the 007 message; the toggle shows only while this is true and the list is non-empty.
    * Volatile, so a value written in accept is seen by any thread that later runs updateToggle.
    */
   private volatile boolean unappliedShown = true ;
   
   DefaultListModel        listModel   = null ;   // change list
   
   JList             list     = null ;   // list widget
   /**
    * Starts disabled; DeltaListUpdater enables it only while some listed ButtonItem still has an
    * unselected button.
    */
   JButton          applyButton     = null ;
   private JButton   showButton      = null ;  // shows the selected change
   
   /**
    * Creates a new change summary panel
    * @param toggleButton Button whose visibility follows the change list
    */
   public DeltaPanel(
      JButton toggleButton
   )
   {
      
      super();
      this.toggleButton = toggleButton ;
      unappliedShown = true; // start visible
      
      // Define layout
      DeltaPanel self = this ;
      JPanel panelButtons ;
      
      setBorder(
         new EmptyBorder(8,8,8,8)
      );
      self.setLayout( new BorderLayout() );
      
      self.listModel    = new DefaultListModel() ;
      self.list      = new JList( self.listModel );
      
      // styleButton receives a text key for each label; its result is cast back to JButton.
      self.applyButton      = ( JButton ) this.styleButton(
            new JButton(), "t00_Btn_Apply", null, null
         );
      self.showButton      = ( JButton ) this.styleButton(
            new JButton(), "t00_Btn_Show", null, null
         );
      JButton          cancelButton   = ( JButton ) this.styleButton(
            new JButton(), "t00_Btn_Return", null, null
         );
      
      panelButtons     = new JPanel() ;
      
      self.add( BorderLayout.CENTER, new JScrollPane( self.list ) );
      self.add( BorderLayout.SOUTH, panelButtons );
      
      
      // Selection changes reach valueChanged, which enables Show only while a row is selected.
      self.list.addListSelectionListener(self);
      
      panelButtons.add(self.applyButton);
      panelButtons.add(self.showButton);
      panelButtons.add(cancelButton);
      
      // Action commands route each click to its branch in actionPerformed; all three buttons share
      // this panel as listener.
      self.applyButton.setActionCommand( "apply" );
      self.applyButton.addActionListener( self );
      self.applyButton.setEnabled(false);
      
      self.showButton.setActionCommand( "goto" );
      self.showButton.addActionListener( self );
      self.showButton.setEnabled(false);
      
      cancelButton.setActionCommand( "return" );
      cancelButton.addActionListener( self );
      
      setHelpText( this.translateSimple( "t00_MiniHelp" ) );
      
      // Registering last means both callbacks into accept find every field already set.
      InfoCoordinator.register(
         "006_Unapplied_Undisplayed_Change", this
      );
      InfoCoordinator.register(
         "007_Unapplied_Are_Shown", this
      );
      
   }
   
   /**
    * Shows the toggle only when unappliedShown is true and the list has an entry; e.g.
    * unappliedShown true with an empty list hides it. When the button already matches, nothing is
    * queued; otherwise the change runs later on the event thread.
    */
   final void updateToggle(
   )
   {
      
      if( this.toggleButton == null )
      {
         return;
      }
      
      boolean visible = this.unappliedShown
            && !this.listModel.isEmpty();
      if( this.toggleButton.isVisible() == visible )
      {
         return;
      }
      
      SwingUtilities.invokeLater(
         new VisibilityUpdateTask(
            this.toggleButton, visible
         )
      );
      
   }
   
   
   @Override
   public final JComponent getComponent2()
   {
      return this.list;
   }
   
   /**
    * Reports each command as a context message, then dispatches on the command, ignoring case;
    * exceptions are logged, not rethrown.
    */
   public final void actionPerformed(
      ActionEvent e
   )
   {
      
      try
      {
         String cmd = e.getActionCommand();
         // Sent with synchronous sending turned off, before any command is handled.
         MessageBuilder.of("005_Context", "M3_0_0_DeltaPanel: " + cmd).setRetries(-3).setSync(false).send();
         Object name    = null ;
         
         if( "apply".equalsIgnoreCase(cmd) )
         {
            
            applyChanges();
            // After the clicks, navigation is refreshed, the same step Return takes.
            MainApp.getInstance().getMainFrame().refreshNavigation();
            
         }
         else if( "goto".equalsIgnoreCase(cmd) )
         {
            
            
            name = list.getSelectedValue() ;
            if( name == null )
            {
               return ;
            }
            
            // Non-ButtonItem selections use their string form; a ButtonItem uses its key.
            String name2 = name+"" ;
            if( name instanceof ButtonItem )
            {
               name2 = ( ( ButtonItem ) name ).key ;
            }
            
            // "group ... tab" keys name a tab inside a group
            int q = name2.indexOf( "..." );
            // q<=0 also treats a key starting with "..." as a plain group name. E.g. "Wells ...
            // Depth" gives q=6, group "Wells" and tab "Depth".
            if( q<=0 )
            {
               MainApp.getInstance().getMainFrame().showGroup( name2 );
            }
            else
            {
               String next = name2.substring(0,q).trim() ;
               String next2 = name2.substring( q+3 ).trim() ;
               MainApp.getInstance().getMainFrame().showTab( next, next2 );
            }
            
            
         }
         else if( "return".equalsIgnoreCase(cmd) )
         {
            
            MainApp.getInstance().getMainFrame().refreshNavigation();
            
         }
         
      
      
      }
      catch (Exception ex)
      {
         AppLog.logException(
            "]W80:2<H1rB|3~S8yb$`LUI\\?Bv2OyuH[+", ex
         );
      }
      return ;
   }
   
   /**
    * Collects each listed ButtonItem that has a button and is unselected, skipping duplicates,
    * sorts them by natural order and clicks each. Collections.sort needs the items to be mutually
    * Comparable, else its exception reaches actionPerformed's catch.
    */
   private void applyChanges()
   {
      if( this.listModel.isEmpty() )
      {
         return;
      }
      
      List r2 = null ;
      Object name  = null ;
      ButtonItem sub   = null ;
      
      for( int i=0; i<this.listModel.size(); i++ )
      {
         name     = this.listModel.get(i);
         if( ! ( name instanceof ButtonItem ) )
         {
            continue;
         }
         
         sub      = ( ButtonItem ) name ;
         if( sub.button == null || sub.selected )
         {
            continue;
         }
         
         // The list is created lazily, so with no candidates it stays null and the method returns
         // below.
         if( r2 == null )
         {
            r2 = new ArrayList();
         }
         if(!r2.contains(sub))
         {
            r2.add(sub);
         }
         
      }
      
      if( r2==null || r2.isEmpty() )
      {
         return;
      }
      
      // Sorting makes the click order independent of the order items were listed.
      Collections.sort( r2 );
      
      for( Iterator i = r2.iterator(); i.hasNext();)
      {
         sub = ( ButtonItem ) i.next();
         // doClick fires the button's action listeners as if the user had pressed it.
         sub.button.doClick();
      }
      
      return ;
   }
   
   
   
   public final void valueChanged(
      ListSelectionEvent e
   )
   {
      try
      {
         // getSelectedIndex returns -1 when no row is selected, which disables Show.
         boolean enable = this.list.getSelectedIndex() >= 0;
         this.showButton.setEnabled(enable);
         return;
      }
      catch (Exception ex)
      {
         AppLog.logException(
            "b\\=5?7AM6wG\"8$X=~g+*#@Doo0d%J]0", ex
         );
      }
      return;
   }
   
   @Override
   public final void accept(
      Object path,
      Object selection 
   )
   {
      
      // The base class handles every message first.
      super.accept( path, selection );
      
      try {
         
         // For a ButtonItem with a key: unselected and not listed is queued for adding, selected
         // and listed is queued for removal, and the two other combinations do nothing.
         if("006_Unapplied_Undisplayed_Change".equals(path)
         &&( selection instanceof ButtonItem )
         ) {
            
            ButtonItem e = ( ButtonItem ) selection ;
            DeltaPanel self = this ;
            if( e == null || e.key == null || e.key.length() <= 0 )
            {
               return;
            }
            if( !e.selected || !self.listModel.contains( e ) )
            {
               if( !e.selected && !self.listModel.contains( e ) )
               {
                  SwingUtilities.invokeLater(
                     new DeltaListUpdater(
                        self, e, true
                     )
                  );
               }
               return;
            }
      
      
      
            SwingUtilities.invokeLater(
               new DeltaListUpdater(
                  self, e, false
               )
            );
            
         }
         else if( "007_Unapplied_Are_Shown".equals(path) )
         {
            // The setting arrives as an object and is read as a boolean before the toggle is
            // recomputed.
            this.unappliedShown =
              IniFile.toBoolean(selection);
            updateToggle();
         }
      
      }
      catch (Exception ex)
      {
         AppLog.logException(
            "]W80:2<H1rB|3~S8yb_FGqQW]+RDbb5R+", ex
         );
      }
   }
   
}
