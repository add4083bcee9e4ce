/*
 * Represents one peer group that the application joins and leaves in the background through queued
 * tasks. The state field moves from LEFT to JOINING, and then to JOINED or back to LEFT if the
 * join fails; leave goes through LEAVING to LEFT. Each change is announced with fireEvent using
 * the same string. A successful join attaches the presence, chat and BEEP session services, unless
 * the rdv-server setting is on, and leave stops and removes them all. Peer-state events from
 * members are passed on, and presence listeners are called directly through fireMemberAdded and
 * fireMemberChanged.
 */
package ky.mindshare.net.group;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JToggleButton;

import ky.mindshare.config.GlobalConfig;
import ky.mindshare.core.Groupshare;
import ky.mindshare.core.UTF8UniqueId;
import ky.mindshare.core.beep.BeepSessionCollection;
import ky.mindshare.net.Kernel;
import ky.mindshare.net.group.services.MindshareService;
import ky.mindshare.net.group.services.chat.GroupChatService;
import ky.mindshare.net.group.services.presence.PresenceEventListener;
import ky.mindshare.net.group.services.presence.SimplePresenceService;
import ky.mindshare.net.jxta.PeerGroupManager;
import ky.mindshare.ui.Fusebox;
import ky.mindshare.ui.JxtaActivityController;
import ky.mindshare.util.AutonomousProcess;
import ky.mindshare.util.ControllerEvent;
import ky.mindshare.util.EventSync;

import org.apache.log4j.Logger;

public class MindshareGroup extends AutonomousProcess implements Comparable, EventSync {

	// Intra process information
	public static final String eJOINING = "JOINING";
	/**
	 * These names are used both as values of state and as event names; state only ever holds
	 * eLEFT, eJOINING, eJOINED or eLEAVING.
	 */
	public static final String eJOINED = "JOINED";
	public static final String eJOIN_FAILED = "JOIN_FAILED";
	public static final String eLEAVING = "LEAVING";
	public static final String eLEFT = "LEFT";
	
	public static final String eSERVICE_STARTED = "SERVICE_STARTED";

	// Peer event related
	public static final String ePEER_ADDED = "PEER_ADDED";
	public static final String ePEER_REMOVED = "PEER_REMOVED";
	public static final String ePEER_STATE_CHANGED = "PEER_STATE_CHANGED";

	private Logger log = Logger.getLogger(MindshareGroup.class);

	private Vector<PresenceEventListener> listeners = new Vector<PresenceEventListener>();
	private PeerGroupManager groupMgr = null;
	/**
	 * Services are keyed by their toString(), which is the name getService expects.
	 */
	private Map<String,MindshareService> services = Collections.synchronizedMap(new HashMap<String,MindshareService>());
	private String state = eLEFT;
	/**
	 * The busy indicator is read from Fusebox once, when the group is constructed.
	 */
	private JxtaActivityController busyIcon = Fusebox.jxtaActivityController;
	
	public final MemberRegistry members;
	public final Groupshare groupshare;
	public final File groupDir;
	private final GroupDescriptor groupDescriptor;
	private JToggleButton view = null;
	
	/**
	 * groupMgr, groupDir and groupDescriptor are set before this is passed to MemberRegistry and
	 * Groupshare, so getName, getGroupDir and getGroupId already work if those constructors call
	 * them.
	 */
	public MindshareGroup(GroupDescriptor groupDescriptor, File groupDir) {
		groupMgr = new PeerGroupManager(groupDescriptor.adv);
		this.groupDir = groupDir;
		this.groupDescriptor = groupDescriptor;
		this.members = new MemberRegistry(this);
		groupshare = new Groupshare(this);
	}

	/**
	 * Does nothing; joining starts only through join().
	 */
	public void init() {
		
	}
	
	public void join() {
		log.debug("setting up to join group '"+getName()+"'...");
		
		// The work is queued with doLater, so join returns at once and the result is reported only
		// through events.
		doLater(new Runnable() {
			public void run() {
				// Only a group in the LEFT state can start joining; a failed join goes back to it.
				if(state != eLEFT) return;
				state = eJOINING;
				fireEvent(eJOINING);
				busyIcon.start();
				log.info("joining group '"+getName()+"'...");
				// The rally peer group is the parent that the join is made through.
				PeerGroupManager mgr = Kernel.getInstance().getRallyPeerGroup();
				
				boolean joined = false;
				try {
					joined = groupMgr.join(mgr);
				} catch(Exception e) {
					// An exception puts the group back to LEFT so join can be retried, as a plain
					// false result does.
					state = eLEFT;
					fireEvent(eJOIN_FAILED,e);
					log.error("failed to join '"+getName()+"'",e);
					return;
				} finally {
					// The finally block stops the busy icon on success, on a false result and on
					// the early return after an exception.
					busyIcon.stop();
				}
				if(joined) {
					groupMgr.getPeerAdv();
					// Services are attached before the state becomes JOINED, so each
					// eSERVICE_STARTED event comes before eJOINED, and listeners reacting to
					// eJOINED can already find the services.
					startServices();
					state = eJOINED;
					fireEvent(eJOINED);
					log.info("joined group '"+getName()+"'");
				} else {
					state = eLEFT;
					fireEvent(eJOIN_FAILED);
					log.error("failed to join '"+getName()+"' for no good reason!");
				}
			}});
	}

