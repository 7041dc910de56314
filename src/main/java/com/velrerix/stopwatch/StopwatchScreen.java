/*
 * Runs the live stopwatch: elapsed time since start and, for each of four tracks, the last lap
 * time and lap count. init resets labels and counters, start sets the start time and the per-track
 * lap marks, onKey records laps into session through SessionStore while StopwatchApp.currentState
 * is 22, refresh rebuilds the text from session, and paint draws the char arrays that init and
 * refresh prepared. Text is filled in place into reused char arrays through two StringBuffers,
 * with explicit lengths kept for the label arrays.
 */
package com.velrerix.stopwatch;

import com.velrerix.framework.utils.LocalizedStrings;
import com.velrerix.framework.utils.Slots;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Pantalla cronómetro
 */
public class StopwatchScreen extends BaseScreen {

  private int screenWidth;
  private int screenHeight;
  private int textColor;

  /**
   * Each holds an 11-char time text made by formatTime and is filled only once its track has a
   * lap.
   */
  private char[] lapTime0Chars;
  private char[] lapTime1Chars;
  private char[] lapTime2Chars;
  private char[] lapTime3Chars;
  /**
   * Eight-char buffers for the lap label followed by a count; only the first textLenN chars are
   * valid.
   */
  private char[] count0Chars;
  private char[] count1Chars;
  private char[] count2Chars;
  private char[] count3Chars;
  private char[] elapsedChars;

  private StopwatchCanvas resources;
  private String title;
  private String startLabel;
  private String stopLabel;
  private String backLabel;

  private int hours,minutes,seconds,millis;
  private int trackIndex = 0;
  /**
   * lapMarkN is the time the current lap of track N started; a lap's duration is the key time
   * minus this mark.
   */
  private long startTime,now,elapsed,lapMark0,lapMark1,lapMark2,lapMark3;

  /**
   * Set when any lap is recorded in state 22 and cleared when -1 or -26 is pressed in state 13; it
   * picks the state the back keys lead to.
   */
  private boolean lapRecorded;

  private StringBuffer timeBuffer;
  private StringBuffer countBuffer;

  private int lapCount0,lapCount1,lapCount2,lapCount3;
  /**
   * Valid lengths of the countNChars arrays, needed because the arrays are reused and may still
   * hold longer, older text past the end.
   */
  private int textLen0,textLen1,textLen2,textLen3;
  private String lapLabel;

  public StopwatchScreen(StopwatchApp app, StopwatchCanvas resources, RaceData session) {
    super(app, session);
    this.resources = resources;
    //tiempo lap mostrado
    lapTime0Chars = new char[11];
    lapTime1Chars = new char[11];
    lapTime2Chars = new char[11];
    lapTime3Chars = new char[11];
    //contadores laps
    count0Chars = new char[8];
    count1Chars = new char[8];
    count2Chars = new char[8];
    count3Chars = new char[8];

    elapsedChars = new char[11];

    timeBuffer = new StringBuffer();
    countBuffer = new StringBuffer();
  }

  /**
   * Resets the shown data: daylight picks the text color, counters go to 0, the clock shows zero
   * time, and every count label becomes lapLabel followed by a space and 0.
   */
  public void init(){
    screenWidth = resources.getWidth();
    screenHeight = resources.getHeight();

    if( super.controller.settings.isDaylight() ){
      textColor = 0;
    } else {
      textColor = 16777215;
    }
    //Resetear contadores de vueltas
    lapCount3 = 0;
    lapCount2 = 0;
    lapCount1 = 0;
    lapCount0 = 0;
    formatTime(0L, elapsedChars);
    resources.setTitle(LocalizedStrings.get(0));
    //titulo
    title = LocalizedStrings.get(0);
    lapLabel = LocalizedStrings.get(11);
    //etiquetas contadores
    countBuffer.delete(0, countBuffer.length());
    countBuffer.append(lapLabel).append(" ").append(0);
    // All four labels have the same text at this point, so one buffer fills them all.
    textLen0 = textLen1 = textLen2 = textLen3 = countBuffer.length();
    countBuffer.getChars(0, countBuffer.length(), count0Chars, 0);
    countBuffer.getChars(0, countBuffer.length(), count1Chars, 0);
    countBuffer.getChars(0, countBuffer.length(), count2Chars, 0);
    countBuffer.getChars(0, countBuffer.length(), count3Chars, 0);

    //labels
    startLabel = LocalizedStrings.get(12);
    stopLabel = LocalizedStrings.get(13);
    backLabel = LocalizedStrings.get(83);
  }

  /**
   * All lap marks start at startTime, so the first lap on each track is measured from the
   * stopwatch start.
   */
  public void start(){
    startTime = System.currentTimeMillis();
    lapMark0 = startTime;
    lapMark1 = startTime;
    lapMark2 = startTime;
    lapMark3 = startTime;
  }

