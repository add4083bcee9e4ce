package ky.mindshare.net.group.services.chat;

import java.net.DatagramPacket;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import ky.mindshare.net.group.MindshareGroup;
import ky.mindshare.net.group.services.MindshareService;
import ky.mindshare.net.group.services.MulticastSocketAdapter;
import ky.mindshare.net.jxta.PeerGroupManager;
import ky.mindshare.util.EventSource;

import net.jxta.peer.PeerID;
import net.jxta.peergroup.PeerGroup;

import org.apache.log4j.Logger;

/**
 * Chat capability at the group level.  Fires events on the receipt of 
 * chat messages
 * 
 */
public class GroupChatService extends EventSource implements MindshareService {
	
	private static final Logger LOG = Logger.getLogger( GroupChatService.class );

	/**
	 * Events
	 */
	public static final String eMSG_RECEIVED = "MSG_RECEIVED";
	public static final String eMSG_SENT = "MSG_SENT";
	
	
	public static final String SERVICE_NAME = "GroupChat";

	private MindshareGroup group;
	private PeerGroupManager groupMgr;
	/**
	 * Sent and received messages in arrival order. Synchronized because the receiver thread
	 * appends while callers read; callers iterating it must lock it themselves.
	 */
	private List conversation = Collections.synchronizedList( new LinkedList() );
	
	
	private MsgReceiver socket;

	public void start(MindshareGroup _group) {
		this.group = _group;
		this.groupMgr = group.getPeerGroupManager();
		
		try {
			// If the socket fails to open, the service still starts, with a null socket, and
			// send() does nothing.
			this.socket = new MsgReceiver( groupMgr.getGroup(), SERVICE_NAME );
		} catch( Exception e ){
			
			LOG.error( "Failed to open Multicast Socket for Group Chat", e );
			this.socket = null;
			
		}
	}

	/**
	 * Send the String text as a message from this group member.
	 * @param text - Chat message text to send to the group.
	 */
	public void send( String text ){
		
		// A no-op before start() and after stop().
		if ( socket != null ) {
			
			GroupChatMessage message = new GroupChatMessage();
			message.setMessage(text);
			message.setSenderID(groupMgr.getPeerID());
			message.setSenderName(group.members.getLocalMember().getUserName());
			
			socket.send( message.bEncode() );
			// Own messages are recorded here because copies arriving with our peer ID are filtered
			// out on receipt.
			conversation.add(message);
			
			fireEvent( eMSG_SENT, message );
		}
		
	}
	
	private void logXML( byte[] xml ) {
		LOG.info( new String(xml) );
	}
	
	public String toString(){
		return SERVICE_NAME;
	}

	/**
	 * Gets a reference to the internal List storing the 
	 * conversation.
	 * 
	 * @return
	 */
	public List getConversation(){
		return this.conversation;
	}

	public void stop()
	{
		if ( this.socket != null ){
			this.socket.close();
			this.socket = null;
		}
	}
	
	
	/**
	 * Manages the group chat multicast socket and relays received
	 * messages to the application
	 */
	private class MsgReceiver extends MulticastSocketAdapter {

		public MsgReceiver( PeerGroup pGroup, String portName ){
			super( pGroup, portName );
		}
		
		public void processPacket(DatagramPacket packet, PeerID sourcePeer) {
			
			// Only the received bytes are kept, so the decoder never sees the unused tail of the
			// 8192-byte buffer.
			byte[] bPayload = Arrays.copyOf(packet.getData(), packet.getLength());
			
			/* 
			* For Debug purposes only
			*/
			logXML( bPayload );
			
			GroupChatMessage msg = GroupChatMessage.bDecode(bPayload);
			if ( msg == null ) return;
			
			PeerID localPeerID = groupMgr.getPeerID();

			//don't want to ECHO chat msgs.
			if ( !localPeerID.equals(msg.getSenderID()) ){
				conversation.add(msg); //add msg to conversation history
				fireEvent( eMSG_RECEIVED, msg ); //notify listeners
			}
			
		}
		
	}


}
