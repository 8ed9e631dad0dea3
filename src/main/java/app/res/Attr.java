/*
 * Holds named int values as public static fields of an abstract class, read as Attr.attrA and so
 * on without an instance. The fields are not final, so they are not compile-time constants: each
 * read fetches the current value, a reassignment anywhere is seen by every later reader, and none
 * can be a switch case label. By value the lowercase group comes first, then the uppercase group,
 * then the Zero group.
 */
package app.res;

public abstract class Attr {
	/**
	 * The values rise strictly from 2130969495 to 2130969867 but the gaps are uneven. For example,
	 * attrB is attrA plus 1 while attrC is attrB plus 7, so no field can be worked out from its
	 * neighbour.
	 */
	public static int attrA = 2130969495;
	public static int attrB = 2130969496;
	public static int attrC = 2130969503;
	public static int attrD = 2130969506;
	public static int attrE = 2130969516;
	public static int attrF = 2130969523;
	public static int attrG = 2130969524;
	public static int attrH = 2130969525;
	public static int attrI = 2130969547;
	public static int attrJ = 2130969561;
	public static int attrK = 2130969565;
	public static int attrL = 2130969567;
	public static int attrM = 2130969569;
	public static int attrN = 2130969570;
	public static int attrO = 2130969571;
	public static int attrP = 2130969576;
	public static int attrQ = 2130969577;
	public static int attrR = 2130969579;
	public static int attrS = 2130969580;
	public static int attrT = 2130969583;
	public static int attrU = 2130969599;
	public static int attrV = 2130969617;
	public static int attrW = 2130969777;
	public static int attrX = 2130969788;
	public static int attrY = 2130969838;
	public static int attrZ = 2130969867;

	/**
	 * These also rise strictly, and attrLowZ (2130969485) sits 10 below attrA.
	 */
	public static int attrLowA = 2130968646;
	public static int attrLowB = 2130968688;
	public static int attrLowC = 2130968726;
	public static int attrLowD = 2130968727;
	public static int attrLowE = 2130968729;
	public static int attrLowF = 2130968817;
	public static int attrLowG = 2130968873;
	public static int attrLowH = 2130968881;
	public static int attrLowI = 2130968884;
	public static int attrLowJ = 2130968886;
	public static int attrLowK = 2130968900;
	public static int attrLowL = 2130968902;
	public static int attrLowM = 2130968903;
	public static int attrLowN = 2130968907;
	public static int attrLowO = 2130968909;
	public static int attrLowP = 2130968976;
	public static int attrLowQ = 2130969065;
	public static int attrLowR = 2130969066;
	public static int attrLowS = 2130969067;
	public static int attrLowT = 2130969070;
	public static int attrLowU = 2130969292;
	public static int attrLowV = 2130969293;
	public static int attrLowW = 2130969310;
	public static int attrLowX = 2130969480;
	public static int attrLowY = 2130969481;
	public static int attrLowZ = 2130969485;

	/**
	 * attrLowAZero is attrZ plus 1, and this group rises to 2130970157, which is still below
	 * Integer.MAX_VALUE.
	 */
	public static int attrLowAZero = 2130969868;
	public static int attrLowBZero = 2130969870;
	public static int attrLowCZero = 2130969871;
	public static int attrLowDZero = 2130969872;
	public static int attrLowEZero = 2130969873;
	public static int attrLowFZero = 2130969982;
	public static int attrLowGZero = 2130970016;
	public static int attrLowHZero = 2130970157;
}
