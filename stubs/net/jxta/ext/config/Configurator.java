/*
 * Stand-in for the JXTA extension Configurator of the older JXTA line, which jxse 2.7 lacks. It
 * configures and starts jxse's NetworkManager for one peer on this machine, with its cache in the
 * ".jxta" folder of the working directory, new at each start, and TCP on 127.0.0.1 only: no multicast, no HTTP, no
 * public seeding. Its settings are system properties:
 *   net.jxta.tcp.port    the peer's TCP port (9701 if not set)
 *   net.jxta.rdv.seeds   rendezvous seeds, comma separated, such as tcp://127.0.0.1:9701; with
 *                        none the peer is its own rendezvous.
 */
package net.jxta.ext.config;

import java.io.File;
import java.net.URI;

import net.jxta.peergroup.PeerGroup;
import net.jxta.platform.NetworkConfigurator;
import net.jxta.platform.NetworkManager;

public class Configurator {
    private static final String ADDRESS = "127.0.0.1";

    private final String name;
    private final String description;
    private final String principal;
    private final String password;
    private boolean secure = true;

    public Configurator(String name, String description, String principal, String password) {
        this.name = name;
        this.description = description;
        this.principal = principal;
        this.password = password;
    }

    /** A secured setup gives the peer's keystore this configurator's principal and password. */
    public void setSecurity(boolean secure) {
        this.secure = secure;
    }

    public PeerGroup startNetwork() throws Exception {
        String port = System.getProperty("net.jxta.tcp.port", "9701");
        String seeds = System.getProperty("net.jxta.rdv.seeds", "").trim();
        // jxse does not keep the peer's identity in the configuration it saves, and a peer started
        // again on that home cannot log in to a group it had not joined before: start afresh.
        File home = new File(".jxta");
        NetworkManager.RecursiveDelete(home);
        NetworkManager manager = new NetworkManager(seeds.length() == 0 ? NetworkManager.ConfigMode.RENDEZVOUS
                : NetworkManager.ConfigMode.EDGE, name, home.toURI());
        NetworkConfigurator config = manager.getConfigurator();
        config.setName(name);
        config.setDescription(description);
        if (secure) {
            config.setPrincipal(principal);
            config.setPassword(password);
        }
        config.setTcpEnabled(true);
        config.setTcpPort(Integer.parseInt(port));
        config.setTcpInterfaceAddress(ADDRESS);
        config.setTcpPublicAddress(ADDRESS + ":" + port, true);
        config.setHttpEnabled(false);
        config.setHttp2Enabled(false);
        config.setUseMulticast(false);
        config.clearRendezvousSeeds();
        config.clearRendezvousSeedingURIs();
        config.setUseOnlyRendezvousSeeds(true);
        config.clearRelaySeeds();
        config.clearRelaySeedingURIs();
        config.setUseOnlyRelaySeeds(true);
        for (String seed : seeds.split(",")) {
            if (seed.trim().length() > 0) {
                config.addSeedRendezvous(new URI(seed.trim()));
            }
        }
        return manager.startNetwork();
    }
}
