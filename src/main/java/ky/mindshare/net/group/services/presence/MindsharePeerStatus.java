/*
 * Carries a group member's ID, user name and online-since time as a small status record. It is
 * built either from a MindshareGroupMember or from bencoded bytes, and encode turns it back into
 * bencoded bytes. factory and encode use the same three keys, MemberID, Name and OnlineSince, so
 * the output of one peer's encode can be read by another peer's factory.
 */
package ky.mindshare.net.group.services.presence;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import ky.mindshare.core.UTF8UniqueId;
import ky.mindshare.core.encoding.BDecoder;
import ky.mindshare.core.encoding.BEncoder;
import ky.mindshare.net.group.MindshareGroupMember;

import org.apache.log4j.Logger;

public class MindsharePeerStatus
{

	private static Logger LOG = Logger.getLogger( MindsharePeerStatus.class );
	
	public UTF8UniqueId   mid;
	public String        userName;
	public long        onlineSince;
	
	
	private MindsharePeerStatus(){}
	
	public MindsharePeerStatus( MindshareGroupMember member )
	{
		mid = member.getMemberId();
		userName = member.getUserName();
		onlineSince = member.getOnlineSince();
	}


	/**
	 * Returns null when the bytes fail to decode or when any of the three keys is missing.
	 * MemberID and Name are read as raw bytes, and OnlineSince is read as a Long.
	 */
	public static MindsharePeerStatus factory( byte[] status )
	{

		Map bDecoded;
		try {
			bDecoded = BDecoder.decode(status);
		} catch (IOException e) {
			LOG.warn("Failed to build status from supplied data", e);
			return null;
		}

		MindsharePeerStatus newStat = new MindsharePeerStatus();
		
		if ( !bDecoded.containsKey( "MemberID" ) ||
			 !bDecoded.containsKey( "Name" ) ||
			 !bDecoded.containsKey( "OnlineSince" )) {
			return null;
		}

		newStat.mid = new UTF8UniqueId( ((byte[])bDecoded.get("MemberID")));
		newStat.userName = new String( (byte[])bDecoded.get("Name"));
		newStat.onlineSince = ((Long)bDecoded.get("OnlineSince")).longValue();
		return newStat;

	}


	public byte[] encode()
	{
		// Bencoded dictionaries list their keys in sorted order, which the TreeMap supplies.
		Map tree = new TreeMap();
		tree.put( "MemberID", mid.toString() );
		tree.put( "Name", userName );
		tree.put( "OnlineSince", new Long( onlineSince ));
		try {
			return BEncoder.encode( tree );
		} catch (IOException e) {
			
			e.printStackTrace();
			// On an encoding error the caller gets null instead of an exception.
			return null;
		}
	}


	private String getMemberId(){
		return mid.toString();
	}

	private void setMemberId( String _memberId ) {
		this.mid = new UTF8UniqueId( _memberId );
	}
	
}
