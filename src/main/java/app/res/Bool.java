/*
 * Holds six int values, rising strictly from boolA to boolF, in reassignable static fields.
 */
package app.res;

public abstract class Bool {
	public static int boolA = 2131099783;
	public static int boolB = 2131100625;
	public static int boolC = 2131100663;
	public static int boolD = 2131100690;
	public static int boolE = 2131100691;
	public static int boolF = 2131100694;
}
