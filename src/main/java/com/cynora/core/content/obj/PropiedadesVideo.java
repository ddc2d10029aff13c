/*
 * Holds the capture size, frame rate and bit rate for one quality level. The constructor and
 * setCalidad fill all four numbers from a fixed preset, so the public fields match calidad only
 * while they are changed through setCalidad.
 */
package com.cynora.core.content.obj;

public class PropiedadesVideo {

    public int cameraImageWidth;
    public int cameraImageHeight;
    public int frameRate;
    public int videoBitRate;
    public Calidad calidad;

    public PropiedadesVideo(Calidad calidad) {
        this.calidad = calidad;
        setCalidad(calidad);
    }

    public Calidad getCalidad() {
        return calidad;
    }

    public void setCalidad(Calidad calidad) {
        this.calidad = calidad;
        // Switching on a null enum throws a NullPointerException. For example, MEDIA gives 480x360
        // at 20 fps with a bit rate of 220000.
        switch (calidad){
            case ALTA:
                this.cameraImageHeight = 480;
                this.cameraImageWidth = 640;
                this.frameRate = 10;
                this.videoBitRate = 300000;
                break;
            case MEDIA:
                this.cameraImageHeight = 360;
                this.cameraImageWidth = 480;
                this.frameRate = 20;
                this.videoBitRate = 220000;
                break;
            case BAJA:
                this.cameraImageHeight = 240;
                this.cameraImageWidth = 320;
                this.frameRate = 15;
                this.videoBitRate = 180000;
                break;
        }
    }

    public enum Calidad{
        ALTA,
        MEDIA,
        BAJA
    }
}
