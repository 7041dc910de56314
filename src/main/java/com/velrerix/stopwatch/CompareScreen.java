/*
 * Draws a comparison of one lap across up to four tracks, laid out as a 2x2 grid. Each cell shows
 * that track's time for the selected lap and, below it, how far it trails the fastest track on the
 * same lap. init sizes the text buffers by mode, takes lapCount as the largest lap count of any
 * track, and selects lap 0. Keys -60 and -59 move the selection through scrollSelection, which
 * calls selectLap to refill the char arrays that paint draws. Keys -12 and -4 hand control back
 * through controller.changeState(117, 114).
 */
package com.velrerix.stopwatch;

import com.velrerix.framework.utils.LocalizedStrings;
import com.velrerix.framework.utils.Slots;
import javax.microedition.lcdui.Graphics;

public class CompareScreen extends BaseScreen {
	private RaceData model = null; 
	private StopwatchCanvas view = null;
	private int width = 0;
	private int height = 0;
	private int lastKey;
	private int selectedLap;
	private long lapTime;
	private long deltaTime;
	private short lapCountShort = 0;
	protected short lapCount = 0;
	/**
	 * Static, so shared by every instance; init replaces both buffers.
	 */
	private static StringBuffer timeBuffer;
	private static StringBuffer diffBuffer;
	int hours;
	int minutes; //0 to 59
	int seconds; //0 to 59
	int millis; //0 to 999
	int focus = 0;
	private final String title = LocalizedStrings.get(17);
	private final String footer = LocalizedStrings.get(83);
	private final String lapWord = LocalizedStrings.get(11);
	private char[][] timeTexts;
	private char[][] diffTexts;	
	private char[] lapBuffer;
	private byte bufferLength;
	private int textColor;
	private int deltaColor;
	private boolean dirty = true;

	public CompareScreen(StopwatchApp controller, StopwatchCanvas view, RaceData model){
		super(controller, model);
		this.view = view;
		this.model = model;
	}

	public void paint(Graphics gr){
		if (dirty){
			dirty = false;
			// Daylight mode uses the images with the 1 suffix and the black text colour chosen in
			// init; otherwise it uses the plain images with white text.
			if (controller.settings.isDaylight()) gr.drawImage(view.statisticsBackground1, width/2, height/2, Graphics.VCENTER | Graphics.HCENTER); 
				else gr.drawImage(view.statisticsBackground, width/2, height/2, Graphics.VCENTER | Graphics.HCENTER);
			gr.setColor(textColor);
			gr.setFont(view.boldFont);
			gr.drawString(title,width/2+12, 5, Graphics.HCENTER | Graphics.TOP);
			gr.drawString(footer,107, height - 15, Graphics.HCENTER | Graphics.TOP);	
			gr.setFont(view.boldSmallFont);
			
			// The same lap label is drawn above each of the four cells.
			gr.drawChars(lapBuffer,0,bufferLength,17, 74, Graphics.LEFT | Graphics.TOP);
			gr.drawChars(lapBuffer,0,bufferLength,84, 74, Graphics.LEFT | Graphics.TOP);
			gr.drawChars(lapBuffer,0,bufferLength,17, 143, Graphics.LEFT | Graphics.TOP);
			gr.drawChars(lapBuffer,0,bufferLength,84, 143, Graphics.LEFT | Graphics.TOP);
		
			gr.drawChars(timeTexts[Slots.CELL_0],0, 11, 1, 44, Graphics.LEFT | Graphics.TOP);
			gr.drawChars(timeTexts[Slots.CELL_1],0, 11, 68, 44, Graphics.LEFT | Graphics.TOP);
			gr.drawChars(timeTexts[Slots.CELL_2],0, 11, 1, 113, Graphics.LEFT | Graphics.TOP);
			gr.drawChars(timeTexts[Slots.CELL_3],0, 11, 68, 113, Graphics.LEFT | Graphics.TOP);
			
			gr.setColor(deltaColor);
			gr.drawChars(diffTexts[Slots.CELL_0],0, 11, 1, 59, Graphics.LEFT | Graphics.TOP);
			gr.drawChars(diffTexts[Slots.CELL_1],0, 11, 68, 59, Graphics.LEFT | Graphics.TOP);
			gr.drawChars(diffTexts[Slots.CELL_2],0, 11, 1, 128, Graphics.LEFT | Graphics.TOP);
			gr.drawChars(diffTexts[Slots.CELL_3],0, 11, 68, 128, Graphics.LEFT | Graphics.TOP);
			gr.setColor(textColor);
			
			// Picks the arrow image at the bottom: on the first lap only downButton, on the last
			// lap only upButton, and upDownButtons in between; with a single lap nothing is drawn.
			if ((selectedLap+1==1)&&(lapCount>1)){
				if (controller.settings.isDaylight()) gr.drawImage(view.downButton1, 65, height-16, Graphics.TOP | Graphics.HCENTER);
					else gr.drawImage(view.downButton, 65, height-16, Graphics.TOP | Graphics.HCENTER); 
			} else if ((selectedLap+1==lapCount)&&(lapCount>1)){
				if (controller.settings.isDaylight()) gr.drawImage(view.upButton1, 65, height-16, Graphics.TOP | Graphics.HCENTER);
					else gr.drawImage(view.upButton, 65, height-16, Graphics.TOP | Graphics.HCENTER);
			} else if ((selectedLap+1>1)&&(selectedLap+1<lapCount)){
				if (controller.settings.isDaylight()) gr.drawImage(view.upDownButtons1, 65, height-16, Graphics.TOP | Graphics.HCENTER);
					else gr.drawImage(view.upDownButtons, 65, height-16, Graphics.TOP | Graphics.HCENTER);
			}
			dirty=true;
		}
	}
	
