package ky.mindshare.ui;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URISyntaxException;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JToggleButton;

import ky.mindshare.net.Kernel;
import ky.mindshare.net.group.MindshareGroup;
import ky.mindshare.ui.groupshare.GroupShareController;
import ky.mindshare.util.ControllerEvent;
import ky.mindshare.util.EventSync;

import org.apache.log4j.Logger;
import org.swixml.SwingEngine;

/**
 * The view switcher controls an assembly of views and the UI components that allow
 * the user to switch between them. The viewswitcher is data-model driven, anylog of
 * the views assembled in its card layout are done based on active group selection and
 * API. Data consistency is managed based on that model and the UI artifacts are switched/selected
 * and "presented" based on the group-service configuration.
 */
public class ViewSwitcher implements ActionListener, EventSync {

	private static final Logger LOG = Logger.getLogger(ViewSwitcher.class);

	/**
	 * These must match card names already present in the parent panel, since they are shown by
	 * name and not added here.
	 */
	private final static String EMPTY_VIEW = "emptyView";
	private final static String CHAT_VIEW = "chatView";
	private final static String GROUP_VIEW = "groupView";
	private final static String PERSONAL_VIEW = "personalView";
	private final static String TRANSFER_VIEW = "transferView";
	private final static String LOG_VIEW = "logView";

	/** The parent must have "card" layout configuration. */
	private JPanel parent;

	/** cardLayout */
	private CardLayout cardLayout;

	/**
	 * Cards to be switched in the view-switcher, keyed by group ID and view
	 * command.
	 */
	private Hashtable cards = new Hashtable();

	private JToggleButton showGroup;
	private JToggleButton showChat;
	private JToggleButton showTransfers;
	private JToggleButton showLog;

	public ViewSwitcher(SwingEngine swix) {
		Map id = swix.getIdMap();
		parent = (JPanel) id.get("ViewSwitcher");
		// Throws ClassCastException unless the "ViewSwitcher" panel uses CardLayout.
		cardLayout = (CardLayout) parent.getLayout();

		showGroup = (JToggleButton) id.get("showGroup");
		showGroup.addActionListener(this);
		showChat = (JToggleButton) id.get("showChat");
		showChat.addActionListener(this);
		showTransfers = (JToggleButton) id.get("showTransfers");
		showTransfers.addActionListener(this);
		showLog = (JToggleButton) id.get("showLog");
		showLog.addActionListener(this);

		Kernel.getInstance().addSync(this);
	}

	/**
	 * The pressed button is stored on the active group first, so switching back to that group
	 * restores this view.
	 */
	public void actionPerformed(ActionEvent event) {
		MindshareGroup g = Kernel.getInstance().getActiveGroup();
		// Update the default view for the current group.
		if (g != null) {
			g.setView((JToggleButton) event.getSource());
		}
		// since we've got a log-console its much safer not to duplicate
		// panels there. Particularly when they are bound to log handlers
		// because they will otherwise get an accumulating echo.
		String cmd = event.getActionCommand();
		// The log view is shared by all groups and is shown even when no group is active.
		if (cmd.equals(LOG_VIEW)) {
			// in the case of a common panel, just show it.
			cardLayout.show(parent, cmd);

		} else if (g != null) {
			// specific groups get specific views
			String key = g.getPeerGroupManager().getGroupID() + cmd;

			// Keys are the group ID followed by the command, e.g. "G1" and "chatView" give
			// "G1chatView". Each group's view is built once and then reused.
			if (cards.containsKey(key)) {
				// cards already contains view, just show it
				cardLayout.show(parent, key);
			} else {
				// create a new a view and add it to the card layout.
				// and hook up its controller to the service.
				AbstractDynamicController con = null;
				// Only chat and group views build controllers. Any other command, such as
				// transferView, falls through to the empty view.
				if (cmd.equals(CHAT_VIEW)) {
					// chat view
					con = new GroupChatController(g);
				}else if(cmd.equals(GROUP_VIEW)){
					//group sharing
					try {
						con = new GroupShareController(g);
					} catch (URISyntaxException e) {
						// After a failure nothing is cached, so the next click tries to build the
						// view again.
						LOG.error("Failed to create view",e);
					}
				}
				if (con != null) {
					cards.put(key, con);
					parent.add(con.getPanel(), key);
					cardLayout.show(parent, key);
				} else {
					// null out the viewswitcher
					cardLayout.show(parent, EMPTY_VIEW);
				}
			}
		} else {
			// null out the viewswitcher
			cardLayout.show(parent, EMPTY_VIEW);
		}
	}
	public void processEvent(ControllerEvent ev) {
		// Switching groups clicks the stored button, which re-enters actionPerformed and shows
		// that group's view. A group with no stored view defaults to the group view.
		if (ev.event.equals("ACTIVE_GROUP_CHANGED") == true) {
			// revert to view stored with the group.
			MindshareGroup g = (MindshareGroup) ev.attachment;
			if (g.getView() != null) {
				g.getView().doClick();
			} else {
				showGroup.doClick();
			}
		}
	}
}
