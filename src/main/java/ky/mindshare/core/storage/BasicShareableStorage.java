/*
 * Keeps a group's shared files and per-user tree files under "groups/group-<group>/" inside the
 * configured app.dir folder. buildTree walks a user's folder and hashes each file into a
 * ShareableTree, while loadTree and updateTree read and write the bencoded "user-<user>.tree" file
 * beside that folder. importFiles copies files into the group owner's folder and adds them to its
 * stored tree, deleteFiles removes entries from that tree, and writePiece writes received piece
 * bytes into an already sized file. Before loadTree, updateTree or buildTree open a path built
 * from a URI, they check it against the canonical root. Hashing splits each file into PIECE_SIZE
 * pieces with one MD5 per piece.
 */
package ky.mindshare.core.storage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ky.mindshare.config.GlobalConfig;
import ky.mindshare.core.MindshareURI;
import ky.mindshare.core.ShareableFile;
import ky.mindshare.core.ShareableTree;
import ky.mindshare.core.UTF8UniqueId;
import ky.mindshare.core.encoding.BDecoder;
import ky.mindshare.core.encoding.BEncoder;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.log4j.Logger;

public class BasicShareableStorage {

    /**
     * Same text as the literal "groups/" prefix the path builders below use.
     */
    public static final String STORAGE_FOLDER_NAME = "groups";

    private static final String GROUP_PREFIX = "group-";
    private static final String USER_PREFIX = "user-";
    private static final String TREE_EXTENSION = ".tree";
    private static final String TEMP_EXTENSION = ".downlod";
    private final Logger log = Logger.getLogger(BasicShareableStorage.class);
    private final File root;
    private final MindshareURI groupURI;

    public BasicShareableStorage(final MindshareURI groupURI) {
        // The storage root comes from the "app.dir" setting and is made absolute, so every later
        // relative path resolves against it; the directory check only runs when assertions are
        // enabled.
        final File rt = new File(GlobalConfig.getInstance().get("app.dir"));

        assert rt.isDirectory();

        this.root = rt.getAbsoluteFile();
        this.groupURI = groupURI;
    }

    /**
     * Reads the owner's tree from groups/group-G/user-U.tree. When the file is missing, it creates
     * an empty version-0 tree, saves it and returns it. It returns null when the path escapes the
     * root, when decoding fails, or when the stream cannot be closed.
     */
    public ShareableTree loadTree(final MindshareURI userURI,
            final boolean notify) {
        // Compute path to tree
        final File treeFile = new File(root, "groups/"
                + groupFolder(userURI)
                + USER_PREFIX + userURI.getUser().toString() + TREE_EXTENSION);

        log.debug("Opening Tree : '" + treeFile.getAbsolutePath() + "'");

        // A user or group value containing ".." segments can resolve above the root; such a tree
        // is refused before any file is opened.
        if (!isWithinRoot(treeFile)) {
            log.error("Tree path outside storage root: '"
                    + treeFile.getAbsolutePath() + "'");
            return null;
        }

        if (!treeFile.exists()) {
            // There is no tree!
            final ShareableTree tree = new ShareableTree(userURI, 0, null);
            // If the group folder does not exist yet, this save fails and is only logged, but the
            // empty tree is still returned.
            updateTree(userURI, tree);
            return tree;
        }

        BufferedInputStream stream = null;
        try {
            stream = new BufferedInputStream(new FileInputStream(treeFile));

            final Map treeMap = BDecoder.decode(stream);

            // Because treeMap is typed as Map, this test fails only for a null decode result; that
            // file is moved aside to "<name>.bad", replacing any older one, and null is returned.
            if (treeMap instanceof Map) {
                return new ShareableTree(treeMap);
            } else {
                final File badTree = new File(treeFile.getAbsolutePath()
                        + ".bad");

                if (badTree.exists()) {
                    badTree.delete();
                }

                treeFile.renameTo(badTree);

                return null;
            }
        } catch (final Exception e) {
            log.error("Failed to read Tree File", e);
            return null;
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (final IOException e) {
                log.error("Failed to close Tree File", e);
                // A return in finally replaces the earlier result, so a close failure yields null
                // even after the tree was decoded.
                return null;
            }
        }
    }

