package ky.mindshare.net.jxta;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import net.jxta.discovery.DiscoveryService;
import net.jxta.document.Advertisement;
import net.jxta.document.AdvertisementFactory;
import net.jxta.document.MimeMediaType;
import net.jxta.document.StructuredDocumentFactory;
import net.jxta.document.XMLElement;
import net.jxta.id.IDFactory;
import net.jxta.peer.PeerID;
import net.jxta.peergroup.PeerGroup;
import net.jxta.pipe.PipeID;
import net.jxta.pipe.PipeService;
import net.jxta.protocol.PeerAdvertisement;
import net.jxta.protocol.PeerGroupAdvertisement;
import net.jxta.protocol.PipeAdvertisement;

/**
 * 
 * Reusable utilities for searching an JXTA group for members of other dynamic
 * groups.
 * 
 */
public class AdvUtil {

	public static StringBuffer displayGroups(Enumeration adEnum) {

		StringBuffer rBuff = new StringBuffer();

		rBuff.append("\n|== Groups ====================================\n");

		// A null enumeration and an empty one both produce the "None Found" block.
		if (adEnum == null || !adEnum.hasMoreElements()) { // no advertisements
			// found
			rBuff.append("|  None Found\n");
		}

		else { // display advertisements
			while (adEnum.hasMoreElements()) {
				// display advertisements
				PeerGroupAdvertisement adv = (PeerGroupAdvertisement) adEnum.nextElement();
				rBuff.append(printGroupAd(adv));

			}
		}
		rBuff.append("|==============================================\n");
		return rBuff;
	}

	public static StringBuffer printPeerAd(PeerAdvertisement adv) {
		StringBuffer rBuff = new StringBuffer();
		rBuff.append("| Peer:\n");
		rBuff.append("|     Name : " + adv.getName() + "\n");
		rBuff.append("|     ID   : " + adv.getPeerID() + "\n");
		return rBuff;
	}

	/**
	 * Formats a peer group advertisement object as readable text.
	 * 
	 * @param adv
	 *            peer group advertisement object
	 */
	public static StringBuffer printGroupAd(PeerGroupAdvertisement adv) {
		StringBuffer rBuff = new StringBuffer();
		rBuff.append("| Group:\n");
		rBuff.append("|     GroupName   : " + adv.getName() + "\n");
		rBuff.append("|     Description : " + adv.getDescription() + "\n");
		rBuff.append("|     UID : " + adv.getID() + "\n");

		return rBuff;
	}

	public static StringBuffer displayAdvertisement(Advertisement adv) {
		StringBuffer rBuff = new StringBuffer();

		try {
			// Reads the document as plain text in 8192-byte chunks; a read returning 0 or -1 ends
			// the loop.
			InputStream xmlStream = adv.getDocument(new MimeMediaType("text/plain")).getStream();
			byte[] buffer = new byte[8192];
			int len = 0;
			while ((len = xmlStream.read(buffer)) > 0) {
				rBuff.append(new String(buffer, 0, len));
			}
			xmlStream.close();
		} catch (Exception ex) {
			rBuff.append("Error displaying Adv:  \n");
			rBuff.append(ex.toString());
		}

		return rBuff;
	}

	public static Advertisement makeAdvertisement(InputStream xmlStream) throws IOException {
		Advertisement adv;
		try {
			adv = AdvertisementFactory.newAdvertisement((XMLElement) StructuredDocumentFactory.newStructuredDocument(
					new MimeMediaType("text/xml"), xmlStream));
		} finally {
			xmlStream.close();
		}
		return adv;
	}

	public static Advertisement makeAdvertisement(File fileName) throws FileNotFoundException,
			IOException {
		return makeAdvertisement(new FileInputStream(fileName));
	}

	public static Advertisement makeAdvertisement(String advertisement) throws IOException {
		// getBytes uses the platform default charset, so non-ASCII text may parse differently on
		// different hosts.
		return makeAdvertisement(new ByteArrayInputStream(advertisement.getBytes()));
	}

	public static void writeAdvertisement(Advertisement adv, File outFile) throws IOException {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(outFile);
			adv.getDocument(MimeMediaType.XMLUTF8).sendToStream(fos);
			fos.close();
		} catch (IOException e) {
			// fos stays null when the FileOutputStream constructor fails, so this null check is
			// needed before close.
			if (fos != null)
				fos.close();
			throw e;
		}
	}

	/**
	 * Creates a JXTA Server pipe, to accept connections. The pipe used is a JXTA Unicast pipe. <br>
	 * The peerID that owns the server and the service have to be known. Having a constant suffix
	 * allows clients on target peerID to know what pipe to connect to, even if the peerID has
	 * changed. This does not mean that the peerID should change :)
	 */
	public static PipeAdvertisement newServerPipeAdvertisement(PeerGroup pg, PeerID peerID,
			String serviceBaseName) throws Exception {
		String advType = PipeAdvertisement.getAdvertisementType();
		String serverID = peerID.toURI() + serviceBaseName;
		// The pipe ID comes from the group ID plus the bytes of peer URI and service name, so the
		// same inputs always give the same ID and clients can compute it without discovery.
		PipeID pipeID = IDFactory.newPipeID(pg.getPeerGroupID(), serverID.getBytes());

		PipeAdvertisement advertisement = (PipeAdvertisement) AdvertisementFactory
				.newAdvertisement(advType);

		advertisement.setPipeID(pipeID);
		advertisement.setName(pg.getPeerGroupName() + "." + peerID.toURI() + ":" + serviceBaseName);
		advertisement.setType(PipeService.UnicastType);
		return advertisement;
	}

	/**
	 * Creates a JxtaPropagate pipe. The name of the pipe is linked to the pgName, and not the
	 * peerID.
	 */
	public static PipeAdvertisement newBroadcastPipeAdv(PeerGroup pg, String pipeName) {
		PipeAdvertisement advertisement = (PipeAdvertisement) AdvertisementFactory
				.newAdvertisement(PipeAdvertisement.getAdvertisementType());
		// Derived from group ID and pipe name only, so every peer in the group gets the same
		// propagate pipe for a given name.
		advertisement.setPipeID(IDFactory.newPipeID(pg.getPeerGroupID(), pipeName.getBytes()));
		advertisement.setName(pg.getPeerGroupName() + ":" + pipeName);
		advertisement.setType(PipeService.PropagateType);
		return advertisement;
	}

	//
	// TODO: change all this to correctly use the IndexingService to recursively
	// descend all known peers
	//
	public static String nameForPeerId(PeerGroup group, String peerID) {
		try {
			Enumeration ads = group.getDiscoveryService().getLocalAdvertisements(
					DiscoveryService.PEER, "PID", peerID);
			// When the ad is not cached yet, the remote query runs without waiting, so this call
			// still returns the raw ID.
			if (ads.hasMoreElements()) {
				PeerAdvertisement adv = (PeerAdvertisement) ads.nextElement();
				return adv.getName();
			} else {
				// not cached yet: ask remote peers so a later lookup can find it
				group.getDiscoveryService().getRemoteAdvertisements(peerID, DiscoveryService.PEER,
						"PID", peerID, 0);
			}

		} catch (IOException e) {
		}
		return peerID;

	}

}
