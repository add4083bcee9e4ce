/*
 * Draws each buddy-list node with the default tree renderer, then sets the icon, font and color by
 * node type and builds an HTML tooltip. Members get an online or offline icon, and offline members
 * show in gray italics. An online member's tooltip lists each peer URI and an online-since line.
 * Groups show the group icon, their name, a rendezvous note and their group ID URI, in bold when
 * joined while connected and in gray while disconnected. The icons are static fields that every
 * constructor call reloads, so all renderers use the icons from the most recently passed engine.
 */
package ky.mindshare.ui.buddylist;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import ky.mindshare.net.Kernel;
import ky.mindshare.net.group.MindshareGroup;
import ky.mindshare.net.group.MindshareGroupMember;
import ky.mindshare.ui.util.SwixMLFileLoader;

import net.jxta.peer.PeerID;

import org.swixml.SwingEngine;

/**
An method to render items in the buddy list. imagery here
 */

public class BuddyListTreeRenderer extends DefaultTreeCellRenderer
{
	private Color lightBlue;
	
	private static Kernel kernel = Kernel.getInstance();
	
	private static ImageIcon online = null;
	private static ImageIcon away = null;
	private static ImageIcon offline = null;
	private static ImageIcon group = null;
	
	public BuddyListTreeRenderer(SwingEngine engine)
	{
		super();
		this.lightBlue = new Color(153, 204, 255);
		
		online = SwixMLFileLoader.getIcon(engine, "online.png");
		offline = SwixMLFileLoader.getIcon(engine, "offline.png");
		away = SwixMLFileLoader.getIcon(engine, "away.png");
		group = SwixMLFileLoader.getIcon(engine, "group.png");
	}
	
	// escapes text taken from peers before it goes into the html tooltip
	private static String escapeHtml(String text)
	{
		if(text == null)
			return null;
		// The ampersand is replaced first so the entities added by the later replacements are not
		// escaped again; "<a&b>" becomes "&lt;a&amp;b&gt;".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
			boolean expanded, boolean isLeaf, int row, boolean focused)
	{
		// The superclass call resets text, icon and colors for this node; the hidden root keeps
		// that default look and returns at once.
		super.getTreeCellRendererComponent(tree, value, selected, expanded, isLeaf, row, focused);
		
		// if the root, be special.
		if(tree.getModel().getRoot() == value)
		{
			return this;
		}
		else
		{
			// Only the tooltip is built here; the visible label is the text the superclass set
			// from the node.
			StringBuffer buf = new StringBuffer();
			buf.append("<html>");
						
			// online members in default text, offline ones in italics
			if(value instanceof MindshareGroupMember)
			{
				MindshareGroupMember member = (MindshareGroupMember)value;
				// The font is reset to plain first because one renderer component is reused for
				// every cell, so an italic or bold font from the previous cell would otherwise
				// carry over.
				this.setFont(this.getFont().deriveFont(Font.PLAIN, this.getFont().getSize()));
				
				buf.append("<b>");
				buf.append(escapeHtml(member.getUserName()));
				buf.append(":</b> ");
				
				if(!member.isOnline())
				{
					this.setIcon(offline);
					this.setForeground(Color.LIGHT_GRAY);
					setFont(getFont().deriveFont(Font.ITALIC, getFont().getSize()));					
				}
				else
				{
					buf.append("online");
					
					Iterator pi = member.getOnlinePeers().iterator();
                	while(pi.hasNext())
                	{
                		buf.append("<br><b>At:</b> ");
                		PeerID pid = (PeerID)pi.next();
                		buf.append(pid.toURI());
                	}
                	
                	buf.append("<br>");
					buf.append(member.getOnlineSinceString());
					
					this.setIcon(online);
					this.getFont();
					this.setForeground(Color.BLACK);				
				}						
			}
			else if(value instanceof MindshareGroup)
			{
				this.setIcon(group);
				
				MindshareGroup groupy = (MindshareGroup)value;
				
					buf.append(escapeHtml(groupy.getName()));
					if (groupy.getPeerGroupManager().isRDV())
					{
						buf.append(" <b>(Active RDV)</b> ");
					}
					
					buf.append("<br>");
					buf.append(groupy.getPeerGroupManager().getGroupID().toURI());
					// default text
					if(kernel.isConnected())
					{
						if(groupy.getState() == "JOINED")
							this.setFont(getFont().deriveFont(Font.BOLD, getFont().getSize()));
						else
							this.setFont(getFont().deriveFont(Font.PLAIN, this.getFont().getSize()));
					}
					else
						this.setForeground(Color.LIGHT_GRAY);
			}
			
			// Selected cells always get black text on a light blue background (153, 204, 255),
			// overriding the gray set for offline members or disconnected groups.
			if(selected)
			{
				this.setForeground(Color.BLACK);
				this.setBackgroundSelectionColor(lightBlue);
				this.setBorderSelectionColor(Color.GRAY);
			}
			
			
			buf.append("</html>");
			// The tooltip shows because the controller registered the tree with the
			// ToolTipManager.
			this.setToolTipText(buf.toString());
		}
				
		return this;
	}
}
