/*
 * Builds the application's controllers in one pass and keeps each one in a public static field
 * where other code can reach it. createFuses hands every constructor the same SwingEngine and
 * assigns nine of the fields in a fixed order.
 */
package ky.mindshare.ui;

import ky.mindshare.ui.buddylist.BuddyListController;
import ky.mindshare.ui.groupshare.GroupShareController;
import ky.mindshare.ui.log.LogController;
import ky.mindshare.ui.log.TextAreaLogHandler;

import org.swixml.SwingEngine;

/**
 * The Fusebox is a centralized location for instantiating Controllers, and
 * facilitating their interaction.
 */
public class Fusebox {

    public static MainWindowController shutdownController;
    public static ViewSwitcher viewSwitcher;
    public static TextAreaLogHandler textAreaLogHandler;
    public static ConnectionController connectionController;
    public static CreateGroupController createGroupController;
    public static AcceptInvitationController acceptInvitationController;
    public static GroupChatController groupChatController;
    public static LogController logController;
    public static BuddyListController buddyListController;
    public static GroupShareController groupShareController;
    public static JxtaActivityController jxtaActivityController;
    
    /**
     * Call this after the SwingEngine has rendered the main window, since the shown constructors
     * read their components from its ID map. Calling it again creates fresh controllers and
     * overwrites the stored ones.
     */
    public static void createFuses(SwingEngine swix) {
        shutdownController = new MainWindowController(swix);
        viewSwitcher = new ViewSwitcher(swix);
        textAreaLogHandler = new TextAreaLogHandler(swix);        
        logController = new LogController(swix);
        connectionController = new ConnectionController(swix);
        createGroupController = new CreateGroupController(swix);
        acceptInvitationController = new AcceptInvitationController(swix);
        buddyListController = new BuddyListController(swix);
        jxtaActivityController = new JxtaActivityController(swix);
    }
    

}
