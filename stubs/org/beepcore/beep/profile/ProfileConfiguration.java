/*
 * Stand-in for the BEEP library (org.beepcore.beep), which no package registry serves. Written
 * from the calls Mindshare makes; both ends of a session are this stand-in.
 */
package org.beepcore.beep.profile;

/** The settings of a profile; Mindshare passes none. */
public class ProfileConfiguration {
}
