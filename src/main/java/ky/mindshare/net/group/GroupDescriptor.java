package ky.mindshare.net.group;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import ky.mindshare.core.UTF8UniqueId;
import ky.mindshare.core.encoding.BDecoder;
import ky.mindshare.core.encoding.BEncoder;
import ky.mindshare.net.jxta.AdvUtil;

import net.jxta.protocol.PeerGroupAdvertisement;

/** Group Descriptor is a convieniance class for Mindshare Group Configuration. */
public class GroupDescriptor {

	final UTF8UniqueId groupId;
	final String name;
	final PeerGroupAdvertisement adv;
	// id=groupId, name=name, adv=PeerGroupAdv
	private static final String NAME_FIELD = "name";

	private static final String ID_FIELD = "id";

	private static final String ADVERTISEMENT_FIELD = "adv";

	/** Creates a Group Descriptor from a bencoded file. */
	public static GroupDescriptor fromFile(File f) throws IOException {
		BufferedInputStream groupStream = new BufferedInputStream(new FileInputStream(f));
		// BDecoder returns field values as byte arrays, which is why the constructor below casts
		// them.
		Map m = BDecoder.decode(groupStream);
		groupStream.close();
		return new GroupDescriptor(m);
	}

	/** Creats a New Group Descriptor with the supplied id, name and PeerGroupAdvertisement. */
	public GroupDescriptor(UTF8UniqueId id, String name, PeerGroupAdvertisement adv) {
		assert (id != null);
		assert (name != null);
		assert (adv != null);
		this.groupId = id;
		this.name = name;
		this.adv = adv;
	}

	/**
	 * Load a Group Descriptor from a Map, typically obtained from a parse of
	 * bencoded binary data.
	 */
	private GroupDescriptor(Map m) throws IOException {
		// A missing field gives null here, and the failure then shows up inside the constructors
		// it is passed to.
		groupId = new UTF8UniqueId((byte[])m.get(ID_FIELD));
		name = BDecoder.asString((byte[])m.get(NAME_FIELD));
		adv = (PeerGroupAdvertisement) AdvUtil.makeAdvertisement(BDecoder
				.asString((byte[])m.get(ADVERTISEMENT_FIELD)));
	}

	/** Save the Group Descriptor to a File inside the Group Folder. */
	public void save(File f) throws IOException {
		// A TreeMap keeps keys sorted, as bencoded dictionaries require.
		Map m = new TreeMap();
		// The values are written as strings, and fromFile reads them back as bytes.
		m.put(ID_FIELD, groupId.toString());
		m.put(NAME_FIELD, name);
		m.put(ADVERTISEMENT_FIELD, adv.toString());
		byte[] bc = BEncoder.encode(m);
		// If the write throws, the stream is not closed.
		BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(f));
		os.write(bc);
		os.close();
	}

}
