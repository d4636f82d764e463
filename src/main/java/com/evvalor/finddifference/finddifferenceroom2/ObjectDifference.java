/*
 * Models one difference region read from level XML: type 0 is a circle given by x, y and a radius,
 * and any other type a rectangle given by x, y, width and height. Raw values keep the XML numbers,
 * and the scaled values returned by the getters start equal to them until scaleBy runs. The found
 * and hinted flags can only be switched on.
 */
package com.evvalor.finddifference.finddifferenceroom2;

public class ObjectDifference {
	private int 	type;
	private int 	rawX, rawY, rawRadius, rawWidth, rawHeight;
	private int 	scaledX, scaledY, radius, width, height;
	private boolean finded  = false;
	private boolean hinted  = false;

	public ObjectDifference(int type, int x, int y, int rad) {
		this.type		= type;
		this.rawX 		= x;
		this.rawY 		= y;
		this.rawRadius 	= rad;
		this.rawWidth 	= 0;
		this.rawHeight 	= 0;
		this.scaledX	= rawX;
		this.scaledY	= rawY;
		this.radius 	= rawRadius;
		this.width		= rawWidth;
		this.height		= rawHeight;
	}

	public ObjectDifference(int type, int x, int y, int w, int h) {
		this.type		= type;
		this.rawX 		= x;
		this.rawY 		= y;
		this.rawRadius 	= 0;
		this.rawWidth 	= w;
		this.rawHeight 	= h;
		this.scaledX	= rawX;
		this.scaledY	= rawY;
		this.radius 	= rawRadius;
		this.width		= rawWidth;
		this.height		= rawHeight;
	}

	/**
	 * Always computes from the raw values, so repeated calls don't compound; results are truncated
	 * toward zero, e.g. rawX 101 at scale 0.5 gives 50.
	 */
	public void scaleBy(double scale) {
		this.scaledX = (int) (this.rawX * scale);
		this.scaledY = (int) (this.rawY * scale);
		switch(this.type) {
			case 0:
				this.radius = (int) (this.rawRadius * scale);
				break;
			default:
				this.width  = (int) (this.rawWidth  * scale);
				this.height = (int) (this.rawHeight * scale);
		}
	}

	public void setFinded() {
		finded = true;
	}
	public void setHinted() {
		hinted = true;
	}

	public boolean getFinded() {
		return finded;
	}
	public boolean getHinted() {
		return hinted;
	}
	public int getType() {
		return type;
	}
	public int getX() {
		return scaledX;
	}
	public int getY() {
		return scaledY;
	}
	public int getRadius() {
		return radius;
	}
	public int getWidth() {
		return width;
	}
	public int getHeight() {
		return height;
	}
}
