/*
 * Immutable value that pairs a clothing name with an optional color; toString appends " [Color:
 * ...]" only when a color is present.
 */
package de.dfki.charactor.v4235;

/**
 * Used only by the Clothing Api.
 */
public class Clothing {
	private final String name;
	private final String color;
	
	public Clothing(final String name) {
		this.name = name;
		this.color = null;
	}
	
	public Clothing(final String name, final String color) {
		this.name = name;
		// An empty color is stored as null, so hasColor returns false and setClothing sends no
		// color attribute.
		if ((color != null) && (color.isEmpty())) 
			this.color = null;
		else
			this.color = color;
	}
	
	public boolean hasColor() {
		return (color != null); 
	}
	
	public String getColor() {
		return color;
	}
	
	public String getName() {
		return name;
	}
	
	@Override
	public String toString() {
		if (color != null)
			return name + " [Color: " + color + "]";
		else
			return name;
	}
}
