/*
 * Stand-in for the BEEP library (org.beepcore.beep), which no package registry serves. Written
 * from the calls Mindshare makes; both ends of a session are this stand-in.
 */
package org.beepcore.beep.profile;

import org.beepcore.beep.core.BEEPException;
import org.beepcore.beep.core.StartChannelListener;

public interface Profile {
    StartChannelListener init(String uri, ProfileConfiguration configuration) throws BEEPException;
}
