package ky.mindshare.core;

import java.net.URISyntaxException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * This represents a directory metaphor.
 * 
 */
public class MetaFolder implements Comparable {

    private final static Logger LOG = Logger.getLogger(MetaFolder.class);
    private Vector files = new Vector();
    private HashMap subFolders = new HashMap();
    private MindshareURI uri;

    public MetaFolder(MindshareURI uri) {
        assert uri != null;
        this.uri = uri;
    }

    /**
     * Files are sorted into the folder tree by URI; trees from several users share one hierarchy
     * under the group root.
     */
    public void add(ShareableTree tree) {
        List<ShareableFile> fileList = tree.getFileList();
        for (ShareableFile file:fileList){
            this.add(file);
        }
    }

    private void add(ShareableFile file) {
        assert file != null;
        // files that are not direct children of this folder
        // are passed on to the matching sub folder
        if (!file.getURI().isChildOf(uri)){
            try {
                // Gets the next directory level between this folder and the file; a null result
                // drops the file silently.
                MindshareURI folderUri = uri.nextDir(file.getURI());
                if (folderUri == null){
                    return ;
                }
                // Subfolders are keyed by directory part here, but getSubFolder looks them up by
                // getPath, so the two must agree for findFolder to work.
                MetaFolder mf = (MetaFolder)subFolders.get(folderUri.getDirectoryPart());
                if (mf == null){
                    mf = new MetaFolder(folderUri);
                    subFolders.put(folderUri.getDirectoryPart(), mf);
                }
                mf.add(file);
            } catch (URISyntaxException ex) {
                LOG.error(null, ex);
            }            
        } else if (file.isDirectory()){
            // TODO: Add directory support
            LOG.warn("Empty Dir support not yet worked out.");
        } else {
            files.add(file);
        }
    }
    
    /**
     * Returns a combined collection of files and sub folders.
     * 
     * @return ShareableFile and MetaFolder objects
     */
    public Collection getContents() {
        Vector vector = new Vector();
        // Subfolders come first, in HashMap order, then files in insertion order.
        vector.addAll(subFolders.values());
        vector.addAll(files);
        return vector;
    }
    
    @Override
    public String toString() {
        return uri.getLastPathComponent();
    }

    /**
     * Ordering is by URI only; comparing with anything that is not a MetaFolder throws
     * ClassCastException.
     */
    public int compareTo(Object o) {
        if (o instanceof MetaFolder){
            return uri.compareTo(((MetaFolder) o).getURI());
        } else {
            throw new ClassCastException();
        }
    }
    
    /**
     * Returns the number of folders found in this folder. 
     * 
     * @return an integer
     */
    public int countSubFolders() {
        return subFolders.size();
    }
    
    public MindshareURI getURI() {
        return this.uri;
    }
    
    /**
     * Performs a search for a folder which this object manages. 
     * The function retuns the object which this function is called on if the uri matches
     * this.uri. If this folder is not a parent of the folder specified in the URI, then null is returned.
     * 
     * @param uri to find
     * @return a MetaFolder that matches the parameter or null
     */
    public MetaFolder findFolder(MindshareURI uri) {
        if (this.uri.getDirectoryPart().equals(uri.getDirectoryPart())) {
            return this;                    
        }
        MindshareURI nextDir = null;
        try {
            // Walks down one level at a time; a path this folder does not contain ends with a
            // logged warning and null.
            nextDir = this.uri.nextDir(uri);
            MetaFolder mf = nextDir == null ? null : this.getSubFolder(nextDir);
            if (mf != null) {
                return mf.findFolder(uri);
            } else {
                LOG.warn("Path Unreachable '" + uri.getDirectoryPart() + "'");
            }
            
        } catch (URISyntaxException ex) {
            LOG.error("Path Unreachable due to malformed URI", ex);
            return null;
        }
        return null;
    }
    
    /**
     * Get a specific sub folder.
     * 
     * @param uri where the folder lies
     * @return The folder represented by uri or null if not found.
     */
    public MetaFolder getSubFolder(MindshareURI uri) {
        return (MetaFolder)subFolders.get(uri.getPath());
    }
    
    /**
     * Return the number of contained files and subfolders.
     * 
     * @return number of objects contained.
     */
    public int size() {
        return files.size() + subFolders.size();
    }
}
