/*
 * Serves tree-transfer requests. Every channel started for this profile gets this single object as
 * its request handler, and each incoming MSG is passed to the WorkQueue base as a
 * RequestProcessor. The processor reads the whole message body and decodes it. For a TreeRequest
 * it looks the URI up among the shared AvailableTreeSet's active trees: a found tree is returned
 * in a TreeResponse RPY, and an absent one gets ERR 421. Any other message type is closed with
 * NUL, and any exception gets ERR 550. Nothing is kept per channel, so closeChannel has no work.
 */
package ky.mindshare.core.beep.profile.xfer;

import java.io.ByteArrayOutputStream;

import ky.mindshare.core.AvailableTreeSet;
import ky.mindshare.core.ShareableTree;
import ky.mindshare.core.encoding.BEncoder;
import ky.mindshare.core.message.BEncodeableMessage;
import ky.mindshare.core.message.MessageFactory;
import ky.mindshare.core.message.TreeRequest;
import ky.mindshare.core.message.TreeResponse;
import ky.mindshare.util.WorkQueue;

import org.apache.log4j.Logger;
import org.beepcore.beep.core.BEEPError;
import org.beepcore.beep.core.BEEPException;
import org.beepcore.beep.core.Channel;
import org.beepcore.beep.core.CloseChannelException;
import org.beepcore.beep.core.InputDataStream;
import org.beepcore.beep.core.MessageMSG;
import org.beepcore.beep.core.OutputDataStream;
import org.beepcore.beep.core.RequestHandler;
import org.beepcore.beep.core.Session;
import org.beepcore.beep.core.StartChannelException;
import org.beepcore.beep.core.StartChannelListener;
import org.beepcore.beep.profile.Profile;
import org.beepcore.beep.profile.ProfileConfiguration;
import org.beepcore.beep.util.BufferSegment;

public class DataTransferProfile extends WorkQueue
    implements Profile, StartChannelListener, RequestHandler
{
    private static final Logger LOG =
        Logger.getLogger(DataTransferProfile.class);

    /**
     * Profile identification URI for Data Transfer.
     */
    public static final String URI = "http://beep-profiles.example/profiles/XFER";

    /**
     * Shared with other components; getActiveTree is called on it from each RequestProcessor run.
     */
    private final AvailableTreeSet treeSet;

    public DataTransferProfile(AvailableTreeSet treeSet)
    {
        super(3);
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
        // All channels share this one handler, so per-message state lives in RequestProcessor
        // rather than in fields of this class.
        newChannel.setRequestHandler(this);
        LOG.debug("Data Tranfer server channel opened.");
    }

    /**
     * Nothing is registered per channel in startChannel apart from the request handler, so no
     * cleanup is done here.
     */
    public void closeChannel(Channel channel) throws CloseChannelException
    {
    }

    /**
     * {@inheritDoc}
     * @see org.beepcore.beep.core.RequestHandler#receiveMSG(
     *      org.beepcore.beep.core.MessageMSG)
     */
    public void receiveMSG(MessageMSG message)
    {
        // The MSG is not processed in this callback but handed to the WorkQueue base. The blocking
        // segment reads in getMessage happen later, inside RequestProcessor.run.
        execute(new RequestProcessor(message));
    }

    private class RequestProcessor implements Runnable
    {
        private MessageMSG message;

        public RequestProcessor(MessageMSG message)
        {
            this.message = message;
        }

        /**
         * @see java.lang.Runnable#run()
         */
        public void run()
        {
            try {
                BEncodeableMessage request =
                    getMessage(message.getDataStream());
                // A decoded message of any other type is not treated as an error. It is closed
                // with NUL instead of an ERR reply.
                if (request instanceof TreeRequest) {
                    TreeRequest treeRequest = (TreeRequest)request;
                    ShareableTree tree =
                        treeSet.getActiveTree(treeRequest.getURI());
                    if (tree != null) {
                        OutputDataStream outputStream = new OutputDataStream();
                        // The tree's bEncode map is first turned into bytes with BEncoder and
                        // placed in the response with the tree's uri. The whole TreeResponse is
                        // then encoded again by MessageFactory, so the tree bytes travel nested
                        // inside the response encoding.
                        TreeResponse response = new TreeResponse(
                            tree.uri, BEncoder.encode(tree.bEncode()));
                        outputStream.add(
                            new BufferSegment(MessageFactory.encodeMessage(
                                response)));
                        outputStream.setComplete();
                        // The response goes out as a single RPY because the stream was marked
                        // complete before sending.
                        message.sendRPY(outputStream);
                    } else {
                        // No active tree is held under the requested URI, so the request ends with
                        // error code 421 instead of a reply.
                        message.sendERR(new BEEPError(421));
                    }
                } else {
                    LOG.warn("wrong request type, closing message");
                    message.sendNUL();
                }
            } catch (Exception e) {
                // The peer waits for a reply, so a failed request gets an error reply.
                LOG.error(null, e);
                // sendERR can itself throw BEEPException, so it needs its own try. A failure here
                // is only logged, and the peer then receives no reply to this message.
                try {
                    message.sendERR(new BEEPError(550));
                } catch (BEEPException be) {
                    LOG.error(null, be);
                }
            }
        }
    }

    /**
     * Appends every segment's bytes to one buffer until waitForNextSegment returns null, then
     * decodes the complete body in one call. An empty body reaches decodeMessage as a zero-length
     * array. Any decoding failure propagates to run, which answers with error code 550.
     */
    private BEncodeableMessage getMessage(InputDataStream stream)
        throws Exception
    {
        BufferSegment bufferSegment = null;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        while ((bufferSegment = stream.waitForNextSegment()) != null) {
            outputStream.write(bufferSegment.getData());
        }

        BEncodeableMessage message =
            MessageFactory.decodeMessage(outputStream.toByteArray());

        return message;
    }

}
