/*
 * Lists the sessions held by SessionStore and maps the list's commands to app state changes while
 * StopwatchApp.currentState is 29. reload rebuilds the entries from SessionStore and attaches the
 * Rename, Delete, Delete all and Back commands, and show displays the list. commandAction records
 * the chosen index or name in static fields, which other code reads through getChosenIndex and
 * getChosenName.
 */
package com.velrerix.stopwatch;

import com.siemens.mp.resource.Resource;
import com.velrerix.framework.utils.LocalizedStrings;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class SavedSessionsScreen extends List implements CommandListener {
	private StopwatchApp app;
	private static Command renameCommand;
	private static Command deleteCommand;
	private static Command deleteAllCommand;
	private static Command backCommand;
	private static int selectedIndex;
	private static String selectedName;

	public SavedSessionsScreen(StopwatchApp app) {
		super(null, List.IMPLICIT);
		this.app = app;
		this.setCommandListener(this);
		com.siemens.mp.lcdui.Displayable.setHeadlineIcon(this, app.headIcon);
		renameCommand = new com.siemens.mp.lcdui.Command(LocalizedStrings.get(82), Command.SCREEN, 11,
				Resource.getCenterKeyIcon(1));
		deleteCommand = new com.siemens.mp.lcdui.Command(LocalizedStrings.get(61), Command.SCREEN, 13,
				Resource.getCenterKeyIcon(1));
		deleteAllCommand = new com.siemens.mp.lcdui.Command(LocalizedStrings.get(62), Command.SCREEN, 15,
				Resource.getCenterKeyIcon(1));
		backCommand = app.getEmptyCommand();
	}

	public void reload() {
		super.deleteAll();
		// The loop runs to count, so getNames must return at least that many names.
		int count = SessionStore.getCount();
		String[] names = SessionStore.getNames();
		setTitle(LocalizedStrings.get(44));
		for (int i = 0; i < count; i++) {
			super.append(names[i], null);
		}
		// Only a non-empty list can take a selection at index 0.
		if (count > 0)
			super.setSelectedIndex(0, true);
		// In MIDP, adding a command that is already on the screen has no effect, so repeated
		// reloads do not duplicate these commands.
		addCommand(renameCommand);
		addCommand(deleteCommand);
		addCommand(deleteAllCommand);
		addCommand(backCommand);
	}

	public void show() {
		// The ready flag is set by the main menu before it opens saved sessions and by Select
		// here, and when set it moves the highlight back to the first entry.
		if (app.isReady())
			super.setSelectedIndex(0, true);
		app.getDisplay().setCurrent(this);
	}

	public static int getChosenIndex() {
		return selectedIndex;
	}

	public static String getChosenName() {
		return selectedName;
	}

	public void commandAction(Command command, Displayable displayable) {
		// Cleared on every command, so getChosenName is non-null only right after Rename.
		selectedName = null;
		try {
			if (StopwatchApp.currentState <= -1)
				return;
			switch (StopwatchApp.currentState) {
			case 29:
				if (command == SELECT_COMMAND) {
					// The index is kept in a static field, so getChosenIndex still returns it
					// after this screen is replaced.
					selectedIndex = super.getSelectedIndex();
					this.app.setReady(true);
					this.app.changeState((short) 31, (short) 29);
				} else if (command == renameCommand) {
					selectedName = super.getString(super.getSelectedIndex());
					// Rename and Delete mark the store's current session before switching state;
					// Delete all switches without selecting.
					SessionStore.select(super.getSelectedIndex());
					this.app.changeState((short) 36, (short) 29);
				} else if (command == deleteCommand) {
					SessionStore.select(super.getSelectedIndex());
					this.app.changeState((short) 51, (short) 29);
				} else if (command == deleteAllCommand) {
					this.app.changeState((short) 56, (short) 29);
				} else if (command == backCommand)
					this.app.changeState((short) 6, (short) 29);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
