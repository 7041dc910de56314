/*
 * Runs background jobs on its own thread: the loop polls StopwatchApp.currentState every 100 ms
 * and, for the states it knows, claims the job with changeState((byte) 1) and runs the matching
 * method. Each job stores its result code in lastError and ends with changeState((byte) 4) on 0 or
 * (byte) 5 otherwise. Storage jobs call SessionStore and reload the saved-sessions screen only
 * when every step returned 0. The thread starts itself in the constructor.
 */
package com.velrerix.stopwatch;

import com.velrerix.framework.StateThread;

/**
 * Hilo de tareas en segundo plano
 */
public class PollingThread extends StateThread {
    private StopwatchApp app = null;
    public static byte status = 0;

    public PollingThread(StopwatchApp app){
        this.app = app;
        // start is called only after app is stored, since the loop's jobs read it.
        start();
    }

    private void initData() throws Exception {
        // Startup order is app.init, then loading settings, then updateLight; a nonzero result at
        // either step ends the chain with state 5 and keeps that code in lastError.
        lastError = this.app.init();
        //Error init
        if (lastError != 0) {
            changeState((byte) 5);
        } else {
            lastError = app.getSettings().load();

            if (lastError == 0) {
                app.updateLight();
                changeState((byte) 4);
            } else {
                changeState((byte) 5);
            }
        }
    }

    private void saveSession() {
        // The list is saved only if the session save returned 0, and the saved-sessions screen is
        // reloaded only when both succeed.
        lastError = SessionStore.saveSession(false);
        if (lastError == 0) {
            lastError = SessionStore.saveSessionList();
        }
        if (lastError == 0) {
            app.getSavedSessions().reload();
            changeState((byte) 4);
        } else {
            changeState((byte) 5);
        }
    }

    public void loadSession() {
        // The session to load is looked up from the index chosen on the saved-sessions screen.
        lastError = SessionStore.loadSession(SessionStore.getId(SavedSessionsScreen.getChosenIndex()));
        if (lastError == 0) {
            changeState((byte) 4);
        } else {
            changeState((byte) 5);
        }
    }

    public void renameSession() {
        // Only the codes -5 and -6 stop the rename here; any other validation result goes on to
        // saveName.
        lastError = NameForm.getCurrent().validateName();

        if (lastError == -5 ||
           lastError == -6)
        {
            changeState((byte) 5);
        } else {
            lastError = NameForm.getCurrent().saveName();
            if (lastError == 0) {
                lastError = SessionStore.saveSessionList();
            }
            if (lastError == 0) {
                app.getSavedSessions().reload();
                changeState((byte) 4);
            } else {
                changeState((byte) 5);
            }
        }
    }

    public void deleteSession(){
        // The session list is written only after the delete returned 0.
        lastError = SessionStore.deleteSession();
        if (lastError == 0) {
            lastError = SessionStore.saveSessionList();
        }
        if (lastError == 0) {
            app.getSavedSessions().reload();
            changeState((byte) 4);
        } else {
            changeState((byte) 5);
        }
    }

    public void deleteAllSessions(){
        // Unlike a single delete, no separate list save follows deleteAll.
        lastError = SessionStore.deleteAll();
        if (lastError == 0) {
            app.getSavedSessions().reload();
            changeState((byte) 4);
        } else {
            changeState((byte) 5);
        }
    }

    public void saveSettings(){
        // The result of applySelection alone decides the final state.
        lastError = app.getSettingsList().applySelection();
        if (lastError == 0) {
            changeState((byte) 4);
        } else {
            changeState((byte) 5);
        }
    }

    public void run(){
        // The loop ends once currentState turns negative. An exception ends the running task
        // with -4 and state 5, and the loop goes on.
        while (StopwatchApp.currentState > -1){
            try {

                // The sleep and waitWhileIdle pace the loop; a state with no case is simply polled
                // again on the next pass.
                Thread.sleep(100L);
                waitWhileIdle();

                switch(StopwatchApp.currentState) {
                    case 26:
                        // If changeState((byte) 1) returns false the job is skipped this pass, and
                        // it can run on a later pass while currentState is unchanged.
                        if (changeState((byte) 1)) {
                            saveSession();
                        }
                        break;
                    case 32:
                        if (changeState((byte) 1)) {
                            loadSession();
                        }
                        break;
                    case 42:
                        if (changeState((byte) 1)) {
                            renameSession();
                        }
                        break;
                    case 54:
                        if (changeState((byte) 1)) {
                            deleteSession();
                        }
                        break;
                    case 59:
                        if (changeState((byte) 1)) {
                            deleteAllSessions();
                        }
                        break;
                    case 77:
                        if (changeState((byte) 1)) {
                            saveSettings();
                        }
                        break;
                    // These three states share the startup job.
                    case 126:
                    case 128:
                    case 130:
                        if (changeState((byte) 1)) {
                            initData();
                        }
                        break;
                    default:
                        ;

                }
            } catch (Exception ex) {
                // -4 is the result stored when any job throws.
                lastError = -4;
                changeState((byte) 5);
            }
        }
    }
}
