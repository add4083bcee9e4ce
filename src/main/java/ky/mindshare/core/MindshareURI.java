package ky.mindshare.core;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.log4j.Logger;

/**
 *  MindshareURI looks a little like an URI use special semantics.
 *  The scheme is mshare, the user id is the user info, the group id is
 *  the host, and the path names the file or directory.  It looks like this:
 *
 *   mshare://[user id]@[group id]/full/path/to/file_or_dir
 *
 *   a few examples:
 *
 *   mshare://[user id]@[group id]/home/blah.txt
 *
 *     -- file /home/blah.txt in the group, written by the user
 *
 *   mshare://[group id]/home/blah.txt
 *
 *     -- the user id is optional
 *
 *    mshare://[group id]/
 *
 *      -- the rootdir of the group
 *
 */

public class MindshareURI implements Comparable
{
    /** The log object */
    private static final Logger LOG = Logger.getLogger(MindshareURI.class);

    /**
     * The path part always uses '/' as the separator; directory URIs end with it and file URIs do
     * not.
     */
    public static final String PATH_SEP = "/";
    public static final char PATH_SEP_CHAR = '/';
    public static final String SCHEMA = "mshare";

    //the whole enchilada:
    private URI uri;

    // ********************************** CONSTRUCTORS *********************************************


    /**
     *   default constructor
     */
    private MindshareURI()
    {

    }

    /**
     *  creates a new MindshareURI with the specified user, group and path.
     *  Use this constructor if you want to set the userid.  Remember that it's just
     *  a hint as to the authorship of the file and is not cryptographically secure
     *  in any way.
     */
    public MindshareURI(UTF8UniqueId user, UTF8UniqueId group, String path)
    {
        // A null user leaves the user info out of the URI. The group has no null check and must
        // not be null.
        setup(user == null ? null : user.toString(), group.toString(), path);
    }

    /**
     *  creates a new MindshareURI with the specified group and path.
     */
    public MindshareURI(UTF8UniqueId group, String path)
    {
        setup(null, group.toString(), path);
    }

    /**
     * creates a new root MindshareURI for the specified group.
     */    
    public MindshareURI(UTF8UniqueId group)
    {
        setup(null, group.toString(), null);
    }

    /**
     *   Ths is where all the construction is actually done.
     */
    private void setup(String user, String group, String path)
    {
        // A null path means the group root "/".
        if (path == null) {
            path = PATH_SEP;
        }
        try {
            // Port -1 means no port, and there is no query or fragment. With a host present the
            // path must start with "/", or the URI constructor throws. That error is only logged,
            // and uri is then left unset.
            this.uri = new URI(SCHEMA, user, group, -1, path, null, null);
        } catch (URISyntaxException e) {
            LOG.error("URI was bad: ", e);
        }
    }

    /**
     *   creates a new MindshareURI instance from an URI object.  It's up to you
     *   to construct the URI correctly according the according use MindshareURI.
     */
    public MindshareURI(URI uri) throws URISyntaxException
    {
        // The URI is kept as given. Its scheme and parts are not checked against the mshare
        // layout.
        this.uri = uri;
    }

    // ************************** Attribute accessors *********************************************

    public UTF8UniqueId getGroup()
    {
        // The host holds the group id. UTF8UniqueId(String) asserts it is exactly ID_SIZE
        // characters long.
        return new UTF8UniqueId(uri.getHost());
    }

    public UTF8UniqueId getUser()
    {
        if (uri.getUserInfo() != null) {
            return new UTF8UniqueId(uri.getUserInfo());
        } else {
            return null;
        }
    }

    public String getPath()
    {
        return uri.getPath();
    }

    /** return true if this URI points to a directory, false otherwise */
    public boolean isDirectory()
    {
        // The root "/" also counts as a directory.
        return getPath().endsWith(PATH_SEP);
    }

    /** return the full path minus the file name if this is a directory,
     *  this method is equivalent to getPath
     */
    public String getDirectoryPart()
    {
        String path = getPath();

        // Keeps everything up to and including the last '/': "/home/blah.txt" gives "/home/", and
        // "/home/docs/" is returned whole.
        return path.substring(0, path.lastIndexOf(PATH_SEP) + 1);
    }

    /** return the full path minus the directory part
     *   if it's not a directory, returns null otherwise
     */
    public String getFilePart()
    {
        if (!isDirectory()) {
            // "/home/blah.txt" gives "blah.txt".
            return getPath().substring(getPath().lastIndexOf(PATH_SEP) + 1);
        } else {
            return null;
        }
    }

    // ******************************** Comparators *************************************************

    public int compareTo(MindshareURI other)
    {
        // Sorts by directory part first, so "/a/z.txt" comes before "/a/b/c.txt" because "/a/" <
        // "/a/b/". User and group are not compared.
        int dirTest = getDirectoryPart().compareTo(other.getDirectoryPart());

        if (dirTest == 0) {
            return getPath().compareTo(other.getPath());
        } else {
            return dirTest;
        }
    }

