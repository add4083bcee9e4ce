package ky.mindshare.net.group.services;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;

import ky.mindshare.net.jxta.AdvUtil;

import net.jxta.id.IDFactory;
import net.jxta.peer.PeerID;
import net.jxta.peergroup.PeerGroup;
import net.jxta.protocol.PipeAdvertisement;
import net.jxta.socket.JxtaMulticastSocket;

import org.apache.log4j.Logger;

/**
 * Wappers a JxtaMulticastSocket and hides all of the thread
 * and buffer maintenance that isn't the abstract class core functionality.
 * 
 *
 */
public abstract class MulticastSocketAdapter { 
	
	private static Logger LOG = Logger.getLogger( MulticastSocketAdapter.class );
	
	// Upper bound for packets sent and received on this socket
	private static final int MaxPacketSize = 8192;
	
	/**
	 * Volatile because close() nulls it on the caller's thread while the Receiver thread polls it
	 * to decide when to exit.
	 */
	volatile JxtaMulticastSocket socket;
	

	/**
	 * @param pGroup - used to create a MultiCast Socket
	 * @param portName - the operating port of this socket.
	 */
	public MulticastSocketAdapter( PeerGroup pGroup, String portName ) {
		PipeAdvertisement adv = AdvUtil.newBroadcastPipeAdv(pGroup, portName);
		
		try {
			// The receiver thread starts here, inside the superclass constructor, so processPacket
			// can run before a subclass constructor body has assigned its own fields.
			socket = new JxtaMulticastSocket(pGroup, adv);
			new Receiver().start();
		} catch ( IOException e ) {
			LOG.fatal( "Failed to open multicast socket", e );
			// Open failure is rethrown unchecked, so this constructor never yields an adapter
			// without a socket.
			throw new RuntimeException( e );
		}
	}
	
	/**
	 * @param _socket - an already opened multicast socket to wrap
	 */
	public MulticastSocketAdapter( JxtaMulticastSocket _socket ) {
		this.socket = _socket;
		new Receiver().start();
	}
	
	public void run(){}
	
	/**
	 * Send packet from this multicast socket.  Packets larger than the
	 * maximum packet size are discarded.
	 * @param data
	 */
	public void send( byte[] data ) {
		
		// Oversized packets are dropped, not split; the limit matches the receive buffer, so
		// anything sent here fits one receive.
		if ( data.length > MaxPacketSize ) {
			LOG.warn("packet larger than " + MaxPacketSize + " bytes, packet discarded." );
			return;
		}
		
		DatagramPacket dgram = new DatagramPacket( data, data.length );
		
		try {
			if ( socket != null && !socket.isClosed() )
				socket.send(dgram);
			else
				LOG.warn("Send falied because socket is closed!");
		} catch ( IOException e ) {
			LOG.error("IOException sending bysted from Multicast Socket Adapter", e);
		}
		
	}
	
	/**
	 * Closes the underlying socket.
	 */
	public void close() {
		if ( socket != null ) {
			socket.close();
			// Nulling the field is what makes isOpen() false and lets the Receiver loop stop.
			socket = null;
		}
	}

	

	/**
	 * Is this datagram socket open?
	 * @return
	 */
	public boolean isOpen(){
		// Reports only whether close() has been called; a socket closed by other means still
		// counts as open here.
		return socket != null;
	}



	/**
	 * Abstract Packet processor get's datagram packet and sourcePeer PeerID and does 
	 * whatever need to be done with them.
	 * @param packet
	 */
	public abstract void processPacket( DatagramPacket packet, PeerID sourcePeer );

	
	
	/**
	 * Internal thread to receive packets from our transport created in the
	 * outer class.
	 */
	public class Receiver extends Thread {

		@Override
		public void run() {

			URI uri = null;
			

			// Each pass handles one datagram, until close() nulls the socket or the socket reports
			// closed.
			while( socket != null && !socket.isClosed() ) {
				try {
					// A fresh buffer per datagram, so a packet handed to processPacket is never
					// overwritten by the next receive.
					byte[] buf = new byte[MaxPacketSize];
					DatagramPacket datagram = new DatagramPacket(buf, buf.length);
					socket.receive(datagram);
					
					
					/*
					 * There is some possiblity that the socket can be closed at any time
					 * so let's check here to make sure that we can still communicate and 
					 * when we get notified of it, let's not pollute the output with error messages.
					 */
					if ( socket == null || socket.isClosed() ) break;

					try {
						// the host name is the sender's whole peer ID URI
						uri = new URI(datagram.getAddress().getHostName());
						PeerID pid = (PeerID) IDFactory.fromURI(uri);

						processPacket( datagram, pid );
					} catch (URISyntaxException e) {
						LOG.warn( "Failed to convert Host Name to JXTA URI", e );
					}
					

				} catch (SocketException se ){
					/*
					 * There is some possiblity that the socket can be closed while
					 * it's blocked in socket receive.	
					 */
					if ( socket != null && !socket.isClosed() )
						LOG.warn( "socket.receive() caused a SocketException", se );
					else
						break;
				} catch (SocketTimeoutException ste) {
					// ignore...
				} catch (IOException ie) {
					LOG.error( "socket.receive() failed due to an unexpected exception", ie );
					// Any other I/O error ends this thread; the socket stays open but nothing more
					// is received.
					break;
				} 

			}
			
		}

	}


}
