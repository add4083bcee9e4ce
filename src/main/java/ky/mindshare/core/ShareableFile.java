package ky.mindshare.core;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import ky.mindshare.core.encoding.BDecoder;
import ky.mindshare.core.encoding.BEncodeable;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.log4j.Logger;

/**
 *   ShareableFile represents an Atom of sharing.  ShareableFiles are divided into
 *     pieces of PIECE_SIZE bytes.  They can be marked available once
 *     the user has downloaded at least part of the file.  A user can claim to
 *     have the whole file and not really have it (as in the case of corruption on
 *     the source machine).  These facts are discovered during the process of
 *     verifing the availability of the file.
 */
public class ShareableFile implements Cloneable, BEncodeable, Comparable
{
    /** The log object */
    private static final Logger LOG = Logger.getLogger(ShareableFile.class);

    /**
     * 512 * 1024 = 524288 bytes per piece. The last piece may be shorter.
     */
    public final static int PIECE_SIZE = 512 * 1024;
    /**
     * hashes holds one 16-byte MD5 digest per piece. Piece i occupies bytes [i*16, i*16+16).
     */
    public final static int MD5_HASH_SIZE = 16;

    public final static String PATH_NAME_FIELD = "uri";
    public final static String SIZE_FIELD = "size";
    public final static String MODIFIED_FIELD = "modified";
    public final static String HASHES_FIELD = "hashes";

    // these fields make up the serialized form of this object

    final MindshareURI pathName;
    final long	size;
    final long modified;
    byte[] hashes = null;

    // these fields are volatile only for this instance

    int[] availability = null;
    /**
     * Per-piece source lists, created on the first addSource for that piece. They are null again
     * once the piece is held.
     */
    List[] sources = null;

    // a little optimization. when we transition to the finished set, we test to see if
    // there's actually any missing peices, and then set a flag so that we don't have
    // to go through the whole rigamaroll again
    private boolean isFinished = false;


    /**
     *  this is the main constructor.  It takes all the parameters you'll need to populate
     *   the data members
     *     @param pathName - the URI path of the file in the group
     *     @param size - the total size of the file
     *     @param modified - the modified date 
     *     @param hashes - an array of bytes of the MD5 hashes of the file
     */
    public ShareableFile(MindshareURI pathName, long size, long modified, byte[] hashes)
    {
        this.pathName = pathName;
        this.size = size;
        this.modified = modified;
        // This constructor does not check the hashes array against size.
        this.hashes = hashes;

        // Availability per piece: -1 means we hold the piece, and 0 or more counts the known
        // sources.
        availability = new int[pieceCount()];
        Arrays.fill(availability, 0);

        sources = new List[pieceCount()];
        // The file is marked finished without looking at availability, which stays all zero here.
        isFinished = true;
    }

    /**
     * this is the de-serialization constructor.  It initializes the hash
     * and availability maps appropriately.  The other constructor will be
     * used to create the files to be shared
     */
    public ShareableFile(Map bmap) throws URISyntaxException
    {
        // The URI arrives as bencoded bytes and is turned back into a string before parsing.
        this.pathName = new MindshareURI(new URI(BDecoder.asString((byte[]) bmap.get(PATH_NAME_FIELD))));

        // File entries must carry size, modified and hashes. A missing size or modified makes the
        // Long unboxing throw NullPointerException.
        if (!this.pathName.isDirectory()) {

            // if we're a file, we have length, modified and hashes keys

            this.size = ((Long) bmap.get(SIZE_FIELD)).longValue();
            this.modified = ((Long) bmap.get(MODIFIED_FIELD)).longValue();
            this.hashes = (byte[]) bmap.get(HASHES_FIELD);

            // every piece needs its own hash, so the hashes bound the size
            if (this.hashes == null || this.size < 0
                    || this.size > (long) (this.hashes.length / MD5_HASH_SIZE) * PIECE_SIZE) {
                // Rejects a missing hashes array, a negative size, or a size beyond what the
                // hashes cover. For example, 48 hash bytes give 3 pieces, allowing at most 1572864
                // bytes. The long cast keeps the multiply from overflowing int.
                throw new IllegalArgumentException("size " + this.size + " does not match the piece hashes of "
                        + this.pathName);
            }

            availability = new int[pieceCount()];
            Arrays.fill(availability, 0);

            sources = new List[pieceCount()];
        } else {
            // Directory entries have no size, modified date or hashes. Their availability and
            // sources stay null, so the piece methods must not be called on them.
            this.size = 0;
            this.modified = 0;
        }
    }

