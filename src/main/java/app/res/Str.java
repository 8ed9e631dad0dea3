package app.res;

/**
 * Holds named int values as public static, non-final fields of an abstract class, so readers fetch
 * the current value by name and any code may reassign one. The lowercase group lies wholly below
 * the uppercase group.
 */
public abstract class Str {
	/**
	 * Twenty-five fields, strA through strY, with no strZ. They rise strictly, and strN through
	 * strW are consecutive, from 2131951950 to 2131951959.
	 */
	public static int strA = 2131951925;
	public static int strB = 2131951928;
	public static int strC = 2131951929;
	public static int strD = 2131951930;
	public static int strE = 2131951931;
	public static int strF = 2131951932;
	public static int strG = 2131951933;
	public static int strH = 2131951934;
	public static int strI = 2131951935;
	public static int strJ = 2131951937;
	public static int strK = 2131951938;
	public static int strL = 2131951939;
	public static int strM = 2131951946;
	public static int strN = 2131951950;
	public static int strO = 2131951951;
	public static int strP = 2131951952;
	public static int strQ = 2131951953;
	public static int strR = 2131951954;
	public static int strS = 2131951955;
	public static int strT = 2131951956;
	public static int strU = 2131951957;
	public static int strV = 2131951958;
	public static int strW = 2131951959;
	public static int strX = 2131951973;
	public static int strY = 2131951992;

	/**
	 * These rise strictly. strLowZ (2131951924) is strA minus 1, so the two groups meet without a
	 * gap.
	 */
	public static int strLowA = 2131951674;
	public static int strLowB = 2131951722;
	public static int strLowC = 2131951723;
	public static int strLowD = 2131951724;
	public static int strLowE = 2131951725;
	public static int strLowF = 2131951753;
	public static int strLowG = 2131951828;
	public static int strLowH = 2131951848;
	public static int strLowI = 2131951850;
	public static int strLowJ = 2131951869;
	public static int strLowK = 2131951870;
	public static int strLowL = 2131951871;
	public static int strLowM = 2131951872;
	public static int strLowN = 2131951873;
	public static int strLowO = 2131951883;
	public static int strLowP = 2131951884;
	public static int strLowQ = 2131951885;
	public static int strLowR = 2131951888;
	public static int strLowS = 2131951904;
	public static int strLowT = 2131951915;
	public static int strLowU = 2131951916;
	public static int strLowV = 2131951917;
	public static int strLowW = 2131951918;
	public static int strLowX = 2131951919;
	public static int strLowY = 2131951920;
	public static int strLowZ = 2131951924;
}
