package app.res;

/**
 * Holds named int values in public static fields that are not final, so they are read at run time
 * and may be reassigned.
 */
public abstract class Style {
	/**
	 * styleA is declared first but holds the largest value, 8 above styleLowZ.
	 */
	public static int styleA = 2132018533;
	/**
	 * These rise strictly from styleLowA to styleLowZ with uneven steps. For example, styleLowH to
	 * styleLowI is 1 but styleLowG to styleLowH is 255.
	 */
	public static int styleLowA = 2132017512;
	public static int styleLowB = 2132017624;
	public static int styleLowC = 2132017862;
	public static int styleLowD = 2132017912;
	public static int styleLowE = 2132017924;
	public static int styleLowF = 2132017932;
	public static int styleLowG = 2132017946;
	public static int styleLowH = 2132018201;
	public static int styleLowI = 2132018202;
	public static int styleLowJ = 2132018203;
	public static int styleLowK = 2132018210;
	public static int styleLowL = 2132018211;
	public static int styleLowM = 2132018325;
	public static int styleLowN = 2132018378;
	public static int styleLowO = 2132018424;
	public static int styleLowP = 2132018425;
	public static int styleLowQ = 2132018433;
	public static int styleLowR = 2132018447;
	public static int styleLowS = 2132018457;
	public static int styleLowT = 2132018458;
	public static int styleLowU = 2132018461;
	public static int styleLowV = 2132018465;
	public static int styleLowW = 2132018466;
	public static int styleLowX = 2132018490;
	public static int styleLowY = 2132018523;
	public static int styleLowZ = 2132018525;
}