	public void leave() {
		doLater(new Runnable() {
			public void run() {
				// Unlike join, leave does not check the current state and runs from any state.
				state = eLEAVING;
				fireEvent(eLEAVING);
				stopServices();
				// The member registry is saved after the services stop and before the peer group
				// is left.
				members.save();
				try {
					groupMgr.leave();
				} catch(Exception e) {
					log.error("failed to leave '"+MindshareGroup.this.toString()+"'",e);
					// Its services are stopped all the same, so the group is left and can be
					// joined again.
				}
				state = eLEFT;
				fireEvent(eLEFT);
			}});
	}

	/**
	 * todo: make this not as hard coded?
	 */
	private void startServices() {
		// With app.rdv-server true, no services are attached, but the join still ends in JOINED.
		if(GlobalConfig.getInstance().getBool("app.rdv-server")) return;
		attachService(new SimplePresenceService());
		attachService(new GroupChatService());
		attachService(new BeepSessionCollection(groupshare));
	}
	
	private void stopServices() {
		Collection all = services.values();
		// Each service is stopped and then removed through the iterator, leaving the map empty so
		// the next join attaches new instances.
		synchronized(all) {
			Iterator i = all.iterator();
			while(i.hasNext()) {
				MindshareService s = (MindshareService)i.next();
				s.stop();
				i.remove();
			}
		}
	}
	
	private void attachService(MindshareService service) {
		// The service is registered before start(this), so getService already returns it while it
		// is starting.
		services.put(service.toString(),service);
		service.start(this);
		fireEvent(eSERVICE_STARTED,service);
	}

	
	public MindshareService getService(String name) {
		// Returns null when no service has that name, as before a join, after a leave, or when
		// rdv-server is set.
		return services.get(name);
	}
	
	/*
	 * Receive and pass along the event, wherever it may be heading.
	 */
	public void processEvent(ControllerEvent event) {
		// Only member peer-state events are passed on, re-fired with the member as the argument;
		// all other events are dropped.
		if(event.event == MindshareGroupMember.ePEER_STATE_CHANGED) {
			fireEvent(MindshareGroupMember.ePEER_STATE_CHANGED,event.source);
		}
	}

	public void addPresenceEventListener(PresenceEventListener l) {
		listeners.add(l);
	}

	public void removePresenceEventListener(PresenceEventListener l) {
		listeners.remove(l);
	}

	/**
	 * Listeners are called on the caller's thread, in the order they were added.
	 */
	protected void fireMemberAdded(MindshareGroupMember ps) {
		Iterator i = listeners.iterator();
		while(i.hasNext()) {
			PresenceEventListener l = (PresenceEventListener)i.next();
			l.addMember(this,ps);
		}
	}

	protected void fireMemberChanged(MindshareGroupMember ps) {
		Iterator i = listeners.iterator();
		while(i.hasNext()) {
			PresenceEventListener l = (PresenceEventListener)i.next();
			l.memberStateChanged(this,ps);
		}
	}
			
	public String getState() { return state; }
	public PeerGroupManager getPeerGroupManager() { return groupMgr; }
	public String getName() { return groupMgr.getGroupName(); }
	public String toString(){ return getName(); }
	public File getGroupDir() { return groupDir; }
	/**
	 * Groups are ordered by name without regard to case, so "alpha" sorts before "Beta"; a
	 * non-group argument throws ClassCastException.
	 */
	public int compareTo(Object o) {
		return getName().compareToIgnoreCase(((MindshareGroup)o).getName());
	}
	public JToggleButton getView() { return view; }
	public void setView(JToggleButton view) { this.view = view; }
	/**
	 * The id comes from the descriptor, not from the peer group manager.
	 */
	public UTF8UniqueId getGroupId() { return groupDescriptor.groupId; }
}
