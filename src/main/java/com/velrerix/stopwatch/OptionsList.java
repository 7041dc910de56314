/*
 * Shows three on/off settings as a multiple-choice list and writes them back to Settings. show
 * fills the entries and, when asked, marks them from the stored values; the select command copies
 * the marks into selected before changing state, and applySelection later turns those flags into
 * stored bytes and saves them.
 */
package com.velrerix.stopwatch;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import com.velrerix.framework.Settings;
import com.velrerix.framework.utils.LocalizedStrings;

public class OptionsList extends List implements CommandListener {

    private StopwatchApp controller = null;
    private Settings options = null;
    private static Command selectCommand;
    private static Command backCommand;
    /**
     * One flag per list entry in append order: illumination, wizard, daylight.
     */
    private boolean selected[];

    public OptionsList(StopwatchApp c, Settings s) {
        super(null, List.MULTIPLE);
        controller = c;
        options = s;
        selected = new boolean[3];
        setCommandListener(this);
        selectCommand = c.getOkCommand();
        backCommand = c.getBackCommand();

        setTitle(LocalizedStrings.get(3));
        addCommand(selectCommand);
        addCommand(backCommand);
        com.siemens.mp.lcdui.Displayable.setHeadlineIcon(this, c.headIcon);

    }

    public void show(boolean load) throws Exception {
        deleteAll();
        append(LocalizedStrings.get(80), null);
        append(LocalizedStrings.get(70), null);
        append(LocalizedStrings.get(84), null);
        // With load false the stored values are not read and no marks are set here.
        if (load) {
            selected[0] = options.getValue(Settings.ILLUMINATION_CELL);
            selected[1] = options.getValue(Settings.WIZARD_CELL);
            selected[2] = options.getValue(Settings.DAYLIGHT_CELL);
            setSelectedFlags(selected);
        }
        controller.getDisplay().setCurrent(this);

    }

    public byte applySelection() {
        // Writes 1 or 0 for each flag, then returns the result of options.save(); any exception
        // gives -4. It reads only selected, so it reflects the marks copied by the last select
        // command.
        byte r = 0;
        try {
            if (selected[0]) {
                options.setValue(Settings.ILLUMINATION_CELL, (byte) 1);
            } else {
                options.setValue(Settings.ILLUMINATION_CELL, (byte) 0);
            }
            if (selected[1]) {
                options.setValue(Settings.WIZARD_CELL, (byte) 1);
            } else {
                options.setValue(Settings.WIZARD_CELL, (byte) 0);
            }
            if (selected[2]) {
                options.setValue(Settings.DAYLIGHT_CELL, (byte) 1);
            } else {
                options.setValue(Settings.DAYLIGHT_CELL, (byte) 0);
            }

            r = options.save();
        } catch (Exception e) {
            r = -4;
        }
        return r;
    }

    public void commandAction(Command c, Displayable d) {

        switch (StopwatchApp.currentState) {

            case 72:
                if (c == backCommand) {
                    controller.changeState((short) 6, (short) 72);
                    return;
                }

                if (c == selectCommand) {
                    // Copied before the state change so applySelection sees the marks as they were
                    // when select was pressed.
                    this.getSelectedFlags(selected);
                    controller.changeState((short) 76, (short) 72);
                    return;
                }
                break;
        }
    }

}
