package ky.mindshare.net.jxta;

import net.jxta.ext.config.Configurator;

/**
 * 
 * This class uses the jxta extension Configurator class
 * (see org.jxtaext.jar!/net/jxta/ext/config/Configurator.class)
 * to automatically configure the JXTA Configuration with peer names
 * and such, to allow users to.. you know!
 * 
 * preferred method of start up...
 * 
 * public class MyJxtaApp {
 * 
 * 		public void main(String[] _args) {
 *   		 Configurator tcpConfig = new TCPAutoConfigurator();
 *   		 PeerGroup netPeerGroup = tcpConfig.startJxta();
 * 		}
 * }
 * 
 */
public class TCPAutoConfigurator extends Configurator {

	public TCPAutoConfigurator() {
	   super(  "Anonymous"
			  ,"Mindshare Peer"
			  ,"Anonymous"
			  ,"Anonymous"
		);
        // Keeps the secured setup of the base Configurator for every peer this starts.
        setSecurity(true);
	}

}
