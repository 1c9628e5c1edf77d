package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.CommandBarToolsEnum;

/**
 * The Publish Action is used to publish information within the Application.
 */
public class FilePublishAction extends AbstractAction {
	/**
	 * Create a new Action.
	 * @see com.hp.ifc.ui.CommandBarToolsEnum.java
	 */
	public FilePublishAction() {
		// Uses the "export" image. Has no execute override here.
		super(CommandBarToolsEnum.cbFilePublish, 281479263092737L,
			281479263092739L, "export");
	}
}
