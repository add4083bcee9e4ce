/*
 * Stand-in for PeerGroupFactory of the older JXTA line, which jxse 2.7 lacks. The net peer group
 * is started by an instance of the configurator class it is given, on jxse's NetworkManager.
 */
package net.jxta.peergroup;

import net.jxta.ext.config.Configurator;

public class PeerGroupFactory {
    private static Class configuratorClass;

    public static void setConfiguratorClass(Class c) {
        configuratorClass = c;
    }

    public static PeerGroup newNetPeerGroup() throws Exception {
        return ((Configurator) configuratorClass.getDeclaredConstructor().newInstance()).startNetwork();
    }
}