    /**
     * Scans groups/group-G/user-U/ at any depth and hashes every regular file into a version-0
     * tree. A file that fails to hash or to form a URI is logged and left out, so the result can
     * be partial. A folder outside the root yields an empty tree.
     */
    public ShareableTree buildTree(final MindshareURI host) {
        final File hostFolder = new File(root, treeFolder(host));

        final List files = new LinkedList();

        if (!isWithinRoot(hostFolder)) {
            log.error("Tree folder outside storage root: '"
                    + hostFolder.getAbsolutePath() + "'");
            return new ShareableTree(host, 0, files);
        }
        // If the folder is missing, listFiles returns null inside chartDirectory and the tree
        // comes out empty.
        final List foundFiles = chartDirectory(hostFolder);

        log.info("found " + foundFiles.size() + " files.");

        for (final Iterator i = foundFiles.iterator(); i.hasNext();) {
            final File file = (File) i.next();
            try {
                files.add(generateFile(host.getUser(), host.getGroup(), file));
            } catch (final IOException e) {
                log.error("An IO Error occured when hashing "
                        + file.getAbsolutePath(), e);
            } catch (final URISyntaxException e) {
                log.error("Invalid URI when building this file", e);
            }
        }

        return new ShareableTree(host, 0, files);
    }

    /**
     * Overwrites the owner's tree file with the bencoded tree. createNewFile does not create
     * parent folders, so a missing group folder makes this throw, and that is only logged.
     */
    public void updateTree(final MindshareURI owner, final ShareableTree tree) {
        // Compute path to tree
        final File treeFile = new File(root, "groups/"
                + groupFolder(owner)
                + USER_PREFIX + owner.getUser().toString() + TREE_EXTENSION);

        if (!isWithinRoot(treeFile)) {
            log.error("Path outside storage root: '"
                    + treeFile.getAbsolutePath() + "'");
            return;
        }

        try {
            treeFile.createNewFile();
            // The tree is encoded before the file is opened for writing, because opening truncates
            // it; an encoding failure therefore leaves the old content in place.
            final byte[] encodedTree = BEncoder.encode(tree.bEncode());
            final BufferedOutputStream outputStream = new BufferedOutputStream(
                    new FileOutputStream(treeFile));
            outputStream.write(encodedTree);
            outputStream.close();

            if (log.isDebugEnabled()) {
                log.debug("Tree Saved: " + "user:" + tree.uri + ", ver:"
                        + tree.getVersion() + ", files:"
                        + tree.getFileList().size());
            }
        } catch (final IOException e) {
            log.error("Path: '" + treeFile.getAbsolutePath() + "'", e);
        }
    }

    /**
     * Returns "group-<group>/" with a trailing slash so callers can append names directly; for
     * example, group "abc" gives "group-abc/".
     */
    public static String groupFolder(final MindshareURI uri) {
        return GROUP_PREFIX + uri.getGroup() + "/";
    }

    /**
     * The folder holding a user's shared files, for example "groups/group-abc/user-u1/", which
     * sits beside "user-u1.tree".
     */
    private String treeFolder(final MindshareURI uri) {
        return "groups/"
                + groupFolder(uri)
                + USER_PREFIX + uri.getUser() + "/";
    }

    private File treeFile(final MindshareURI uri) {
        return new File(root, groupFolder(uri)
                + USER_PREFIX
                + uri.getUser().toString() + TREE_EXTENSION);
    }

