/*
 * Advertises the availability profile on every session and, as its own start-channel listener,
 * creates one AvailabilityRequestHandler per started channel, all bound to the same
 * AvailableTreeSet. The handlers are kept in a Vector so that closeChannel can later find the one
 * for a closing channel, end its pending answer series with a NUL and unregister it from the tree
 * set before dropping it.
 */
package ky.mindshare.core.beep.profile.availability;

import java.util.Vector;

import ky.mindshare.core.AvailableTreeSet;

import org.apache.log4j.Logger;
import org.beepcore.beep.core.BEEPException;
import org.beepcore.beep.core.Channel;
import org.beepcore.beep.core.CloseChannelException;
import org.beepcore.beep.core.Session;
import org.beepcore.beep.core.StartChannelException;
import org.beepcore.beep.core.StartChannelListener;
import org.beepcore.beep.profile.Profile;
import org.beepcore.beep.profile.ProfileConfiguration;

public class AvailabilityProfile implements Profile, StartChannelListener
{
    private static final Logger LOG =
        Logger.getLogger(AvailabilityProfile.class);

    /**
     * Profile identification URI for Availability.
     */
    public static final String URI = "http://beep-profiles.example/profiles/AVAILABILITY";

    /**
     * One entry per open availability channel, added in startChannel and removed in closeChannel.
     * The raw Vector holds plain Objects, so entries are cast back to AvailabilityRequestHandler
     * when used.
     */
    private final Vector requestHandlers =
        new Vector();

    private final AvailableTreeSet treeSet;

    public AvailabilityProfile(AvailableTreeSet treeSet)
    {
        this.treeSet = treeSet;
    }

    /**
     * {@inheritDoc}
     * @see org.beepcore.beep.profile.Profile#init(
     *      java.lang.String, org.beepcore.beep.profile.ProfileConfiguration)
     */
    public StartChannelListener init(String profileOfferURI,
            ProfileConfiguration profileConfiguration)
        throws BEEPException
    {
        // Returning this makes the same instance receive startChannel and closeChannel for every
        // channel of this profile, so requestHandlers is shared across all of them.
        return this;
    }

    /**
     * {@inheritDoc}
     * @see org.beepcore.beep.profile.Profile#advertiseProfile(
     *      org.beepcore.beep.core.Session)
     */
    public boolean advertiseProfile(Session session) throws BEEPException
    {
        // always advertise this profile
        return true;
    }

    /**
     * {@inheritDoc}
     * @see org.beepcore.beep.core.StartChannelListener#startChannel(
     *      org.beepcore.beep.core.Channel, java.lang.String, java.lang.String)
     */
    public void startChannel(Channel newChannel,
            String encoding, String profileInitData)
        throws StartChannelException
    {
        LOG.debug("Availability Client conneted");
        // The handler's constructor attaches itself to the channel and to the tree set, so keeping
        // a reference here is the only remaining step.
        requestHandlers.add(
            new AvailabilityRequestHandler(newChannel, treeSet));
    }

    public void closeChannel(Channel channel)
        throws CloseChannelException
    {
        int index = -1;
        // the handler's equals matches its own channel
        for (int i = 0; i < requestHandlers.size(); i++) {
            if (requestHandlers.get(i).equals(channel)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
             AvailabilityRequestHandler requestHandler = 
                (AvailabilityRequestHandler)requestHandlers.get(index);
             // The NUL has to go out before close. It ends the peer's open ANS series, and close
             // then unregisters the tree-set listener so that no further ANS is sent on the closed
             // channel.
             requestHandler.sendNUL();
             requestHandler.close();
            // Vector.remove compares the argument with each entry by equals, and the handler's
            // equals compares channels, so this drops the entry found above.
            requestHandlers.remove(requestHandler);
        }
    }
}
