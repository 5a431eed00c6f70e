/*
 * Shows the project's LAS wells in a sortable, multi-select table and lets the user add LAS files,
 * remove selected wells and apply the set. Each button click is routed through actionPerformed by
 * its action command. Adding and applying run as tracked background tasks through TaskRunner,
 * while removal asks for confirmation and edits the project directly. The table model is built
 * from the project's well list and is redrawn by firing data-changed events, which also happens
 * when the coordinator announces the loaded-wells topic. Removing wells clears the applied flag
 * and applying sets it.
 */
package app.config;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableRowSorter;

import app.coordinator.InfoCoordinator;
import app.coordinator.MainApp;
import app.coordinator.MessageBuilder;
import app.coordinator.PairCallback;
import app.curve.LasFileWell;
import app.curve.MergedWell;
import app.curve.Project;
import app.cuda.TaskChain;
import app.curve2.AppLog;
import app.curve2.TaskRunner;
import app.curve2.WellMerger;
import app.memory.MathUtil;
import app.ui.table.FileTableModel;

/**
 * UI panel for selecting the LAS wells of the project.
 * Displays a table of the loaded wells and adds LAS files in the background.
 */
public final class LasWellSelectPanel extends BasePanel 
implements PairCallback, ActionListener, ListSelectionListener {

    /**
     * Package-private, unlike the other fields. It backs the table and is the object refreshed
     * after adds, removals and coordinator notices.
     */
    FileTableModel      wellModel    = null;
    private JTable      wellTable    = null;
    private JButton     addButton    = null;
    private JButton     removeButton = null;
    private JButton     applyButton  = null;

    
    
    public LasWellSelectPanel() 
    {
        super("g1_Grp_InputData ... t10_Tab_SelectLASWells",10);
        setBorder(new EmptyBorder(8,8,8,8));
        setLayout(new BorderLayout());

        // Create table model and table
        wellModel = new FileTableModel(Project.getInstance().getAllLasWells());
        wellTable = new ThemedTable(wellModel);

        JPanel buttonPanel = new JPanel();
        add(BorderLayout.CENTER, new JScrollPane(wellTable));
        add(BorderLayout.SOUTH, buttonPanel);

        addButton = (JButton) styleButton(new JButton(),"t10_Btn_Add_text",null,null);
        removeButton = (JButton)styleButton(new JButton(),"t10_Btn_Remove_text",null,null);
        applyButton = (JButton)styleButton(new JButton(),"t10_Btn_Apply_text",null,null);

        buttonPanel.add(addButton);
        buttonPanel.add(removeButton);
        buttonPanel.add(applyButton);

        wellModel.addTableModelListener(this);
        wellTable.getSelectionModel().addListSelectionListener(this);
        wellTable.setRowSelectionAllowed(true);
        wellTable.setColumnSelectionAllowed(false);
        wellTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // With a sorter, view row indices can differ from model indices, so removal converts the
        // selection to model rows before looking wells up.
        wellTable.setRowSorter(new javax.swing.table.TableRowSorter<>(wellModel));

        // Registers the table with the settings under a table key for the LAS well list.
        MainApp.getSettings().registerTable(wellTable, "Table", "LAS_Wells");

        addButton.setActionCommand("add_las_files");
        removeButton.setActionCommand("remove_selected");
        applyButton.setActionCommand("apply_wells");

        addButton.addActionListener(this);
        removeButton.addActionListener(this);
        applyButton.addActionListener(this);

        // Starts disabled because nothing is selected yet; valueChanged turns it on once rows are
        // selected while the panel is editable.
        removeButton.setEnabled(false);

        // Makes Apply the panel's designated action button in the base panel.
        actionButton = applyButton;

        setHelpText(translateSimple("t10_MiniHelp"));
        // Subscribes this panel to the loaded-wells topic, which accept handles by refreshing the
        // table.
        InfoCoordinator.register("101_Loaded_Included_LAS_Wells", this);
    }

    @Override
    protected final void onEditableChanged() {
        // Deferred to the Swing event thread. The chain first stops any cell edit in progress,
        // then updates the model's editable state, then enables or disables all three buttons to
        // match isEditable().
        SwingUtilities.invokeLater(new TaskChain(
            new TablesStopEditingTask(wellTable),
            new MultiToggleUpdateTask(isEditable(), wellModel),
            new MultiEnabledUpdateTask(isEditable(), addButton, removeButton, applyButton)
        ));
    }

    @Override
    public final JComponent getComponent2() {
        return wellTable;
    }

    @Override
    public final JComponent getComponent() {
        // An empty table gives focus to Add, since there is nothing to select yet. A null model or
        // a non-empty one falls back to the base panel's component.
        if (wellModel != null && wellModel.getRowCount() <= 0) {
            return addButton;
        }
        return super.getComponent();
    }

    @Override
    public final void actionPerformed(ActionEvent evt) 
    {
        try {
            // The command is lowercased and trimmed, and the comparisons below also ignore case.
            String command = evt.getActionCommand().toLowerCase().trim();
            MessageBuilder.of("005_Context", "M3_1_0_LasWellSelectPanel: " + command).setRetries(-3).setSync(false)
                    .send();

            if ("add_las_files".equalsIgnoreCase(command)) 
            {
            	LasWellSelectPanel self = this;
                try {
                    javax.swing.filechooser.FileNameExtensionFilter lasFilter =
                        new javax.swing.filechooser.FileNameExtensionFilter(
                            translateRaw("type_LAS"),
                            "las");

                    // Slot 1 of the project's default directories holds the last folder LAS files
                    // were picked from. It is written back below from the first chosen file.
                    File defaultDir = Project.getInstance().getDefaultDir(1);
                    JFileChooser fileChooser;
                    (fileChooser = new JFileChooser(defaultDir))
                	.addChoosableFileFilter(lasFilter);
	                	fileChooser.setAcceptAllFileFilterUsed(true);
	                	fileChooser.setCurrentDirectory(defaultDir);
	                	fileChooser.setDialogTitle(translateRaw("t10_Ttl_SelectLasFiles"));
	                	fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
	                	// Makes the LAS filter the active one, while the all-files filter stays
	                	// available.
	                	fileChooser.setFileFilter(lasFilter);
	                	fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
	                	fileChooser.setMultiSelectionEnabled(true);
                	MainApp.getInstance().getMainFrame()
                	.resizeFonts(fileChooser, 0, false);
                	int result;
                    if ((result = fileChooser.showOpenDialog(self)) == JFileChooser.APPROVE_OPTION) 
                    {
                        File[] files;
                        if ( (files = fileChooser.getSelectedFiles()) != null && files.length > 0) 
                        {
                        	// Only the first file's parent is stored. If files come from several
                        	// folders, the others are not remembered.
                        	Project.getInstance().setDefaultDir(1,files[0].getParentFile());
                        	final AddLasFilesTask com = new AddLasFilesTask(self,files);
                        	final String taskId = "addLasFiles_" + files.length + "_" + System.currentTimeMillis();
                        	// Loading runs in the background, so the notifyChange below fires
                        	// before the new wells are in the table.
                        	TaskRunner.executeTracked(com);
                        }
                    }
                } catch (Exception innEx) {
                	AppLog.logException("/)iOkcmHK%CeGH0iKk1|lX-qS<6uWw=)ad>q6`!C\\",innEx);
                }
            } 
            else if ("remove_selected".equalsIgnoreCase(command)) 
            {
                removeSelectedWells();
            } 
            else if ("apply_wells".equalsIgnoreCase(command))  
            {
                final LasWellSelectPanel self = this;
                TaskRunner.executeTracked(() -> 
                {
                	boolean modified = false;
                	// The |= keeps the three merger steps from short-circuiting, so each one
                	// always runs. The project is marked changed if any of them reports a change.
                	modified |= WellMerger.refreshData();                    
                	modified |= WellMerger.updateMergedWells();
                	modified |= WellMerger.updateWellsAndMarkers(true,true);
                    if (modified) Project.getInstance().markChanged();
                    // Merged wells are ordered by MathUtil's sort key of their display name, not
                    // by the raw string.
                    Project.getInstance().sortMergedWells(Comparator.comparing((MergedWell wo) -> MathUtil.sortKey(wo.getDisplayName())));
                    self.setApplied(true);});
            }
            // Reached for every command, including a declined removal or a cancelled file dialog.
            notifyChange();        
        } catch (Exception hEx) {
        	AppLog.logException("QK,q.&0jmGe(ijR,m.S?/zO4u^ \\HQEX;>r.KuqDW~",hEx);
        }
    }

    private final void removeSelectedWells() 
    {
        try 
        {
            // Model indices, not view indices, are used, so the lookups stay correct while the
            // table is sorted.
            int[] selectedRows = selectedModelRows(wellTable);
            boolean modified = false;
            List<LasFileWell> wellsToRemove = null;
            if (selectedRows != null && selectedRows.length > 0) 
            {            	
            	int result;
            	if ((result = MainApp.getInstance().getMainFrame()
            		.showConfirmDialog(this,
            						translateRaw("t10_Msg_RemoveWells"),
            						translateRaw("t10_Ttl_RemoveWells"),
            						JOptionPane.YES_NO_OPTION,
            						JOptionPane.QUESTION_MESSAGE))
            		!= JOptionPane.YES_OPTION)
            	{
            		// Saying no, or closing the dialog, leaves the project and the applied flag
            		// unchanged.
            		return;
            	}
            	LasFileWell fileNode;
                for (int i = 0; i < selectedRows.length; i++) 
                {
                    // Rows for which the model returns null are skipped. The list is created only
                    // when at least one well is found, so if all rows are null the project is not
                    // called.
                    if ( (fileNode = wellModel.getRow(selectedRows[i])) != null) 
                    {
                        if(wellsToRemove == null) wellsToRemove = new ArrayList<LasFileWell>();                     
                        wellsToRemove.add(fileNode);
                    }
                }
                if(wellsToRemove != null) modified |= Project.getInstance().removeLasWells(wellsToRemove);
            }
            // Refreshes and marks the panel as needing Apply only when the project reports that it
            // actually removed something.
            if (modified) {
            	wellModel.fireTableDataChanged();
            	setApplied(false);
            }
        } catch (Exception innEx) {
        	AppLog.logException("YS4y6.8ruOm0qrZ4u6[G7#W<}fr@oL.DlF(HmYK^'",innEx);
        }
    }

    @Override
    public final void valueChanged(ListSelectionEvent evt) 
    {
        try 
        {
            boolean hasSelection;
            boolean newState;
            // Remove is enabled only when at least one row is selected and the panel is editable.
            // For example, a selection in a read-only panel gives false. The button is touched
            // only when its state would change.
            if ((newState = (hasSelection = (wellTable.getSelectedRowCount() > 0)) & isEditable()) != removeButton.isEnabled()) 
            {
                removeButton.setEnabled(newState);
            }
        } catch (Exception hEx) {
        	AppLog.logException("=7w]yq{VY3QsUV>wYy?+zf; aJmle#'RRrGg-@j",hEx);
        }
    }


    @Override
	public final void accept(Object o, Object arg) 
	{
    	MessageBuilder.of("005_Context", "M3_1_0_LasWellSelectPanel: " + o).setRetries(-3).setSync(false)
    	        .send();
		// The base panel handles the notice first. The table is refreshed only for the
		// loaded-wells topic this panel subscribed to.
		super.accept(o,arg);
		try {
			
			if("101_Loaded_Included_LAS_Wells".equals(o)) 
			{				
		    	wellModel.fireTableDataChanged();
		    	notifyChange();
			}
		} catch(Exception ex) {
			AppLog.logException("2,lRnfpKN(FhJK3lNn4 o[0tV?<#$N.4:g/!??q/_",ex);
		}	
	}


	
}
