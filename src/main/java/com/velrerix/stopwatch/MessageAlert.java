/*
 * Keeps one shared alert that shows either an info message with a single OK command or a yes/no
 * confirmation, and turns the chosen command into a transition of the application's state machine.
 * getInstance creates the alert on its first call, with localized yes and no commands, and borrows
 * the app's select command as OK. showInfo and showConfirm swap the command set, set the text and
 * make the alert current, with no timeout. commandAction branches on StopwatchApp.currentState
 * rather than on anything held by the alert. Each transition passes that state as the expected
 * value, so a press that arrives after the main loop has left the state has no effect.
 */
package com.velrerix.stopwatch;

import com.siemens.mp.resource.Resource;

import com.velrerix.framework.utils.LocalizedStrings;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Dialog alert class
 */
public class MessageAlert extends Alert implements CommandListener {

    /**
     * The first getInstance call creates this; the app and display passed then are kept for the
     * life of the instance, and later calls ignore their arguments.
     */
    private static MessageAlert instance = null; // Current instance

    /**
     * These are static but assigned in the constructor, so they are set once along with instance;
     * commandAction tells the buttons apart by reference with ==.
     */
    private static Command yesCommand;
    private static Command noCommand;
    private static Command okCommand;

    private StopwatchApp app;
    private Display display;

    /**
     * Creates new instance of alert
     * @param title Default title
     * @param app Parent application
     * @param display Parent display
     */
    private MessageAlert(String title, StopwatchApp app, Display display) {
        super(title);
        this.app = app;
        this.display = display;
        // Yes uses the OK type with priority 1 and the centre-key icon, and No uses the BACK type
        // with priority 2, so the device can map them to its positive and negative keys.
        yesCommand = new com.siemens.mp.lcdui.Command(
                LocalizedStrings.get(8),
                Command.OK,
                1, Resource.getCenterKeyIcon(1));
        noCommand = new com.siemens.mp.lcdui.Command(LocalizedStrings.get(9),
                Command.BACK, 2);
        // This reads the app's command field, which createCommands fills during StopwatchApp.init;
        // an alert built before that would hold null here.
        okCommand = app.getSelectCommand();
    }

    /**
     * Gets instance of alert
     * @param app Parent application
     * @param display Parent display
     * @return Current instance
     */
    public static MessageAlert getInstance(StopwatchApp app, Display display) {
        // This is not synchronized, so the null check and the assignment assume getInstance is
        // first called from one thread.
        if (instance == null) {
            instance = new MessageAlert(LocalizedStrings.get(0), app, display);
        }

        return instance;
    }

    /**
     * Shows confirmation dialog
     * @param message Heading text
     */
    public void showConfirm(String message) {
        // okCommand is removed first so a confirmation never shows an OK left by an earlier
        // showInfo; yes and no are added without being removed, which MIDP treats as a no-op when
        // they are already present.
        this.removeCommand(okCommand);
        this.setType(AlertType.CONFIRMATION);
        this.setTimeout(Alert.FOREVER);
        this.addCommand(yesCommand);
        this.addCommand(noCommand);
        this.setString(null);
        // Once created through getInstance, instance and this are the same object, so
        // commandAction below receives the presses.
        this.setCommandListener(instance);
        this.setString(message);
        display.setCurrent(instance);
    }

    /**
     * Shows message alert
     * @param message Heading text
     */
    public void showInfo(String message) {
        // All three commands are removed before OK is added again, so an info alert that follows a
        // confirmation shows OK alone.
        this.removeCommand(okCommand);
        this.removeCommand(yesCommand);
        this.removeCommand(noCommand);
        this.setType(AlertType.INFO);
        this.setTimeout(Alert.FOREVER);
        this.setString(null);
        this.setString(message);
        this.addCommand(okCommand);
        this.setCommandListener(this);
        display.setCurrent(instance);
    }

    /**
     * Each branch passes the state it handles as checkValue. For example, in state 11 an OK press
     * calls changeState(6, 11); if the main loop has already moved to 6 after its 2500 ms wait,
     * currentState is 6, the check fails and the press changes nothing.
     */
    public void commandAction(Command c, Displayable d) {
        switch (StopwatchApp.currentState) {
            case 11:
                if (c == okCommand) {
                    app.changeState((short) 6, (short) 11);
                }
                break;
            case 15:
                if (c == okCommand) {
                    app.changeState((short) 6, (short) 15);
                }
                break;
            case 17:
                if (c == okCommand) {
                    app.changeState((short) 6, (short) 17);
                }
                break;
            case 19:
                if (c == okCommand) {
                    app.changeState((short) 6, (short) 19);
                }
                break;
            case 24:
                if (c == yesCommand) {
                    app.changeState((short) 25, (short) 24);
                } else if (c == noCommand) {
                    app.changeState((short) 6, (short) 24);
                }
                break;
            case 35:
                if (c == okCommand) {
                    app.changeState((short) 28, (short) 35);
                }
                break;
            case 39:
                if (c == yesCommand) {
                    app.changeState((short) 41, (short) 39);
                } else if (c == noCommand) {
                    app.changeState((short) 28, (short) 39);
                }
                break;
            case 45:
                if (c == okCommand) {
                    app.changeState((short) 28, (short) 45);
                }
                break;
            case 47:
                if (c == okCommand) {
                    app.changeState((short) 40, (short) 47);
                }
                break;
            case 50:
                if (c == okCommand) {
                    app.changeState((short) 40, (short) 50);
                }
                break;
            case 52:
                if (c == yesCommand) {
                    app.changeState((short) 53, (short) 52);
                } else if (c == noCommand) {
                    app.changeState((short) 28, (short) 52);
                }
                break;
            case 57:
                if (c == yesCommand) {
                    app.changeState((short) 58, (short) 57);
                } else if (c == noCommand) {
                    app.changeState((short) 28, (short) 57);
                }
                break;
            case 62:
                if (c == okCommand) {
                    // This is the same split as the main loop's timeout for state 62: control goes
                    // back to state 28 when sessions remain, otherwise to state 6.
                    if (SessionStore.getCount() > 0) {
                        app.changeState((short) 28, (short) 62);
                    } else {
                        app.changeState((short) 6, (short) 62);
                    }
                }
                break;
            case 64:
                if (c == okCommand) {
                    app.changeState((short) 6, (short) 64);
                }
                break;
            case 66:
                if (c == okCommand) {
                    app.changeState((short) 28, (short) 66);
                }
                break;
            case 74:
                if (c == yesCommand) {
                    app.changeState((short) 76, (short) 74);
                } else if (c == noCommand) {
                    app.changeState((short) 6, (short) 74);
                }
                break;
            case 80:
                if (c == okCommand) {
                    app.changeState((short) 6, (short) 80);
                }
                break;
            case 82:
                if (c == okCommand) {
                    app.changeState((short) 6, (short) 82);
                }
                break;
            case 103:
                if (c == yesCommand) {
                    // In state 103, yes quits through the MIDlet directly instead of changing
                    // state.
                    StopwatchApp.midlet.quit();
                } else if (c == noCommand) {
                    app.changeState((short) 6, (short) 103);
                }
                break;
            // Presses in any state not listed here are ignored.
            default:
        }
    }
}
