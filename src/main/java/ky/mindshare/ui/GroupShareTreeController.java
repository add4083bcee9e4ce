/*
 * Finds the tree with ID GroupShareTree and attaches a FileDropListener to it on construction.
 */
package ky.mindshare.ui;

import javax.swing.JTree;

import ky.mindshare.ui.util.FileDropListener;

import org.swixml.SwingEngine;

public class GroupShareTreeController {
    JTree groupShareTree;
    
    public GroupShareTreeController(SwingEngine swix){
        groupShareTree = (JTree) swix.getIdMap().get("GroupShareTree");
        new FileDropListener(groupShareTree);
    }
}
