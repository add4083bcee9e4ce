/*
 * Stand-in for TrivialConfigurator of the older JXTA line, which jxse 2.7 lacks: a Configurator
 * for the peer named after the user, with the principal and password of the system properties
 * net.jxta.tls.principal and net.jxta.tls.password.
 */
package net.jxta.ext.config;

public class TrivialConfigurator extends Configurator {
    public TrivialConfigurator() {
        super(System.getProperty("user.name"), "Mindshare Peer", System.getProperty("net.jxta.tls.principal"),
                System.getProperty("net.jxta.tls.password"));
    }
}
