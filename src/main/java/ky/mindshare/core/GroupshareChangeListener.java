package ky.mindshare.core;

import ky.mindshare.core.message.TreeAvailability;

/**
 * A listener for changes to the MetaFolder of a the AvailableTreeSet of a Groupshare. 
 * View change - signifies a change in the MetaFolder layer
 * Tree wanted - signifies a new wanted tree available for download
 */
public interface GroupshareChangeListener {
    /**
     * viewChange fires after every view rebuild, and treeAvailabilityChanged fires just before it.
     */
    public void viewChange();
    public void treeAvailabilityChanged(TreeAvailability avail);
    /**
     * Fires after every availability message is processed, even when the wanted set did not
     * change.
     */
    public void treeWanted();
}
