/*
 * Drives a single form instance that is rebuilt in place for the about screen, the intro text,
 * plain messages and editing a session name. getInstance builds it once; each show method strips
 * every item and all four commands, appends its own items and commands, sets the title and puts
 * the form on the display. Commands and item changes come back to this same instance, and
 * commandAction branches on the app's current state rather than on which show method ran last.
 * During name editing, itemStateChanged marks the name as edited, validateName checks the trimmed
 * text against the listed session names, and saveName renames the selected session through
 * SessionStore.
 */
package com.velrerix.stopwatch;

import com.siemens.mp.lcdui.Displayable;
import com.siemens.mp.lcdui.Form;
import com.siemens.mp.lcdui.TextField;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

import com.velrerix.framework.utils.LocalizedStrings;

/**
 * One shared form for the about, intro, message and name-edit screens. Each show method clears
 * items and commands before adding its own.
 */
public class NameForm extends Form implements CommandListener, ItemStateListener {

    private StopwatchApp controller;
    private StopwatchCanvas canvas;
    private Display display;
    private static Spacer spacer;
    private static TextField nameField;
    private static StringItem messageItem;
    private static Command nextCommand;
    private static Command saveCommand;
    private static Command startCommand;
    private static Command cancelCommand;
    /**
     * Passed as the name field's maximum size; isValidName does not check length itself.
     */
    private static int maxNameLength = 30;
    private static NameForm instance = null;
    /**
     * Characters rejected by isValidName; each one is compared as a char against every character
     * of the name.
     */
    private static byte[] forbiddenChars = new byte[]{',', '\"', '/', '\\', '?', '*', ':', '>', '<', '|', 13};
    // whether name was edited or not
    boolean nameEdited;
    private ImageItem wizardImage;

    /**
     * Built once in the constructor from six localized lines joined by newlines, and shown by
     * showIntro.
     */
    private StringBuffer introText;
    /**
     * Name the edit started from; validateName accepts any text equal to it ignoring case without
     * further checks.
     */
    private StringBuffer originalName;

    private NameForm(String title, StopwatchApp controller, StopwatchCanvas sc, Display display) {
        super(title);

        this.controller = controller;
        this.display = display;
        this.canvas = sc;
        // The static fields are assigned here, so they only hold values once getInstance has
        // created the form.
        nameField = new TextField(LocalizedStrings.get(46), null, maxNameLength, TextField.ANY);
        messageItem = new StringItem(null, null);
        try {
            // If loading the image throws, the exception is dropped and wizardImage stays null.
            wizardImage = new ImageItem(null, Image.createImage("/res/wizard.jpg"), ImageItem.LAYOUT_DEFAULT, null);
        } catch (Exception e) {
        }

        // All four commands come from the controller; commandAction tells them apart by identity.
        nextCommand = controller.getEmptyCommand();
        saveCommand = controller.getOkCommand();
        startCommand = controller.getSelectCommand();
        cancelCommand = controller.getBackCommand();
        spacer = new Spacer(200, 5);

        introText = new StringBuffer();
        originalName = new StringBuffer();

        introText.append(LocalizedStrings.get(71)).append("\n");
        introText.append(LocalizedStrings.get(72)).append("\n");
        introText.append(LocalizedStrings.get(73)).append("\n");
        introText.append(LocalizedStrings.get(74)).append("\n");
        introText.append(LocalizedStrings.get(75)).append("\n");
        introText.append(LocalizedStrings.get(76));
    }

    /**
     * Only the first call's arguments are used; later calls return the existing form whatever they
     * pass.
     */
    public static NameForm getInstance(StopwatchApp controller, Display d, StopwatchCanvas sc) {
        if (instance == null) {
            instance = new NameForm(LocalizedStrings.get(0), controller, sc, d);
            Displayable.setHeadlineIcon(instance, controller.headIcon);

        }
        return instance;
    }

    public void showNameEdit(String currentName) {
        // A null name skips the rebuild and only shows the form again with its current items and
        // text, leaving nameEdited as it was.
        if (currentName != null) {
            deleteAll();
            this.removeCommand(startCommand);
            this.removeCommand(nextCommand);
            this.removeCommand(cancelCommand);
            this.removeCommand(saveCommand);
            nameField.setString(currentName);
            originalName.delete(0, originalName.length());
            originalName.append(currentName);
            // Reset before the field is appended, so only changes made after this point set the
            // flag through itemStateChanged.
            nameEdited = false;
            append(nameField);
            this.addCommand(saveCommand);
            this.addCommand(cancelCommand);
            this.setCommandListener(instance);
            this.setItemStateListener(instance);
            this.setTitle(LocalizedStrings.get(0));
        }
        display.setCurrent(this);
    }

