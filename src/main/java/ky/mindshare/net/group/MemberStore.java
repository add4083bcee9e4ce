/*
 * Keeps the local member and a list of known members, and stores them in a bencoded file. The
 * file's root dictionary holds "Myself" as one member map and "Friends" as a list of member maps.
 * The file constructor reads both keys through MindshareGroupMember's Map constructor, and save
 * writes them back through toTreeMap. The other constructors start with an empty friend list, so
 * nothing is read until the file constructor is used.
 */
package ky.mindshare.net.group;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ky.mindshare.core.UTF8UniqueId;
import ky.mindshare.core.encoding.BDecoder;
import ky.mindshare.core.encoding.BEncoder;

import org.apache.log4j.Logger;

public class MemberStore {
	private static final Logger LOG = Logger.getLogger(MemberStore.class);

	private static final String FRIENDS = "Friends";
	private static final String MYSELF = "Myself";

	protected ArrayList<MindshareGroupMember> members = new ArrayList<MindshareGroupMember>(40);
	protected MindshareGroupMember localMember;

	/**
	 * A missing file raises FileNotFoundException, and a root without either key raises
	 * IOException.
	 */
	public MemberStore(File loadFile) throws IOException, FileNotFoundException {
		if(!loadFile.exists()) {
			throw new FileNotFoundException();
		}

		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(loadFile));
		// The whole file is decoded into one map before the stream is closed, so the members are
		// built from memory.
		Map root = BDecoder.decode(bis);
		bis.close();

		// Both keys are required, so a file holding only one of them is rejected and nothing is
		// loaded from it.
		if(!root.containsKey(FRIENDS) || !root.containsKey(MYSELF)) {
			throw new IOException();
		}

		localMember = new MindshareGroupMember((Map)root.get(MYSELF));

		Iterator i = ((List)root.get(FRIENDS)).iterator();
		while(i.hasNext()) {
			members.add(new MindshareGroupMember((Map)i.next()));
		}
	}

	public MemberStore() {
		// The default local member gets a newly constructed UTF8UniqueId and the operating
		// system's user.name property as its name.
		localMember = new MindshareGroupMember(new UTF8UniqueId(), System.getProperty("user.name"));
	}

	public MemberStore(MindshareGroupMember localUser) {
		// The assert runs only when assertions are enabled, so a null argument is otherwise stored
		// as it is.
		assert localUser != null;

		localMember = localUser;
	}

	// manage the collection
	public int size() { return members.size(); }
	/**
	 * Indices follow insertion order, and add does not check for duplicates.
	 */
	public MindshareGroupMember get(int i) { return members.get(i); }
	public void add(MindshareGroupMember m) { members.add(m); }
	/**
	 * MindshareGroupMember does not override equals, so this finds only the same instance, not a
	 * member with an equal id.
	 */
	public int indexOf(MindshareGroupMember m) { return members.indexOf(m); }

	// persist
	public void save(File saveFile) {
		// A TreeMap keeps the keys sorted, which bencoded dictionaries require.
		TreeMap root = new TreeMap();
		root.put(MYSELF, localMember.toTreeMap());

		ArrayList contents = new ArrayList(members.size());
		for(int i = 0; i < members.size(); i++) {
			contents.add(members.get(i).toTreeMap());
		}
		root.put(FRIENDS, contents);

		// Encoding or write errors are logged and swallowed, so the caller cannot tell whether the
		// file was written.
		try {
			byte[] data = BEncoder.encode(root);
			FileOutputStream fos = new FileOutputStream(saveFile);
			fos.write(data);
			fos.close();
		} catch(IOException e) {
			LOG.error("Failure when BEncoding the Member Registry", e);
			e.printStackTrace();
		}
	}

	public MindshareGroupMember getLocalMember() { return localMember; }
}
