package ky.mindshare.net.jxta;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Vector;

import ky.mindshare.config.GlobalConfig;

import net.jxta.credential.AuthenticationCredential;
import net.jxta.document.AdvertisementFactory;
import net.jxta.id.IDFactory;
import net.jxta.membership.Authenticator;
import net.jxta.membership.MembershipService;
import net.jxta.peer.PeerID;
import net.jxta.peergroup.PeerGroup;
import net.jxta.peergroup.PeerGroupID;
import net.jxta.protocol.ModuleImplAdvertisement;
import net.jxta.protocol.PeerAdvertisement;
import net.jxta.protocol.PeerGroupAdvertisement;
import net.jxta.protocol.PipeAdvertisement;
import net.jxta.socket.JxtaMulticastSocket;
import net.jxta.socket.JxtaServerSocket;

import org.apache.log4j.Logger;

/**
 * 
 * Class for joining/leaving a generic Jxta Peer Group
 * 
 * This is where they pg discovery/creation code should go. For startup
 * discovery, this would remain simple, checking for advertisments inside
 * the *current* peergroup.
 * 
 * we would still have to protect ourselves from the wrong peer grabbing an
 * incoming discovery request. We could require the initiator to send in some 'indentifying' token
 * so we can make sure we are talking to the right peer.
 * 
 * should have methods like:
 * 
 * boolean join(PeerGroup) ... uses the given peergroup to set the advertisements
 * 
 * boolean join(NetworkManager) ... probably uses either the netpeergroup or (gulp) boolean autoJoin()
 * 
 * boolean join() ... uses either default netpeergroup, or they are always named "default..."
 * 
 * boolean leave()
 * 
 */
@SuppressWarnings("unused")
public class PeerGroupManager {
	private PeerGroupAdvertisement pgAdv = null;

	private PeerGroup peerGroup = null;

	private RendezvousMonitor rdvMon = null;

	private Logger log = null;

	// --------------------------------------
	// Construction Methods
	// --------------------------------------
	//
	@SuppressWarnings("unchecked")
	public PeerGroupManager(PeerGroupAdvertisement pgAdv) {
		this.pgAdv = pgAdv;
		// The log4j logger is named after the group, so all managers for one group share a logger.
		log = Logger.getLogger(getGroupName());
	}

	/**
	 * Used when creating new group advertisements
	 * 
	 * @param pgName
	 *            The group name
	 * @param gdesc
	 *            The description of this group
	 */
	@SuppressWarnings("unchecked")
	public PeerGroupManager(String pgName, String gdesc) throws Exception {
		// Create a new peergroup advertisement
		//
		pgAdv = (PeerGroupAdvertisement) AdvertisementFactory
				.newAdvertisement(PeerGroupAdvertisement
						.getAdvertisementType());

		PeerGroupID gid = null;

		// default is good.. no issues
		gid = IDFactory.newPeerGroupID();

		pgAdv.setPeerGroupID(gid);
		pgAdv.setModuleSpecID(PeerGroup.allPurposePeerGroupSpecID);
		pgAdv.setName(pgName);
		pgAdv.setDescription(gdesc);

		log = Logger.getLogger(getGroupName());
	}

	/**
	 * Joins using the group information currently contained in this
	 * PeerGroupManager. That way you can load a group previously, and Join by
	 * sharing groupInfo with other members.
	 * 
	 * 
	 * @param netPeerGroupManager
	 *            manager of the parent group to join through
	 * @return true if the group was joined
	 * @throws Exception
	 */
	public boolean join(PeerGroupManager netPeerGroupManager) throws Exception {
		return join(netPeerGroupManager.peerGroup);
	}

	public boolean join(PeerGroup netPeerGroup) throws Exception {
		boolean joined = false;

		ModuleImplAdvertisement implAdv = netPeerGroup
				.getAllPurposePeerGroupImplAdvertisement();

		// NOTE: we do netPeerGroup.newGroup rather than pgAdv.newGroup, as this
		// means
		// we always use the current instances identity scheme for this group, and not
		// the one stored in the advertisement. That way we don't persist information that
		// will not be directly portable (like the PeerID / CodecAdv of the original creator)
		//
		//
		peerGroup = netPeerGroup.newGroup(pgAdv.getPeerGroupID(), implAdv, pgAdv.getName(), pgAdv
				.getDescription());
		// Replaced with the advertisement the new group produced, so getAdv after join reflects
		// this peer's instance and not the one passed in.
		pgAdv = peerGroup.getPeerGroupAdvertisement();

		netPeerGroup.getDiscoveryService().publish(pgAdv);

		// get the ID for the membership service
		MembershipService membership = peerGroup.getMembershipService();

		// jxse logs the peer in to each new group; only a group without a credential is joined here
		if (membership.getDefaultCredential() == null) {
			AuthenticationCredential authCred = new AuthenticationCredential(peerGroup, null, null);
			Authenticator auth = membership.apply(authCred);

			// Check if everything is okay to join the new group
			completeAuth(auth);

			if (!auth.isReadyForJoin()) {
				return false;
			}
			membership.join(auth);
		}
		joined = true;

		//
		// Make sure we are connected to our RDV
		//
		boolean isRdvServer = GlobalConfig.getInstance().getBool("app.rdv-server");
		rdvMon = new RendezvousMonitor(peerGroup);
		if (isRdvServer) {
			peerGroup.getRendezVousService().startRendezVous();
		} else {
			// Blocks for up to RendezvousMonitor.DEFAULT_TIMEOUT, 15 s, but the result is ignored,
			// so join returns true even without a rendezvous.
			rdvMon.waitForRdv(true);
		}

		return joined;
	}

