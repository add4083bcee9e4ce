package ky.mindshare.ui;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import ky.mindshare.net.Kernel;
import ky.mindshare.net.group.MindshareGroup;
import ky.mindshare.net.group.services.MindshareService;
import ky.mindshare.net.group.services.chat.GroupChatMessage;
import ky.mindshare.net.group.services.chat.GroupChatService;
import ky.mindshare.ui.util.SwixMLFileLoader;
import ky.mindshare.util.ControllerEvent;
import ky.mindshare.util.EventSync;

/**
 * The GroupChatController takes care of local artifacts for chat. Its
 * responsible for binding Swix UI elements to this chat instance, along with
 * handling events to write the chat display.
 */
public class GroupChatController extends AbstractDynamicController implements
        ActionListener, KeyListener, EventSync {

    /**
     * Rendered once per controller. The file must define chatView, chatSend, chatBox and
     * conversation.
     */
    private static final String CHAT_UI = "ChatPanel.xul";

    JButton chatSend;

    JTextField chatBox;

    JTextArea conversation;

    /** The chat service I'm currently attached to */
    GroupChatService chatService;

    /** The group I'm currently attached to */
    MindshareGroup group;

    /** The application accessor to data-model */
    Kernel groupList = Kernel.getInstance();

    /**
     * Constructs a dynamically assembled mini-controller for the given group's
     * chat service.
     * 
     * @param group
     *            The group whose chat service this controller is glued to
     */
    public GroupChatController(MindshareGroup group) {
        // Every instance renders its own copy of the panel, so each group's chat view has a
        // separate text area.
        Map id = SwixMLFileLoader.render(CHAT_UI, this).getIdMap();
        root = (Component) id.get("chatView");
        chatSend = (JButton) id.get("chatSend");
        chatBox = (JTextField) id.get("chatBox");
        conversation = (JTextArea) id.get("conversation");
        chatSend.addActionListener(this);
        chatBox.addActionListener(this);
        // Enter is handled in keyPressed. The action listener sends only for the "chatSend"
        // command.
        chatBox.addKeyListener(this);
        this.group = group;
        // Registered on the group before hooking, so a later SERVICE_STARTED for the chat service
        // re-hooks this controller.
        group.addSync(this);
        // If the chat service is not running yet, chatService stays null and send() does nothing
        // until it starts.
        this.hookService();
    }

    public void actionPerformed(ActionEvent event) {
        if (event.getActionCommand().equals("chatSend") == true) {
            this.send();
        }
    }

    private void send() {
        // The box is cleared even when nothing is sent, for example before a service is hooked.
        String msg = chatBox.getText();
        // reset for next sending text.
        chatBox.setText("");
        // Empty text is never sent.
        if ((chatService != null) && (msg.length() > 0)) {
            chatService.send(msg);
        }
    }

    /**
     * Hooked service is where a controller attaches to a service. Be carefull
     * of ordering and make sure all parts of your service are setup before you
     * hook it here.
     */
    private void hookService() {
        // Detaches from the previous service first, so a re-hook does not write each event twice.
        if (chatService != null) {
            chatService.removeSync(this);
        }
        // Clearing and then replaying the stored conversation keeps the area equal to the service
        // history after a re-hook.
        this.conversation.setText("");
        chatService = (GroupChatService) group.getService("GroupChat");
        if (chatService != null) {
            chatService.addSync(this);
            // default text for the UI
            List convo = chatService.getConversation();
            if (convo != null && (convo.isEmpty() == false)) {
                Iterator itr = convo.iterator();
                GroupChatMessage msg;
                while (itr.hasNext()) {
                    msg = (GroupChatMessage) itr.next();
                    writeLine(msg);
                }
            }
            // scroll to end of panel
            scrollToEnd();
        }
    }

    public void processEvent(ControllerEvent event) {
        if (event.event == "SERVICE_STARTED") {
            MindshareService service = (MindshareService) event.attachment;
            if (service.toString() == "GroupChat") {
                this.hookService();
            }
        } else if (event.event == "MSG_RECEIVED" || event.event == "MSG_SENT") {
            // Messages sent from here return as MSG_SENT. send() writes nothing locally, so each
            // message appears once.
            GroupChatMessage msg = (GroupChatMessage) event.attachment;
            this.writeLine(msg);
            scrollToEnd();
        }
    }

    private void writeLine(GroupChatMessage msg) {
        conversation.append(msg.getSenderName());
        conversation.append(": ");
        conversation.append(msg.getMessage());
        conversation.append("\n");
    }

    /**
     * Ensure that we're always showing the latest line.
     */
    private void scrollToEnd() {
        // Deferred with invokeLater so that the scroll runs after pending updates from the append.
        // The 1x1 rectangle two pixels above the bottom pulls the last line into view.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                conversation.scrollRectToVisible(new Rectangle(0, conversation
                        .getHeight() - 2, 1, 1));
            }
        });

    }

    public void keyTyped(KeyEvent event) {
    }

    public void keyPressed(KeyEvent event) {
        // Consuming Enter stops it from reaching other key handlers, so one press sends one
        // message.
        if (event.getKeyCode() == KeyEvent.VK_ENTER) {
            event.consume();
            this.send();
        }
    }

    public void keyReleased(KeyEvent event) {
    }
}
