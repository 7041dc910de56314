package com.velrerix.stopwatch;

import javax.microedition.lcdui.Graphics;

/**
 * Base for screens that share the controller and session. Subclasses supply painting, starting,
 * init, key and refresh handling.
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

    public abstract void start();

    public abstract void init();

    public abstract void onKey(int keyCode,long time);
    
    public abstract void refresh();
    
    
}
