/*
 * Runs the application as a state machine on one worker thread: run reads the static currentState
 * every sleepMillis milliseconds and performs that state's action, usually showing a screen or
 * alert and then calling changeState. changeState is a compare-and-set on currentState that also
 * restarts the state timer and unpauses the canvas. The loop, MessageAlert and other listeners can
 * all request transitions, and only a request made from the expected state takes effect. init
 * builds the settings, storage, commands and screens that later states use. Background work runs
 * as three states: prepare, collectResult, then a branch on the stored result.
 */
package com.velrerix.stopwatch;

import com.siemens.mp.game.Light;
import com.siemens.mp.resource.Resource;

import com.velrerix.framework.Settings;
import com.velrerix.framework.utils.LocalizedStrings;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Application core: owns display loop, state machine, settings and menu creation.
 */
public class StopwatchApp implements Runnable {

    /**
     * Every class that branches on the state shares this field; it is -1 before construction, and
     * any negative value makes run leave its loop.
     */
    public static short currentState = -1; // Current application state
    /**
     * At 50 ms per pass, a state that waits for more than 2500 ms stays for roughly 50 passes.
     */
    public static int sleepMillis = 50; // Main loop iteration sleep duration (ms)
    
    /**
     * This thread is started once in the constructor; its run method returns, ending the thread,
     * after currentState goes negative.
     */
    public Thread worker = null; // Main worker thread
    PollingThread pollingThread = null; // Background task thread
    StopwatchCanvas canvas; // User interface
    
   
    Settings settings; // Settings
    Image headIcon; // Header icon
    /**
     * The same page object is passed to the stopwatch, chart, compare and totals screens opened by
     * states 12, 111, 113 and 115.
     */
    RaceData page; // Current stopwatch page
    /**
     * resetStateTimer sets this on every successful changeState, and the timed message states read
     * it through elapsedSinceState.
     */
    public static long stateStartTime; // The start time of current application state
    private MainMenuScreen mainMenu; // Main menu screen
    private OptionsList settingsList; // Settings page
    private SavedSessionsScreen savedSessions; // Page with list of saved stopwatch pages
    private MenuList statisticsMenu; // Statistics menu
    private LocalizedStrings strings; // Localization strings
    private MessageAlert alert; // Message dialog
    private NameForm dialog; // Text form
    /**
     * While this is true, run only sleeps in sleepMillis steps, runs no state action and leaves
     * the state unchanged.
     */
    private boolean paused = false; // True if main loop must be temporary suspended
    /**
     * Every state that builds a message reuses this buffer, and each one clears it with delete(0,
     * length) before appending, so no text carries over from the previous message.
     */
    private StringBuffer textBuffer; // Buffer for alert text messages
    String version; // Application version
    private static Display display; // Application display
    public static StopwatchMIDlet midlet; // Parent MIDlet
    private Command emptyCommand;
    private Command okCommand;
    private Command selectCommand;
    private Command exitCommand;
    private Command backCommand;
    
    /**
     * Creates a new application with canvas and polling thread
     * @param midlet Parent MIDlet
     */
    public StopwatchApp(StopwatchMIDlet midlet) throws Exception {
        // Order matters here: the canvas must exist before changeState, which calls
        // canvas.setPaused, and the state must already be 125 when the worker starts, because
        // run's loop only runs while currentState is above -1.
        StopwatchApp.midlet = midlet;
        display = Display.getDisplay(midlet);
        canvas = new StopwatchCanvas(this); // Rendering canvas
        // This succeeds only because currentState still holds its initial -1, the value passed as
        // checkValue.
        changeState((short) 125, (short) -1);
        pollingThread = new PollingThread(this); // Background tasks
        canvas.setPollingThread(pollingThread);
        // The worker runs this object's run method; init is not called here, and the states that
        // use the screens and alert built by init need those fields set first.
        worker = new Thread(this);
        worker.start();
    }

    /**
     * Sets paused state
     * @param value Paused state
     */
    public void setPaused(boolean value) {
        paused = value;
    }

