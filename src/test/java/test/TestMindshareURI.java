/*
 * Specifies MindshareURI path handling through worked examples: splitting a path into directory
 * and file parts, moving to parent and child, testing descendant and direct-child relations,
 * stepping down one directory at a time toward a target, and taking the last path component. A
 * trailing slash marks a folder, and most expectations below pin down how that slash is treated.
 * The user and group ids are fresh values that only need to stay consistent within one test.
 */
package test;

import java.net.URISyntaxException;

import junit.framework.TestCase;

import ky.mindshare.core.MindshareURI;
import ky.mindshare.core.UTF8UniqueId;

public class TestMindshareURI extends TestCase
{

	private UTF8UniqueId groupId = new UTF8UniqueId();
	private UTF8UniqueId userId = new UTF8UniqueId();

	/**
	 * A path without a trailing slash is a file, split at its last slash, so /foo/bar.file gives
	 * /foo/ and bar.file.
	 */
	private void createMURI() throws URISyntaxException
	{
		MindshareURI uri;
		UTF8UniqueId group = new UTF8UniqueId();
		UTF8UniqueId user = new UTF8UniqueId();
		{
			// test constructor
			uri = new MindshareURI(user, group, "/foo/bar.file");
			assertEquals(user, uri.getUser());
			assertEquals(group, uri.getGroup());
			assertEquals("/foo/bar.file", uri.getPath());
			assertFalse(uri.isDirectory());
			assertEquals("/foo/", uri.getDirectoryPart());
			assertEquals("bar.file", uri.getFilePart());
		}
	}

	public void testParent() throws URISyntaxException
	{
		// Built without a user, to show parent() works the same either way.
		MindshareURI one = new MindshareURI(groupId, "/foo/bar.file");
		MindshareURI two = new MindshareURI(userId, groupId, "/foo/bar/");
		MindshareURI three = new MindshareURI(userId, groupId, "/");
		// A file's parent is its own folder, a folder's parent is the folder above it, and the
		// root stays at the root.
		assertEquals("/foo/", one.parent().getDirectoryPart());
		assertEquals("/foo/", two.parent().getDirectoryPart());
		assertEquals("/", three.parent().getDirectoryPart());
	}

	public void testChild() throws URISyntaxException
	{
		MindshareURI uri = new MindshareURI(userId, groupId, "/foo/bar.file");
		MindshareURI dir = new MindshareURI(userId, groupId, "/foo/");
		// A leading slash on the child path is ignored, and a file URI resolves children against
		// its folder, so all four calls give /foo/bar/.
		assertEquals("/foo/bar/", uri.child("bar/").getPath());
		assertEquals("/foo/bar/", uri.child("/bar/").getPath());
		assertEquals("/foo/bar/", dir.child("bar/").getPath());
		assertEquals("/foo/bar/", dir.child("/bar/").getPath());
		assertEquals("/foo/bar/fly.txt", uri.child("bar/fly.txt").getPath());
		assertEquals("/foo/bar/fly.txt", dir.child("bar/fly.txt").getPath());
		// a URI without a user gives children without one
		assertNull(new MindshareURI(groupId, "/foo/").child("bar.txt").getUser());
	}

	public void testIsDecendant() throws URISyntaxException
	{
		MindshareURI uri = new MindshareURI(userId, groupId, "/foo/bar/fly.file");
		MindshareURI sibling = new MindshareURI(userId, groupId, "/foo/bar/paper.file");
		MindshareURI decendant = new MindshareURI(userId, groupId, "/foo/bar/qux/quack.file");
		MindshareURI uncle = new MindshareURI(userId, groupId, "/foo/bar/");
		MindshareURI avuncular = new MindshareURI(userId, groupId, "/foo/");

		// /foo/bar/fly.file counts as a descendant of /foo/ but not of /foo/bar/, so a direct
		// child is not a descendant; /foo/bar/qux/quack.file descends from the file
		// /foo/bar/fly.file, so a file URI stands for its folder here.
		assertFalse(uri.isDecendantOf(sibling));
		assertTrue(decendant.isDecendantOf(uri));
		assertTrue(uri.isDecendantOf(avuncular));
		assertTrue(uncle.isDecendantOf(avuncular));
		assertFalse(uri.isDecendantOf(uncle));
	}

	public void testIsChildOf() throws URISyntaxException
	{
		MindshareURI uri = new MindshareURI(userId, groupId, "/foo/");

		MindshareURI child = new MindshareURI(userId, groupId, "/foo/bar.file");
		MindshareURI dir = new MindshareURI(userId, groupId, "/foo/bar/");
		MindshareURI kid = new MindshareURI(userId, groupId, "/foo/bar/fly.file");

		// Only a file directly inside the folder counts: the subfolder /foo/bar/ and a file one
		// level deeper both fail.
		assertTrue(child.isChildOf(uri));
		assertFalse(uri.isChildOf(child));
		assertFalse(dir.isChildOf(uri));
		assertFalse(kid.isChildOf(uri));
	}

	public void testNextDir() throws URISyntaxException
	{
		MindshareURI uri = new MindshareURI(userId, groupId, "/foo/bar/qux/file.txt");

		// Each nextDir call descends one level from the receiver toward the target's folder: / to
		// /foo/ to /foo/bar/ to /foo/bar/qux/, and null once the receiver already is that folder.
		MindshareURI next = (new MindshareURI(userId, groupId, "/")).nextDir(uri);
		assertEquals("/foo/", next.getDirectoryPart());
		next = next.nextDir(uri);
		assertEquals("/foo/bar/", next.getDirectoryPart());
		next = next.nextDir(uri);
		assertEquals("/foo/bar/qux/", next.getDirectoryPart());
		assertNull(next.nextDir(uri));
	}

	public void testGetLastPathComponent() throws URISyntaxException
	{
		MindshareURI one = new MindshareURI(userId, groupId, "/foo/bar.file");
		MindshareURI two = new MindshareURI(userId, groupId, "/foo/bar/");
		MindshareURI three = new MindshareURI(userId, groupId, "/");
		// A folder's trailing slash is dropped from its last component, and the root yields an
		// empty string.
		assertEquals("bar.file", one.getLastPathComponent());
		assertEquals("bar", two.getLastPathComponent());
		assertEquals("", three.getLastPathComponent());
	}
}
