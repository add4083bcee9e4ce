package ky.mindshare.net.group.services.chat;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.TreeMap;

import ky.mindshare.core.encoding.BDecoder;
import ky.mindshare.core.encoding.BEncoder;

import net.jxta.id.IDFactory;
import net.jxta.peer.PeerID;

import org.apache.log4j.Logger;

/**
 * Chat message exchanged as a bencoded dictionary with the keys Sender, SenderID and Message.
 */
public class GroupChatMessage {
	
	private static final Logger LOG = Logger.getLogger(GroupChatMessage.class);
	
	/**
	 * Bodies longer than this are cut on setMessage, e.g. a 4500-char text keeps its first 4000
	 * chars.
	 */
	protected static final int MAX_MESSAGE_SIZE = 4000;
	
	protected static final String SENDER_NAME = "Sender";
	protected static final String SENDER_ID   = "SenderID";
	protected static final String MESSAGE     = "Message";
	
	private PeerID senderID		= null;
	private String sender 		= "unknown sender";
	private String message 		= null;
	
	public GroupChatMessage(){}
	
	/**
	 * Static convenience method, takes bencoded data and creates a new GroupChatMessage.
	 * 
	 * @param bencoded
	 * @return the decoded message, or null if decoding failed
	 */
	public static GroupChatMessage bDecode( byte[] bencoded )
	{
		try {
			
			Map bDecoded = BDecoder.decode(bencoded);
			GroupChatMessage msg = new GroupChatMessage();
			// Decoded bytes become strings with the platform default charset.
			msg.setMessage(new String((byte[])bDecoded.get(MESSAGE)) );
			// An unparsable SenderID is only logged, leaving senderID null rather than failing the
			// decode.
			msg.setSenderId( new String((byte[])bDecoded.get(SENDER_ID)) );
			msg.setSenderName( new String((byte[])bDecoded.get(SENDER_NAME)) );
			return msg;
			
		} catch (IOException | RuntimeException e) {
			// a key missing or of another type fails here too
			LOG.error("Error occured while decoding raw data to GroupChatMessage", e);
			return null;
		}
	}
	
	/**
	 * Returns a bencoded version of this chat message using tags
	 * Sender
	 * SenderID
	 * Message
	 */
	public byte[] bEncode()
	{
		// TreeMap keeps the keys sorted, as bencoded dictionaries require.
		Map bTreeDictionary = new TreeMap();
		// senderID must be set before encoding, since it is dereferenced here.
		bTreeDictionary.put(SENDER_ID, senderID.toString());
		bTreeDictionary.put(SENDER_NAME, sender);
		bTreeDictionary.put(MESSAGE, message);
		
		try {
			return BEncoder.encode(bTreeDictionary);
		} catch (IOException e) {
			LOG.error("I/O Error occured when ecoding this GroupChatMessage", e);
			return null;
		}
	}
	
	/**
	 * Get the value of the chat message body.
	 * @return String representation of the chat message body.
	 */
	public String getMessage() {
		return message;
	}
	
	/**
	 * Allow a new value to be assigned to the chat message body.
	 * @param message Value to be assigned to the message body.
	 */
	public void setMessage(String message) {
		// message must not be null.
		if( message.length() > MAX_MESSAGE_SIZE )
		{
			this.message = message.substring(0, MAX_MESSAGE_SIZE);
		}else {
			this.message = message;
		}
	}
	
	///////////////////////////////////////
	// BENCODER METHODS
	///////////////////////////////////////
		
	protected void setSenderName(String senderName) {
		this.sender = senderName;
	}
	
	/**
	 * Returns the sender's name as a String.
	 * @return Name of the user who sent this chat message.
	 */
	public String getSenderName(){
		return this.sender;
	}
	
	private void setSenderId( String _senderId )
	{	
		URI uri;
		try {
			uri = new URI( _senderId );
			this.senderID = (PeerID) IDFactory.fromURI( uri );
		} catch (URISyntaxException e) {
			LOG.warn( "Failed to convert a String PeerID to a URI", e );
		}
		
	}
	
	/**
	 * Setting this to anything but Local peer ID will trigger echo.
	 * @param senderID
	 */
	public void setSenderID( PeerID senderID ){
		this.senderID = senderID;
	}
	
	public PeerID getSenderID(){
		return this.senderID;
	}
	
}
