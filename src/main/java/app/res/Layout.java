package app.res;

/**
 * Holds three reassignable int values, rising from layoutA to layoutC.
 */
public abstract class Layout {
	public static int layoutA = 2131427330;
	public static int layoutB = 2131427372;
	public static int layoutC = 2131427384;
}
