/*
 * Singleton manager for this node's JXTA connection and its sorted list of Mindshare groups,
 * reporting progress to listeners through EventSource events. init loads the rally group
 * advertisement from the configured file and then the stored groups; connect depends on that
 * advertisement. connect queues doConnect, which starts the JXTA net peer group, waits on the
 * rendezvous monitor, joins the rally group and, when autojoin is configured, joins every group.
 * disconnect leaves all groups and then the rally group.
 */
package ky.mindshare.net;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import ky.mindshare.config.Config;
import ky.mindshare.config.GlobalConfig;
import ky.mindshare.net.group.GroupFactory;
import ky.mindshare.net.group.MindshareGroup;
import ky.mindshare.net.jxta.AdvUtil;
import ky.mindshare.net.jxta.PeerGroupManager;
import ky.mindshare.net.jxta.RendezvousMonitor;
import ky.mindshare.ui.Fusebox;
import ky.mindshare.util.EventSource;
import ky.mindshare.util.WorkQueue;

import net.jxta.ext.config.TrivialConfigurator;
import net.jxta.peergroup.PeerGroup;
import net.jxta.peergroup.PeerGroupFactory;
import net.jxta.protocol.PeerGroupAdvertisement;

import org.apache.log4j.Logger;

/** Node Manager for the Mindshare network and groups. */
public class Kernel extends EventSource {

	private Logger netLog = Logger.getLogger(Kernel.class);

	public static final String eACTIVE_GROUP_CHANGED = "ACTIVE_GROUP_CHANGED";
	public static final String eGROUP_ADDED = "GROUP_ADDED";
	public static final String eEXCEPTION = "EXCEPTION";
	public static final String eCONNECTED = "CONNECTED";
	public static final String eDISCONNECTED = "DISCONNECTED";

	private PeerGroup netPeerGroup;

	private PeerGroupManager rallyMgr;

	private RendezvousMonitor netpgRdvMonitor;

	private List allGroups = new ArrayList(20);
	private MindshareGroup activeGroup;
	/**
	 * connect runs doConnect on this queue, so the caller does not block while JXTA starts.
	 */
	private WorkQueue runQueue = new WorkQueue(2);

	private boolean isConnected = false;

	private static Kernel instance = null;

	private PeerGroupAdvertisement rallyGroupAdv;

	private Config config = GlobalConfig.getInstance();

	private Kernel() {

	}

	public static Kernel getInstance() {
		// Created on the first call; every later call returns the same object.
		if (instance == null)
			instance = new Kernel();
		return instance;
	}

	/** Connect to Jxta and connect to the Mindshare Network. */
	public void connect() {
		runQueue.execute(new Runnable() {
			public void run() {
				doConnect();
			}
		});
	}

	public void init() {

		File rallyAdvFile = new File(config.get("net.rallyadv"));

		try {
			rallyGroupAdv = (PeerGroupAdvertisement) AdvUtil.makeAdvertisement(rallyAdvFile);
			netLog.debug("Rally Group Advertisement found and loaded...");
		} catch (Exception e) {
			netLog.fatal("Rally Group Advertisement could not be found!");
			fireEvent(eEXCEPTION, e);
			// Returning here skips loadGroups, so a missing advertisement leaves the group list
			// empty and rallyGroupAdv null for a later connect.
			return;
		}
		
		loadGroups();
	}

	private void doConnect() {

		try {
			Fusebox.jxtaActivityController.start();
			netLog.info("Starting Jxta...");
			PeerGroupFactory.setConfiguratorClass(TrivialConfigurator.class);
			netPeerGroup = PeerGroupFactory.newNetPeerGroup();
			netLog.debug("Jxta Net Peer Group created, JXTA started...");
			Fusebox.shutdownController.setTitle(netPeerGroup.getPeerName());

			netpgRdvMonitor = new RendezvousMonitor(netPeerGroup);
			netpgRdvMonitor.waitForRdv(false);
			netLog.debug("Connecting to the Rally Group...");

			rallyMgr = new PeerGroupManager(rallyGroupAdv);
			// A false result fires eEXCEPTION with a new Exception and leaves isConnected false.
			if (rallyMgr.join(netPeerGroup)) {
				netLog.debug("Connected to rally group succesfully");
				// isConnected is set only after the rally group is joined, and reset by disconnect.
				isConnected = true;
				fireEvent(eCONNECTED);
				// automatically join all groups
				if (GlobalConfig.getInstance().getBool("app.autojoin")) {
					for (int i = 0; i < allGroups.size(); i++) {
						((MindshareGroup) allGroups.get(i)).join();
					}
				}
			} else {
				netLog.fatal("Complete Failure: rally group could not be created!");
				fireEvent(eEXCEPTION, new Exception("Failed to join Rally Group"));
			}

		} catch (java.lang.Error e) {
			netLog.fatal("A Fatal runtime exception occured when starting JXTA", e);
			fireEvent(eEXCEPTION, e);
		} catch (Exception e) {
			netLog.fatal("A Fatal error occured when starting JXTA", e);
			fireEvent(eEXCEPTION, e);
		} finally {
			// Runs on success and failure alike, so the activity indicator is stopped either way.
			Fusebox.jxtaActivityController.stop();
		}
	}

