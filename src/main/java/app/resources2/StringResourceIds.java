/*
 * Holds int ids in public, non-final static fields. Most are literal values set once when the
 * class loads, and the last three are copied from the chat library's generated R class. None is
 * final, so none is a compile-time constant that can serve as a switch case label, and an
 * assignment anywhere changes the value every later reader sees. Sorted by value, the lettered
 * fields form one ascending run: the lowercase singles, then the uppercase singles, then the
 * lowercase 0-suffixed fields, then the uppercase 0-suffixed ones.
 */
package app.resources2;

/**
 * Declared abstract, so it cannot be instantiated directly; its fields are static and shared, and
 * callers read them by class name, as StringResourceIds.stringResA.
 */
public abstract class StringResourceIds {
    /**
     * A to F take six consecutive values, 2131493145 through 2131493150, one above stringResLowZ
     * at 2131493143 plus one skipped value.
     */
    public static int stringResA = 2131493145;
    public static int stringResB = 2131493146;
    public static int stringResC = 2131493147;
    public static int stringResD = 2131493148;
    public static int stringResE = 2131493149;
    public static int stringResF = 2131493150;
    /**
     * The run resumes two higher: F is 2131493150, so 2131493151 and 2131493152 belong to no field
     * here, and G to Z then climb by one each up to 2131493172.
     */
    public static int stringResG = 2131493153;
    public static int stringResH = 2131493154;
    public static int stringResI = 2131493155;
    public static int stringResJ = 2131493156;
    public static int stringResK = 2131493157;
    public static int stringResL = 2131493158;
    public static int stringResM = 2131493159;
    public static int stringResN = 2131493160;
    public static int stringResO = 2131493161;
    public static int stringResP = 2131493162;
    public static int stringResQ = 2131493163;
    public static int stringResR = 2131493164;
    public static int stringResS = 2131493165;
    public static int stringResT = 2131493166;
    public static int stringResU = 2131493167;
    public static int stringResV = 2131493168;
    public static int stringResW = 2131493169;
    public static int stringResX = 2131493170;
    public static int stringResY = 2131493171;
    public static int stringResZ = 2131493172;

    /**
     * Starts at 2131493204, exactly one above stringResLowZ0, so these twenty fields, A0 to T0,
     * continue the run of the lowercase 0-suffixed block declared below them.
     */
    public static int stringResA0 = 2131493204;
    public static int stringResB0 = 2131493205;
    public static int stringResC0 = 2131493206;
    public static int stringResD0 = 2131493207;
    public static int stringResE0 = 2131493208;
    public static int stringResF0 = 2131493209;
    public static int stringResG0 = 2131493210;
    public static int stringResH0 = 2131493211;
    public static int stringResI0 = 2131493212;
    public static int stringResJ0 = 2131493213;
    public static int stringResK0 = 2131493214;
    public static int stringResL0 = 2131493215;
    /**
     * L0 is 2131493215 and M0 is 2131493217; 2131493216 is the only value this block skips, and M0
     * to T0 then rise by one each.
     */
    public static int stringResM0 = 2131493217;
    public static int stringResN0 = 2131493218;
    public static int stringResO0 = 2131493219;
    public static int stringResP0 = 2131493220;
    public static int stringResQ0 = 2131493221;
    public static int stringResR0 = 2131493222;
    public static int stringResS0 = 2131493223;
    public static int stringResT0 = 2131493224;

    /**
     * Unlike the uppercase blocks, these are not evenly spaced: A and B are 2131492892 and
     * 2131492893, C jumps to 2131493022, and from H at 2131493123 the values mostly rise by one,
     * ending at Z, 2131493143, just under stringResA.
     */
    public static int stringResLowA = 2131492892;
    public static int stringResLowB = 2131492893;
    public static int stringResLowC = 2131493022;
    public static int stringResLowD = 2131493025;
    public static int stringResLowE = 2131493026;
    public static int stringResLowF = 2131493027;
    public static int stringResLowG = 2131493047;
    public static int stringResLowH = 2131493123;
    public static int stringResLowI = 2131493124;
    public static int stringResLowJ = 2131493125;
    public static int stringResLowK = 2131493126;
    public static int stringResLowL = 2131493127;
    public static int stringResLowM = 2131493128;
    public static int stringResLowN = 2131493130;
    public static int stringResLowO = 2131493131;
    public static int stringResLowP = 2131493132;
    public static int stringResLowQ = 2131493133;
    public static int stringResLowR = 2131493134;
    public static int stringResLowS = 2131493135;
    public static int stringResLowT = 2131493136;
    public static int stringResLowU = 2131493138;
    public static int stringResLowV = 2131493139;
    public static int stringResLowW = 2131493140;
    public static int stringResLowX = 2131493141;
    public static int stringResLowY = 2131493142;
    public static int stringResLowZ = 2131493143;

    /**
     * A0 is 2131493173, one above stringResZ; B0 then skips to 2131493179, and C0 through Z0 rise
     * by one each to 2131493203.
     */
    public static int stringResLowA0 = 2131493173;
    public static int stringResLowB0 = 2131493179;
    public static int stringResLowC0 = 2131493180;
    public static int stringResLowD0 = 2131493181;
    public static int stringResLowE0 = 2131493182;
    public static int stringResLowF0 = 2131493183;
    public static int stringResLowG0 = 2131493184;
    public static int stringResLowH0 = 2131493185;
    public static int stringResLowI0 = 2131493186;
    public static int stringResLowJ0 = 2131493187;
    public static int stringResLowK0 = 2131493188;
    public static int stringResLowL0 = 2131493189;
    public static int stringResLowM0 = 2131493190;
    public static int stringResLowN0 = 2131493191;
    public static int stringResLowO0 = 2131493192;
    public static int stringResLowP0 = 2131493193;
    public static int stringResLowQ0 = 2131493194;
    public static int stringResLowR0 = 2131493195;
    public static int stringResLowS0 = 2131493196;
    public static int stringResLowT0 = 2131493197;
    public static int stringResLowU0 = 2131493198;
    public static int stringResLowV0 = 2131493199;
    public static int stringResLowW0 = 2131493200;
    public static int stringResLowX0 = 2131493201;
    public static int stringResLowY0 = 2131493202;
    public static int stringResLowZ0 = 2131493203;

    // the names the cards use
    public static int countryCodeDialog = com.zoho.livechat.android.R.layout.siq_country_code_dialog;
    /**
     * This field and the one above read R.layout, not R.string, so despite the class name they
     * identify layouts and belong in an inflate call rather than a string lookup; each value is
     * copied when this class is initialized.
     */
    public static int countryCodeItem = com.zoho.livechat.android.R.layout.siq_country_code_item;
    /**
     * A string id from R.string, unlike the two layout ids before it.
     */
    public static int timeoutText = com.zoho.livechat.android.R.string.siq_action_timeout;
}
