/*
 * Keeps three on/off flags (illumination, wizard, daylight) in a three-byte array, where 1 means
 * on and 0 means off, all on by default. The flags are persisted as record 1 of a single RMS
 * record store. load must run before save, because only load creates the store and its record. The
 * getters and setters change only the in-memory array, and save writes it back.
 */
package com.velrerix.framework;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

public class Settings {
	public static final byte ILLUMINATION_CELL = 0;
	public static final byte WIZARD_CELL = 1;
	public static final byte DAYLIGHT_CELL = 2;
	
	private final String recordName;
	/**
	 * Indexed by the *_CELL constants; load may replace it with the stored bytes.
	 */
	private byte[] flags;
	
	public Settings(){
		flags = new byte[3];
		flags[ILLUMINATION_CELL] = 1;
		flags[WIZARD_CELL] = 1;
		flags[DAYLIGHT_CELL] = 1;
		recordName ="SettingsRS";
	}
	
	/**
	 *	load RMS data to flags byte[] array
	 *	@return	byte	0:ok,-3:RMS full,-4:other errors
	 */
	public byte load(){
		byte retval = 0;
		RecordStore store = null;
		try {
			// Opening with create set to true makes the store on first run. An empty store gets
			// the current defaults as its first record (id 1); otherwise record 1 replaces flags.
			store = RecordStore.openRecordStore(recordName,true);
			//first time is empty store
			if (store.getNumRecords()==0) store.addRecord(flags,0,flags.length);
															else flags = store.getRecord(1); //id 1
		} catch (RecordStoreFullException rf){
			retval = -3;
		} catch (Exception e){
			retval = -4;
		} finally {
			// Closing runs on every path, and a failure while closing is ignored, so it cannot
			// change the return code.
			try
            {
            	if (null!=store) store.closeRecordStore();
            } catch (Exception e){}
		}
		return retval;
	}
	
	public boolean getValue(byte cell) throws Exception {
		if (cell!=WIZARD_CELL && cell!=ILLUMINATION_CELL && cell!=DAYLIGHT_CELL) throw new Exception("Settings.setValue() - InvalidType:"+cell); 
		// Any byte other than 1 reads as false.
		return flags[cell]==1;
	}
	
	public void setValue(byte cell, byte value) throws Exception {
		if (cell!=WIZARD_CELL && cell!=ILLUMINATION_CELL && cell!=DAYLIGHT_CELL) throw new Exception("Settings.setValue() - InvalidType:"+cell);
		if (value!=1 && value!=0) throw new Exception("Settings.setValue() - InvalidValue"+value); 
		flags[cell] = value;
	}	
	
	public byte save(){
		byte retval = 0;
		RecordStore store = null;
		try {
			// Create is false here, so if load never created the store the open throws and save
			// returns -4.
			store = RecordStore.openRecordStore(recordName,false);
			store.setRecord(1, flags, 0, flags.length);
		} catch (RecordStoreFullException rf){
			retval = -3;
		} catch (Exception e) {
			retval = -4;
		} finally {
			try
            {
            	if (null!=store) store.closeRecordStore();
            } catch (Exception e){}
		}
		return retval;
	}
	
	public String toString(){
		StringBuffer b = new StringBuffer();
		b.append("Settings[").append("WIZARD=").append(flags[WIZARD_CELL]);
		b.append("ILLUMINATION=").append(flags[ILLUMINATION_CELL]);
		b.append("DAYLIGHT=").append(flags[DAYLIGHT_CELL]).append("]");
		return b.toString();
	}
	
	public boolean isIllumination(){
		try{
			return getValue(ILLUMINATION_CELL);
		}catch(Exception e){
			// Any exception, such as a stored record shorter than three bytes, reads as off.
			return false;
		}
	}
	
    public boolean isWizard(){
		try{
			return getValue(WIZARD_CELL);
		}catch(Exception e){
			return false;
		}
	}
    
    public boolean isDaylight(){
		try{
			return getValue(DAYLIGHT_CELL);
		}catch(Exception e){
			return false;
		}
	}
    
}
