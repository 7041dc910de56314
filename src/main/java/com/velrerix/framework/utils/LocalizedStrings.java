package com.velrerix.framework.utils;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 *  This class is responsible for loading strings for language determined 
 *  in MIDPs System property String: microedition.locale.<br/> 
 * 
 * 	Locale files are stored in the /lang folder of the application resources.<br/>
 * 	For each supported language there is file such as en.lng , fr.lng etc. 
 */
public class LocalizedStrings {
	private static LocalizedStrings instance;
	/**
	 * The resource must hold at least 87 strings in readUTF format, each preceded by a 2-byte
	 * length.
	 */
	private static int LINE_COUNT =87;
	/**
	 * Array holds loaded strings.
	 */
	public static String[] strings = new String[LINE_COUNT];

	/**
	 * Constructor which handle loading strings.
	 */
	private LocalizedStrings(){
		loadStrings();
	}

	/**
	 * Accessor for this class as Singleton.
	 * @return the instance
	 */
	public static synchronized LocalizedStrings getInstance() {
		if (instance == null) instance = new LocalizedStrings();
		return instance;
	}

	/**
	 * Loads the strings of the device locale.
	 * @return int number of strings read, negated if reading failed
	 */
	public int loadStrings() {
		DataInputStream d = null;
		InputStream stream = null;
		StringBuffer filename = new StringBuffer();
		int i =0;
		try{
			String locale = System.getProperty ("microedition.locale");
			if (locale==null) locale = "en";
				else locale = locale.toLowerCase();
			filename.append("/lang/").append(locale).append(".lng");
			stream =  getClass().getResourceAsStream(filename.toString());
			// If the locale file is missing, try en, then en-us.
			if (null==stream) stream = getClass().getResourceAsStream("/lang/en.lng");
			if (null==stream) stream = getClass().getResourceAsStream("/lang/en-us.lng");
			d = new DataInputStream(stream);
			for (i=0; i<LINE_COUNT;i++){
				strings[i] = d.readUTF();
			}
			return i;
		}catch (Exception e){
			// On failure this returns minus the number of strings read. It returns 0 when no file
			// exists, because reading fails before any string.
			return -i;
		} finally {
			try {
				if (d!=null) d.close();
			}catch (Exception e1){}	
		}
	}
		
	/**
	 * Strings stay null until getInstance() has run. Valid ids are 0 to 86.
	 */
	public static String get(int id){
		return strings[id];
	}
}
