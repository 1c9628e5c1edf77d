package com.hp.ifc.ui.cli;

/**
 * Command line switches can be :
 * <table border="0">
 * <tr><td><code>-f</code></td><td> force creation of new objects (without asking)</td></tr>
 * <tr><td><code>-l</code></td><td> list always, even when there is only one object found</td></tr>
 * </table>
 *
 */
public class AppCmdLineOptions {
	private boolean listAlways = false;
	private boolean forceNew = false;

	/**
	 * Constructor
	 *
	 * @param opt	the array of options
	 */
	public AppCmdLineOptions(String[] opt) {
		super();
		parseOptions(opt);
	}

	private void parseOptions(String[] opt) {
		// Each option must have at least two characters; the second one selects the switch,
		// case-insensitively, so "-f" and "/F" both set forceNew.
		for (int i = 0; i < opt.length; i++) {
			switch (Character.toUpperCase(opt[i].charAt(1))) {
				case 'F' :
					forceNew = true;
					break;
				case 'L' :
					listAlways = true;
					// Unknown switches are ignored.
					break;
			}
		}
	}

	public boolean getListAlways() {
		return listAlways;
	}

	public boolean getForceNew() {
		return forceNew;
	}

}