    /**
     * returns true if this share is a directory
     *  will return true if the URI path ends with "/"
     */
    public boolean isDirectory()
    {
        return this.pathName.isDirectory();
    }

    /**
     * get the number of pieces in this file
     */
    public int pieceCount()
    {
        // Rounds up: 1048577 bytes give 3 pieces, and 0 bytes give 0 pieces.
        return (int) Math.ceil(size / (double) PIECE_SIZE);
    }

    /**
     * encode this object as a Bencoded Dictionary, suitable for peristence to disk or
     * serialization over the network.
     */
    public TreeMap bEncode()
    {
        TreeMap rval = new TreeMap();

        // Directories are written with the uri key only, matching what the map constructor reads
        // back.
        rval.put(PATH_NAME_FIELD, this.pathName.toString());
        if (!this.pathName.isDirectory()) {
            //put only file fields
            rval.put(SIZE_FIELD, new Long(size));
            rval.put(MODIFIED_FIELD, new Long(modified));
            rval.put(HASHES_FIELD, hashes);
        }

        return rval;
    }

    // *******************************************

    /**
     * adds the specified source to the source list for the specified piece.  used to
     * process peice availability messages, and also to prime the map for new sources
     * discovered during tree refresh phase.
     */
    public void addSource(int piece, Object source)
    {
        // if the piece map is -1, we have the peice, don't bother setting the source

        if (availability[piece] == -1) return;

        // availability[piece] counts the distinct sources in this list, by equals.
        List pieceMap = sources[piece];

        if (pieceMap == null) {
            sources[piece] = new Vector(5);
            pieceMap = sources[piece];
        }

        // only add it if it's not already a source for this peice

        if (!pieceMap.contains(source)) {
            pieceMap.add(source);
            availability[piece]++;    // another source
        }
    }

    /**
     * this method verifies that the hash of the piece contained in teh buffer matches
     * the hash of the piece for which buf is a replacement.
     * @param buf  - a byte[] containing the data that is ostensibly the next piece
     * @param pieceNumber - 0 based index of the piece in the file
     * @return true if the contents of the buffer are identical to the piece, false otherwise.
     */
    public boolean verifyPiece(byte[] buf, int pieceNumber)
    {
        // buf must hold exactly that piece's bytes, and the last piece is shorter than PIECE_SIZE.
        // pieceNumber must be below the number of stored hashes.
        byte[] computedHash = DigestUtils.md5(buf);

        for (int i = 0; i < MD5_HASH_SIZE; i++) {
            if (hashes[pieceNumber * MD5_HASH_SIZE + i] != computedHash[i]) {
                return false;
            }
        }

        // the peice is verified, mark it as done

        markAvailable(pieceNumber);
        checkFinished();
        return true;
    }

    /**
         * verifies that the hash of the pieces contained in buf matchs the hashes in
         * the ShareableFile object that is marking the verification, marks pieces
         * available if they match
         */
    public void verifyAvaiability(byte[] otherHashes)
    {
        assert otherHashes != null;

        // the hashes byte buffer must be the same length as ours

        if (otherHashes.length != hashes.length) {
            // If the hash lengths differ, nothing changes, not even a downgrade of held pieces.
            return;
        }

        pieces:
        for (int piece = 0; piece < pieceCount(); piece++) {
            // Compares the 16 digest bytes of this piece only.
            for (int i = piece * MD5_HASH_SIZE; i < (piece + 1) * MD5_HASH_SIZE; i++) {
                if (hashes[i] != otherHashes[i]) {

                    // if we thought we had the piece, we
                    // declare that we don't have it.

                    if (availability[piece] == -1) {
                        // A mismatch only drops a held piece back to 0. A source count is left as
                        // it is.
                        availability[piece] = 0;
                    }
                    continue pieces;
                }
            }

            // if we made it to the end of this peice, then it
            // must be verified, so make as having it

            markAvailable(piece);
        }

        // checkFinished only ever sets the flag; nothing in this class clears it.
        checkFinished();
    }

