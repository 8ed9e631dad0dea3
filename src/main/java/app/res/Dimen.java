/*
 * Holds named int values as public static fields of an abstract class, read by name without an
 * instance. Because the fields are not final, they are not compile-time constants: readers get the
 * current value, any code may reassign one, and none can be a switch case label. The three groups
 * do not overlap in value. The lowercase group is lowest, the uppercase group is next, and the
 * Zero group is highest.
 */
package app.res;

public abstract class Dimen {
	/**
	 * The values rise strictly. dimenL through dimenS run in steps of exactly 1, from 2131166021
	 * to 2131166028, while the other gaps vary, for example 182 from dimenA to dimenB.
	 */
	public static int dimenA = 2131165677;
	public static int dimenB = 2131165859;
	public static int dimenC = 2131165866;
	public static int dimenD = 2131165869;
	public static int dimenE = 2131166003;
	public static int dimenF = 2131166004;
	public static int dimenG = 2131166005;
	public static int dimenH = 2131166011;
	public static int dimenI = 2131166014;
	public static int dimenJ = 2131166019;
	public static int dimenK = 2131166020;
	public static int dimenL = 2131166021;
	public static int dimenM = 2131166022;
	public static int dimenN = 2131166023;
	public static int dimenO = 2131166024;
	public static int dimenP = 2131166025;
	public static int dimenQ = 2131166026;
	public static int dimenR = 2131166027;
	public static int dimenS = 2131166028;
	public static int dimenT = 2131166033;
	public static int dimenU = 2131166034;
	public static int dimenV = 2131166040;
	public static int dimenW = 2131166041;
	public static int dimenX = 2131166043;
	public static int dimenY = 2131166081;
	public static int dimenZ = 2131166082;

	/**
	 * These rise strictly too. dimenLowZ (2131165471) lies 206 below dimenA, so this whole group
	 * sits under the uppercase one.
	 */
	public static int dimenLowA = 2131165280;
	public static int dimenLowB = 2131165281;
	public static int dimenLowC = 2131165282;
	public static int dimenLowD = 2131165283;
	public static int dimenLowE = 2131165284;
	public static int dimenLowF = 2131165289;
	public static int dimenLowG = 2131165290;
	public static int dimenLowH = 2131165292;
	public static int dimenLowI = 2131165294;
	public static int dimenLowJ = 2131165297;
	public static int dimenLowK = 2131165307;
	public static int dimenLowL = 2131165322;
	public static int dimenLowM = 2131165323;
	public static int dimenLowN = 2131165329;
	public static int dimenLowO = 2131165400;
	public static int dimenLowP = 2131165401;
	public static int dimenLowQ = 2131165404;
	public static int dimenLowR = 2131165405;
	public static int dimenLowS = 2131165406;
	public static int dimenLowT = 2131165409;
	public static int dimenLowU = 2131165413;
	public static int dimenLowV = 2131165415;
	public static int dimenLowW = 2131165466;
	public static int dimenLowX = 2131165468;
	public static int dimenLowY = 2131165470;
	public static int dimenLowZ = 2131165471;

	/**
	 * This group has twenty fields, A through T, and starts at dimenZ plus 2. It rises strictly to
	 * 2131166221.
	 */
	public static int dimenLowAZero = 2131166084;
	public static int dimenLowBZero = 2131166088;
	public static int dimenLowCZero = 2131166089;
	public static int dimenLowDZero = 2131166090;
	public static int dimenLowEZero = 2131166102;
	public static int dimenLowFZero = 2131166103;
	public static int dimenLowGZero = 2131166104;
	public static int dimenLowHZero = 2131166105;
	public static int dimenLowIZero = 2131166106;
	public static int dimenLowJZero = 2131166127;
	public static int dimenLowKZero = 2131166129;
	public static int dimenLowLZero = 2131166158;
	public static int dimenLowMZero = 2131166159;
	public static int dimenLowNZero = 2131166160;
	public static int dimenLowOZero = 2131166192;
	public static int dimenLowPZero = 2131166205;
	public static int dimenLowQZero = 2131166218;
	public static int dimenLowRZero = 2131166219;
	public static int dimenLowSZero = 2131166220;
	public static int dimenLowTZero = 2131166221;
}
