package com.velrerix.stopwatch;

import javax.microedition.lcdui.Graphics;

/**
 * Base for screens that share the controller and session. Subclasses supply painting, updating,
 * key, lap and reset handling.
 */
public abstract class BaseScreen {

    protected RaceData session;
    protected StopwatchApp controller;
    protected byte mode = 4;

    public BaseScreen(StopwatchApp controller, RaceData session) {

        this.session = session;
        this.controller = controller;
    }

    public abstract void paint(Graphics g);

    public abstract void update();

    public abstract void handleKey();

    public abstract void onLap(int previousTrack,long time);
    
    public abstract void reset();
    
    
}