    /**
     * This is only stored and returned; nothing in this class reads it.
     */
    private boolean ready;
    
    /**
     * Sets loading state
     * @param value Ready state
     */
    public void setReady(boolean value) {
        ready = value;
    }

    /**
     * Gets loading state
     * @return True if all actions to load current screen is finished
     */
    public boolean isReady() {       
        return ready;
    }
    

    /**
     * Initializes application resources
     * @return Initialization result
     */
    public byte init() {
        // A result of 0 means success; any exception at any step returns -4 and leaves the fields
        // after the failing step unset.
        byte code = 0;
        try { 
            
            textBuffer = new StringBuffer();
            settings = new Settings(); // Application settings
            strings = LocalizedStrings.getInstance(); // Localization strings
            SessionStore.init(); // Session store
            page = SessionStore.getCurrent(); // Last used stopwatch page
            
            // The version is cut before the first 'L'
            int cut = midlet.getAppProperty("MIDlet-Version").indexOf('L');
            // For example, a version of "1.2L5" gives cut 3 and version "1.2", while with no 'L'
            // indexOf returns -1 and the whole value is kept; a missing MIDlet-Version attribute
            // makes getAppProperty return null, and the indexOf call then throws into the catch.
            if (cut != -1) {
                version = midlet.getAppProperty("MIDlet-Version").substring(0, cut);
            } else {
                version = midlet.getAppProperty("MIDlet-Version");
            }

            // This runs before the screens and the canvas dialogs are built, so any of them that
            // fetch the shared commands from this object get the created instances; MessageAlert,
            // for one, copies getSelectCommand in its constructor.
            createCommands();
            
            mainMenu = new MainMenuScreen(this);
            settingsList = new OptionsList(this, settings);
            savedSessions = new SavedSessionsScreen(this);
            statisticsMenu = new MenuList(this);
           
            canvas.loadResources();
            canvas.initAlert();
            canvas.initNameForm();
            
            // alert and dialog are taken from the canvas only after initAlert and initNameForm
            // have run.
            alert = canvas.getAlert();
            dialog = canvas.getNameForm();
            
            // The session list is loaded before savedSessions.reload, so the saved-sessions screen
            // is refilled from the freshly loaded list.
            SessionStore.loadSessionList();
            savedSessions.reload();
            
        } catch (Exception e) {
            // The exception itself is discarded, so callers see only the code.
            code = -4;
        } 
        
        return code;

    }
    
    /**
     * Creates Common handler buttons
     */
    private void createCommands() {
        try {
            // The icon is loaded first inside the same try as all five commands, so if the image
            // fails to load, every command field stays null and the exception is swallowed.
            headIcon = Image.createImage("/res/headicon.png"); // Header icon

            // Empty and back share the BACK type and priority 10; select, ok and exit use priority
            // 11, and select and ok carry the centre-key icon.
            emptyCommand = new com.siemens.mp.lcdui.Command("", Command.BACK, 10);
            selectCommand = new com.siemens.mp.lcdui.Command(LocalizedStrings.get(22), Command.OK,
                    11, Resource.getCenterKeyIcon(1));
            okCommand = new com.siemens.mp.lcdui.Command(LocalizedStrings.get(38), Command.SCREEN,
                    11, Resource.getCenterKeyIcon(1));
            exitCommand = new com.siemens.mp.lcdui.Command(LocalizedStrings.get(78), Command.EXIT, 11);
            backCommand = new com.siemens.mp.lcdui.Command(LocalizedStrings.get(81), Command.BACK, 10);
        } catch (Exception e) {
        }
    }

    /**
     * Gets Common "Back" command
     */
    public Command getBackCommand() {
        return backCommand;
    }

    /**
     * Gets Common "Exit" command
     */
    public Command getExitCommand() {
        return exitCommand;
    }

    /**
     * Gets Common "Empty" command
     */
    public Command getEmptyCommand() {
        return emptyCommand;
    }

    /**
     * Gets Common "OK" command
     */
    public Command getOkCommand() {
        return okCommand;
    }

