/*
 * Draws a bar chart of lap times for every track of the shared RaceData, two laps at a time, and
 * pages through the laps on key presses. init must run before paint or onKey: it allocates the
 * height, label and color arrays, finds the longest lap over all tracks to set the pixel scale,
 * and fills the first window. onKey stores the key in event and calls updateBars, which reads
 * event to move the window forward or back and refills barHeights. paint only draws what those
 * fields hold. currentIndex counts the laps up to the end of the current window and drives both
 * paging and the arrow image shown.
 */
package com.velrerix.stopwatch;

import com.velrerix.framework.utils.LocalizedStrings;
import com.velrerix.framework.utils.Slots;

import javax.microedition.lcdui.Graphics;

/**
 * BarChartScreen
 */
public class BarChartScreen extends BaseScreen {
    RaceData session = null;
    StopwatchCanvas resources = null;
    //Altura máxima de las barras
    private final byte maxSeconds = 60;
    /**
     * Pixels per millisecond of lap time, set in init as maxSeconds / maxTime so the longest lap
     * gets a 60-pixel bar; e.g. a longest lap of 120000 ms gives 0.0005, and a 30000 ms lap
     * becomes 15 pixels.
     */
    private float scale = 0;
    private int chartWidth = 0;
    private int chartHeight = 0;

    /**
     * Number of laps covered up to the end of the shown window, not the first shown lap: after
     * init with two or more laps it is 2 while laps 1 and 2 are shown.
     */
    private short currentIndex = 0;
    /**
     * How many of the two columns the last forward or back step filled: 2, or 1 when only one lap
     * is left.
     */
    private byte visibleBars = 0;
    //Array tiempo-vueltas
    private byte[][] barHeights;
    /**
     * Last key code passed to onKey; updateBars reads it to pick the paging direction, so it must
     * be set before that call.
     */
    private int event;

    /**
     * Work values of paint: xPos is the running x position of the next bar and xStep the gap
     * between the two lap columns; barWidth is the width of each bar and also the shift between
     * tracks.
     */
    private int xPos,xStep,barWidth;
    /**
     * One-based number of the lap drawn under the left column; the right column shows firstLap + 1
     * only when showSecond is set.
     */
    short firstLap;
    boolean showSecond = false;

    //Tiempo vuelta máximo
    private long maxTime = 0;
    //Num laps máximas
    private short maxLapCount = 0;
    /**
     * One fill color per track, indexed like trackLabels and the first index of barHeights.
     */
    protected int[] barColors;
    private String[] trackLabels;
    private int textColor;
    private byte columns;
    //titulo
    private final String title, backLabel,trackWord;
    /**
     * Cleared on entry to paint and set again at its end, so each paint call draws the full
     * screen.
     */
    private boolean needsRedraw;

    /**
     * Only stores references and loads the localized header, back and track strings; the arrays
     * paint uses are allocated later in init.
     */
    public BarChartScreen(StopwatchApp app, StopwatchCanvas resources, RaceData session){
        super(app, session);

        columns = 2;//Num vueltas visibles
        barWidth = 9;

        title = LocalizedStrings.get(19);
        backLabel = LocalizedStrings.get(83);
        trackWord = LocalizedStrings.get(10);

        needsRedraw = true;
        this.resources = resources;
        this.session = session;
    }

