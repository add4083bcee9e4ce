package ky.mindshare.ui;

import java.awt.Component;

/**
 * I use DynamicControllers to aid in updating dynamic user interface elements
 * like the chat and filesharing views.
 */
public class AbstractDynamicController {
	protected Component root;
	/**
	 * Subclasses assign root; until one does, this returns null.
	 */
	public Component getPanel(){
		return this.root;
	}
}
