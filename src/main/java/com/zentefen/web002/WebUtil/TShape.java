/*
 * Stores a timed rectangle with a Color, an ERASE or RECOLOR state and a selected color index,
 * plus visibility and highlight flags, and writes itself as one comma-separated record ending in a
 * semicolon. Equality and hashing use only the rectangle, so shapes with equal bounds but other
 * times or colors count as equal.
 */
package com.zentefen.web002.WebUtil;

import java.awt.Color;
import java.awt.Rectangle;

public class TShape implements EditorStruct {
	public int Time;
	Rectangle Rect;
	Color color;
	int State;
	int SelectedColor;
	boolean visibale = true;
	boolean light = false;
	/**
	 * End time is not kept: this returns 0 and SetEndTime ignores its argument.
	 */
	public int GetEndTime() {
		return 0;
	}

	public Rectangle getRect() {
		return Rect;
	}

	public void setVisibale(boolean visibale) {
		this.visibale = visibale;
	}

	public void setRect(Rectangle rect) {
		Rect = rect;
	}

	public int getState() {
		return State;
	}

	/**
	 * Format is time,x,y,width,height,state,selectedColor; for example "500,10,20,30,40,1,3;".
	 */
	public String toString() {
		String ret = "";
		ret += Integer.toString(Time) + ',' + Integer.toString(Rect.x) + ','
				+ Integer.toString(Rect.y) + ',' + Integer.toString(Rect.width)
				+ ',' + Integer.toString(Rect.height) + ','
				+ Integer.toString(State) + ',' + Integer.toString(SelectedColor) + ';';
		return ret;
	}

	public TShape(Rectangle rect, Color color) {
		Rect = rect;
		this.color = color;
	}

	public static final int ERASE = 0, RECOLOR = 1;

	public TShape(Rectangle rect, Color color, int State, int time) {
		this(rect, color);
		this.State = State;

		Time = time;
	}

	public Color getColor() {
		return color;
	}

	/**
	 * Stores an int index in SelectedColor; the Color field is left unchanged.
	 */
	public void setColor(int color) {
		SelectedColor = color;
	}

	public int GetStartTime() {
		return Time;
	}

	public void SetEndTime(int time) {
	}

	public boolean isVisibale() {
		return visibale;
	}

	public int getTime() {
		return Time;
	}

	public void SetStartTime(int time) {
		Time = time;
	}

	public void setLight(boolean light) {
		this.light = light;

	}
	public boolean equals(Object s2){
		if(((TShape)s2).Rect.equals(Rect))
				return true;
			else
				return false;
				
	}
	public int hashCode() {
		return Rect == null ? 0 : Rect.hashCode();
	}
	public boolean isLight() {
		return light;
	}
}