    public boolean equals(Object o)
    {
        if (o instanceof MindshareURI) {
            MindshareURI other = (MindshareURI) o;

            // Only the path is compared, so URIs with the same path in different groups or from
            // different users are equal.
            return other.getPath().equals(getPath());
        } else {
            return super.equals(o);
        }
    }
    
    // ******************************* Directory navigation *********************************************

    /**
     * returns a URI for the parent directory
     * its the calling programmers responsibilty to handle
     * trying to get the parent of the rootdir
     */
    public MindshareURI parent() throws URISyntaxException
    {
        StringBuffer parent = new StringBuffer(getDirectoryPart());  // include the last '/' char

        // For a file the directory part already is the parent. For a directory such as "/a/b/",
        // the trailing '/' is dropped first, then everything after the previous '/', giving "/a/".
        // The root stays "/".
        if (isDirectory() &&!parent.toString().equals("/")) {
            // remove the directory name, and directory sep char

            parent.delete(parent.length() - 1, parent.length());
            parent.delete(parent.lastIndexOf("/") + 1, parent.length());
        }

        // Calling setup directly passes the raw user info and host strings through, including a
        // null user, without building UTF8UniqueId objects.
        MindshareURI parentURI = new MindshareURI();    // we're skipping the constructor

        parentURI.setup(uri.getUserInfo(), uri.getHost(), parent.toString());

        return parentURI;
    }

    public MindshareURI child(String name) throws URISyntaxException
    {

        // make sure we're getting a proper name

        if (name.startsWith("/")) {
            // Only one leading '/' is removed, so "//x" still yields a path with an empty segment.
            name = name.substring(1, name.length());
        }

        // The name is appended to the directory part, so on a file URI "/a/b.txt" child("c") gives
        // the sibling "/a/c". A name ending in '/' makes a directory URI.
        MindshareURI childURI = new MindshareURI(getUser(), getGroup(), new StringBuffer().append(getDirectoryPart()).append(
                                     name).toString());

        return childURI;
    }

    /**
     * return true if this URI lies in a subdirectory of the given URI, if
     * both have the same directory or this URI is not below the given one, we
     * return false
     */
    public boolean isDecendantOf(MindshareURI decendant)
    {

        // The argument is the would-be ancestor. A shared directory returns false even when this
        // URI is a file inside it.
        if (decendant.getDirectoryPart().equals(getDirectoryPart())) {
            return false;
        }

        // This is a plain string prefix test on directory parts: "/a/b/c.txt" lies below "/a/",
        // and everything lies below "/".
        return getDirectoryPart().indexOf(decendant.getDirectoryPart()) == 0;
    }

    /** returns a fully qualified URI that represents an immediate directory decendant
     *  returns null if the uri supplied is the same as, or isn't a decentand of this
     *  instance
     */
    public MindshareURI nextDir(MindshareURI decendant) throws URISyntaxException
    {
        if (!decendant.isDecendantOf(this)) {
            return null;
        }

        StringBuffer nextDir = new StringBuffer(decendant.getDirectoryPart());

        // Cuts after the first '/' beyond this directory part: for this = "/a/" and "/a/b/c/d.txt"
        // it searches "/a/b/c/" from index 3, finds '/' at 4, and keeps "/a/b/".
        nextDir.delete(nextDir.indexOf("/", getDirectoryPart().length()) + 1, nextDir.length());

        // The result carries the group only, with no user.
        return new MindshareURI(getGroup(), nextDir.toString());
    }

    /**
     * returns the last component of the path.  If the URI points
     * to a directory, we return the name of the last directory,
     * if it's a file we return the name of the file.
     *
     */
    public String getLastPathComponent()
    {

        if (isRoot()) {
            return "";
        } else if (!isDirectory()) {
            return getFilePart();
        } else {
            StringBuffer path = new StringBuffer(getPath());

            path.deleteCharAt(path.length() - 1);    // remove the last slash

            return path.substring(path.lastIndexOf("/") + 1);
        }
    }

    /**
     * returns true if the path is just "/", ie that it's points
     * to the root dir of the share
     */
    public boolean isRoot()
    {
        // A length of 1 means the path is "/", given that paths start with '/'.
        return getPath().length() == 1;
    }

    /**
     * returns true if this URI contains a file that is a child
     * of the URI passed as a parameter.  This is true if and only if
     * this URI is a file, and the directorypart of this URI is
     * the same as the directorypart of the parent URI.
     */
    public boolean isChildOf(MindshareURI parent)
    {
        return !isDirectory() && getDirectoryPart().equals(parent.getDirectoryPart());
    }

    // ******************************** Convenience methods ****************************************

    /**
     * compares to another URI, or to the URI of a given file
     */
    public int compareTo(Object obj)
    {
        // A ShareableFile is compared by its URI. Any other type that is not a MindshareURI makes
        // the cast throw ClassCastException.
        if (obj instanceof ShareableFile) {
        	ShareableFile file = (ShareableFile)obj;
        	obj = file.getURI();
        }
        
        return compareTo((MindshareURI)obj);
    }
    
    /**
     * return the URI of this object
     */
    public String toString()
    {
        return uri.toString();
    }
}