    /**
     * Redraws the whole screen in order: background and header, axes and icons, the paging arrow,
     * a legend of track colors and names, the lap numbers, and then one bar per track and visible
     * column.
     */
    public void paint(Graphics g){
        if (needsRedraw) {
            needsRedraw = false;

            if( super.controller.settings.isDaylight() ){
                //Fondo bitmap
                g.drawImage(resources.blankBackground1, chartWidth/2, chartHeight/2, Graphics.HCENTER | Graphics.VCENTER);
            }else{
                g.drawImage(resources.blankBackground, chartWidth/2, chartHeight/2, Graphics.HCENTER | Graphics.VCENTER);
            }
            //Cabecera
            g.setColor(textColor);
            g.setFont(resources.boldFont);//FONT
            g.drawString(title, chartWidth/2 + 12, 5, Graphics.TOP | Graphics.HCENTER);
            g.drawString(backLabel, 107, chartHeight-15, Graphics.TOP | Graphics.HCENTER);
            //Ejes
            g.drawImage(resources.line2, 20, 60, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(resources.line1, 19, 93, Graphics.VCENTER | Graphics.LEFT);
            if( super.controller.settings.isDaylight() ){
                //Iconos barras
                g.drawImage(resources.timeIconBlack, 12, 68, Graphics.TOP | Graphics.HCENTER);
                g.drawImage(resources.lapIconBlack, 32, 97, Graphics.TOP | Graphics.HCENTER);
            }else{
                //Iconos barras
                g.drawImage(resources.timeIcon, 12, 68, Graphics.TOP | Graphics.HCENTER);
                g.drawImage(resources.lapIcon, 32, 97, Graphics.TOP | Graphics.HCENTER);
            }

            // Arrow choice: right only on the first page (currentIndex 2) when more than two laps
            // exist, left only on the last page, both in between, and none with two or fewer laps.
            // E.g. with 5 laps the pages end at 2, 4 and 5.
            if (currentIndex == 2 && maxLapCount > 2) {
                //scroll derecha
                if( super.controller.settings.isDaylight() ) {
                    g.drawImage(resources.rightButton1, 65, chartHeight-16, Graphics.TOP | Graphics.HCENTER);
                } else {
                    g.drawImage(resources.rightButton, 65, chartHeight-16, Graphics.TOP | Graphics.HCENTER);
                }
            } else if (currentIndex == maxLapCount && maxLapCount > 2) {
                //scroll izquierda
                if( super.controller.settings.isDaylight() ) {
                    g.drawImage(resources.leftButton1, 65, chartHeight-16, Graphics.TOP | Graphics.HCENTER);
                } else {
                    g.drawImage(resources.leftButton, 65, chartHeight-16, Graphics.TOP | Graphics.HCENTER);
                }
            } else if (currentIndex > 2 && currentIndex < maxLapCount) {
                //scroll izquierda derecha
                if( super.controller.settings.isDaylight() ) {
                    g.drawImage(resources.leftRightButtons1, 65, chartHeight-16, Graphics.TOP | Graphics.HCENTER);
                } else {
                    g.drawImage(resources.leftRightButtons, 65, chartHeight-16, Graphics.TOP | Graphics.HCENTER);
                }
            }

            g.setFont(resources.boldSmallFont);
            g.drawString(trackLabels[Slots.CELL_0], 21, 123, Graphics.TOP | Graphics.LEFT);
            g.drawString(trackLabels[Slots.CELL_1], 83, 123, Graphics.TOP | Graphics.LEFT);
            g.drawString(trackLabels[Slots.CELL_2], 21, 138, Graphics.TOP | Graphics.LEFT);
            g.drawString(trackLabels[Slots.CELL_3], 83, 138, Graphics.TOP | Graphics.LEFT);

            xPos = 34;
            xStep = 50;
            if(g.getColor() != textColor){
                g.setColor(textColor);
            }
            if(g.getFont() != resources.boldFont){
                g.setFont(resources.boldFont);
            }
            //Número de vuelta
            g.drawString(String.valueOf(firstLap), xPos + 15, 97, Graphics.TOP | Graphics.LEFT);
            if (showSecond) {
                g.drawString(String.valueOf(firstLap + 1), xPos + 65, 97, Graphics.TOP | Graphics.LEFT);
            }

            // Legend squares beside the four track labels, in the same colors as the bars.
            g.setColor(barColors[Slots.CELL_0]);
            g.fillRect(11,124,9,9);
            g.setColor(barColors[Slots.CELL_1]);
            g.fillRect(73,124,9,9);
            g.setColor(barColors[Slots.CELL_2]);
            g.fillRect(11,139,9,9);
            g.setColor(barColors[Slots.CELL_3]);
            g.fillRect(73,139,9,9);

            // Bars are grouped by lap: track 0 sits at x 34 and 84, and each next track is shifted
            // by barWidth, so track 1 is at 43 and 93 and track 3 at 61 and 111.
            for (int i = 0; i < mode; i++) {
                //color por track
                g.setColor(barColors[i]);
                for (int j = 0; j < columns; j++) {
                    if (g.getColor() != barColors[i]) {
                        g.setColor(barColors[i]);
                    }

                    //altura desde abajo
                    g.fillRect(xPos, 93 - barHeights[i][j], barWidth, barHeights[i][j]);
                    xPos += xStep;
                }
                //Origen inicial X0
                xPos -= (2 * xStep);
                //Desplazamiento para el siguiente track
                xPos += (barWidth);
            }
            needsRedraw = true;
        }
    }

    /**
     * Moves the two-lap window forward or back according to event and recomputes heights from
     * session lap times with the scale set in init; any other event value does nothing.
     */
    public void updateBars(){
        short i, j;
        double height = 0;

        switch (event) {
            case -62:
                // Forward paging happens only while laps remain after the window end.
                if (currentIndex < maxLapCount) {
                    //reset barras
                    for (j = 0, i = 0; i < mode; i++) {
                        for (j = 0; j < columns; j++) {
                            barHeights[i][j] = 0;
                        }
                    }
                    // Two laps if at least two remain, else one; e.g. 5 laps with currentIndex 4
                    // leaves 1, so only lap 5 is shown and showSecond is false.
                    if (maxLapCount - currentIndex >= 2) {
                        visibleBars = 2;
                        firstLap = (short) (currentIndex + 1);
                        showSecond = true;
                    } else {
                        visibleBars = 1;
                        firstLap = (short) (currentIndex + 1);
                        showSecond = false;
                    }
                    height = 0;
                    short i2;
                    // i2 is the zero-based lap index and starts at currentIndex, which equals the
                    // number of laps before the new window; the getCode check leaves a track that
                    // has fewer laps with no bar.
                    for (i = 0; i < mode; i++) {
                        i2 = currentIndex;
                        for (j = 0; j < visibleBars; j++) {
                            if (session.getTrack(i).getCode() >= i2 + 1) {
                                height = this.session.getTrack(i).getChild(i2).getTime() * scale;
                                barHeights[i][j] = (byte) height;
                            }
                            i2++;
                        }
                    }
                    // currentIndex again marks the end of the new window.
                    currentIndex += visibleBars;
                }
                break;

            case -61:
                // Backward paging moves currentIndex to the start of the previous page and the
                // refill then adds 2 back: an even index goes back 4 and an odd one 3. E.g. with 5
                // laps, 5 drops to 2, laps 3 and 4 are shown and the index ends at 4.
                if (currentIndex > 2) {
                    if (currentIndex % 2 == 0) {
                        currentIndex -= 4;
                        visibleBars = 2;
                        firstLap = (short) (currentIndex + 1);
                        showSecond = true;
                    } else {
                        currentIndex -= 3;
                        visibleBars = 2;
                        firstLap = (short) (currentIndex + 1);
                        showSecond = true;
                    }
                    height = 0;
                    short i2;
                    for (i = 0; i < mode; i++) {
                        i2 = currentIndex;
                        for (j = 0; j < visibleBars; j++) {
                            if (session.getTrack(i).getCode() >= i2 + 1) {
                                height = this.session.getTrack(i).getChild(i2).getTime() * scale;
                                barHeights[i][j] = (byte)height;
                            }
                            i2++;
                        }
                    }
                    currentIndex += visibleBars;
                }
                break;

            default:
                ;
        }
    }

    /**
     * Prepares the chart; it allocates barHeights, trackLabels and barColors with one entry per
     * track (mode), and sets scale and the first window.
     */
    public void init(){
        barHeights = new byte[mode][columns];
        trackLabels = new String[mode];

        // Text is drawn in one of two fixed colors depending on the daylight setting; the color of
        // track 3 switches the same way below.
        if( super.controller.settings.isDaylight() ) {
            textColor = 0;
        }else{
            textColor = 16777215;
        }
        //Colores barras
        barColors = new int[mode];
        barColors[Slots.CELL_0] = 931514;
        barColors[Slots.CELL_1] = 623536;
        barColors[Slots.CELL_2] = 8969724;
        if( super.controller.settings.isDaylight() ) {
            barColors[Slots.CELL_3] = 0;
        }else{
            barColors[Slots.CELL_3] = 16711422;
        }

        //Calcular tiempo mayor vuelta
        short numLaps, i, j;
        long millis = 0;
        StringBuffer sb = new StringBuffer();
        maxLapCount = 0;
        maxTime = 0;

        // One pass over all tracks builds the labels and finds the largest lap count and the
        // longest single lap time, which sets the scale.
        for (i = 0; i < mode; i++) {
            sb.delete(0, sb.length());
            // Labels are numbered from 1, e.g. trackWord followed by " 1".
            sb.append(trackWord).append(" ").append(i+1);
            trackLabels[i] = sb.toString();
            numLaps = this.session.getTrack(i).getCode();
            //Máximo número de vueltas
            if (numLaps > maxLapCount) {
                maxLapCount = numLaps;
            }
            for (j = 0; j < numLaps; j++) {
                millis = this.session.getTrack(i).getChild(j).getTime();
                if (millis > maxTime) {
                    maxTime = millis;
                }
            }
        }

        // The longest lap maps to maxSeconds (60) pixels and every other bar is proportionally
        // shorter; the byte cast below drops the fraction.
        scale = (float) maxSeconds / (float) maxTime;
        double height = 0;
        chartWidth =  resources.getWidth();
        chartHeight = resources.getHeight();
        // With no laps at all, no heights are filled and the paging fields are left as they were.
        if (maxLapCount >= 1) {
            // A single lap fills only column 0 and sets currentIndex to 1, equal to maxLapCount,
            // so paint shows no arrow and forward paging is blocked.
            if (maxLapCount == 1) {
                //Sólo una vuelta
                for (i = 0; i < mode; i++) {
                    if (session.getTrack(i).getCode() >= 1) {
                        height = this.session.getTrack(i).getChild(0).getTime() * scale;
                        barHeights[i][0] = (byte) height;
                    }
                }
                currentIndex = 1;
                //Primera visible
                firstLap = 1;
                showSecond = false;
            } else {
                //Al menos dos vueltas
                for (i = 0; i < mode; i++) {
                    for (j = 0; j < columns; j++) {
                        if (session.getTrack(i).getCode() >= j + 1) {
                            height = this.session.getTrack(i).getChild(j).getTime() * scale;
                            barHeights[i][j] = (byte) height;
                        }
                    }
                }

                currentIndex = 2;
                //Primera visible
                firstLap = 1;
                showSecond = true;
            }
        }
    }

    /**
     * Records the key in event before calling updateBars, which reads it; -62 and -61 page the
     * chart, while -12 or -4 hand control on through changeState.
     */
    public void onKey(int action, long now){
        event = action;
        switch (action) {
            case -62:
                updateBars();
                break;

            case -61:
                updateBars();
                break;

            case -12:
            case -4:
                super.controller.changeState((short) 117, (short) 112);
                break;

            default:
                ;
        }
    }

    /**
     * start and refresh do nothing; all chart data comes from init and updateBars.
     */
    public void start(){
    }

    public void refresh(){
    }
}
