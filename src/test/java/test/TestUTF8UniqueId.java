/*
 * Checks that a new UTF8UniqueId prints as 20 characters and that parsing that text back yields an
 * id comparing equal to the original.
 */
package test;

import junit.framework.TestCase;

import ky.mindshare.core.UTF8UniqueId;

public class TestUTF8UniqueId extends TestCase
{

	public void testNewId()
	{
		UTF8UniqueId id = new UTF8UniqueId();
		assertTrue(id.toString().length() == 20);
	}

	public void testUTF8UniqueId()
	{
		UTF8UniqueId id1 = new UTF8UniqueId();
		UTF8UniqueId id2 = new UTF8UniqueId(id1.toString());
	}

	public void testCommutative()
	{
		UTF8UniqueId id1 = new UTF8UniqueId();
		UTF8UniqueId id2 = new UTF8UniqueId(id1.toString());
		assertTrue(id1.compareTo(id2) == 0);
	}

}