	private void completeAuth(Authenticator auth) throws IllegalAccessException,
			InvocationTargetException {
		Method[] methods = auth.getClass().getMethods();
		Vector<Method> authVector = new Vector<Method>();
		int i;

		// Builds a list of setAuth methods sorted by name using insertion, so they are always
		// called in alphabetical order.
		for (i = 0; i < methods.length; i++) {
			if (methods[i].getName().startsWith("setAuth")
					&& Modifier.isPublic(methods[i].getModifiers())) {
				// Insert method in sorted table
				for (int j = 0; j <= authVector.size(); j++) {
					int compResult = -1;

					if (j == authVector.size()) {
						compResult = j;
					} else if (methods[i].getName().compareTo(authVector.elementAt(j).getName()) <= 0) {
						compResult = j;
					}

					if (-1 != compResult) {
						authVector.insertElementAt(methods[i], compResult);
						break;
					}
				}
			}
		}

		for (i = 0; i < authVector.size(); i++) {
			Method setMethod = authVector.elementAt(i);
			String methodName = setMethod.getName();

			// Strips the 7-character "setAuth" prefix; the name it gives is not used.
			String authItemName = methodName.substring(7);
			// the password this peer is configured with, not one written here
			Object arg = System.getProperty("net.jxta.tls.password");

			// Every setter gets the same String argument, so a setter that takes a non-String
			// parameter throws IllegalArgumentException here.
			setMethod.invoke(auth, arg);
		}
	}

	public void leave() throws Exception {
		if (rdvMon != null)
			rdvMon.stopMonitor();

		if (null != peerGroup) {
			peerGroup.getMembershipService().resign();

			// note: ignoring remove listeners.. hopefully they are expecting
			// this!
		}
	}

	// --------------------------------------
	// Accessor Methods
	// --------------------------------------
	//

	public Locator getLocator() {
		// Before join, peerGroup is null and this constructor throws NullPointerException on
		// getDiscoveryService.
		return new Locator(peerGroup);
	}

	public String getGroupName() {
		return pgAdv.getName();
	}

	public PeerGroupAdvertisement getAdv() {
		return pgAdv;
	}

	public PeerAdvertisement getPeerAdv() {
		if (peerGroup != null)
			return peerGroup.getPeerAdvertisement();
		else
			return null;
	}

	public String getPeerName() {
		if (peerGroup != null)
			return peerGroup.getPeerName();
		else
			return null;
	}

	public PeerID getPeerID() {
		if (peerGroup != null)
			return peerGroup.getPeerID();
		else
			return null;

	}

	/**
	 * Creates an old-style multicast socket
	 * 
	 * @param serviceName
	 *            name of the broadcast pipe
	 * @return the multicast socket
	 */
	public JxtaMulticastSocket newMulticastSocket(String serviceName) {
		JxtaMulticastSocket rval = null;
		try {
			PipeAdvertisement advertisement = AdvUtil.newBroadcastPipeAdv(peerGroup, serviceName);
			log.info(AdvUtil.displayAdvertisement(advertisement).toString());

			rval = new JxtaMulticastSocket(peerGroup, advertisement);
		} catch (Exception ioEx) {
			throw new RuntimeException(ioEx);
		}

		return rval;

	}

	/**
	 * Construct a server pipe to listen to incoming connections on
	 * 
	 * @param serviceName
	 *            base name of the server pipe
	 * @return the server socket
	 */
	public JxtaServerSocket newServerSocket(String serviceName) {
		try {
			PipeAdvertisement advertisement = AdvUtil.newServerPipeAdvertisement(peerGroup,
					peerGroup.getPeerID(), serviceName);
			// Backlog of 10 pending connections; the 0 timeout below makes accept block with no
			// limit.
			JxtaServerSocket server = new JxtaServerSocket(peerGroup, advertisement, 10);
			server.setSoTimeout(0); // infinite timeout
			return server;
		} catch (Exception ioEx) {
			throw new RuntimeException(ioEx);
		}
	}

	/**
	 * Looks up the peer name associated with a given peerID
	 * 
	 * @param peerID
	 *            the peer id to look up
	 * @return the peer name, or the id if no name is known
	 */
	public String getNameOf(String peerID) {
		if (peerGroup != null)
			return AdvUtil.nameForPeerId(peerGroup, peerID);
		else
			return "unknown"; // in case the peergroup hasn't been 'joined'
	}

	public PeerGroupID getGroupID() {
		return pgAdv.getPeerGroupID();
	}

	public PeerGroup getGroup() {
		return peerGroup;
	}

	public boolean isRDV() {
		// maybe i have this backwards...
		if (peerGroup != null) {
			if (peerGroup.getRendezVousService().isRendezVous()) {
				return true;
			}
		}
		return false;
	}

}
