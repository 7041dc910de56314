/*
 * Presents the stopwatch's main menu as an implicit list of six localized entries with icons, and
 * turns a choice into a state change on the app. The constructor fills the list once, and show
 * makes it the current screen. commandAction reacts only while StopwatchApp.currentState is 7. It
 * matches the selected entry's text against the same LocalizedStrings keys used to build the list,
 * then calls changeState with a target state and 7.
 */
package com.velrerix.stopwatch;

import com.velrerix.framework.utils.LocalizedStrings;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class MainMenuScreen extends List implements CommandListener {
	private StopwatchApp app = null;
	private static Command exitCommand;
	private static String selectedName;
	private Image[] icons;

	public MainMenuScreen(StopwatchApp app) {
		super(null, List.IMPLICIT);
		this.app = app;
		this.setCommandListener(this);
		com.siemens.mp.lcdui.Displayable.setHeadlineIcon(this, app.headIcon);
		exitCommand = app.getExitCommand();
		icons = new Image[6];
		// Loading stops at the first image that throws, so that icon and every later one stay null
		// and their entries show no image.
		try {
			icons[0] = Image.createImage("/res/newsession.png");
			icons[1] = Image.createImage("/res/viewstatistics.png");
			icons[2] = Image.createImage("/res/settings.png");
			icons[3] = Image.createImage("/res/help.png");
			icons[4] = Image.createImage("/res/about.png");
			icons[5] = Image.createImage("/res/quit.png");
		} catch (Exception e) {
		}
		super.setTitle(LocalizedStrings.get(0));
		super.append(LocalizedStrings.get(1), icons[0]);
		super.append(LocalizedStrings.get(2), icons[1]);
		super.append(LocalizedStrings.get(3), icons[2]);
		super.append(LocalizedStrings.get(4), icons[3]);
		super.append(LocalizedStrings.get(5), icons[4]);
		super.append(LocalizedStrings.get(78), icons[5]);
		addCommand(exitCommand);
	}

	public void show() {
		app.getDisplay().setCurrent(this);
	}

	public void commandAction(Command command, Displayable displayable) {
		selectedName = null;
		try {
			if (StopwatchApp.currentState <= -1)
				return;
			switch (StopwatchApp.currentState) {
			default:
				break;
			case 7:
				// The entry is identified by its label, so two entries with equal localized text
				// would both resolve to the first matching branch.
				selectedName = super.getString(super.getSelectedIndex());
				if (command == SELECT_COMMAND) {
					if (LocalizedStrings.get(1).equals(selectedName)) {
						this.app.changeState((short) 8, (short) 7);
					} else if (LocalizedStrings.get(2).equals(selectedName)) {
						// This sets the ready flag that SavedSessionsScreen.show reads to move its
						// selection back to the first entry.
						this.app.setReady(true);
						this.app.changeState((short) 28, (short) 7);
					} else if (LocalizedStrings.get(3).equals(selectedName)) {
						this.app.changeState((short) 71, (short) 7);
					} else if (LocalizedStrings.get(4).equals(selectedName)) {
						this.app.changeState((short) 91, (short) 7);
					} else if (LocalizedStrings.get(5).equals(selectedName)) {
						this.app.changeState((short) 95, (short) 7);
					} else if (LocalizedStrings.get(78).equals(selectedName)) {
						this.app.changeState((short) 102, (short) 7);
					}
				} else if (command == exitCommand) {
					// The Exit command leads to state 102, the same as the exit entry.
					this.app.changeState((short) 102, (short) 7);
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
