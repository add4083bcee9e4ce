package ky.mindshare.net.jxta;

import java.io.IOException;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jxta.discovery.DiscoveryService;
import net.jxta.peergroup.PeerGroup;
import net.jxta.protocol.PeerAdvertisement;
import net.jxta.protocol.PeerGroupAdvertisement;

/**
 * 
 * Convenience class for searching a JXTA group for local and
 * remote advertisements.
 *
 */
public class Locator {

    public static final int DEFAULT_TIMEOUT = 5000;  // 5 seconds per retry

    public static final int RETRY_COUNT = 3;        // 3 retries for remote

    public static final int ADV_COUNT = 100;        // numer of remote found

    // record variables used for search
    private String attr;
    private String value;
    private int type;
    private int count;

    private PeerGroup pg;
    private DiscoveryService ds;
    /**
     * Search state lives in fields, so one Locator must not run concurrent finds from several
     * threads.
     */
    private Enumeration searchResults = null;
    private boolean isSearching = false;
    private Logger netLog = Logger.getLogger("");

    public Locator(PeerGroup pg) {
        this.pg = pg;
        ds = pg.getDiscoveryService();
    }


    /**
     * Flush advertisements from cache.
     * @param type
     */
    public void flush(int type) {
        try {
            // A null peer ID flushes entries of the given type for every peer.
            ds.flushAdvertisements(null, type);
        } catch (IOException e) {
            netLog.log(Level.SEVERE, "IOException from JXTA while flushing Ads", e);  // not fatal
        }

    }

    /**
     * clear all cached adverisements
     */
    public void flush() {
        flush(DiscoveryService.PEER);
        flush(DiscoveryService.GROUP);
        flush(DiscoveryService.ADV);
    }

    /**
     * Finds a specific group in the local and/or current this. This can
     * be a time inefficient method but if used as part of a loop and most
     * ads are in the local cache then it will perform quite quickly. A
     * timeout of 5 seconds is used for each retry. The method hasn't been
     * optimized for remote queries.
     *
     * @param groupName the name of the advertisement to search for
     * @return enumeration of found advertisements, null if none found
     */
    public Enumeration findGroup(String groupName) {
        return find("Name", groupName, DiscoveryService.GROUP, ADV_COUNT);
    }

    /**
     * Finds a specific group in the local or current this. This can
     * be a time inefficient method but if used as part of a loop and most
     * ads are in the local cache then it will perform quite quickly. A
     * timeout of 5 seconds is used for each retry. The method hasn't been
     * optimized for remote queries.
     *
     * @param peerId the group id to search for
     * @return group advertisement if found, null if not found
     */
    public PeerGroupAdvertisement findGroupById(String peerId) {
        Enumeration groups =find("GID", peerId, DiscoveryService.GROUP, ADV_COUNT);
        if ( groups != null && groups.hasMoreElements() ) {
            return (PeerGroupAdvertisement)groups.nextElement();
        } else return null;
    }

    /**
     * Integer.MAX_VALUE here limits only the remote request; local results are not capped.
     */
    public Enumeration listGroups() {
        return find(null, null, DiscoveryService.GROUP, Integer.MAX_VALUE);
    }


    /**
     * Finds a peer by searching this peer group. Currently searches by name, but could
     * be extended to search by peerID or any other attribute.
     *
     * @param peerName the name of the advertisement to search for
     * @return enumeration of peer advertisements matching the name, null if not found
     */
    public Enumeration findPeer(String peerName) {
        return find("Name", peerName, DiscoveryService.PEER, ADV_COUNT);
    }

    /**
     * Finds a specific peer advertisement in the local or current this. This can
     * be a time inefficient method but if used as part of a loop and most
     * ads are in the local cache then it will perform quite quickly. A
     * timeout of 5 seconds is used for each retry. The method hasn't been
     * optimized for remote queries.
     *
     * @param peerId the peer id to search for
     * @return peer advertisement if found, null if not found
     */
    public PeerAdvertisement findPeerById(String peerId) {
        Enumeration peers =find("PID", peerId, DiscoveryService.PEER, ADV_COUNT);
        if ( peers != null && peers.hasMoreElements() ) {
            return (PeerAdvertisement)peers.nextElement();
        } else return null;
    }

    public Enumeration listPeers() {
        return find(null, null, DiscoveryService.PEER, Integer.MAX_VALUE);
    }


    /**
     * Starts the search for an advertisement by its name. The current thread will block until
     * the search is complete or the max timeout value is reached. Generally this should
     * not be run on a worker thread, because it will sleep for 3 * 5 seconds = 15 seconds
     * Timeout is 15 seconds.
     * <br>
     * Ideally this should use an advertisment Listener, and use a model of returning
     * the advertisement as soon as its received. But as it stands, you have to
     * wait for the timeout of 15 seconds before you see anything :(
     *
     * @param attr - the attribute to search against
     * @param value - the attribute value to search against
     * @param type - the discover type to search  {PeerGroup | Peer | etc }
     * @param count - the number of advertisements to return
     * @return enumeration containing the ads or null if not found
     */
    public Enumeration find(String attr, String value, int type, int count) {
        this.attr = attr;


        this.value = value;
        this.type = type;
        this.count = count;
        return find();
    }

    /**
     * When nothing is found, this blocks for RETRY_COUNT * DEFAULT_TIMEOUT = 3 * 5000 ms = 15
     * seconds before returning null.
     */
    public Enumeration find() {
        try {
            if ( searchLocal() ) return searchResults;
            // if not found then search remote
            searchRemote();
            // if not found in remote then try another local search. Could be anylag in response
            for (int i = 0; i < RETRY_COUNT; i++) {
                Thread.sleep(DEFAULT_TIMEOUT);
                if ( searchLocal() ) return searchResults;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Searches local cache of this.
     * @return true if results are found, or false
     * @throws IOException
     */
    private boolean searchLocal() throws IOException {
        // Results are reset to null whenever the enumeration is empty, so callers get either null
        // or an enumeration with at least one element.
        searchResults = null;
        searchResults = ds.getLocalAdvertisements(type, attr, value);
        if ( searchResults == null || !searchResults.hasMoreElements()  ) {
            searchResults = null;
            return false;
        }
        return true;
    }

    /**
     * Clients generate GET_ADV queries whenever they look for a module that is not locally known.
     * The GET_ADV queries are spawned throughout the net whenever rendezvous peers receive them.
     * Unfortunately each network rendezvous peers propagation of the query should include that
     * query's threshold attribute, but this is difficult in every case. In normal practice you
     * should set the threshold to 1 to search the local network. Assuming most Rendezvous peers
     * refrain from blindly repeating their neighboring Rendezvous queries, your network only has a
     * minor chance of being flooded by a few peers setting higher thresholds.
     *
     */
    private void searchRemote() {
        netLog.info("Locator is sending a discovery message...");
        // Fire and forget: answers only reach the local cache, and the retry loop in find picks
        // them up from there.
        ds.getRemoteAdvertisements(null, type, attr, value, count, null);
    }

}
