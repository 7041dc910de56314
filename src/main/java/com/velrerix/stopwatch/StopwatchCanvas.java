/*
 * Runs the app's startup sequence of logo screens, hands painting and filtered key presses to the
 * active BaseScreen, and draws a "please wait" progress bar in any other state. Key presses enter
 * through keyPressed into a small ring buffer, and dispatchKey takes one event at a time and
 * routes it according to StopwatchApp.currentState. The splash handlers add the stored
 * lastEventTime to the time elapsed since the last state change, compare the sum with splashDelay
 * or exitDelay, and call app.changeState, swapping the logo image as they go. requestRepaint and
 * paint share the repaintPending flag. loadResources and setPollingThread have to run before the
 * handlers and paint branches that use their fields.
 */
package com.velrerix.stopwatch;

import com.velrerix.framework.utils.LocalizedStrings;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StopwatchCanvas extends Canvas {

    /**
     * Static Variables
     */
    static short splashDelay = 2250;
    /**
     * Compared in handleAppLogoTimeout with the summed elapsed time, in the same units as
     * StopwatchApp.elapsedSinceState(); splashDelay plays the same role for the first two logo
     * states.
     */
    static short exitDelay = 3000;

    private StopwatchApp app;
    private PollingThread pollingThread;
    /**
     * Elapsed time saved when a key handler runs, before the state timer may be reset; the
     * matching timeout handler adds it to the new elapsed time, so the total time on screen counts
     * across the reset.
     */
    public static long lastEventTime;
    private BaseScreen currentScreen;
    private MessageAlert alert;
    private NameForm nameForm;

    /**
     * openScreen uses these four values to choose which screen class to build.
     */
    public static int MODE_STOPWATCH = 0;
    public static byte MODE_CHART = 1;
    public static byte MODE_COMPARE = 2;
    public static byte MODE_TOTALS = 3;
    /**
     * Timestamp of the event last taken by dequeueKey, passed to the screen in states 13 and 22.
     */
    private static long lastKeyTime = 0;

    Font plainSmallFont;
    Font boldSmallFont;
    Font boldFont;

    /**
     * True when no repaint is outstanding: requestRepaint clears it before repainting and paint
     * sets it back in its finally block, so requests made while a paint is running are dropped.
     */
    boolean repaintPending = true;

    int screenWidth;
    int screenHeight;

    int lastKeyCode;
    /**
     * Key code of the event last taken by dequeueKey; dispatchKey filters on it for each state.
     */
    int pendingKeyCode;

    /**
     * Right bound of the progress-bar dots: starts at 22, grows by 10 on each progress-bar paint,
     * and returns to 22 once it reaches 112.
     */
    int dotCount;
    /**
     * Three above the vertical centre, so the 6-pixel dots sit centred in the 10-pixel bar drawn
     * from centre minus 5.
     */
    int dotY;
    int textColor;
    int backgroundColor;

    Display display;
    Image logo;

    /**
     * Each image is loaded in loadResources from the matching /res file.
     */
    Image blankBackground;
    Image blankBackground1;
    Image background;
    Image background1;
    Image leftRightButtons;
    Image leftRightButtons1;
    Image leftButton;
    Image leftButton1;
    Image rightButton;
    Image rightButton1;
    Image upDownButtons;
    Image upDownButtons1;
    Image upButton;
    Image upButton1;
    Image downButton;
    Image downButton1;

    Image timeIcon;
    Image timeIconBlack;
    Image lapIcon;
    Image lapIconBlack;

    Image line1;
    Image line2;
    Image aboutImage;

    Image statisticsBackground;
    Image statisticsBackground1;
    Image trophy;
    Image aboutComposite;

    Image triangle;
    Image tick;

    // Action processing: a ring buffer of five queued key events
    int[] keyQueue = new int[5];
    /**
     * keyQueue, keyActions and keyTimes are parallel arrays indexed by queueHead and queueTail.
     * One slot always stays empty to tell a full queue from an empty one, so at most four events
     * can wait at once.
     */
    byte[] keyActions = new byte[5];
    long[] keyTimes = new long[5];
    byte queueHead;
    byte queueTail;
    private static long lastKeyPressTime = 0;
    /**
     * While queueLocked is set, enqueueKey and dequeueKey leave the queue untouched; the two busy
     * flags let resetInputQueue wait until neither of them is partway through.
     */
    boolean queueLocked = false;
    boolean enqueueBusy = false;
    boolean dequeueBusy = false;
    /**
     * Result of the last dequeueKey call, either the stored action or 103 for no event.
     */
    byte action;
    boolean paused = false;

    public StopwatchCanvas(StopwatchApp app) throws Exception {
        this.app = app;
        display = app.getDisplay();
        // Full-screen mode is set before getWidth and getHeight are read, because a MIDP canvas
        // reports a larger area once full-screen mode is on.
        setFullScreenMode(true);
        try {
            // A failed load leaves logo null; the paint branches for states 125, 126 and 128 then
            // skip the logo.
            logo = Image.createImage("/res/SiemensLogo.png");
        } catch (Exception e) {
        }

        screenWidth = getWidth();
        screenHeight = getHeight();

        // -999 marks that no key has been taken yet; no branch in dispatchKey matches it.
        pendingKeyCode = -999;
        lastKeyCode = -999;
        dotCount = 22;
        dotY = (screenHeight / 2) - 3;
    }

    /**
     * Any exception in the try stops the remaining loads and the colour setup, leaving those
     * fields at their defaults.
     */
    public void loadResources() throws Exception {
        try {
            boldSmallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
            plainSmallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

            background = Image.createImage("/res/bgimage.png");
            background1 = Image.createImage("/res/bgimage1.png");
            triangle = Image.createImage("/res/triangle.png");
            tick = Image.createImage("/res/tick.png");
            upDownButtons = Image.createImage("/res/updown.png");
            upDownButtons1 = Image.createImage("/res/updown1.png");
            upButton = Image.createImage("/res/up.png");
            upButton1 = Image.createImage("/res/up1.png");
            downButton = Image.createImage("/res/down.png");
            downButton1 = Image.createImage("/res/down1.png");
            timeIcon = Image.createImage("/res/time.png");
            timeIconBlack = Image.createImage("/res/time_black.png");
            lapIcon = Image.createImage("/res/lap.png");
            lapIconBlack = Image.createImage("/res/lap_black.png");
            leftRightButtons = Image.createImage("/res/leftright.png");
            leftRightButtons1 = Image.createImage("/res/leftright1.png");
            leftButton = Image.createImage("/res/left.png");
            leftButton1 = Image.createImage("/res/left1.png");
            rightButton = Image.createImage("/res/right.png");
            rightButton1 = Image.createImage("/res/right1.png");
            blankBackground = Image.createImage("/res/bg_blank.png");
            blankBackground1 = Image.createImage("/res/bg_blank1.png");
            line1 = Image.createImage("/res/line1.png");
            line2 = Image.createImage("/res/line2.png");
            aboutImage = Image.createImage("/res/aboutus.png");
            statisticsBackground = Image.createImage("/res/bg_statistics.png");
            statisticsBackground1 = Image.createImage("/res/bg_statistics1.png");
            trophy = Image.createImage("/res/trophy.png");

            // Builds an off-screen image the size of the about picture, draws the picture centred
            // into it, and writes the version string 20 pixels above the bottom edge, starting 25
            // pixels left of centre.
            aboutComposite = Image.createImage(aboutImage.getWidth(), aboutImage.getHeight());
            Graphics g = aboutComposite.getGraphics();
            g.drawImage(aboutImage,
                    aboutImage.getWidth() / 2,
                    aboutImage.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            g.setColor(0x0557a7);
            g.setFont(boldSmallFont);
            g.drawString("Ver " + app.version, (aboutImage.getWidth() / 2) - 25,
                    aboutImage.getHeight() - 20, Graphics.TOP | Graphics.LEFT);
            // Only the composite is kept after this; the source picture is no longer referenced.
            aboutImage = null;

            // White text on a dark blue background, used only by the progress-bar branch of paint.
            textColor = 0xffffff;
            backgroundColor = 0x003366;
        } catch (Exception e) {
        }
    }

    public void setPollingThread(PollingThread pollingThread) {
        this.pollingThread = pollingThread;
    }

    public void initAlert() {
        alert = MessageAlert.getInstance(app, display);
    }

    public void initNameForm() {
        nameForm = NameForm.getInstance(app, display, this);
    }

    public MessageAlert getAlert() {
        return this.alert;
    }

    public NameForm getNameForm() {
        return nameForm;
    }

    /**
     * serviceRepaints makes the caller wait until the requested paint has run, so a state change
     * made just before is drawn before the handler returns.
     */
    void requestRepaint() {
        if (repaintPending) {
            repaintPending = false;
            repaint();
            serviceRepaints();
        }
    }

    /**
     * Only when pollingThread.prepare() returns true does it make this canvas current, restart the
     * state timer and call changeState with 126 and 125; a repaint is requested either way.
     */
    void handleNextScreen() {

        if (pollingThread.prepare()) {
            display.setCurrent(this);
            StopwatchApp.resetStateTimer();

            app.changeState((short) 126, (short) 125);
        }
        requestRepaint();
    }

    /**
     * Result 4 restarts the timer and calls changeState with 127; result 5 calls it with 5. Any
     * other result advances only after splashDelay: for example, an elapsed time of 2400 exceeds
     * 2250, so changeState is called with 128, and if that succeeds the next logo is loaded and
     * the timer restarted.
     */
    void handleSplashKey() {
        byte result = pollingThread.collectResult();
        lastEventTime = StopwatchApp.elapsedSinceState();

        if (result == 4) {
            StopwatchApp.resetStateTimer();
            app.changeState((short) 127, (short) 126);

        } else if (result == 5) {
            app.changeState((short) 5, (short) 126);

        } else {
            if (lastEventTime > splashDelay) {
                if (app.changeState((short) 128, (short) 126)) {

                    StopwatchApp.resetStateTimer();
                    try {
                        logo = Image.createImage("/res/ddlogo.png");
                    } catch (Exception e) {
                    }
                }
            }
        }

        requestRepaint();
    }

    /**
     * The saved time counts toward the delay: a key at 1000 followed by 1300 more in this state
     * gives 2300, which exceeds 2250, so the app moves on with 128. Until then each call handles
     * one queued key through dispatchKey.
     */
    void handleSplashTimeout() {

        if ((StopwatchApp.elapsedSinceState() + lastEventTime) > splashDelay) {
            if (app.changeState((short) 128, (short) 127)) {

                try {
                    logo = Image.createImage("/res/ddlogo.png");
                } catch (Exception e) {
                }

                StopwatchApp.resetStateTimer();
            }
        } else {
            dispatchKey();
        }
        requestRepaint();
    }

    /**
     * Follows the same pattern as handleSplashKey one step later: result 4, or an idle polling
     * thread, restarts the timer and calls changeState with 129; after splashDelay it calls
     * changeState with 130 and loads the app logo.
     */
    void handleDdLogoKey() {
        byte result = pollingThread.collectResult();
        lastEventTime = StopwatchApp.elapsedSinceState();

        // Results below -1 are ignored here, but the screen is still repainted.
        if (result >= -1) {

            if (result == 5) {

                app.changeState((short) 5, (short) 128);

            } else if ((result == 4)
                    || (pollingThread.isIdle())) {
                StopwatchApp.resetStateTimer();
                app.changeState((short) 129, (short) 128);

            } else if (lastEventTime > splashDelay) {

                if (app.changeState((short) 130, (short) 128)) {
                    try {
                        logo = Image.createImage("/res/applogo.png");
                    } catch (Exception e) {
                    }
                    StopwatchApp.resetStateTimer();
                }
            }
        }
        requestRepaint();
    }

    /**
     * Example: a saved 500 plus 1800 elapsed here gives 2300, which exceeds 2250, so changeState
     * is called with 130; otherwise one queued key is dispatched.
     */
    void handleDdLogoTimeout() {

        if ((StopwatchApp.elapsedSinceState() + lastEventTime) > splashDelay) {
            if (app.changeState((short) 130, (short) 129)) {
                try {
                    logo = Image.createImage("/res/applogo.png");
                } catch (Exception e) {
                }
                StopwatchApp.resetStateTimer();
            }
        } else {
            dispatchKey();
        }
        requestRepaint();
    }

    /**
     * This state has no time-based advance, so it stays until the result is 4 or 5 or the polling
     * thread is idle.
     */
    void handleAppLogoKey() {
        byte result = pollingThread.collectResult();

        if (result >= -1) {

            if (result == 5) {
                app.changeState((short) 5, (short) 130);

            } else if ((result == 4)
                    || (pollingThread.isIdle())) {

                // The elapsed time is recorded only when moving to 131, and handleAppLogoTimeout
                // measures exitDelay from it.
                lastEventTime = StopwatchApp.elapsedSinceState();
                app.changeState((short) 131, (short) 130);
            }
        }
        requestRepaint();
    }

    void handleAppLogoTimeout() {

        // Example: a saved 1200 plus 1900 elapsed gives 3100, which exceeds exitDelay of 3000, so
        // changeState is called with 6.
        if ((StopwatchApp.elapsedSinceState() + lastEventTime) > exitDelay) {
            app.changeState((short) 6, (short) 131);
        } else {
            dispatchKey();
        }
        requestRepaint();
    }

    /**
     * A mode other than these four leaves currentScreen unchanged. Each new screen gets init
     * called right after construction.
     */
    public void openScreen(RaceData mRaceData, int mMode) {
        if (mMode == MODE_STOPWATCH) {
            currentScreen = new StopwatchScreen(app, this, mRaceData);
            currentScreen.init();
        } else if (mMode == MODE_CHART) {
            currentScreen = new BarChartScreen(app, this, mRaceData);
            currentScreen.init();
        } else if (mMode == MODE_COMPARE) {
            currentScreen = new CompareScreen(app, this, mRaceData);
            currentScreen.init();
        } else if (mMode == MODE_TOTALS) {
            currentScreen = new LapScreen(app, this, mRaceData);
            currentScreen.init();
        }
    }

    /**
     * Each tick triggers at most one repaint, because requestRepaint skips while a paint is still
     * pending.
     */
    void onTick() {
        requestRepaint();
    }

    /**
     * The screen is started before the state changes from 21 to 22, so the next paint in state 22
     * sees the updated data.
     */
    public void startClock() {
        currentScreen.start();
        app.changeState((short) 22, (short) 21);
    }

    /**
     * Forwards to whichever screen openScreen last built; if none has been built, currentScreen is
     * null.
     */
    public void refreshScreen() {
        currentScreen.refresh();
    }

    /**
     * Takes at most one event per call. A key whose code is not listed for the current state is
     * still removed from the queue and discarded. States 13 and 22 pass the press timestamp to the
     * screen; states 112, 114 and 116 pass 0.
     */
    public void dispatchKey() {
        // When the queue is empty or locked this returns 103, and no branch below runs.
        action = dequeueKey();

        // 100 marks a queued key press
        if (action == 100) {
            switch (StopwatchApp.currentState) {
                case 13:
                    if (pendingKeyCode == -4 || pendingKeyCode == -1
                            || pendingKeyCode == -26) {
                        currentScreen.onKey(pendingKeyCode, lastKeyTime);
                    }
                    break;
                case 22:
                    if (pendingKeyCode == '1' || pendingKeyCode == '3'
                            || pendingKeyCode == '4' || pendingKeyCode == '6'
                            || pendingKeyCode == -4 || pendingKeyCode == -26
                            || pendingKeyCode == -12) {
                        currentScreen.onKey(pendingKeyCode, lastKeyTime);
                    }
                    break;
                case 112:
                    if (pendingKeyCode == -62 || pendingKeyCode == -61
                            || pendingKeyCode == -12 || pendingKeyCode == -4
                            || pendingKeyCode == -26) {
                        currentScreen.onKey(pendingKeyCode, 0);
                    }
                    break;
                case 114:
                    if (pendingKeyCode == -60 || pendingKeyCode == -59
                            || pendingKeyCode == -12 || pendingKeyCode == -4
                            || pendingKeyCode == -26) {
                        currentScreen.onKey(pendingKeyCode, 0);
                    }
                    break;
                case 116:
                    if (pendingKeyCode == -12 || pendingKeyCode == -4
                            || pendingKeyCode == -26) {
                        currentScreen.onKey(pendingKeyCode, 0);
                    }
                    break;
                // In the three waiting states -4 calls changeState with 6 and -12 calls it with
                // 102; any other key is dropped.
                case 127:
                case 129:
                case 131:
                    if (pendingKeyCode == -4) {
                        app.changeState((short) 6, (short) 131);
                    } else if (pendingKeyCode == -12) {
                        app.changeState((short) 102, (short) 131);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Nothing is drawn when the state is negative or the canvas is not shown.
     */
    public synchronized void paint(Graphics g) {

        try {
            if (StopwatchApp.currentState <= -1) {
                return;
            }

            if (isShown()) {
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setFont(boldFont);
                switch (StopwatchApp.currentState) {

                    // These states draw nothing at all, not even a background.
                    case 6:
                    case 12:
                    case 102:
                        break;

                    // These states draw through currentScreen, so openScreen must have been called
                    // first.
                    case 13:
                    case 21:
                    case 22:
                    case 112:
                    case 114:
                    case 116:
                        currentScreen.paint(g);
                        break;

                    // The screen is cleared to white first, then the logo is drawn centred if it
                    // loaded.
                    case 125:
                    case 126:
                    case 128:
                        g.setColor(0xffffff);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        if (logo != null) {
                            g.drawImage(logo, (screenWidth / 2), (screenHeight / 2),
                                    Graphics.HCENTER | Graphics.VCENTER);
                        }
                        break;

                    // No background is filled here; the logo is drawn centred and the triangle at
                    // fixed coordinates of 128 and 172, whatever the screen size.
                    case 127:
                    case 129:
                    case 130:

                        g.drawImage(logo,
                                screenWidth / 2,
                                screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

                        g.drawImage(triangle, 128, 172, Graphics.HCENTER | Graphics.VCENTER);

                        break;

                    case 131:

                        g.drawImage(logo,
                                screenWidth / 2,
                                screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                        g.drawImage(triangle, 128, 172, Graphics.HCENTER | Graphics.VCENTER);

                        break;

                    default:
                        // "please wait" progress bar
                        if (dotCount == 112) {
                            dotCount = 22;
                        }
                        g.setColor(backgroundColor);
                        g.fillRect(0, 0, screenWidth, screenHeight);

                        g.setColor(textColor);
                        g.drawString(LocalizedStrings.get(31),
                                30, (screenHeight / 2) - 40, Graphics.TOP | Graphics.LEFT);

                        // The bar is filled in the text colour; the dots are then drawn in the
                        // background colour, as gaps cut into it.
                        g.fillRect(20, (screenHeight / 2) - 5, 92, 10);

                        g.setColor(backgroundColor);
                        for (int i = 22; i <= dotCount + 10; i += 10) {
                            g.fillRect(i, dotY, 8, 6);
                        }

                        dotCount += 10;
                        break;
                }
            }
        } catch (Exception e) {
            repaintPending = true;
            return;
        } finally {
            // The finally block sets repaintPending again whether paint returns early, completes
            // or throws, so requestRepaint can start the next paint.
            repaintPending = true;
        }
    }

    public void keyPressed(int keyCode) {

        // Each press is tagged with action 100 and the wall-clock time; if the queue is full or
        // locked, enqueueKey returns false and the press is lost.
        lastKeyPressTime = System.currentTimeMillis();
        enqueueKey(keyCode, (byte) 100, lastKeyPressTime);
    }

    /**
     * Repeats and releases are ignored; only presses go through the queue.
     */
    public void keyRepeated(int keyCode) {
    }

    public void keyReleased(int keyCode) {
    }

    // Action processing
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Sets the lock, then yields until neither side is busy before emptying the queue by setting
     * head and tail to 0. Presses that arrive while the lock is held are dropped, not queued.
     */
    public void resetInputQueue() {
        do {
            queueLocked = true;
            Thread.yield();
        } while (dequeueBusy || enqueueBusy);

        queueTail = 0;
        queueHead = 0;
        queueLocked = false;
    }

    private boolean enqueueKey(int keyCode, byte action, long timeInMilliseconds) {
        byte nextTail;
        enqueueBusy = true;
        boolean enqueued = false;

        if (!queueLocked) {
            // Example: with head 0 and tail 3, nextTail is 4, so the event is stored in slot 3 and
            // tail becomes 4; the next press gives nextTail 0, equal to head, and is rejected.
            nextTail = (byte) ((queueTail + 1) % 5);
            if (nextTail != queueHead) {
                keyQueue[queueTail] = keyCode;
                keyActions[queueTail] = action;
                keyTimes[queueTail] = timeInMilliseconds;
                queueTail = nextTail;
                enqueued = true;
            }
        }
        enqueueBusy = false;
        return enqueued;
    }

    /**
     * As side effects it sets pendingKeyCode and lastKeyTime, which dispatchKey reads right after
     * this call; head wraps modulo 5, just as tail does.
     */
    public byte dequeueKey() {
        dequeueBusy = true;
        // 103 means no event was taken from the queue
        byte dequeued = 103;

        if (!queueLocked && (queueHead != queueTail)) {
            pendingKeyCode = keyQueue[queueHead];
            lastKeyTime = keyTimes[queueHead];
            dequeued = keyActions[queueHead];
            queueHead = (byte) ((queueHead + 1) % 5);
        }
        dequeueBusy = false;
        return dequeued;
    }
}
