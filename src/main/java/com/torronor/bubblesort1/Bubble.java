/*
 * Holds one bubble's centre in pixels and a link to one other bubble; Game chains these links into
 * a closed ring whose edges form the polygon it checks.
 */
package com.torronor.bubblesort1;

public class Bubble {

	private float centreX;
	private float centreY;
	private Bubble neighbour;
	
	
	public Bubble(float centreX, float centreY) {
		this.centreX = centreX;
		this.centreY = centreY;
	}
	
	public float getX() {
		return centreX;
	}
	public float getY() {
		return centreY;
	}
	
	public void setX(float x) {
	    centreX = x;	
	}
	public void setY(float y) {
	    centreY = y;	
	}
	
	public void setNeighbour(Bubble neighbour) {
		this.neighbour = neighbour;
	}
	
    public Bubble getNeighbour() {
    	return neighbour;
    }
}
