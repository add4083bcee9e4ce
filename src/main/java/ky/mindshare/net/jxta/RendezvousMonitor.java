package ky.mindshare.net.jxta;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;

import net.jxta.discovery.DiscoveryService;
import net.jxta.peer.PeerID;
import net.jxta.peergroup.PeerGroup;
import net.jxta.protocol.PeerAdvertisement;
import net.jxta.rendezvous.RendezVousService;
import net.jxta.rendezvous.RendezvousEvent;
import net.jxta.rendezvous.RendezvousListener;

import org.apache.log4j.Logger;

/**
 * 
 * Encapsulates all RDV logic so you can be notified when your peer becomes
 * connected to a RDV.
 * 
 * waitForRdv() provides a basic blocked wait on the current thread until
 * something happens.
 * 
 */
public class RendezvousMonitor implements RendezvousListener {


	private static final Logger LOG = Logger.getLogger(RendezvousMonitor.class);

	public static final long DEFAULT_TIMEOUT = 15 * 1000;

	/**
	 * Dedicated monitor; rendezvousEvent notifies it so waitForRdv can recheck the state before
	 * its timeout.
	 */
	private Object lock = new Object();

	private PeerGroup pg;

	private RendezvousEvent lastEvent;

	private RendezVousService rdvSvc;

	private String logMsgPrefix = null;

	private long startTime;

	public static final String rdvMessages[] = { "RDV CONNECT", // rdv meeting at same startup time, or short disconnect
			"RDV RECONNECT",
			"CLIENT CONNECT",
			"CLIENT RECONNECT",
			"RDV DISCONNECT", // all RDV connections have been lost
			"RDV FAILED", // recover in process (may not be needed for
			// client peers)
			"CLIENT DISCONNECT",
			"CLIENT FAILED",
			"BECAME RDV", // peer was elected a rendezvous
			"BECAME EDGE"          // peer failed to be elected a rendezvous
	};

	@SuppressWarnings("unused")
	public RendezvousMonitor(PeerGroup pgroup) {
		this.pg = pgroup;
		logMsgPrefix = "Group: '" + pgroup.getPeerGroupName() + "', ";
		rdvSvc = pg.getRendezVousService();
		rdvSvc.addListener(this);
	}

	public boolean waitForRdv(boolean autoStart) {
		return waitForRdv(DEFAULT_TIMEOUT,autoStart);
	}
	/**
	 * Invoke this method after creating this monitor, if you need to block (i.e. on nodes.)
	 * 
	 * @param _timeout
	 *            maximum time to wait, in milliseconds
	 * @return true if this peer is or is connected to a rendezvous
	 */
	public boolean waitForRdv(long _timeout,boolean autoStart) {
		// The deadline is fixed here, so time spent on the checks below comes out of the same
		// budget.
		long endTime = System.currentTimeMillis() + _timeout;

		if (rdvSvc.isRendezVous()) {
			LOG.info(logMsgPrefix + "Your Peer is an RDV");
			return true;
		} else if (rdvSvc.isConnectedToRendezVous()) {
			if (LOG.isInfoEnabled())
				LOG.info(logMsgPrefix + "Already connected to Rendezvous: "
						+ getRdvList());
			return true;
		}

		startTime = System.currentTimeMillis();
		if (LOG.isDebugEnabled())
			LOG.debug(logMsgPrefix
					+ "Searching for a rendezvous... (please wait, may take up to "
					+ java.lang.Math.round(_timeout / 1000) + " seconds.)");

		if (autoStart)
			pg.getRendezVousService().setAutoStart(true, _timeout);

		// timeLeft is refreshed after each wake-up, so the whole wait stays within _timeout. The
		// state is checked under the lock, so an event that comes before the wait still wakes it.
		long timeLeft = endTime - System.currentTimeMillis();
		synchronized (lock) {
			while (!rdvSvc.isConnectedToRendezVous() && !rdvSvc.isRendezVous()
					&& timeLeft > 0) {
				try {
					lock.wait(timeLeft);
				} catch (InterruptedException e) {
					LOG.fatal(logMsgPrefix
							+ "InterruptedException while waiting for rendezvous connection", e);
					return false;
				}
				timeLeft = endTime - System.currentTimeMillis();
			}

		}

		// startTime is reused to hold the elapsed milliseconds; integer division truncates, so
		// 14999 ms logs as 14 seconds.
		startTime = System.currentTimeMillis() - startTime;
		if (rdvSvc.isRendezVous()) {
			if (LOG.isInfoEnabled())
				LOG
						.info(logMsgPrefix
								+ "Your peer became an RDV, waited "
								+ java.lang.Math.round(startTime / 1000)
								+ " seconds.");
			return true;
		} else if (rdvSvc.isConnectedToRendezVous()) {
			if (LOG.isInfoEnabled())
				LOG
						.info(logMsgPrefix
								+ "Connected to: "
								+ getRdvList()
								+ ", waited "
								+ java.lang.Math.round(startTime / 1000)
								+ " seconds.");
			return true;

		} else {
			return false;
		}

	}

	public void stopMonitor() {
		pg.getRendezVousService().removeListener(this);
	}

	/**
	 * RendezvousListener
	 */
	public void rendezvousEvent(RendezvousEvent event) {
		lastEvent = event;
		// Uses the event type directly as an index into rdvMessages, so it depends on the types
		// falling in 0..9.
		String msg = rdvMessages[event.getType()];
		String peerName = lookupPeerName(pg, (PeerID) event.getPeerID());

		if (LOG.isDebugEnabled()) {
			String logMsg = logMsgPrefix + "RDV Event: '"
					+ msg + "'";
			// The sender is appended only for events about another peer.
			if (!pg.getPeerID().equals(event.getPeerID())) {
				logMsg += ", recieved from '" + peerName + "'";
			}
			LOG.debug(logMsg);
		}
		synchronized (lock) {
			lock.notify();
		}

	}
	

	private String getRdvList() {
		Enumeration list = Collections.enumeration(rdvSvc.getLocalRendezVousView());
		StringBuffer nameList = new StringBuffer();

		while (list.hasMoreElements()) {
			nameList.append("'");
			nameList.append(lookupPeerName(pg, (PeerID) list.nextElement()));
			nameList.append("', ");
		}

		// Removes the trailing "', " separator tail of two characters, ", ", leaving "'a', 'b'".
		if (nameList.length() >= 2) {
			nameList.delete(nameList.length() - 2, nameList.length());
		}
		return nameList.toString();
	}

	public static String lookupPeerName(PeerGroup pgroup, PeerID id) {
		try {
			Enumeration ads = pgroup.getDiscoveryService()
					.getLocalAdvertisements(DiscoveryService.PEER, "PID",
							id.toString());
			if (ads.hasMoreElements()) {
				PeerAdvertisement adv = (PeerAdvertisement) ads.nextElement();
				// An ad with an empty name falls through to the raw ID, like a missing ad.
				if (adv.getName().length() != 0)
					return adv.getName();
			}
		} catch (IOException e) {
			;
		}

		return id.toString();

	}

}