    /**
     * Compares canonical paths, which resolves ".." and symbolic links. The separator is appended
     * so that a sibling such as "/app2" does not match a root of "/app", and the root itself does
     * not count as inside. A path that cannot be resolved is treated as outside.
     */
    private boolean isWithinRoot(final File file) {
        try {
            final String base = root.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (final IOException e) {
            log.error("Failed to resolve path '" + file.getAbsolutePath()
                    + "'", e);
            return false;
        }
    }

    /**
     * Appends the URI's path to the folder; for example, folder ".../user-u1" and path
     * "/docs/a.txt" give ".../user-u1/docs/a.txt".
     */
    private File resolve(final File folder, final MindshareURI uri) {
        assert folder.isDirectory();
        return new File(folder, uri.getPath());
    }

    private URI reletavize(final File directory, final File file) {
        return directory.toURI().relativize(file.toURI());
    }

    /**
     * Writes one piece into the file that fileUser holds in this storage's group. The file must
     * already exist at its full expected length, so it has to be pre-sized before pieces arrive.
     * Returns true only after the mapped bytes have been forced to disk.
     */
    public boolean writePiece(UTF8UniqueId fileUser, ShareableFile file, int pieceIndex, byte[] data) {

        File fileDestination = resolve(new File(root, treeFolder(new MindshareURI(fileUser, groupURI.getGroup(), null))),
                file.getURI());

        if (!fileDestination.exists() || fileDestination.length() != file.length())
            throw new IllegalArgumentException("The files are not equivelant!");

        // The piece's starting byte is its index times PIECE_SIZE, so piece 0 starts at offset 0
        // and piece 2 starts at 2 * PIECE_SIZE.
        int bytePieceLocation = pieceIndex * ShareableFile.PIECE_SIZE;

        FileChannel fc = null;

        try {

            fc = new RandomAccessFile(fileDestination, "rw").getChannel();
            // The whole file is mapped read-write so that the piece can be written at any offset.
            MappedByteBuffer mbb = fc.map(FileChannel.MapMode.READ_WRITE, 0, (int) fc.size());
            mbb.position(bytePieceLocation);
            // Data that runs past the end of the file throws an exception, which is caught below
            // and turns into a false result.
            mbb.put(data);
            mbb.force();

            return true;

        } catch (Exception e) {
            log.error("Failed to write piece", e);
        } finally {
            try {
                // If opening failed, fc is still null here; the resulting exception is caught and
                // the method returns false.
                fc.close();
            } catch (Exception e) {
                log.error("Failed to write piece", e);
                return false;
            }

        }

        return false;

    }

    /**
     * Gives one MD5 per started piece; for example 1000000 bytes makes 2 pieces, so 32 bytes.
     */
    private int sizeofHashes(final long fileSize) {
        return (int) Math.ceil(fileSize / (double) ShareableFile.PIECE_SIZE) * ShareableFile.MD5_HASH_SIZE;
    }

    /**
     * Collects every non-directory entry below hostDir at any depth, in the order directories come
     * off the stack.
     */
    private LinkedList chartDirectory(final File hostDir) {

        assert hostDir.isDirectory();

        // Iterative walk: directories still to scan are kept on a stack and
        // taken from its end.

        final LinkedList files = new LinkedList();
        final LinkedList dirBin = new LinkedList();

        dirBin.add(hostDir);

        while (!dirBin.isEmpty()) {
            final File scannableDir = (File) dirBin.removeLast();

            final File[] scannableFiles = scannableDir
                    .listFiles(ExclusionFilter.FilesOnly());

            // listFiles returns null for a folder it cannot read, and such a folder is simply
            // skipped.
            if (scannableFiles != null) {
                for (int i = 0; i < scannableFiles.length; i++) {
                    files.add(scannableFiles[i]);
                }
            }

            final File[] subdirs = scannableDir
                    .listFiles(ExclusionFilter.DirsOnly());

            if (subdirs != null) {
                for (int i = 0; i < subdirs.length; i++) {
                    dirBin.add(subdirs[i]);
                }
            }
        }

        return files;
    }

    /**
     * Builds the file's entry with a virtual path relative to the user's shared folder, its
     * length, its modification time and its piece hashes.
     */
    private ShareableFile generateFile(final UTF8UniqueId user,
            final UTF8UniqueId group, final File file) throws IOException,
            URISyntaxException {

        final File treeRoot = new File(root, treeFolder(new MindshareURI(user,
                group, null)));

        // For example, ".../user-u1/docs/a.txt" becomes "/docs/a.txt".
        final String filePath = "/"
                + treeRoot.toURI().relativize(file.toURI()).getPath();

        final MindshareURI vPath = new MindshareURI(user, group, filePath);

        log.debug("relative path is: '" + vPath.getPath() + "'");

        return new ShareableFile(vPath, file.length(), file.lastModified(),
                hashFile(file));
    }

    /**
     * Returns the MD5 of each piece, joined in file order; an empty file gives an
     * empty array.
     */
    private byte[] hashFile(final File file) throws IOException {
        assert file != null;
        assert file.exists();

        byte[] buff = new byte[ShareableFile.PIECE_SIZE];

        byte[] hash = new byte[ShareableFile.MD5_HASH_SIZE];
        byte[] hashes = new byte[sizeofHashes(file.length())];
        int readLen;
        int hashIdx = 0;

        BufferedInputStream is = null;

        try {
            log.debug("Hashing '" + file + "'");
            is = new BufferedInputStream(new FileInputStream(file));
            while ((readLen = is.read(buff)) != -1) {
                // A short read, normally the last piece, is trimmed so that its MD5 covers only
                // the bytes actually read.
                if (readLen != buff.length) {
                    byte[] trimmedBuff = new byte[readLen];
                    System.arraycopy(buff, 0, trimmedBuff, 0, readLen);
                    buff = trimmedBuff;
                }

                hash = DigestUtils.md5(buff);

                // Each digest goes into its own slot in hashIdx order; for example, the third
                // piece lands at offset 32.
                System.arraycopy(hash, 0, hashes, (hashIdx * hash.length),
                        hash.length);

                hashIdx++;
            }
        } catch (final IOException e) {
            log.error("Failed to create ShareableFile", e);
            throw e;
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (final IOException ioe) {
                log.error("Close Failed", ioe);
                throw ioe;
            }
        }

        return hashes;
    }

    @SuppressWarnings("unused")
    private File getLocalPath(final UTF8UniqueId user) {
        return new File(root, user + "/");
    }

    /**
     * Copies the files into the group owner's shared folder, under target's directory part, then
     * hashes the copies and saves a tree that includes them. Returns null if copying, hashing or
     * loading the tree fails; in that case any files already copied stay on disk.
     */
    public ShareableTree importFiles(final List files,
            final MindshareURI target) {

        final List added = new LinkedList();

        String dst = treeFolder(groupURI);
        // A directory part of just "/" means the top of the shared folder, so nothing is appended;
        // a part such as "/docs/" is appended.
        if (target.getDirectoryPart().length() > 1)
            dst += target.getDirectoryPart();

        final File dstFile = new File(root.getPath(), dst);

        // The destination is created up front so the copy has a folder to write into; the mkdirs
        // result is not checked.
        dstFile.mkdirs();

        log.debug("Copy to: " + dstFile.getAbsolutePath());

        try {
            // Only the files this copy step returns are hashed and added to the tree.
            final List filesCopied = PathUtils.copy(files, dstFile);

            log.debug("Copied " + filesCopied.size() + " files.");

            // Loading creates an empty tree when none is stored, but it can still return null
            // after a read failure; the files are then not added.
            final ShareableTree tree = loadTree(groupURI, false);
            if (tree == null)
                return null;
            final List fileBuffer = new LinkedList();

            for (final Iterator i = filesCopied.iterator(); i.hasNext();) {
                final File file = (File) i.next();
                log.debug("Adding file '" + file + "' to tree.");
                fileBuffer.add(generateFile(groupURI.getUser(),
                        groupURI.getGroup(), file));
            }

            // insertFiles returns a new tree, and that tree is what gets saved and returned.
            final ShareableTree newTree = tree.insertFiles(fileBuffer);
            updateTree(groupURI, newTree);
            return newTree;

        } catch (final IOException e) {
            log.error("error copying files", e);
        } catch (final URISyntaxException e) {
            log.error(null, e);
        }

        return null;
    }

    /**
     * Removes the files from the stored tree and saves the result; no files on disk are deleted.
     * Returns null when the stored tree cannot be read.
     */
    public ShareableTree deleteFiles(final List files) {

        final ShareableTree tree = loadTree(groupURI, false);
        if (tree == null)
            return null;
        final ShareableTree newTree = tree.deleteFiles(files);
        updateTree(groupURI, newTree);
        return newTree;

    }

    public void moveFile(final UTF8UniqueId user, final ShareableFile file,
            final URI dest) {
        log.warn("Not Yet Implemented!");
    }

}