  /**
   * Recomputes the text for each of the four tracks from session: getCode gives the lap count and
   * the child at count - 1 is the latest lap. Any exception ends this refresh early and is
   * ignored, leaving fields already updated as they are.
   */
  public void refresh(){
    //reconstruimos estado -> tiempo y laps
    try {
        //millis desde el inicio
        elapsed = (now = System.currentTimeMillis()) - startTime;
        formatTime(elapsed, elapsedChars);

        //Reconstruir último tiempo de cada track
        trackIndex = 0;
        lapCount0 = session.tracks[trackIndex].getCode();

        // With no laps the lap-time array is left untouched and paint shows a fixed zero time
        // instead.
        if (lapCount0 > 0){
            //último tiempo lap en forma char array
            formatTime(session.tracks[trackIndex].getChild(lapCount0-1).getTime(), lapTime0Chars);
        }

        countBuffer.delete(0, countBuffer.length());
        countBuffer.append(lapLabel).append(" ").append(lapCount0);
        textLen0 = countBuffer.length();
        countBuffer.getChars(0, textLen0, count0Chars, 0);

        trackIndex = 1;
        lapCount1 = session.tracks[trackIndex].getCode();

        if (lapCount1 > 0){
            //último tiempo lap en forma char array
            formatTime(session.tracks[trackIndex].getChild(lapCount1-1).getTime(), lapTime1Chars);
        }

        countBuffer.delete(0, countBuffer.length());
        countBuffer.append(lapLabel).append(" ").append(lapCount1);
        textLen1 = countBuffer.length();
        countBuffer.getChars(0, textLen1, count1Chars, 0);

        trackIndex = 2;
        lapCount2 = session.tracks[trackIndex].getCode();

        if (lapCount2 > 0){
            //último tiempo lap en forma char array
            formatTime(session.tracks[trackIndex].getChild(lapCount2-1).getTime(), lapTime2Chars);
        }

        countBuffer.delete(0, countBuffer.length());
        countBuffer.append(lapLabel).append(" ").append(lapCount2);
        textLen2 = countBuffer.length();
        countBuffer.getChars(0, textLen2, count2Chars, 0);

        trackIndex = 3;
        lapCount3 = session.tracks[trackIndex].getCode();

        if (lapCount3 > 0){
            //último tiempo lap en forma char array
            formatTime(session.tracks[trackIndex].getChild(lapCount3-1).getTime(), lapTime3Chars);
        }

        countBuffer.delete(0, countBuffer.length());
        countBuffer.append(lapLabel).append(" ").append(lapCount3);
        textLen3 = countBuffer.length();
        countBuffer.getChars(0, textLen3, count3Chars, 0);

    } catch (Exception exx) {
    }
  }
  /** key */
  public void onKey(int action, long now){
    // Keys are handled by app state: in 13, -1 or -26 clear lapRecorded and move to 21 while -12
    // or -4 move to 6; in 22, number keys 1, 3, 4 and 6 record laps for tracks 0 to 3; other
    // states ignore keys.
    switch(StopwatchApp.currentState){
        case 13:
            //Pausar o salir
            switch (action) {
                case -1:
                case -26:
                    lapRecorded = false;
                    super.controller.changeState((short) 21, (short) 13);
                    break;
                case -12:
                case -4:
                    super.controller.changeState((short) 6, (short) 13);
                    break;
                default:
                    ;
            }
            break;
        case 22:
            //Nueva vuelta en el track
            switch (action) {
                case Canvas.KEY_NUM1:
                    // The lap time is the key's timestamp minus the track's last mark, e.g. a mark
                    // at 10000 and a key at 25500 give 15500 ms; the mark then moves to now so the
                    // next lap starts here.
                    SessionStore.addLap(session, 0, (now - lapMark0));
                    lapMark0 = now;
                    lapRecorded = true;
                    break;
                case Canvas.KEY_NUM3:
                    SessionStore.addLap(session, 1, (now - lapMark1));
                    lapMark1 = now;
                    lapRecorded = true;
                    break;
                case Canvas.KEY_NUM4:
                    SessionStore.addLap(session, 2, (now - lapMark2));
                    lapMark2 = now;
                    lapRecorded = true;
                    break;
                case Canvas.KEY_NUM6:
                    SessionStore.addLap(session, 3, (now - lapMark3));
                    lapMark3 = now;
                    lapRecorded = true;
                    break;
                case -4:
                case -12:
                    // Back keys go to state 23 if a lap was recorded since -1 or -26 was last
                    // pressed in state 13, else to 6.
                    if(lapRecorded){
                        super.controller.changeState((short) 23, (short) 22);
                    } else {
                        super.controller.changeState((short) 6, (short) 22);
                    }
                    break;
                default:
                    ;
            }
            break;
        default:
    }
  }

