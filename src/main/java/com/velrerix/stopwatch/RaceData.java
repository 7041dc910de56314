package com.velrerix.stopwatch;

import com.velrerix.framework.utils.Slots;

/**
 * One shared session, reached through getInstance, with one Track per slot.
 */
public class RaceData {
    /** Nombre */
    private String name;
    /** Tipo */
    private byte type;
    /** Subtítulo */
    private String subtitle;
    private String caption;
    /** Vuelta-tiempo */
    public MenuNode[] tracks = new MenuNode[Slots.CELL_COUNT];
    private static RaceData instance = null;

    /**
     * Constructor
     */
    private RaceData(){
    }

    /**
     * Obtenemos el nombre sesión
     * @return String
     */
    public String getName(){
        return this.name;
    }

    /**
     * Obtenemos el tipo sesión
     * @return byte
     */
    public byte getType(){
        return this.type;
    }

    /**
     * Obtenemos el subtítulo
     * @return String
     */
    public String getSubtitle(){
        return this.subtitle;
    }

    /**
     * Obtenemos el caption
     * @return String
     */
    public String getCaption(){
        return this.caption;
    }

    /**
     * Obtenemos vueltas-tiempo por track
     * @param index -> tracks 0-3
     * @return Track
     */
    public MenuNode getTrack(int index){
        // The index is not checked, so a value outside the array throws
        // ArrayIndexOutOfBoundsException.
        return this.tracks[index];
    }

    /**
     * Seteamos el tipo de sesión
     * @param x byte
     */
    public void setType(byte x){
        this.type = x;
    }

    /**
     * Seteamos el subtitulo
     * @param s String
     */
    public void setSubtitle(String s){
        this.subtitle = s;
    }

    /**
     * Seteamos el caption
     * @param s String
     */
    public void setCaption(String s){
        this.caption = s;
    }

    /**
     * Seteamos los tracks
     * @param s
     */
    public void setTracks(MenuNode[] s){
        // Stores the caller's array itself, and its length can differ from CELL_COUNT.
        this.tracks = s;
    }

    /**
     * Seteamos el nombre sesión
     * @param s String
     */
    public void setName(String s){
        this.name = s;
    }

    /**
     * Contructor singleton
     */
    public static RaceData getInstance(){
        // Created on the first call; every later call returns the same object.
        if (instance == null){
            instance = new RaceData();
        }

        return instance;
    }
}
