/*
 * Reloads a project from a chosen file while reporting progress under a prefix unique to that file
 * and start time. It clears the current project and cache, waits a bounded time for broadcast data
 * and pending info messages, records directories, reloads the project with the XML callback and
 * sets the project file. It then offers to rename an oversized history file, asks whether modified
 * LAS files should be merged and re-parsed, migrates the project and re-enables the frame's
 * controls.
 */
package app.coordinator;

import app.cache.loader.LasCache;
import app.cuda.Probe;
import app.curve.LasFile;
import app.curve.Project;
import app.curve2.AppLog;
import app.curve2.TaskRunner;
import app.curve2.WellMerger;
import app.icon.Group;
import app.icon.OverlayPanel;
import app.ini.IniFile;
import app.memory.MathUtil;
import markup.parse.XmlNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

final class ReloadTask implements Runnable {
	private File file=null;
	private XmlNode callback=null;
	private MainFrame frame=null;

	// .............................................................................

	public ReloadTask (MainFrame frame, File file,
			XmlNode callback) {
		super();
		this.frame=frame;
		this.file=file;
		this.callback=callback;
	}

	@Override public final void run () {
		String prefix=null;
		String name=null;
		// setup progress display
		OverlayPanel overlay=frame.glassPane;
		// Group overlays are hidden during the load; the final Swing update shows them again only
		// when a license exists and hints are selected.
		frame.glassPane.setTypeExcluded(Group.class,true);
		name=Project.getInstance().getName();
		// The timestamp keeps prefixes distinct when the same file is loaded twice, e.g.
		// "Prog_Loading_a.scf@" followed by the current milliseconds.
		prefix="Prog_Loading_"+file.getName()+"@"+System.currentTimeMillis();
		AppLog.reportProgress(prefix,25);
		// .........................................................................
		// reset current Project
		AppLog.reportMessageProgress(prefix,frame.getString(
			"mP_Prog_Load_Clearing"),0);
		// Sent synchronously with FALSE before anything is cleared; the matching TRUE is posted
		// once loading is finished.
		MessageBuilder.of("007_Unapplied_Are_Shown",Boolean.FALSE).setRetries(-3)
			.setSync(true).send();
		AppLog.reportProgressValue(prefix,1);
		// clear cached data
		LasCache.clear();
		AppLog.reportProgressValue(prefix,2);
		boolean flag=false;
		// do reset step
		flag=Project.getInstance().reset();
		if(flag) {
			Probe probe=Project.getInstance().getBroadcastData();
			AppLog.reportProgressValue(prefix,3);
			int next=3;
			// Polls up to 11 times with next = 4..14 and throttle values of next*50 (200 up to
			// 700), reporting next as progress; next ends at 15, triggering the note, whenever the
			// data was still not ready at the last check.
			while((++next)<15&&!(probe.isReady())) {
				TaskRunner.throttle(1,1,next*50);
				AppLog.reportProgressValue(prefix,next);
			}
			if(next>=15) {
				AppLog.sendNote("Clear "+name+" did not finish quickly!");
			}
			next=2;
			// Starting from 2 gives next = 3..14, twelve waits without progress reports, ending at
			// 15 if messages were still pending at the last check.
			while((++next)<15&&InfoCoordinator.hasPending()) {
				TaskRunner.throttle(1,1,next*50);
			}
			if(next>=15) {
				AppLog.sendNote("Clear "+name+" never finished!");
			}
		}
		// .........................................................................
		// save new dirs and file
		AppLog.reportMessageProgress(prefix,frame.getString(
			"mP_Prog_Load_Loading"),16);
		// save parent dir
		Project.getInstance().setDefaultDir(0,
			file.getParentFile());
		Project.getInstance().setDefaultDir(file);
		AppLog.reportProgressValue(prefix,17);
		// do Project reload
		Project.reload(callback);
		AppLog.reportProgressValue(prefix,18);
		// define Project hub/SCF file
		Project.getInstance().setProjectFile(file);
		AppLog.reportProgressValue(prefix,19);
		Project.getInstance().addDirectories();
		AppLog.reportProgressValue(prefix,20);
		// check Project history file size (if it exists)
		try {
			File parent=null;
			String base=null;
			File candidate=null;
			File dest=null;
			String stem=null;
			String ext=null;
			// get the history file
			candidate=Project.getInstance().getHistoryFile();
			// if the file exists
			if(candidate!=null&&candidate.isFile()) {
				// if the file is > 100MB (100 * 1024 * 1024)
				if(candidate.length()>104857600L) {
					// Only files over 100 MiB reach here; the dialog shows their size in whole MiB
					// rounded down, so 150,000,000 bytes shows as 143.
					parent=candidate.getParentFile();
					base=candidate.getName();
					// Splits at the last dot when it is not the first character: "hist.log" gives
					// "hist" and ".log", while ".hist" or a name without a dot keeps the whole
					// name and an empty extension.
					int i=base.lastIndexOf('.');
					// get file name portions
					if(i>0) {
						stem=base.substring(0,i);
					} else {
						stem=base;
					}
					if(i>0) {
						ext=base.substring(i);
					} else {
						ext="";
					}
					// ask user to rename or remove file (text message)
					int choice=frame.showConfirmDialog(
						frame,frame.getFormatted(
						"note_Msg_LargeHistoryFile",
						candidate.getPath(),""+(candidate.length()/(1024*1024))),
						frame.getString("note_Ttl_LargeHistoryFile"),
						JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
					// if user answers Yes/OK
					if(choice==JOptionPane.OK_OPTION||choice==JOptionPane.YES_OPTION) {
						// find an unused numbered file name
						i=0;
						// dest starts null so the loop runs at least once; it tries stem.1ext up
						// to stem.9999ext and stops at the first free name, e.g. hist.1.log.
						while((++i)<10000&&(null==dest||dest.exists())) {
							dest=new File(parent,stem+"."+i+ext);
						}
						// If all 9999 names exist, dest still exists and the file stays in place;
						// if the rename fails, the file is deleted instead.
						if(null!=dest&&!dest.exists()) {
							// move old file to new name
							if(!candidate.renameTo(dest)) {
								// cannot rename file...
								candidate.delete();
							}
						}
					}
				}
			}
		} catch (Exception exc2) {
			exc2.printStackTrace();
		}
		// .........................................................................
		// get list of LAS files
		StringBuilder builder=new StringBuilder();
		List<LasFile> files=Project.getInstance().getLasFiles();
		List<LasFile> list=null;
		// Modified files are collected once each into a list created on first need; unmodified
		// ones get captureIfUnset instead.
		if(null!=files&&!(files.isEmpty())) {
			// for each LAS file
			for(LasFile las : files) {
				// if modified
				if(las.isModified()) {
					// collect modified file
					if(null==list) {
						list=new ArrayList<LasFile>();
					}
					if(!(list.contains(las))) {
						list.add(las);
					}
				} else {
					las.captureIfUnset();
				}
			}
			AppLog.reportProgressValue(prefix,21);
			// if LAS changed
			if(null!=list&&!(list.isEmpty())) {
				IniFile.removeDuplicates(list);
			}
			// if LAS changed
			if(null!=list&&!(list.isEmpty())) {
				if(list.size()>1) {
					Collections.sort(list,Comparator.comparing(m -> (MathUtil.toSortKey(m.getName()))));
				}
				// schedule possible reparse
				String title=null;
				String message=null;
				// The message depends on the count: one file is named alone, two to seven list
				// each formatted name separated by spaces, and eight or more give only the counts,
				// e.g. 12 changed of 40.
				if(list.size()==1) {
					title=frame.getString("note_Ttl_AskReparse_1");
					String arg=list.get(0).getName();
					message=frame.getSingleLine("note_Msg_AskReparse_1",arg);
				} else if(list.size()<8) {// Few
					title=frame.getString("note_Ttl_AskReparse_N");
					for(LasFile las : list) {
						builder.append(frame.getFormatted(
							"note_Val_AskReparse_Few_File",las.getName()))
							.append(" ");
					}
					String arg=builder.toString().trim();
					message=frame.getSingleLine("note_Msg_AskReparse_Few",arg);
				} else {// Many
					title=frame.getString("note_Ttl_AskReparse_N");
					message=frame.getSingleLine("note_Msg_AskReparse_Many",
						""+list.size(),""+files.size());
				}
				// JOptionPane defines YES_OPTION and OK_OPTION both as 0, so the two tests below
				// match the same answer; any answer other than OK or No resets the project.
				int choice=frame.showConfirmDialog(frame,message,title,
					JOptionPane.OK_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE);
				// if user presses OK
				if(choice==JOptionPane.YES_OPTION||choice==JOptionPane.OK_OPTION) {
					// LasFiles need to be merged and re-parsed
					WellMerger.mergeWells(list);
					Project.getInstance().rebuildWells();
					Project.getInstance().rebuildCurves();
					Project.getInstance().rebuildTracks();
					Project.getInstance().rebuildStatistics();
					Project.getInstance().clearChanged();
					Project.getInstance().rebuildViews();
					Project.getInstance().rebuildOverlays();
					// notify user
					if(list.size()==1) {
						title=frame.getString("note_Ttl_ChangedLas_1");
						String arg=list.get(0).getName();
						message=frame.getSingleLine("note_Msg_ChangedLas_1",arg);
					} else if(list.size()<8) {
						title=frame.getString("note_Ttl_ChangedLas_N");
						// A fresh builder is needed because the prompt above already filled the
						// old one with the same names.
						builder=new StringBuilder();
						for(LasFile las : list) {
							builder.append(frame.getFormatted(
								"note_Val_ChangedLas_Few_File",las.getName()))
								.append(" ");
						}
						String arg=builder.toString().trim();
						message=frame.getSingleLine("note_Msg_ChangedLas_Few",arg);
					} else {
						title=frame.getString("note_Ttl_ChangedLas_N");
						message=frame.getSingleLine("note_Msg_ChangedLas_Many",
							""+list.size(),""+files.size());
					}
					frame.showMessageDialog(frame,message,title,
						JOptionPane.INFORMATION_MESSAGE);
				} else if(choice==JOptionPane.NO_OPTION) {
					// ignore changes in LasFiles
				} else {
					// reset Project if user presses cancel
					Project.getInstance().reset();
				}
			}
		}
		AppLog.reportProgressValue(prefix,22);
		// Migration and the broadcast data fetch run whether or not LAS files changed or the user
		// cancelled.
		Project.getInstance().migrateToCurrentVersion();
		AppLog.reportProgressValue(prefix,23);
		Project.getInstance().getBroadcastData();
		AppLog.reportMessageProgress(prefix,frame.getString(
			"mP_Prog_Load_Finished"),24);
		// enable components
		frame.setDataTabsEnabled(true);
		frame.setPrepareEnabled(true);
		frame.setStartEnabled(false);
		frame.setCancelEnabled(false);
		InfoCoordinator.post("007_Unapplied_Are_Shown",Boolean.TRUE,true);
		AppLog.reportFinished(prefix);
		// invokeLater queues these two updates on the Swing event thread.
		SwingUtilities.invokeLater(() ->
			frame.glassPane.setTypeExcluded(Group.class,
				frame.noLicense||!frame.isHintsSelected()));
		SwingUtilities.invokeLater(() ->
			frame.progressBar.setString(
				Project.getInstance().getName()));
		// clean up local properties
		file=null;
		callback=null;
	}

}
