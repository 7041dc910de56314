/*
 * Shows a race summary per track in a 2x2 grid: laps completed, total time of those laps, and a
 * standing against the other tracks. init runs computeMaxLaps, sums each track's lap times, and
 * finds bestTime among the tracks that completed the most laps. It then gives every track a state,
 * which paint turns into a trophy, a teal time gap, or a lap-deficit label. Nothing is recomputed
 * after init. Keys -12 and -4 only pass control on through controller.changeState(117, 116).
 */
package com.velrerix.stopwatch;

import com.velrerix.framework.utils.LocalizedStrings;
import com.velrerix.framework.utils.Slots;
import javax.microedition.lcdui.Graphics;

public class LapScreen extends BaseScreen {
	private RaceData model;
	private StopwatchCanvas view;
	private int width = 0;
	private int height = 0;
	private int lastKey;
	/**
	 * Static, so shared by every instance; init replaces it before any formatTime call.
	 */
	private static StringBuffer timeBuffer;
	int hours;
	int minutes; //0 to 59
	int seconds; //0 to 59
	int millis; //0 to 999
	int focus = 0;
	private final String title = LocalizedStrings.get(18);
	private final String footer = LocalizedStrings.get(83);
	private final String lapWord = LocalizedStrings.get(48);
	private final String lapWordSingular = LocalizedStrings.get(11);
	private char[][] timeTexts;
	private char[][] deltaTexts;
	long lapTimes[];
	private String[] labels;
	private String[] deltaLabels;
	/**
	 * Per-track lap count copied from getCode(); maxLaps holds their largest value.
	 */
	private short[] lapCounts;
	private int maxLaps = 0;
	/**
	 * Smallest total time among tracks with maxLaps laps; only those tracks are compared by time.
	 */
	private long bestTime = 0;
	private int textColor;
	private int deltaColor;
	/**
	 * Per track, holds STATE_BEST, STATE_SLOWER or STATE_SLOWEST. A track with no laps keeps 0,
	 * the value the new array starts with.
	 */
	private byte[] states;
	private byte STATE_BEST = 1;
	private byte STATE_SLOWER = 2;
	/**
	 * Marks a track with fewer laps than maxLaps, whatever its time.
	 */
	private byte STATE_SLOWEST = 3;
	private boolean dirty = true;

	public LapScreen(StopwatchApp controller, StopwatchCanvas view, RaceData model){
		super(controller, model);
		this.view = view;
		this.model = model;
	}

