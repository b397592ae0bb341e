/*
 * Holds one icon taken from the SVG sprite sheet: its id, path data, integer size and the fill and
 * stroke colors it is drawn with.
 */
package com.garbezo.tools;

import javafx.scene.paint.Color;

public class SvgData {

    private String id;
    private String path;
    private int width;
    private int height;
    private Color fillColor;
    private Color strokeColor;

    public SvgData() {
    }

    /**
     * Copies id, path and size but leaves both colors null, so SvgIconLoader can give the copy its
     * own colors without changing the parsed original.
     */
    public SvgData(SvgData other) {
        this.id = other.getId();
        this.path = other.getPath();
        this.width = other.getWidth();
        this.height = other.getHeight();
    }

    public void setId(String val) {
        id = val;
    }

    public String getId() {
        return id;
    }

    /**
     * Integer.parseInt throws NumberFormatException on null or non-numeric text, as in setHeight.
     */
    public void setWidth(String val) {
        width = Integer.parseInt(val);
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(String val) {
        height = Integer.parseInt(val);
    }

    public int getHeight() {
        return height;
    }

    public void setPath(String val) {
        path = val;
    }

    public String getPath() {
        return path;
    }

    public Color getFillColor() {
        return fillColor;
    }

    public void setFillColor(Color fillColor) {
        this.fillColor = fillColor;
    }

    public Color getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(Color strokeColor) {
        this.strokeColor = strokeColor;
    }
}
