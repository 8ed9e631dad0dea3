package app.res;

/**
 * Holds ten int values, rising strictly from drawableA to drawableJ, in static fields that any
 * code may reassign.
 */
public abstract class Drawable {
	public static int drawableA = 2131230878;
	public static int drawableB = 2131231004;
	public static int drawableC = 2131231006;
	public static int drawableD = 2131231090;
	public static int drawableE = 2131231091;
	public static int drawableF = 2131231092;
	public static int drawableG = 2131231101;
	public static int drawableH = 2131231104;
	public static int drawableI = 2131231110;
	public static int drawableJ = 2131231127;
}