	public void paint(Graphics gr){
		if (dirty){
			dirty=false;
			if (controller.settings.isDaylight()) gr.drawImage(view.statisticsBackground1, width/2, height/2, Graphics.VCENTER | Graphics.HCENTER); 
				else gr.drawImage(view.statisticsBackground, width/2, height/2, Graphics.VCENTER | Graphics.HCENTER);
			gr.setColor(textColor);
			gr.setFont(view.boldFont);
			gr.drawString(title,width/2+12, 5, Graphics.HCENTER | Graphics.TOP);
			gr.drawString(footer,width - 25, height -15, Graphics.HCENTER | Graphics.TOP);
			gr.setFont(view.boldSmallFont);
			// Each cell picks its content by state. Best draws the trophy under the time, slower
			// draws the time gap in deltaColor, fewer laps draws the deficit label, and a track
			// with no laps shows only the dotted placeholder.
			if (states[Slots.CELL_0] == STATE_BEST) {
				gr.drawString(labels[Slots.CELL_0],14, 45, Graphics.LEFT | Graphics.TOP);
				gr.drawChars(timeTexts[Slots.CELL_0],0, 11, 1, 60, Graphics.LEFT | Graphics.TOP);
				gr.drawImage(view.trophy,21,71, Graphics.LEFT | Graphics.TOP);
			} else if (states[Slots.CELL_0] == STATE_SLOWER) {
				gr.drawString(labels[Slots.CELL_0],14, 45, Graphics.LEFT | Graphics.TOP);
				gr.drawChars(timeTexts[Slots.CELL_0],0, 11, 1, 60, Graphics.LEFT | Graphics.TOP);
				gr.setColor(deltaColor);
				gr.drawChars(deltaTexts[Slots.CELL_0],0, 11, 1, 75, Graphics.LEFT | Graphics.TOP);
				gr.setColor(textColor);
			} else if (states[Slots.CELL_0] == STATE_SLOWEST){
				gr.drawString(labels[Slots.CELL_0],14, 45, Graphics.LEFT | Graphics.TOP);
				gr.drawChars(timeTexts[Slots.CELL_0],0, 11, 1, 60, Graphics.LEFT | Graphics.TOP);
				gr.drawString(deltaLabels[Slots.CELL_0],11, 75, Graphics.LEFT | Graphics.TOP);
			} else {
				gr.drawChars(timeTexts[Slots.CELL_0],0, 11, 1, 60, Graphics.LEFT | Graphics.TOP);
			}
			if (states[Slots.CELL_1] == STATE_BEST) {
				gr.drawString(labels[Slots.CELL_1],80, 45, Graphics.LEFT | Graphics.TOP);	
				gr.drawChars(timeTexts[Slots.CELL_1],0, 11, 68, 60, Graphics.LEFT | Graphics.TOP);
				gr.drawImage(view.trophy,88,71, Graphics.LEFT | Graphics.TOP);
			} else if (states[Slots.CELL_1] == STATE_SLOWER) {
				gr.drawString(labels[Slots.CELL_1],80, 45, Graphics.LEFT | Graphics.TOP);
				gr.drawChars(timeTexts[Slots.CELL_1],0, 11, 68, 60, Graphics.LEFT | Graphics.TOP);
				gr.setColor(deltaColor);
				gr.drawChars(deltaTexts[Slots.CELL_1],0, 11, 68, 75, Graphics.LEFT | Graphics.TOP);
				gr.setColor(textColor);
			} else if (states[Slots.CELL_1] == STATE_SLOWEST){
				gr.drawString(labels[Slots.CELL_1],80, 45, Graphics.LEFT | Graphics.TOP);
				gr.drawChars(timeTexts[Slots.CELL_1],0, 11, 68, 60, Graphics.LEFT | Graphics.TOP);
				gr.drawString(deltaLabels[Slots.CELL_1],77, 75, Graphics.LEFT | Graphics.TOP);
			} else {
				gr.drawChars(timeTexts[Slots.CELL_1],0, 11, 68, 60, Graphics.LEFT | Graphics.TOP);
			}
			if (states[Slots.CELL_2] == STATE_BEST) {
				gr.drawString(labels[Slots.CELL_2],14, 114, Graphics.LEFT | Graphics.TOP);
				gr.drawChars(timeTexts[Slots.CELL_2],0, 11, 1, 129, Graphics.LEFT | Graphics.TOP);
				gr.drawImage(view.trophy,21,140, Graphics.LEFT | Graphics.TOP);
			} else if (states[Slots.CELL_2] == STATE_SLOWER) {
				gr.drawString(labels[Slots.CELL_2],14, 114, Graphics.LEFT | Graphics.TOP);
				gr.drawChars(timeTexts[Slots.CELL_2],0, 11, 1, 129, Graphics.LEFT | Graphics.TOP);
				gr.setColor(deltaColor);
				gr.drawChars(deltaTexts[Slots.CELL_2],0, 11, 1, 144, Graphics.LEFT | Graphics.TOP);
				gr.setColor(textColor);
			} else if (states[Slots.CELL_2] == STATE_SLOWEST){
				gr.drawString(labels[Slots.CELL_2],14, 114, Graphics.LEFT | Graphics.TOP);
				gr.drawChars(timeTexts[Slots.CELL_2],0, 11, 1, 129, Graphics.LEFT | Graphics.TOP);
				gr.drawString(deltaLabels[Slots.CELL_2],11, 144, Graphics.LEFT | Graphics.TOP);
			} else {
				gr.drawChars(timeTexts[Slots.CELL_2],0, 11, 1, 129, Graphics.LEFT | Graphics.TOP);
			}
			if (states[Slots.CELL_3] == STATE_BEST) { 
				gr.drawString(labels[Slots.CELL_3],80, 114, Graphics.LEFT | Graphics.TOP);
				gr.drawChars(timeTexts[Slots.CELL_3],0, 11, 68, 129, Graphics.LEFT | Graphics.TOP);
				gr.drawImage(view.trophy,88,140, Graphics.LEFT | Graphics.TOP);
			} else if (states[Slots.CELL_3] == STATE_SLOWER) {
				gr.drawString(labels[Slots.CELL_3],80, 114, Graphics.LEFT | Graphics.TOP);
				gr.drawChars(timeTexts[Slots.CELL_3],0, 11, 68, 129, Graphics.LEFT | Graphics.TOP);
				gr.setColor(deltaColor);
				gr.drawChars(deltaTexts[Slots.CELL_3],0, 11, 68, 144, Graphics.LEFT | Graphics.TOP);
				gr.setColor(textColor);
			} else if (states[Slots.CELL_3] == STATE_SLOWEST){
				gr.drawString(labels[Slots.CELL_3],80, 114, Graphics.LEFT | Graphics.TOP);
				gr.drawChars(timeTexts[Slots.CELL_3],0, 11, 68, 129, Graphics.LEFT | Graphics.TOP);
				gr.drawString(deltaLabels[Slots.CELL_3],77, 144, Graphics.LEFT | Graphics.TOP);
			} else {
				gr.drawChars(timeTexts[Slots.CELL_3],0, 11, 68, 129, Graphics.LEFT | Graphics.TOP);
			}
			dirty=true;
		}
	}
	