	public void scrollSelection() {
		switch (lastKey) {
			// -60 moves to the next lap and -59 to the previous one, clamped to 0..lapCount-1 so
			// selectLap never asks for a lap that no track has.
			case -60 : if (selectedLap<lapCount-1) {
										selectedLap++;
										selectLap(selectedLap);
									}
									break;
			case -59 : if (selectedLap>0) {
										selectedLap--;
										selectLap(selectedLap);
									}
									break;
		}
	}
	
	public void init(){
		timeBuffer = new StringBuffer();
		diffBuffer = new StringBuffer();
		// One row of 11 chars per track, matching the fixed 11-char width that formatTime writes.
		timeTexts = new char[mode][11];
		diffTexts = new char[mode][11];
		lapBuffer = new char[8];
		if (controller.settings.isDaylight()) {
			textColor = 0x000000; //black;
		} else {
			textColor = 0xffffff; //white
		}
		deltaColor = 0x2a9b9b; //teal
		short current = 0;
		lapCount = 0;
		// lapCount becomes the most laps any track has, using getCode() as a track's lap count.
		for (int i=0;i<mode;i++){
			current = model.getTrack(i).getCode();
			if (current>lapCount) lapCount = current;
		}
		deltaTime = 0;
		lapTime = 0;
		selectedLap = 0;
		// Must follow the array allocation above, since selectLap writes into those arrays.
		selectLap(selectedLap);
		
		width = view.getWidth();
		height = view.getHeight();
	}

	/**
	 * Writes interval as H:MM:SS:mmm, which is exactly 11 chars when hours has a single digit; for
	 * example, 83456 ms gives 0:01:23:456. Only the first 11 chars are copied, so ten or more
	 * hours lose the trailing millis digits.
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
	
	void selectLap(int lapn) {
		boolean first = true;
		long best = 0;
		long delta = 0;
		// best is the minimum time for lap lapn among tracks that have at least lapn+1 laps; it
		// stays 0 if none do.
		for (int i=0;i<mode;i++){
			if (model.getTrack(i).getCode()>=lapn+1) {
				long currentTime = model.getTrack(i).getChild(lapn).getTime();
				if (first) {
					best = currentTime;
					first = false;
				}
				if (currentTime < best) best = currentTime;
			}
		}
		for (int i=0;i<mode;i++){
			lapTime = 0;
			deltaTime = 0;
			if (model.getTrack(i).getCode()>=lapn+1){
				lapTime = model.getTrack(i).getChild(lapn).getTime();
				// Times of 62000 and 60500 give best 60500, so the first track shows 0:00:01:500
				// and the fastest gets eleven blank chars instead of a zero delta.
				deltaTime = lapTime - best;
				formatTime(lapTime, timeTexts[i]);
				if (deltaTime==0){
					diffBuffer.delete(0, diffBuffer.length());
					diffBuffer.append("           ");
					diffBuffer.getChars(0, 11, diffTexts[i], 0);
				}  else {
					formatTime(deltaTime, diffTexts[i]);
				}
			} else {
					// A track without this lap gets a blank delta and a dotted placeholder in
					// place of its time.
					diffBuffer.delete(0, diffBuffer.length());
					diffBuffer.append("           ");
					diffBuffer.getChars(0, 11, diffTexts[i], 0);
					diffBuffer.delete(0, diffBuffer.length());
					diffBuffer.append("    .......");
					diffBuffer.getChars(0, 11, timeTexts[i], 0);
			}
		}
		diffBuffer.delete(0, diffBuffer.length());
		// The label uses the field selectedLap rather than lapn, and the whole label must fit the
		// 8-char lapBuffer.
		diffBuffer.append(lapWord).append(" ").append(selectedLap+1);

		bufferLength = (byte)diffBuffer.length();
		diffBuffer.getChars(0, bufferLength, lapBuffer, 0);
	}
	
	public void onKey(int keyCode, long time){
		lastKey = keyCode;
		switch (keyCode) {
			case -12:
			case -4:
				controller.changeState((short) 117, (short) 114);
				break;
			case -60 : 
				scrollSelection();
			break;
			case -59 :
				scrollSelection();
				break;
		}
	}
	
	public void refresh(){
		
	}
	
	public void start(){
		
	}
}
