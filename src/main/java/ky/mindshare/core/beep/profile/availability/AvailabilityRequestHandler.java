/*
 * Serves one availability channel. A MSG from the peer becomes the active request and is answered
 * with one ANS per entry of the tree set's I-have collection. Later treeAvailabilityChanged
 * notifications from the tree set are pushed as further ANS on that same request. Only one request
 * is open at a time: a new MSG first closes the previous one with NUL. The expected call order is
 * constructor, receiveMSG, then updates, then sendNUL, then close.
 */
package ky.mindshare.core.beep.profile.availability;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

import ky.mindshare.core.AvailableTreeSet;
import ky.mindshare.core.GroupshareChangeListener;
import ky.mindshare.core.message.BEncodeableMessage;
import ky.mindshare.core.message.MessageFactory;
import ky.mindshare.core.message.TreeAvailability;

import org.apache.log4j.Logger;
import org.beepcore.beep.core.BEEPException;
import org.beepcore.beep.core.Channel;
import org.beepcore.beep.core.MessageMSG;
import org.beepcore.beep.core.OutputDataStream;
import org.beepcore.beep.core.RequestHandler;
import org.beepcore.beep.util.BufferSegment;

public class AvailabilityRequestHandler
    implements RequestHandler, GroupshareChangeListener
{
    private final Logger log = Logger.getLogger(AvailabilityRequestHandler.class);

    Channel channel;

    /**
     * A null value means no request is open. In that state sendANS drops messages without sending
     * anything.
     */
    MessageMSG activeRequest;

    AvailableTreeSet treeSet;

    public AvailabilityRequestHandler(Channel channel,
        AvailableTreeSet treeSet)
    {
        log.debug("AvailabilityRequestHandler created.");
        this.channel = channel;
        channel.setRequestHandler(this);
        this.treeSet = treeSet;
        this.treeSet.addGroupshareChangedListener(this);
    }

    /**
     * @see org.beepcore.beep.core.RequestHandler#receiveMSG(
     *      org.beepcore.beep.core.MessageMSG)
     */
    public void receiveMSG(MessageMSG message)
    {
        // Each MSG's ANS series must end with a NUL, so the older request is closed before it is
        // replaced.
        if (activeRequest != null) {
            sendNUL();
        }
        // This is set before the loop because sendANS only sends while activeRequest is non-null.
        activeRequest = message;
        log.debug("Availability request recieved.");
        Collection iHaveSet = treeSet.getIHaveSet();
        log.debug("Sending " + iHaveSet.size() + 
            " inital availability messages");
        for(Iterator it = iHaveSet.iterator() ; it.hasNext() ; ) {
            TreeAvailability availability = (TreeAvailability)it.next();
            sendANS(availability);
        }
    }

    /**
     * Encodes the message with MessageFactory into a single buffer segment and marks the stream
     * complete, so each ANS carries one whole message. IO and BEEP errors are only logged, so
     * callers such as treeAvailabilityChanged never learn that a send failed.
     */
    public void sendANS(BEncodeableMessage message)
    {
        if (activeRequest != null) {
            try {
                OutputDataStream ds = new OutputDataStream();
                byte[] bytes = MessageFactory.encodeMessage(message);
                log.debug("Sending " + bytes.length + " bytes.");
                ds.add(new BufferSegment(bytes));
                ds.setComplete();
                activeRequest.sendANS(ds);
            } catch (IOException e) {
                log.error("IOException while sending an ANS", e);
            } catch (BEEPException e) {
                log.error("BEEPException while sending an ANS", e);
            }
        }

    }

    public void sendNUL()
    {
        if (activeRequest == null) {
            return;
        }
        try {
            activeRequest.sendNUL();
            // This is cleared only after the NUL succeeds. If sendNUL throws, the request stays
            // active and later ANS still go to it.
            activeRequest = null;
        } catch (BEEPException e) {
            log.error("BEEPException occured while trying to terminate a message",
                e);
        }
    }

    /**
     * Two handlers, or a handler and a Channel, are equal when they wrap the same channel.
     * AvailabilityProfile.closeChannel relies on this to look up a handler by its Channel. Any
     * other argument falls back to Object identity.
     */
    public boolean equals(Object obj)
    {
        if (obj instanceof AvailabilityRequestHandler) {
            return channel.equals(
                ((AvailabilityRequestHandler)obj).channel);
        }
        if (obj instanceof Channel) {
            return channel.equals((Channel)obj);
        }
        return super.equals(obj);
    }

    /**
     * @see ky.mindshare.core.GroupshareChangeListener#viewChange()
     */
    public void viewChange()
    {
    }

    /**
     * @see ky.mindshare.core.GroupshareChangeListener#treeAvailabilityChanged(ky.mindshare.core.message.TreeAvailability)
     */
    public void treeAvailabilityChanged(TreeAvailability availability)
    {
        // Updates reach the peer only while a request is open. Changes that arrive before the
        // first MSG, or after a NUL, are lost.
        sendANS(availability);
    }

    /**
     * @see ky.mindshare.core.GroupshareChangeListener#treeWanted()
     */
    public void treeWanted()
    {
    }

    public void close()
    {
        // Only the listener is detached here; the open request is not ended. AvailabilityProfile
        // calls sendNUL before close for that reason.
        treeSet.removeGroupshareChangedListener(this);
    }
}
