package ky.mindshare.core;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import ky.mindshare.core.storage.BasicShareableStorage;
import ky.mindshare.net.group.MindshareGroup;
import ky.mindshare.net.group.MindshareGroupMember;

import org.apache.log4j.Logger;

/**
 * Basic idea here is to track sub trees.
 * 
 */
public class Groupshare {

    private static Logger LOG = Logger.getLogger(Groupshare.class);
    private MindshareGroup group;
    private BasicShareableStorage storage;
    private  AvailableTreeSet activeTrees = null;

    /**
     * Storage is rooted at the local member's URI, and the tree set is built empty before
     * loadTrees fills it.
     */
    public Groupshare(MindshareGroup group) {
        this.group = group;
        // create a Groupshare per group (all users)
        UTF8UniqueId localId = group.members.getLocalMember().getMemberId();
        this.storage = new BasicShareableStorage(new MindshareURI(localId, group.getGroupId(), null));
        this.activeTrees = new AvailableTreeSet(storage, group.getGroupId(), localId);
        this.loadTrees();
    }

    /*
     * Load the group shareable trees
     */
    private void loadTrees() {
        // One tree is loaded for each member in the group, including the local member; members
        // with no stored tree are skipped.
        int size = this.group.members.size();
        for (int i = 0; i < size; i++) {
            MindshareGroupMember member = this.group.members.getMemberAt(i);
            MindshareURI folder = new MindshareURI(
                    member.getMemberId(), 
                    this.group.getGroupId(), 
                    null);
            // do not queue
            ShareableTree tree = this.storage.loadTree(folder, false);
            if (tree != null) {
                // Each replaceTree call rebuilds the whole view and notifies listeners, once per
                // loaded member.
                this.activeTrees.replaceTree(tree);
            }
        }
    }

    /**
     * Returns the folder of the view managed in this object that matches uri, 
     * or the root of the view if none matches.
     * 
     * @param uri - typically the root /
     * @return A MetaFolder of the groupshare; 
     * storage for each person in the group. 
     * 
     */
    public MetaFolder getView(MindshareURI uri) {
        // get the shareable tree
        MetaFolder result = activeTrees.getActiveView().findFolder(uri);
        if (LOG.isDebugEnabled() && result != null) {
            LOG.debug("view requested: " + uri.getDirectoryPart() + " contains " + result.size() + " objects.");
        }
        if (result == null) {
            result = this.activeTrees.getActiveView();
        }
        return result;
    }

    /**
     * Import a list of files. The files (first parameter) are imported to the
     * directory described by the MindshareURI (second parameter). 
     * 
     * @param localFiles to add to the group
     * @param uri that describes where to add the files
     * 
     */
    public void importFiles(List localFiles, MindshareURI uri) {
        // Add the files to the mindshare storage and to the 
        // active trees.
        if (LOG.isDebugEnabled()) {
            LOG.debug("Importing files to " + uri.getDirectoryPart());
            for (Object obj : localFiles) {
                File f = (File)obj;
                LOG.debug(f.getPath());
            }
        }
        // Storage returns a new tree for the local member, which replaces that member's active
        // tree, and the view is rebuilt; on a storage failure (null) the active tree stays.
        ShareableTree newTree = storage.importFiles(localFiles, uri);
        if (newTree != null)
            this.activeTrees.replaceTree(newTree);
    }

    /**
     * Move a file to a folder.
     * Move is not supported yet.
     * 
     * @param toUri of the folder
     * @param fileUri list of files to move
     */
    public void move(MindshareURI toUri, List fileUri) {
    }

    /**
     * Delete a list of files and folders.
     * 
     * @param fileUri list of files to delete
     */
    public void delete(List fileUri) {
        // Same replace-and-rebuild pattern as importFiles, using the tree returned after deletion.
        ShareableTree newTree = storage.deleteFiles(fileUri);
        if (newTree != null)
            this.activeTrees.replaceTree(newTree);
    }

    /**
     * Returns the user name for a user if that user exists. 
     * Otherwise, returns the id as a string.
     * @param id unique ID of <code>MindshareGroupMember</code>
     * @return a user name string
     */
    public String getMemberName(UTF8UniqueId id) {
        // try to find the user
        MindshareGroupMember member = this.group.members.getMember(id);
        if (member != null) {
            return member.getUserName();
        }
        // Falls back to the id text when the member is not in the group, so the result is never
        // null.
        return id.toString();
    }

    public String groupName() {
        return this.group.getName();
    }
    
    public AvailableTreeSet getTreeSet() {
        return this.activeTrees;
    }        
}
