package app.res;

/**
 * Holds named int values as public static fields of an abstract class, read by name without an
 * instance. The fields are not final, so readers always get the current value and any code may
 * change one. By value the lowercase group comes first, then the uppercase group, then the Zero
 * group, with no overlap.
 */
public abstract class Id {
	/**
	 * The values rise strictly. idR through idY step by exactly 1 (2131362242 to 2131362249), and
	 * idZ skips 2131362250.
	 */
	public static int idA = 2131362202;
	public static int idB = 2131362203;
	public static int idC = 2131362211;
	public static int idD = 2131362213;
	public static int idE = 2131362214;
	public static int idF = 2131362215;
	public static int idG = 2131362216;
	public static int idH = 2131362218;
	public static int idI = 2131362219;
	public static int idJ = 2131362220;
	public static int idK = 2131362221;
	public static int idL = 2131362222;
	public static int idM = 2131362225;
	public static int idN = 2131362232;
	public static int idO = 2131362234;
	public static int idP = 2131362235;
	public static int idQ = 2131362238;
	public static int idR = 2131362242;
	public static int idS = 2131362243;
	public static int idT = 2131362244;
	public static int idU = 2131362245;
	public static int idV = 2131362246;
	public static int idW = 2131362247;
	public static int idX = 2131362248;
	public static int idY = 2131362249;
	public static int idZ = 2131362251;
	/**
	 * These rise strictly as well. idLowL through idLowX form a run of thirteen consecutive
	 * values, 2131362186 to 2131362198. idLowY skips one, and idLowZ (2131362201) sits directly
	 * below idA.
	 */
	public static int idLowA = 2131361946;
	public static int idLowB = 2131361959;
	public static int idLowC = 2131361961;
	public static int idLowD = 2131361975;
	public static int idLowE = 2131361982;
	public static int idLowF = 2131362000;
	public static int idLowG = 2131362002;
	public static int idLowH = 2131362003;
	public static int idLowI = 2131362121;
	public static int idLowJ = 2131362132;
	public static int idLowK = 2131362152;
	public static int idLowL = 2131362186;
	public static int idLowM = 2131362187;
	public static int idLowN = 2131362188;
	public static int idLowO = 2131362189;
	public static int idLowP = 2131362190;
	public static int idLowQ = 2131362191;
	public static int idLowR = 2131362192;
	public static int idLowS = 2131362193;
	public static int idLowT = 2131362194;
	public static int idLowU = 2131362195;
	public static int idLowV = 2131362196;
	public static int idLowW = 2131362197;
	public static int idLowX = 2131362198;
	public static int idLowY = 2131362200;
	public static int idLowZ = 2131362201;
	/**
	 * There are thirteen fields, A through M, starting 165 above idZ. idLowFZero through
	 * idLowKZero are consecutive.
	 */
	public static int idLowAZero = 2131362366;
	public static int idLowBZero = 2131362389;
	public static int idLowCZero = 2131362390;
	public static int idLowDZero = 2131362449;
	public static int idLowEZero = 2131362450;
	public static int idLowFZero = 2131362452;
	public static int idLowGZero = 2131362453;
	public static int idLowHZero = 2131362454;
	public static int idLowIZero = 2131362455;
	public static int idLowJZero = 2131362456;
	public static int idLowKZero = 2131362457;
	public static int idLowLZero = 2131362467;
	public static int idLowMZero = 2131362481;
}