	/**
	 * Rebuilds every array that paint() reads, so this must run before the first paint. Because
	 * paint reads cells 0 to 3, mode must be at least 4.
	 */
	public void init(){
		timeBuffer = new StringBuffer();
		timeTexts = new char[mode][11];
		deltaTexts = new char[mode][11];
		labels = new String[mode];
		deltaLabels = new String[mode];
		lapCounts = new short[mode];
		lapTimes = new long[mode];
		states = new byte[mode];
		boolean first = true;
		if (controller.settings.isDaylight()) {
			textColor = 0x000000; //black;
		} else {
			textColor = 0xffffff; //white
		}
		deltaColor = 0x2a9b9b; //teal
		StringBuffer b = new StringBuffer();
		
		// Must run after lapCounts is allocated and before the loop, which reads lapCounts and
		// maxLaps.
		computeMaxLaps();		
		for (int i=0; i<mode; i++){
			lapTimes[i] = 0;
			b.delete(0, b.length());
			if (lapCounts[i]>0){
				// The label is lapWord followed by the track's lap count; for example, a track
				// with 3 laps gets lapWord then 3.
				b.append(lapWord).append(" ").append(lapCounts[i]);
				labels[i] = b.toString();
				// Total time is the sum of the track's first lapCounts[i] lap times.
				for(int j=0;j<lapCounts[i];j++){
					lapTimes[i] += model.getTrack(i).getChild(j).getTime();
				}
				formatTime(lapTimes[i], timeTexts[i]);
				// The first full-length track seeds bestTime, so a value left from an earlier init
				// is never compared against.
				if (lapCounts[i]==maxLaps) {
					if (first) {
						bestTime = lapTimes[i];
						first = false;
					}
					if (lapTimes[i]<bestTime) bestTime = lapTimes[i];
				} 
				if (lapCounts[i]<maxLaps){
					b.delete(0, b.length());
					// The deficit is negated for display. With maxLaps 5, a track with 3 laps gets
					// -2 and lapWord, while a gap of exactly 1 uses lapWordSingular.
					b.append((maxLaps-lapCounts[i])*-1).append(" ");
					if ((maxLaps-lapCounts[i])==1) b.append(lapWordSingular); 
						else b.append(lapWord);
					deltaLabels[i] = b.toString();
				}
			} else {
					b.delete(0, b.length());
					b.append("    .......");
					// A track with no laps keeps lapTimes 0 and gets the 11-char dotted
					// placeholder instead of a formatted time.
					b.getChars(0, 11, timeTexts[i], 0);
			}
		}
		// A second pass is needed because bestTime is only final once every track has been summed.
		for (int i=0; i<mode; i++){
			if ((lapCounts[i]==maxLaps)&&(lapCounts[i]>0)) {
				long delta = lapTimes[i] - bestTime;
				if (delta==0){
					states[i]=STATE_BEST;
				} else {
					states[i]=STATE_SLOWER;
				}
				// The best track's gap formats as 0:00:00:000, but paint does not draw deltaTexts
				// for STATE_BEST.
				formatTime(delta,deltaTexts[i]);
			} else if ((lapCounts[i]<maxLaps)&&(lapCounts[i]>0)){
				states[i] = STATE_SLOWEST;
			}
		}
		
		width = view.getWidth();
		height = view.getHeight();
	}

	/**
	 * Uses the same 11-char H:MM:SS:mmm format as CompareScreen: 125300 ms becomes 0:02:05:300,
	 * and ten or more hours lose the last millis digit.
	 */
	void formatTime(long interval, char[] timeTextArray){
		timeBuffer.delete(0, timeBuffer.length());
		hours = (int)(interval/1000/3600); 
		minutes = (int)(interval/1000%3600/60);
		seconds = (int)(interval/1000%3600%60);
		millis = (int)(interval%1000);
		timeBuffer.append(hours).append(":");
		if (minutes<10) timeBuffer.append("0");
		timeBuffer.append(minutes).append(":");
		if (seconds<10) timeBuffer.append("0");
		timeBuffer.append(seconds).append(":");
		if (millis<10) timeBuffer.append("00");
			else if (millis<100) timeBuffer.append("0");
		timeBuffer.append(millis);
		timeBuffer.getChars(0, 11, timeTextArray, 0);
	}
	
	/**
	 * Fills lapCounts from each track's getCode() and keeps the largest in maxLaps. When no track
	 * has laps, maxLaps stays 0 and no track gets a state.
	 */
	private void computeMaxLaps(){
		short current = 0;
		maxLaps = 0;
		for (int i=0;i<mode;i++){
			current = model.getTrack(i).getCode();
			lapCounts[i] = current;
			if (current>maxLaps) maxLaps = current; 
		} 
	}
	
	public void onKey(int keyCode, long time){
		lastKey = keyCode;
		switch (keyCode) {
			case -12:
			case -4:
				controller.changeState((short) 117, (short) 116);
				break;
		}
	}

	public void refresh(){
		
	}

	public void start(){
		
	}
	
}