    private void markAvailable(int pieceNumber)
    {
        // Once held, the piece needs no sources, so its list is dropped.
        availability[pieceNumber] = -1;
        if (sources[pieceNumber] != null) {
            sources[pieceNumber].clear();
        }
        sources[pieceNumber] = null;    // give it to the GC
    }

    private void checkFinished()
    {
        // A file with no pieces passes this loop and counts as finished.
        for (int i = 0; i < availability.length; i++) {
            if (availability[i] != -1) {
                return;
            }
        }

        // if we've made it this far, all the availability bytes are -1, so the file is finished

        isFinished = true;
    }

    public boolean isFinished()
    {
        return isFinished;
    }

    /**
     * puts one character per piece in the buffer specified,
     * '1' if we have the piece and '0' otherwise
     */
    protected void putAvailabilityMap(StringBuffer buffer)		{
        // Writes one character per piece, in piece order, so the map lines up with the hashes.
        for (int i = 0; i < availability.length; i++) {
            // if it's a -1, then we have the peices.
            if (-1 == availability[i]) {
                 buffer.append('1');
            } else {
                buffer.append('0');
            }
        }
        
    }

    /**
     * the comparison is only based on the pathName, so if two files exist in the same
     * directory, the names have to to be different.
     */
    public int compareTo(Object comp)
    {
    	if (comp instanceof ShareableFile) {
        	ShareableFile file = (ShareableFile)comp;
        	comp = file.getURI();
        } else if (comp instanceof MindshareURI) {
        	// do nothing
        } else {
            LOG.warn("You shouldn't compare ShareableFile to " + comp.getClass().getName());

            throw new IllegalArgumentException();
        }
        
        // Only URIs are compared, so two entries for one path compare equal whatever their size.
        // ShareableTree relies on this to drop duplicates.
        return this.pathName.compareTo(comp);
    }

    /**
     * files are equal if their path, size and number of hash bytes match
     */
    public boolean equals(Object other)
    {
        if (other instanceof ShareableFile) {
            ShareableFile that = (ShareableFile) other;
            // Compares path, size and hash array length only, not the hash bytes or the modified
            // date.
            return this.pathName.equals(that.pathName) && this.size == that.size
                    && (this.hashes == null || that.hashes == null ? this.hashes == that.hashes
                            : this.hashes.length == that.hashes.length);
        } else {
            return super.equals(other);
        }
    }

    /**
     * returns a positive number if the current file is larger then the other file,
     * a negative one if it is smaller and 0 if both have the same length.
     */
    public long comapareSizeTo(ShareableFile other)
    {
        return this.size - other.size;
    }

    /**
     * returns the number of BYTES in the file.
     */
    public long length()
    {
        return size;
    }

    /**
     * returns the URI of this file in the group
     */
    public MindshareURI getURI()
    {
        return pathName;
    }

    public long modified()
    {
        return modified;
    }    

    /**
     *   returns the filename of the ShareableFile instance, or the
     *   directory path if this is a directory, ie "/blah/foo/" returns "/blah/foo/"
     */
    public String getName()
    {
        String name;
        
        if (!isDirectory()) {
            name = this.pathName.getFilePart();
        } else {
            // A directory returns its whole path, for example "/blah/foo/".
            name = this.pathName.getDirectoryPart();
        }

        return name;
    }

    public String toString()
    {
        return this.pathName.toString();
    }
}
