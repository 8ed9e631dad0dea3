/*
 * Holds twenty-four named int values in public static fields that are not final, so code reads
 * their current value by name and any code may reassign one.
 */
package app.res;

public abstract class Color {
    /**
     * The values rise strictly with uneven steps. For example, colorLowB is colorLowA plus 1 but
     * colorLowC is colorLowB plus 11, so none follows from its neighbour.
     */
    public static int colorLowA = 2131558436;
    public static int colorLowB = 2131558437;
    public static int colorLowC = 2131558448;
    public static int colorLowD = 2131558449;
    public static int colorLowE = 2131558450;
    public static int colorLowF = 2131558473;
    public static int colorLowG = 2131558474;
    public static int colorLowH = 2131558481;
    public static int colorLowI = 2131558482;
    public static int colorLowJ = 2131558483;
    public static int colorLowK = 2131558485;
    public static int colorLowL = 2131558486;
    public static int colorLowM = 2131558487;
    public static int colorLowN = 2131558488;
    public static int colorLowO = 2131558504;
    public static int colorLowP = 2131558505;
    public static int colorLowQ = 2131558506;
    public static int colorLowR = 2131558508;
    public static int colorLowS = 2131558510;
    public static int colorLowT = 2131558513;
    public static int colorLowU = 2131558514;
    public static int colorLowV = 2131558519;
    public static int colorLowW = 2131558520;
    public static int colorLowX = 2131558526;
}
