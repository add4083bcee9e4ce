/*
 * Stand-in for the BEEP library (org.beepcore.beep), which no package registry serves. Written
 * from the calls Mindshare makes; both ends of a session are this stand-in.
 */
package org.beepcore.beep.profile.echo;

import java.io.IOException;

import org.beepcore.beep.core.BEEPException;
import org.beepcore.beep.core.Channel;
import org.beepcore.beep.core.MessageMSG;
import org.beepcore.beep.core.OutputDataStream;
import org.beepcore.beep.core.RequestHandler;
import org.beepcore.beep.core.Session;
import org.beepcore.beep.core.StartChannelListener;
import org.beepcore.beep.profile.Profile;
import org.beepcore.beep.profile.ProfileConfiguration;
import org.beepcore.beep.util.BufferSegment;

/** Answers each MSG with an RPY carrying the same bytes. */
public class EchoProfile implements Profile, StartChannelListener, RequestHandler {
    public StartChannelListener init(String uri, ProfileConfiguration configuration) {
        return this;
    }

    public boolean advertiseProfile(Session session) {
        return true;
    }

    public void startChannel(Channel channel, String encoding, String data) {
        channel.setRequestHandler(this);
    }

    public void closeChannel(Channel channel) {
    }

    public void receiveMSG(MessageMSG message) {
        try {
            OutputDataStream echo = new OutputDataStream();
            echo.add(new BufferSegment(message.getDataStream().getInputStream().readAllBytes()));
            echo.setComplete();
            message.sendRPY(echo);
        } catch (IOException | BEEPException e) {
            // the session ended before the echo could go back
        }
    }
}