  /**
   * Draws the background for the daylight setting, the header, the elapsed clock, then for each
   * track its last lap time and lap label, and finally the buttons for the current state.
   */
  public void paint(Graphics g) {
    if( super.controller.settings.isDaylight() ) {
        //Fondo bitmap
        g.drawImage(resources.background1, 0, 0, Graphics.TOP | Graphics.LEFT);
    }else{
        g.drawImage(resources.background, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    g.setColor(textColor);
    //Cabecera
    g.drawString(title, 66, 2, Graphics.TOP | Graphics.HCENTER);
    //reloj
    g.setFont(resources.boldFont);//FONT
    if( super.controller.settings.isDaylight() ) {
        // In daylight the clock uses its own fixed color; otherwise it shares the text color.
        g.setColor(2718976);//COLOR
    }else{
        g.setColor(textColor);//COLOR
    }

    g.drawChars(elapsedChars, 0, 11, 65, screenHeight/2 - 65, Graphics.TOP | Graphics.HCENTER);
    g.setColor(textColor);//COLOR
    trackIndex = Slots.CELL_0;
    g.setFont(resources.boldSmallFont);//FONT
    // Until a track has a lap its time array was never filled, so a fixed zero text is drawn
    // instead.
    if (lapCount0 <= 0){
        g.drawString("0:00:00:000", 1, 60, Graphics.TOP | Graphics.LEFT);
    } else {
        g.drawChars(lapTime0Chars, 0, 11, 1, 60, Graphics.TOP | Graphics.LEFT);
    }
    g.setFont(resources.plainSmallFont);//FONT
    g.drawChars(count0Chars, 0, textLen0, 20, 80, Graphics.TOP | Graphics.LEFT);

    trackIndex = Slots.CELL_1;
    g.setFont(resources.boldSmallFont);//FONT
    if (lapCount1 <= 0){
        g.drawString("0:00:00:000", 68, 60, Graphics.TOP | Graphics.LEFT);
    } else {
        g.drawChars(lapTime1Chars, 0, 11, 68, 60, Graphics.TOP | Graphics.LEFT);
    }
    g.setFont(resources.plainSmallFont);//FONT
    g.drawChars(count1Chars, 0, textLen1, 84, 80, Graphics.TOP | Graphics.LEFT);

    trackIndex = Slots.CELL_2;
    g.setFont(resources.boldSmallFont);//FONT
    if (lapCount2 <= 0){
        g.drawString("0:00:00:000", 1, 120, Graphics.TOP | Graphics.LEFT);
    } else {
        g.drawChars(lapTime2Chars, 0, 11, 1, 120, Graphics.TOP | Graphics.LEFT);
    }
    g.setFont(resources.plainSmallFont);//FONT
    g.drawChars(count2Chars, 0, textLen2, 20, 140, Graphics.TOP | Graphics.LEFT);

    trackIndex = Slots.CELL_3;
    g.setFont(resources.boldSmallFont);//FONT
    if (lapCount3 <= 0){
        g.drawString("0:00:00:000", 68, 120, Graphics.TOP | Graphics.LEFT);
    } else {
        g.drawChars(lapTime3Chars, 0, 11, 68, 120, Graphics.TOP | Graphics.LEFT);
    }
    g.setFont(resources.plainSmallFont);//FONT
    g.drawChars(count3Chars, 0, textLen3, 84, 140, Graphics.TOP | Graphics.LEFT);
    //Botones
    g.setFont(resources.boldFont);//FONT
    // State 13 shows the start label, tick and back label; any other state shows only the stop
    // label.
    if (StopwatchApp.currentState == 13) {
        g.drawString(startLabel, 15, screenHeight - 16, Graphics.TOP | Graphics.LEFT);
        g.drawImage(resources.tick, 65, 160, Graphics.TOP | Graphics.LEFT);
        g.drawString(backLabel, 87, screenHeight - 16, Graphics.TOP | Graphics.LEFT);
    } else {
        g.drawString(stopLabel, 95, screenHeight - 16, Graphics.TOP | Graphics.LEFT);
    }
  }

  /**
   * Formats milliseconds as hours, minutes, seconds and milliseconds into target, which must hold
   * at least 11 chars. E.g. 3723456 ms is 3723 s, so hours 1, minutes 123 / 60 = 2, seconds 123 %
   * 60 = 3 and millis 456, giving 1:02:03:456.
   */
  private void formatTime(long elapsed, char[] target){
      timeBuffer.delete(0, timeBuffer.length());
      // Hours are not wrapped, so they can pass 9; minutes and seconds come from the whole seconds
      // left after full hours.
      hours = (int) ( ( ( elapsed / 1000 ) ) / 3600 );
      minutes = (int) ( ( ( elapsed  / 1000 ) % 3600) / 60);
      seconds = (int) ( ( ( elapsed  / 1000 ) % 3600) % 60 );
      millis = (int) ( elapsed % 1000 );
      //Formato 1:00:00:000
      timeBuffer.append(hours).append(":");
      //minutos con dos digitos
      if(minutes < 10) {
          timeBuffer.append("0");
      }

      timeBuffer.append(minutes).append(":");
      //seg con dos digitos
      if(seconds < 10) {
          timeBuffer.append("0");
      }

      timeBuffer.append(seconds).append(":");
      //milliseg. con tres digitos
      if(millis < 10) {
          timeBuffer.append("00");
      } else if(millis < 100) {
          timeBuffer.append("0");
      }

      timeBuffer.append(millis);
      // The first 11 chars are copied over target; with a one-digit hour that is the whole text,
      // and a two-digit hour drops the last millisecond digit.
      timeBuffer.getChars(0, 11, target, 0);
  }
}