    public void showAbout() {
        deleteAll();
        this.removeCommand(saveCommand);
        this.removeCommand(startCommand);
        this.removeCommand(cancelCommand);
        this.removeCommand(nextCommand);
        // The about image is read from the canvas at call time, so it shows whatever
        // aboutComposite holds then.
        appendStaticItem(new ImageItem(null, canvas.aboutComposite, ImageItem.LAYOUT_DEFAULT, null));
        this.addCommand(nextCommand);
        this.setCommandListener(instance);
        this.setTitle(LocalizedStrings.get(5));
        display.setCurrent(this);
    }

    public void showIntro() {
        deleteAll();
        this.removeCommand(saveCommand);
        this.removeCommand(nextCommand);
        this.removeCommand(cancelCommand);
        this.removeCommand(startCommand);
        append(spacer);
        append(wizardImage);
        messageItem.setText(introText.toString());
        append(messageItem);
        this.addCommand(startCommand);
        this.addCommand(nextCommand);
        this.setCommandListener(instance);
        this.setTitle(LocalizedStrings.get(0));
        display.setCurrent(this);

    }

    public void showMessage(String message) {
        deleteAll();
        this.removeCommand(saveCommand);
        this.removeCommand(startCommand);
        this.removeCommand(cancelCommand);
        this.removeCommand(nextCommand);
        messageItem.setText(message);
        append(messageItem);
        this.addCommand(nextCommand);
        this.setCommandListener(instance);
        this.setTitle(LocalizedStrings.get(4));
        display.setCurrent(this);

    }

    public void commandAction(Command c, javax.microedition.lcdui.Displayable d) {
        // Each branch passes a state number followed by the state it was handled in; a command
        // with no matching branch, or any other state, does nothing.
        switch (StopwatchApp.currentState) {

            case 9:
                if (c == startCommand) {
                    controller.changeState((short) 12, (short) 9);
                    return;
                }
                if (c == nextCommand) {
                    controller.changeState((short) 6, (short) 9);
                    return;
                }
                break;



            case 37:
                if (c == saveCommand) {
                    controller.changeState((short) 41, (short) 37);
                    return;
                }

                if (c == nextCommand) {
                    // nameEdited picks the next state: 38 after any change to the field, 28 if it
                    // was never touched.
                    if (nameEdited) {
                        controller.changeState((short) 38, (short) 37);
                    } else {
                        controller.changeState((short) 28, (short) 37);
                    }
                    return;
                }



                if (c == cancelCommand) {
                    controller.changeState((short) 28, (short) 37);
                    return;
                }
                break;


            case 92:
                if (c == startCommand || c == nextCommand) {
                    controller.changeState((short) 6, (short) 92);
                    return;
                }
                break;

            case 96:
                if (c == nextCommand) {
                    controller.changeState((short) 6, (short) 96);
                    return;
                }
                break;

            case 120:
                if (c == startCommand || c == nextCommand) {
                    controller.changeState((short) 117, (short) 120);
                    return;
                }
                break;

            case 122:
                if (c == startCommand || c == nextCommand) {
                    controller.changeState((short) 117, (short) 122);
                    return;
                }
                break;

            case 124:
                if (c == startCommand || c == nextCommand) {
                    controller.changeState((short) 117, (short) 124);
                    return;
                }
                break;



        }

    }

    public void itemStateChanged(Item item) {
        // Only in state 37 does a change to the name field set the flag; it stays set until
        // showNameEdit runs with a non-null name.
        switch (StopwatchApp.currentState) {
            case 37:
                if (item == nameField) {
                    nameEdited = true;
                    return;
                }

        }

    }

    public byte validateName() {
        byte r = 0;
        // Returns 0 at once when the trimmed text equals the starting name ignoring case, so a
        // pure case change passes. Example: original "Run" and new text " run " give 0.
        if (originalName.toString().equalsIgnoreCase(nameField.getString().trim())) {
            return r;
        }
        if (!isValidName(nameField.getString().trim())) {
            r = -5;
        }
        // The duplicate check runs after the character check and overwrites r, so a name that is
        // both invalid and already listed returns -6.
        if (SessionStore.containsName(nameField.getString().trim())) {
            r = -6;
        }
        return r;
    }

    public byte saveName() {
        // The session renamed is the one picked earlier through SessionStore.select.
        return SessionStore.renameSession(nameField.getString().trim());
    }

    public static boolean isValidName(String name) {
        // Null, empty and whitespace-only names are rejected; otherwise the untrimmed name is
        // scanned, so surrounding spaces pass.
        if (name == null || name.trim().length() == 0) {
            return false;
        }
        int length = name.length();
        char chars[] = new char[length];
        name.getChars(0, length, chars, 0);

        boolean valid = true;
        // Returns false at the first forbidden character found, e.g. "a/b" stops at index 1.
        for (int i = 0; i < chars.length; i++) {
            for (int j = 0; j < forbiddenChars.length; j++) {
                if (chars[i] == forbiddenChars[j]) {
                    valid = false;
                    chars = null;
                    return valid;
                }
            }
        }
        chars = null;
        return valid;
    }

    public static NameForm getCurrent() {
        return instance;
    }
}