	/** Leave all groups and the Rally Group. */
	public void disconnect() {
		if (allGroups != null) {
			for (Iterator iterator = allGroups.iterator(); iterator.hasNext();) {
				MindshareGroup grp = (MindshareGroup) iterator.next();
				try {
					// A failure leaving one group is logged and the loop goes on to the rest.
					grp.leave();
				} catch (Exception e) {
					netLog.warn("Exception when leaving \"" + grp.getName() + "\" group.", e);
				}
			}
		}

		if (rallyMgr != null) {
			try {
				rallyMgr.leave();
			} catch (Exception e) {
				netLog.warn("Exception when leaving the Rally Group group.", e);
			}
		}
		// Reset, and eDISCONNECTED fired, even when connecting never succeeded or a leave failed.
		isConnected = false;
		fireEvent(eDISCONNECTED);
	}

	private void loadGroups() {
		netLog.debug("loading Mindshare Groups...");
		try {
			List storedGroups = GroupFactory.loadGroups();
			if (storedGroups.size() > 0) {
				for (Iterator it = storedGroups.iterator(); it.hasNext();) {
					MindshareGroup cur = (MindshareGroup) it.next();
					// insertGroup fires eGROUP_ADDED for each new group; init is still called on a
					// loaded group that insertGroup rejects as a duplicate.
					insertGroup(cur);
					cur.init();
				}
			}
			netLog.debug("loaded " + allGroups.size() + " Groups.");
		} catch (Exception e) {
			netLog.error("Failed to load groups:", e);
			fireEvent(eEXCEPTION, e);
		}
	}

	/**
	 * Adds a mindshare group to the list of groups.
	 */
	public void addGroup(MindshareGroup g) {

		// The boolean from insertGroup is dropped, so a duplicate is ignored without notice.
		insertGroup(g);
	}

	/** Insert a Group into the current List. Used mainly for sorting order. */
	private boolean insertGroup(MindshareGroup g) {
		assert (g != null);
		// binarySearch needs allGroups sorted and its groups mutually comparable; inserting at the
		// point it reports keeps that order. With [A, C], searching B returns -2, giving index
		// -(-2)-1 = 1 and the list [A, B, C]; a group comparing equal to one present gives a
		// non-negative result and is not added.
		int insertionPoint = Collections.binarySearch(allGroups, g);
		if (insertionPoint < 0) {
			// not a dup.. do insert
			allGroups.add((-insertionPoint) - 1, g);
			fireEvent(eGROUP_ADDED, g);
			return true;
		} else {
			return false;
		}
	}

	/** Set the currently active group. */
	public void setActiveGroup(MindshareGroup g) {
		// A group not in the list is ignored; the event fires only when the active reference
		// actually changes.
		if (allGroups.contains(g)) {
			if(activeGroup != g) {
				activeGroup = g;
				fireEvent(eACTIVE_GROUP_CHANGED, g);
			}
			

		}
	}

	/** return the Current Active Group. */
	public MindshareGroup getActiveGroup() {
	
		return activeGroup;
	}

	/** return a List of all loaded Groups. */
	public List getGroups() {
		// Returns the live list, so callers see later insertions, and reordering it would break
		// the binary search in insertGroup.
		return allGroups;
	}

	/** Return the main Jxta Net Peer Group. */
	public PeerGroup getNetPeerGroup() {
		return netPeerGroup;
	}

	/** Return the special Mindshare Rally Point peer group. */
	public PeerGroupManager getRallyPeerGroup() {
		return rallyMgr;
	}

	public boolean isConnected() {

		return isConnected;
	}
}