    /**
     * Gets Common "Select" command
     */
    public Command getSelectCommand() {
        return selectCommand;
    }

    /**
     * Sets backlight of the device on/off
     */
    public void updateLight() {
        // Exceptions are ignored here, including the NullPointerException raised while settings is
        // still null before init.
        try {
            if (settings.isIllumination()) {
                Light.setLightOn();
            } else {
                Light.setLightOff();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Gets the current application settings
     * @return Application settings
     */
    public Settings getSettings() {
        return settings;
    }

    /**
     * Gets the settings page
     * @return Settings page
     */
    public OptionsList getSettingsList() {
        return settingsList;
    }

    /**
     * Gets the page with list of saved stopwatch pages
     * @return List of saved stopwatch pages
     */
    public SavedSessionsScreen getSavedSessions() {
        return savedSessions;
    }

    /**
     * Gets the current Display
     * @return Display
     */
    public Display getDisplay() {
        return display;
    }

    /**
     * Main loop
     */
    public void run() {
        // Declared outside the loop so the end state collected in a polling state survives into
        // the next pass, where the following state branches on it. The start value -99 matches
        // neither 4 nor 5.
        byte result = -99;
        try {
            // Each pass runs at most one state action and then sleeps for sleepMillis; states
            // without a case here, such as 7, 24 or 103, only sleep until changeState is called
            // from outside this loop.
            while (StopwatchApp.currentState > -1) {
                if (this.paused) {
                    Thread.sleep(StopwatchApp.sleepMillis);
                } else {
                    switch (StopwatchApp.currentState) {
                        case 5:
                            // The error alert quits the MIDlet from its own listener; state 103
                            // has no case in this loop, so the loop just sleeps there.
                            showInitError();
                            changeState((short) 103, (short) 5);
                            break;
                        case 6:
                            // One-shot states like this show their screen once and move on at
                            // once, so the following state (here 7) is where the loop idles while
                            // the user acts.
                            mainMenu.show();
                            changeState((short) 7, (short) 6);
                            break;
                        case 8:
                            // Only a count of exactly 80 takes the branch to state 18; otherwise
                            // the wizard setting decides between the intro dialog (state 9) and
                            // opening the stopwatch directly (state 12).
                            if (SessionStore.getCount() == 80) {
                                changeState((short) 18, (short) 8);
                            } else {
                                if (this.settings.isWizard()) {
                                    dialog.showIntro();
                                    changeState((short) 9, (short) 8);
                                } else {
                                    changeState((short) 12, (short) 8);
                                }
                            }
                            break;
                        case 10:
                            alert.showInfo(LocalizedStrings.get(45));
                            changeState((short) 11, (short) 10);
                            break;
                        case 11:
                            // Timed message states move on once more than 2500 ms have passed
                            // since entry; for example, entering at 10000 ms and checking at 12550
                            // ms gives 2550. An OK press in MessageAlert makes the same transition
                            // earlier, and whichever caller reaches changeState first wins,
                            // because the other's checkValue no longer matches.
                            if (elapsedSinceState() > 2500L) {
                                changeState((short) 6, (short) 11);
                            }
                            break;
                        case 12:
                            // The session for page is prepared before the canvas opens it in
                            // stopwatch mode, and the input queue is cleared before the canvas
                            // becomes current.
                            SessionStore.initSession(page);
                            canvas.openScreen(page, StopwatchCanvas.MODE_STOPWATCH);
                            canvas.resetInputQueue();
                            display.setCurrent(canvas);
                            changeState((short) 13, (short) 12);
                            break;
                        case 13:
                            // State 13 has no transition here: each pass ticks the canvas and
                            // calls dispatchKey, and the state is left only through changeState
                            // calls made elsewhere.
                            canvas.onTick();
                            canvas.dispatchKey();
                            break;
                        case 14:
                            alert.showInfo(LocalizedStrings.get(15));
                            changeState((short) 15, (short) 14);
                            break;
                        case 15:
                            if (elapsedSinceState() > 2500L) {
                                changeState((short) 6, (short) 15);
                            }
                            break;
                        case 16:
                            textBuffer.delete(0, textBuffer.length());
                            // Task status -3 selects string 27 as the message tail; any other
                            // status selects 39.
                            if (pollingThread.getLastError() == -3) {
                                textBuffer.append(LocalizedStrings.get(26)).
                                        append(LocalizedStrings.get(27));
                            } else {
                                textBuffer.append(LocalizedStrings.get(26)).
                                        append(LocalizedStrings.get(39));
                            }
                            alert.showInfo(textBuffer.toString());
                            changeState((short) 17, (short) 16);
                            break;
                        case 17:
                            if (elapsedSinceState() > 2500L) {
                                changeState((short) 6, (short) 17);
                            }
                            break;
                        case 18:
                            alert.showInfo(LocalizedStrings.get(68));
                            changeState((short) 19, (short) 18);
                            break;
                        case 19:
                            if (elapsedSinceState() > 2500L) {
                                changeState((short) 6, (short) 19);
                            }
                            break;
                        case 21:
                            // This state has no transition, so startClock, onTick and
                            // resetInputQueue repeat on every pass until the state is changed
                            // elsewhere.
                            canvas.startClock();
                            canvas.onTick();
                            canvas.resetInputQueue();
                            break;
                        case 22:
                            canvas.refreshScreen();
                            canvas.onTick();
                            canvas.dispatchKey();
                            break;
                        case 23:
                            // Confirmation states hand the choice to MessageAlert: in state 24,
                            // yes leads to 25 and no leads to 6.
                            alert.showConfirm(LocalizedStrings.get(14));
                            changeState((short) 24, (short) 23);
                            break;
                        case 25:
                            // The canvas is made current before the task starts, and prepare is
                            // retried on every pass until it returns true.
                            canvas.requestRepaint();
                            display.setCurrent(canvas);
                            // Submits the background task of the next state
                            if (pollingThread.prepare()) {
                                changeState((short) 26, (short) 25);
                            }
                            break;
                        case 26:
                            // Collects the task's end state and takes the matching branch
                            result = pollingThread.collectResult();
                            // Only end states 4 and 5 advance. Any other value is consumed and the
                            // state stays here, so the next pass polls again.
                            if (result >= -1 && (result == 4 || result == 5)) {
                                changeState((short) 27, (short) 26);
                            }
                            // The canvas is repainted on every polling pass, whether or not a
                            // result has arrived.
                            canvas.requestRepaint();
                            break;
                        case 27:
                            // Uses the end state stored one pass earlier in state 26. 4 leads to 14
                            // and any other value to 16.
                            if (result == 4) {
                                changeState((short) 14, (short) 27);
                            } else {
                                changeState((short) 16, (short) 27);
                            }
                            break;
                        case 28:
                            // With no saved sessions, state 10 shows string 45 and returns to the
                            // main menu state 6 instead of opening an empty list.
                            if (SessionStore.getCount() > 0) {
                                this.savedSessions.show();
                                changeState((short) 29, (short) 28);
                            } else {
                                changeState((short) 10, (short) 28);
                            }
                            break;
                        case 31:
                            canvas.requestRepaint();
                            display.setCurrent(canvas);
                            // Submits the background task of the next state
                            if (pollingThread.prepare()) {
                                changeState((short) 32, (short) 31);
                            }
                            break;
                        case 32:
                            // Collects the task's end state and takes the matching branch
                            result = pollingThread.collectResult();
                            if (result >= -1 && (result == 4 || result == 5)) {
                                changeState((short) 33, (short) 32);
                            }
                            canvas.requestRepaint();
                            break;
                        case 33:
                            // 4 leads to the statistics menu in state 117. Any other value leads to
                            // the message in state 34.
                            if (result == 4) {
                                changeState((short) 117, (short) 33);
                            } else {
                                changeState((short) 34, (short) 33);
                            }
                            break;
                        case 34:
                            textBuffer.delete(0, textBuffer.length());
                            // Message states 34, 65 and 81 always append string 39 as the tail,
                            // while states 16 and 46 choose between 27 and 39 based on the polling
                            // thread's last error.
                            textBuffer.append(LocalizedStrings.get(40)).
                                    append(LocalizedStrings.get(39));
                            alert.showInfo(textBuffer.toString());
                            changeState((short) 35, (short) 34);
                            break;
                        case 35:
                            if (elapsedSinceState() > 2500L) {
                                changeState((short) 28, (short) 35);
                            }
                            break;
                        case 36:
                            // Renaming (state 36) and creating (state 40, with null) share the
                            // name form, and both wait in state 37.
                            dialog.showNameEdit(SavedSessionsScreen.getChosenName());
                            changeState((short) 37, (short) 36);
                            break;
                        case 38:
                            // In state 39, yes starts the task in state 41 and no returns to the
                            // list state 28.
                            alert.showConfirm(LocalizedStrings.get(23));
                            changeState((short) 39, (short) 38);
                            break;
                        case 40:
                            dialog.showNameEdit(null);
                            changeState((short) 37, (short) 40);
                            break;
                        case 41:
                            canvas.requestRepaint();
                            display.setCurrent(canvas);
                            // Submits the background task of the next state
                            if (pollingThread.prepare()) {
                                changeState((short) 42, (short) 41);
                            }
                            break;
                        case 42:
                            // Collects the task's end state and takes the matching branch
                            result = pollingThread.collectResult();
                            if (result >= -1 && (result == 4 || result == 5)) {
                                changeState((short) 43, (short) 42);
                            }
                            canvas.requestRepaint();
                            break;
                        case 43:
                            if (result == 5) {
                                // 5 branches on the polling thread's status: -5 goes to 48, -6
                                // goes to 49, and any other status goes to 46. 4 goes to 44.
                                if (pollingThread.getLastError() == -5) {
                                    changeState((short) 48, (short) 43);
                                } else if (pollingThread.getLastError() == -6) {
                                    changeState((short) 49, (short) 43);
                                } else {
                                    changeState((short) 46, (short) 43);
                                }
                            } else {
                                changeState((short) 44, (short) 43);
                            }
                            break;
                        case 44:
                            alert.showInfo(LocalizedStrings.get(41));
                            changeState((short) 45, (short) 44);
                            break;
                        case 45:
                            if (elapsedSinceState() > 2500L) {
                                changeState((short) 28, (short) 45);
                            }
                            break;
                        case 46:
                            textBuffer.delete(0, textBuffer.length());
                            if (pollingThread.getLastError() == -3) {
                                textBuffer.append(LocalizedStrings.get(42)).
                                        append(LocalizedStrings.get(27));
                            } else {
                                textBuffer.append(LocalizedStrings.get(42)).
                                        append(LocalizedStrings.get(39));
                            }
                            alert.showInfo(textBuffer.toString());
                            changeState((short) 47, (short) 46);
                            break;
                        case 47:
                            if (elapsedSinceState() > 2500L) {
                                // After a failure message, control returns to state 40, which
                                // reopens the name form with a null name.
                                changeState((short) 40, (short) 47);
                            }
                            break;
                        case 48:
                            // Statuses -5 and -6 from state 43 get their own strings, 47 and 77,
                            // but share the wait state 50 and its return to 40.
                            alert.showInfo(LocalizedStrings.get(47));
                            changeState((short) 50, (short) 48);
                            break;
                        case 49:
                            alert.showInfo(LocalizedStrings.get(77));
                            changeState((short) 50, (short) 49);
                            break;
                        case 50:
                            if (elapsedSinceState() > 2500L) {
                                changeState((short) 40, (short) 50);
                            }
                            break;
                        case 51:
                            // In state 52, yes starts the task at state 53 and no returns to state
                            // 28.
                            alert.showConfirm(LocalizedStrings.get(63));
                            changeState((short) 52, (short) 51);
                            break;
                        case 53:
                            canvas.requestRepaint();
                            display.setCurrent(canvas);
                            // Submits the background task of the next state
                            if (pollingThread.prepare()) {
                                changeState((short) 54, (short) 53);
                            }
                            break;
                        case 54:
                            // Collects the task's end state and takes the matching branch
                            result = pollingThread.collectResult();
                            if (result >= -1 && (result == 4 || result == 5)) {
                                changeState((short) 55, (short) 54);
                            }
                            canvas.requestRepaint();
                            break;
                        case 55:
                            // A result of 5 shows string 67 through state 65; any other result
                            // shows string 65 and then returns to state 28 if sessions remain, or
                            // to state 6 if none do.
                            if (result == 5) {
                                changeState((short) 65, (short) 55);
                            } else {
                                changeState((short) 61, (short) 55);
                            }
                            break;
                        case 56:
                            // In state 57, yes starts the task at state 58 and no returns to state
                            // 28.
                            alert.showConfirm(LocalizedStrings.get(64));
                            changeState((short) 57, (short) 56);
                            break;
                        case 58:
                            canvas.requestRepaint();
                            display.setCurrent(canvas);
                            // Submits the background task of the next state
                            if (pollingThread.prepare()) {
                                changeState((short) 59, (short) 58);
                            }
                            break;
                        case 59:
                            // Collects the task's end state and takes the matching branch
                            result = pollingThread.collectResult();
                            if (result >= -1 && (result == 4 || result == 5)) {
                                changeState((short) 60, (short) 59);
                            }
                            canvas.requestRepaint();
                            break;
                        case 60:
                            // A result of 5 joins the same message path as state 55 (state 65);
                            // any other result shows string 66 and returns to state 6.
                            if (result == 5) {
                                changeState((short) 65, (short) 60);
                            } else {
                                changeState((short) 63, (short) 60);
                            }
                            break;
                        case 61:
                            alert.showInfo(LocalizedStrings.get(65));
                            changeState((short) 62, (short) 61);
                            break;
                        case 62:
                            if (elapsedSinceState() > 2500L) {
                                // The count is checked when the wait ends, so it reflects whatever
                                // the preceding task left in the store.
                                if (SessionStore.getCount() > 0) {
                                    changeState((short) 28, (short) 62);
                                } else {
                                    changeState((short) 6, (short) 62);
                                }
                            }
                            break;
                        case 63:
                            alert.showInfo(LocalizedStrings.get(66));
                            changeState((short) 64, (short) 63);
                            break;
                        case 64:
                            if (elapsedSinceState() > 2500L) {
                                changeState((short) 6, (short) 64);
                            }
                            break;
                        case 65:
                            textBuffer.delete(0, textBuffer.length());
                            textBuffer.append(LocalizedStrings.get(67)).
                                    append(LocalizedStrings.get(39));
                            alert.showInfo(textBuffer.toString());
                            changeState((short) 66, (short) 65);
                            break;
                        case 66:
                            if (elapsedSinceState() > 2500L) {
                                changeState((short) 28, (short) 66);
                            }
                            break;
                        case 71:
                            // The two entries into the settings list differ only in the flag
                            // passed to show, true from state 71 and false from state 75, and both
                            // wait in state 72.
                            settingsList.show(true);
                            changeState((short) 72, (short) 71);
                            break;
                        case 73:
                            // In state 74, yes starts the task at state 76 and no returns to state
                            // 6.
                            alert.showConfirm(LocalizedStrings.get(23));
                            changeState((short) 74, (short) 73);
                            break;
                        case 75:
                            settingsList.show(false);
                            changeState((short) 72, (short) 75);
                            break;
                        case 76:
                            canvas.requestRepaint();
                            display.setCurrent(canvas);
                            // Submits the background task of the next state
                            if (pollingThread.prepare()) {
                                changeState((short) 77, (short) 76);
                            }
                            break;
                        case 77:
                            // Collects the task's end state and takes the matching branch
                            result = pollingThread.collectResult();
                            if (result >= -1 && (result == 4 || result == 5)) {
                                changeState((short) 78, (short) 77);
                            }
                            canvas.requestRepaint();
                            break;
                        case 78:
                            // 4 applies the backlight setting right away, before the
                            // confirmation message is shown.
                            if (result == 4) {
                                updateLight();
                                changeState((short) 79, (short) 78);
                            } else {
                                changeState((short) 81, (short) 78);
                            }
                            break;
                        case 79:
                            alert.showInfo(LocalizedStrings.get(24));
                            changeState((short) 80, (short) 79);
                            break;
                        case 80:
                            if (elapsedSinceState() > 2500L) {
                                changeState((short) 6, (short) 80);
                            }
                            break;
                        case 81:
                            textBuffer.delete(0, textBuffer.length());
                            textBuffer.append(LocalizedStrings.get(26)).
                                    append(LocalizedStrings.get(39));
                            alert.showInfo(textBuffer.toString());
                            changeState((short) 82, (short) 81);
                            break;
                        case 82:
                            if (elapsedSinceState() > 2500L) {
                                changeState((short) 6, (short) 82);
                            }
                            break;
                        case 91:
                            textBuffer.delete(0, textBuffer.length());
                            // Six localized strings are joined by newlines into one text for the
                            // form's message view; the last piece has no trailing newline.
                            textBuffer.append(LocalizedStrings.get(50)).append("\n").
                                    append(LocalizedStrings.get(51)).append("\n").
                                    append(LocalizedStrings.get(52)).append("\n").
                                    append(LocalizedStrings.get(53)).append("\n").
                                    append(LocalizedStrings.get(54)).append("\n").
                                    append(LocalizedStrings.get(86));
                            // The message and about forms in this part of the loop show through
                            // dialog and then wait in the next state number (92, 96, 120, 122,
                            // 124).
                            dialog.showMessage(textBuffer.toString());
                            changeState((short) 92, (short) 91);
                            break;
                        case 95:
                            dialog.showAbout();
                            changeState((short) 96, (short) 95);
                            break;
                        case 102:
                            alert.showConfirm(LocalizedStrings.get(85));
                            changeState((short) 103, (short) 102);
                            break;
                        case 111:
                            // Unlike state 12, these screen-opening states switch state before
                            // clearing input and making the canvas current; each following state
                            // (112, 114, 116) then only ticks and dispatches keys.
                            canvas.openScreen(page, StopwatchCanvas.MODE_CHART);
                            changeState((short) 112, (short) 111);
                            canvas.resetInputQueue();
                            display.setCurrent(canvas);
                            break;
                        case 112:
                            canvas.onTick();
                            canvas.dispatchKey();
                            break;
                        case 113:
                            canvas.openScreen(page, StopwatchCanvas.MODE_COMPARE);
                            changeState((short) 114, (short) 113);
                            canvas.resetInputQueue();
                            display.setCurrent(canvas);
                            break;
                        case 114:
                            canvas.onTick();
                            canvas.dispatchKey();
                            break;
                        case 115:
                            canvas.openScreen(page, StopwatchCanvas.MODE_TOTALS);
                            changeState((short) 116, (short) 115);
                            canvas.resetInputQueue();
                            display.setCurrent(canvas);
                            break;
                        case 116:
                            canvas.onTick();
                            canvas.dispatchKey();
                            break;
                        case 117:
                            // There is no transition here, so show is called again on every pass
                            // until another caller changes the state.
                            statisticsMenu.show();
                            break;
                        case 119:
                            textBuffer.delete(0, textBuffer.length());
                            textBuffer.append(LocalizedStrings.get(55)).append("\n").
                                    append(LocalizedStrings.get(56));
                            dialog.showMessage(textBuffer.toString());
                            changeState((short) 120, (short) 119);
                            break;
                        case 121:
                            textBuffer.delete(0, textBuffer.length());
                            textBuffer.append(LocalizedStrings.get(57)).append("\n").
                                    append(LocalizedStrings.get(58));
                            dialog.showMessage(textBuffer.toString());
                            changeState((short) 122, (short) 121);
                            break;
                        case 123:
                            textBuffer.delete(0, textBuffer.length());
                            textBuffer.append(LocalizedStrings.get(59)).append("\n").
                                    append(LocalizedStrings.get(60));
                            dialog.showMessage(textBuffer.toString());
                            changeState((short) 124, (short) 123);
                            break;
                        case 125:
                            // States 125 to 131 only call canvas handlers, and this loop changes
                            // none of them.
                            this.canvas.handleNextScreen();
                            break;
                        case 126:
                            this.canvas.handleSplashKey();
                            break;
                        case 127:
                            this.canvas.handleSplashTimeout();
                            break;
                        case 128:
                            this.canvas.handleDdLogoKey();
                            break;
                        case 129:
                            this.canvas.handleDdLogoTimeout();
                            break;
                        case 130:
                            this.canvas.handleAppLogoKey();
                            break;
                        case 131:
                            this.canvas.handleAppLogoTimeout();
                            break;
                        default:
                    }
                    // The sleep follows every state action, so a run of one-shot states advances
                    // one step per 50 ms pass at the default setting.
                    Thread.sleep(StopwatchApp.sleepMillis);
                }
            }
            
            // Once the state drops below 0 the loop ends. The polling thread is woken once more,
            // and run waits for that thread to finish before returning.
            pollingThread.prepare();
            pollingThread.join();
        } catch (Exception e) {
            // Any exception, whether in a state action or in sleep, ends the loop here and skips
            // the final prepare and join.
            e.printStackTrace();
        }
    }

    /**
     * Resets internal application timer
     */
    static public void resetStateTimer() {
        // This is static, like currentState, because there is one state machine; changeState calls
        // it on each successful switch, and the timed states measure against it.
        stateStartTime = System.currentTimeMillis();
    }

    /**
     * Gets elapsed time since last resetStateTimer()
     * @return Elapsed time in milliseconds
     */
    static public long elapsedSinceState() {
        // For example, a state entered at 40000 ms and checked at 42600 ms gives 2600, which is
        // past the 2500 ms threshold of the message states.
        return System.currentTimeMillis() - stateStartTime;
    }

    /**
     * Switches application wrapper to a new state
     * @param value New state
     * @param checkValue Expected current application state
     * @return True if the current state matched checkValue and was switched
     */
    synchronized boolean changeState(short value, short checkValue) {
        // This is a compare-and-set under this object's lock: when the loop and MessageAlert both
        // try changeState(6, 11), the first call sets 6, and the second finds 6 != 11 and returns
        // false without touching the timer or the canvas.
        if (checkValue == StopwatchApp.currentState) {
            StopwatchApp.currentState = value;
            resetStateTimer();
            // Each successful transition also unpauses the canvas, which is why the canvas must
            // exist before the first call.
            canvas.setPaused(false);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows initialization error
     */
    private void showInitError() {
        // The alert is built fresh with literal English text, not through LocalizedStrings or
        // MessageAlert, so it works without the localization strings or the shared alert.
        Alert errorAlert = new Alert(null);
        final com.siemens.mp.lcdui.Command ok = new com.siemens.mp.lcdui.Command("OK", Command.SCREEN, 11,
                Resource.getCenterKeyIcon(1));
        final com.siemens.mp.lcdui.Command cancel = new com.siemens.mp.lcdui.Command("", Command.BACK, 12);
        errorAlert.setTitle("Error");
        errorAlert.setTimeout(Alert.FOREVER);
        errorAlert.setString("Could not load application. Initialization error");
        errorAlert.addCommand(ok);
        errorAlert.setCommandListener(new CommandListener() {

            public void commandAction(Command command, Displayable displayable) {
                // Only ok is added to the alert, so it is the command that reaches this listener,
                // and it quits the MIDlet.
                if (command == ok || command == cancel) {
                    midlet.quit();
                }
            }
        });
        Display.getDisplay(midlet).setCurrent(errorAlert);
    }
}
