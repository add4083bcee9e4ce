package ky.mindshare.core;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import ky.mindshare.core.message.TreeAvailability;
import ky.mindshare.core.storage.BasicShareableStorage;

import org.apache.log4j.Logger;

/**
 * Trees are keyed by the owning user from tree.uri.getUser(), so each member has at most one
 * active tree and at most one wanted tree.
 */
public class AvailableTreeSet {

    private final static Logger LOG = Logger.getLogger(AvailableTreeSet.class);
    private Hashtable activeTrees = new Hashtable();
    private Hashtable wantedTrees = new Hashtable();
    private MetaFolder activeView = null;
    private Vector listeners = new Vector();
    private BasicShareableStorage storage;
    private UTF8UniqueId groupId;
    private UTF8UniqueId myId;

    /**
     * The storage and myId arguments are kept in fields but not read by any method of this class.
     */
    public AvailableTreeSet(BasicShareableStorage storage, UTF8UniqueId groupId, UTF8UniqueId myId) {
        this.storage = storage;
        this.groupId = groupId;
        this.myId = myId;
        // create the metafolder
        
        this.rebuildView();
    }
    
    /**
     * Builds a fresh MetaFolder from all active trees and only then swaps it in, so getActiveView
     * never returns a half-built view.
     */
    private void rebuildView() {
        // recreate the view
        LOG.debug("Rebuilding view...");
        MetaFolder rootDir = new MetaFolder(new MindshareURI(this.groupId));
        for (Object obj : this.activeTrees.values()) {
            ShareableTree tree = (ShareableTree) obj;
            rootDir.add(tree);
        }
        this.activeView = rootDir;
        this.fireGroupshareChanged();
    }

    public MetaFolder getActiveView() {
        return this.activeView;
    }

    /**
     * Replaces the ShareableTree at the head of tree.uri with tree.
     * 
     * @param tree to place
     */
    public void replaceTree(ShareableTree tree) {
        // check that we don't have that file in the wanted list
        ShareableTree wanted = (ShareableTree)this.wantedTrees.get(tree.uri.getUser());
        // A wanted entry is cleared only when the new tree is at least as new; an older local tree
        // leaves the newer version wanted.
        if (wanted != null && wanted.getVersion() <= tree.getVersion()) {
            this.wantedTrees.remove(tree.uri.getUser());
        }
        this.activeTrees.put(tree.uri.getUser(), tree);
        // order matters
        this.fireAvailabilityChanged(tree);
        this.rebuildView();
    }

    /**
     * Return the availabilities of those trees which this user has active.
     * @return a collection of TreeAvailability objects
     */
    public Collection getIHaveSet() {
        List list = new LinkedList();
        for (Object obj : this.activeTrees.values()) {
            ShareableTree tree = (ShareableTree) obj;
            TreeAvailability treeAvail = tree.getTreeAvailability();
            list.add(treeAvail);
        }
        return list;
    }
    
    /**
     * Add a GroupshareChangeListener to the list of listeners.
     * 
     * @param evtListener
     */
    public void addGroupshareChangedListener(GroupshareChangeListener evtListener) {
        if (evtListener != null) {
            this.listeners.add(evtListener);
        }
    }

    public void removeGroupshareChangedListener(GroupshareChangeListener evtListener) {
        if (evtListener != null) {
            this.listeners.remove(evtListener);
        }
    }

    /**
     * Notify listeners of a change to the groupshare view.
     */
    private void fireGroupshareChanged() {
        // Listeners run on the calling thread in registration order; a listener that throws stops
        // the ones after it.
        for (int i = 0; i < this.listeners.size(); i++) {
            ((GroupshareChangeListener)this.listeners.get(i)).viewChange();
        }        
    }

    private void fireAvailabilityChanged(ShareableTree t) {
        TreeAvailability availability = t.getTreeAvailability();
        for (int i = 0; i < this.listeners.size(); i++) {
            ((GroupshareChangeListener)this.listeners.get(i)).treeAvailabilityChanged(availability);
        }        
    }    
    
    private void fireTreeWanted() {
        for (int i = 0; i < this.listeners.size(); i++) {
            ((GroupshareChangeListener)this.listeners.get(i)).treeWanted();
        }                
    }
        
    /**
     * Keeps track of available trees in the drive. If an availability message is 
     * received for an active tree with the same version, its source is added to that tree;
     * one older than the active tree is ignored. Otherwise the tree is marked as wanted;
     * if the remote version out dates the 
     * wanted version, that version becomes the latest version of the wanted tree. 
     * 
     * @param availability supplied from remote location to this object.
     */
    public void addAvailability(TreeAvailability availability) {
        assert availability.getSource() != null;
        LOG.debug("Avalable Tree: " + availability.getUri() + 
                " version: " + availability.getVersion());
        // An availability older than the active tree changes nothing; a newer one goes on to the
        // wanted branch below.
        ShareableTree activeTree = (ShareableTree)this.activeTrees.get(availability.getUri().getUser());
        /*
         * If the active tree has the same version as that described by the availability message, then 
         * add the source to the sources of the active tree.
         */
        if (activeTree != null && availability.getVersion() == activeTree.getVersion()) {
            activeTree.processAvailability(availability);
            LOG.debug("New source of active tree:" + activeTree.uri.getUser() +
                    " version:" + activeTree.getVersion() + " detected.");
        } else if (activeTree == null || availability.getVersion() > activeTree.getVersion()) {
            // see if the person is already on our wanted list or new on list
            ShareableTree wantedTree = (ShareableTree)this.wantedTrees.get(availability.getUri().getUser());
            // check if we want the person
            if (wantedTree != null) {
                // check if we don't have this version in the list
                if (availability.getVersion() > wantedTree.getVersion()) {
                    // newer version: replace the wanted tree
                    ShareableTree newTree = new ShareableTree(availability.getUri(), availability.getVersion());
                    newTree.processAvailability(availability);
                    this.wantedTrees.put(availability.getUri().getUser(), newTree);
                    LOG.debug("Wanted Tree:" + newTree.uri.getUser() +
                            ", new version:" + newTree.getVersion() + " detected.");
                } else {
                    // same version as the wanted tree: add another source
                    if (availability.getVersion() == wantedTree.getVersion()) {
                        wantedTree.processAvailability(availability);
                        LOG.debug("New source of wanted tree:" + wantedTree.uri.getUser() +
                            " version:" + wantedTree.getVersion() + " detected.");
                    }
                }
            } else {
                // create a new item for the list
                ShareableTree newTree = new ShareableTree(availability.getUri(), availability.getVersion());
                newTree.processAvailability(availability);
                this.wantedTrees.put(availability.getUri().getUser(), newTree);
                LOG.debug("New Tree:" + newTree.uri.getUser() +
                        ", new version:" + newTree.getVersion() + " detected.");
            }
        }
        // Listeners are notified after every availability, even when nothing changed.
        this.fireTreeWanted();
    }
    
    public ShareableTree getActiveTree(MindshareURI uri) {
        return (ShareableTree)this.activeTrees.get(uri.getUser());        
    }
    
    /**
     * Returns an arbitrary wanted tree, because Hashtable iteration order is unspecified, or null
     * if none is wanted.
     */
    public ShareableTree nextWanted() {
        Iterator i = this.wantedTrees.values().iterator();
        ShareableTree result = null;
        if (i.hasNext()) {
            result = (ShareableTree) i.next();
        }
        return result;
    }
}
