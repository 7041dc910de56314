/*
 * Shows an implicit list of three statistics entries and turns a selection, the help command or
 * back into an app state change. show makes the list current and moves the app state;
 * commandAction then acts only while StopwatchApp.currentState is 118, matching the selected
 * entry's text against the same localized strings used to build the list.
 */
package com.velrerix.stopwatch;

import com.siemens.mp.resource.Resource;
import com.velrerix.framework.utils.LocalizedStrings;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Statistics menu of a saved session: lap totals, compare laps and lap chart
 */
public class MenuList extends List implements CommandListener {
    private StopwatchApp app = null;
    /**
     * Static, so the commands of the last list built are the ones commandAction compares against.
     */
    private static Command backCommand;
    private static Command helpCommand;
    private static String selectedItem;

    public MenuList(StopwatchApp app) {
        super(null,List.IMPLICIT);
        this.app = app;
        this.setCommandListener(this);
        // Sets a device-specific headline icon from app.headIcon on this list.
        com.siemens.mp.lcdui.Displayable.setHeadlineIcon(this, app.headIcon);

        backCommand = app.getEmptyCommand();
        helpCommand =
            new com.siemens.mp.lcdui.Command(LocalizedStrings.get(4), Command.HELP, 10, Resource.getCenterKeyIcon(1));

        setTitle(LocalizedStrings.get(2));
        append(LocalizedStrings.get(18), null);
        append(LocalizedStrings.get(17), null);
        append(LocalizedStrings.get(19), null);
        addCommand(backCommand);
        addCommand(helpCommand);
    }

    /**
     * When the app is ready, the selection goes back to the first entry before the list is shown
     * and the state change is requested.
     */
    public void show() throws Exception {
        if (app.isReady()) {
            this.setSelectedIndex(0, true);
        }
        app.getDisplay().setCurrent(this);
        app.changeState((short) 118, (short) 117);
    }

    public void commandAction(Command c, Displayable s){
        // Reset on each command; it is set again only in state 118.
        selectedItem = null;
        try {
            if (StopwatchApp.currentState <= -1) {
                return;
            }
            switch (StopwatchApp.currentState) {
                case 118:
                    // Entries are matched by their displayed text, not their index, so each
                    // localized entry string must differ from the others.
                    selectedItem = this.getString(this.getSelectedIndex());

                    // Select and back clear the app's ready flag before changing state; help does
                    // not.
                    if(c == List.SELECT_COMMAND){
                        app.setReady(false);
                        
                        if( LocalizedStrings.get(18).equals( (selectedItem) )){
                            app.changeState((short) 115, (short) 118);
                        } else if( LocalizedStrings.get(17).equals( (selectedItem) )){
                            app.changeState((short) 113, (short) 118);
                        } else if( LocalizedStrings.get(19).equals( (selectedItem) )){
                            app.changeState((short) 111, (short) 118);
                        }
                        return;
                    } else if (c == backCommand){
                        app.setReady(false);

                        app.changeState((short) 28, (short) 118);
                    }  else if (c == helpCommand){

                        // Help leads to a separate state for each entry; nothing happens if no
                        // entry text matches.
                        if( LocalizedStrings.get(18).equals( (selectedItem) )){
                            app.changeState((short) 119, (short) 118);
                        } else if( LocalizedStrings.get(17).equals( (selectedItem) )){
                            app.changeState((short) 121, (short) 118);
                        } else if( LocalizedStrings.get(19).equals( (selectedItem) )){
                            app.changeState((short) 123, (short) 118);
                        }
                        return;
                    }

                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            // Any exception during a command is printed and the list stays as it is.
            ex.printStackTrace();
        }
    }

}
