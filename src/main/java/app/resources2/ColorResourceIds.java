/*
 * Three public, non-final static int fields holding consecutive literal values.
 */
package app.resources2;

public abstract class ColorResourceIds {
	public static int colorResLowA = 2131623942;
	public static int colorResLowB = 2131623943;
	public static int colorResLowC = 2131623944;
}
