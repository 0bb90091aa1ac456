/*
 * Gathers int view ids in public, non-final static fields of two kinds: literal values fixed when
 * the class loads, and copies of R.id entries from the chat library's generated R class, taken
 * when this class is initialized. The literals do not follow that R class, while the copies take
 * whatever it holds at initialization. None is final, so none is a compile-time constant usable as
 * a switch case label, and an assignment anywhere changes the value all later readers get. Several
 * fields copy the same R.id entry, so different names here can hold equal values and find the same
 * view.
 */
package app.resources2;

/**
 * Abstract, so it cannot be instantiated directly; callers read the shared static fields by class
 * name, as ViewResourceIds.viewResA.
 */
public abstract class ViewResourceIds {
    /**
     * Twenty-six fields, A to Z, strictly ascending from 2131296822 to 2131297066; viewResA sits
     * one above viewResLowZ, so this block continues the lowercase single-letter block that is
     * declared after it.
     */
    public static int viewResA = 2131296822;
    public static int viewResB = 2131296826;
    public static int viewResC = 2131296835;
    public static int viewResD = 2131296836;
    public static int viewResE = 2131296837;
    public static int viewResF = 2131296879;
    public static int viewResG = 2131296958;
    public static int viewResH = 2131296965;
    public static int viewResI = 2131296996;
    public static int viewResJ = 2131296999;
    public static int viewResK = 2131297000;
    public static int viewResL = 2131297002;
    public static int viewResM = 2131297003;
    public static int viewResN = 2131297004;
    public static int viewResO = 2131297010;
    public static int viewResP = 2131297024;
    public static int viewResQ = 2131297030;
    public static int viewResR = 2131297031;
    public static int viewResS = 2131297050;
    public static int viewResT = 2131297051;
    public static int viewResU = 2131297059;
    public static int viewResV = 2131297060;
    public static int viewResW = 2131297061;
    public static int viewResX = 2131297064;
    public static int viewResY = 2131297065;
    public static int viewResZ = 2131297066;

    /**
     * Strictly ascending from 2131296271 to 2131296821 with wide, uneven steps: S is 2131296551
     * and T 2131296777, a step of 226, while M to Q take five consecutive values, 2131296501
     * through 2131296505.
     */
    public static int viewResLowA = 2131296271;
    public static int viewResLowB = 2131296330;
    public static int viewResLowC = 2131296363;
    public static int viewResLowD = 2131296374;
    public static int viewResLowE = 2131296375;
    public static int viewResLowF = 2131296406;
    public static int viewResLowG = 2131296415;
    public static int viewResLowH = 2131296455;
    public static int viewResLowI = 2131296456;
    public static int viewResLowJ = 2131296483;
    public static int viewResLowK = 2131296492;
    public static int viewResLowL = 2131296493;
    public static int viewResLowM = 2131296501;
    public static int viewResLowN = 2131296502;
    public static int viewResLowO = 2131296503;
    public static int viewResLowP = 2131296504;
    public static int viewResLowQ = 2131296505;
    public static int viewResLowR = 2131296522;
    public static int viewResLowS = 2131296551;
    public static int viewResLowT = 2131296777;
    /**
     * U to Y are five consecutive values, 2131296800 through 2131296804, and Z then jumps to
     * 2131296821.
     */
    public static int viewResLowU = 2131296800;
    public static int viewResLowV = 2131296801;
    public static int viewResLowW = 2131296802;
    public static int viewResLowX = 2131296803;
    public static int viewResLowY = 2131296804;
    public static int viewResLowZ = 2131296821;

    /**
     * Each uppercase letter group holds nine fields, suffixes 0 to 8, and within a group the value
     * always rises with the digit. Across groups, fields with the same digit rise from A to Z, so
     * sorted by value the lettered fields run digit by digit: the lowercase column for a digit
     * comes first, then the uppercase one. For digit 0, viewResLowZ0 is 2131297094 and viewResA0
     * is 2131297096.
     */
    public static int viewResA0 = 2131297096;
    /**
     * A1 is 2131297154 and viewResLowZ1 is 2131297152, so one value lies between the lowercase and
     * uppercase 1 columns; this column runs up to viewResZ1 at 2131297186.
     */
    public static int viewResA1 = 2131297154;
    /**
     * A2 opens the only lettered column, lowercase or uppercase, with no gaps: A2 to Z2 take the
     * 26 values 2131297215 through 2131297240.
     */
    public static int viewResA2 = 2131297215;
    /**
     * The uppercase 3 column runs from 2131297279 to 2131297306, skipping 2131297297 and
     * 2131297304.
     */
    public static int viewResA3 = 2131297279;
    /**
     * The uppercase 4 column runs from 2131297346 to 2131297393, with steps as large as eight,
     * from viewResP4 at 2131297368 to viewResQ4 at 2131297376.
     */
    public static int viewResA4 = 2131297346;
    /**
     * The uppercase 5 column runs from 2131297425 to 2131297453; A5 is one above viewResLowZ5 at
     * 2131297424, so the two columns meet with no gap.
     */
    public static int viewResA5 = 2131297425;
    /**
     * The uppercase 6 column runs from 2131297491 to 2131297519; from viewResI6 at 2131297502 to
     * Z6 the values rise by exactly one.
     */
    public static int viewResA6 = 2131297491;
    /**
     * The uppercase 7 column runs from 2131297552 to 2131297578, rising by one each except that
     * 2131297575 falls between viewResW7 and viewResX7.
     */
    public static int viewResA7 = 2131297552;
    /**
     * In the uppercase 8 column, A8 to T8 run from 2131297609 to 2131297630, then viewResU8 jumps
     * to 2131297694, so no literal field here holds a value in between.
     */
    public static int viewResA8 = 2131297609;

    /**
     * Each B field sits above the matching A field: B0 is A0 plus one, B1 is A1 plus two and B4 is
     * A4 plus four.
     */
    public static int viewResB0 = 2131297097;
    public static int viewResB1 = 2131297156;
    public static int viewResB2 = 2131297216;
    public static int viewResB3 = 2131297280;
    public static int viewResB4 = 2131297350;
    public static int viewResB5 = 2131297426;
    public static int viewResB6 = 2131297492;
    public static int viewResB7 = 2131297553;
    public static int viewResB8 = 2131297610;

    /**
     * C4 and C5 are each two above B4 and B5, at 2131297352 and 2131297428; every other C field is
     * one above its B counterpart.
     */
    public static int viewResC0 = 2131297098;
    public static int viewResC1 = 2131297157;
    public static int viewResC2 = 2131297217;
    public static int viewResC3 = 2131297281;
    public static int viewResC4 = 2131297352;
    public static int viewResC5 = 2131297428;
    public static int viewResC6 = 2131297493;
    public static int viewResC7 = 2131297554;
    public static int viewResC8 = 2131297611;

    /**
     * Every D field is exactly one above the matching C field, from 2131297099 for D0 to
     * 2131297612 for D8.
     */
    public static int viewResD0 = 2131297099;
    public static int viewResD1 = 2131297158;
    public static int viewResD2 = 2131297218;
    public static int viewResD3 = 2131297282;
    public static int viewResD4 = 2131297353;
    public static int viewResD5 = 2131297429;
    public static int viewResD6 = 2131297494;
    public static int viewResD7 = 2131297555;
    public static int viewResD8 = 2131297612;

    /**
     * E1 and E4 step two past D1 and D4, to 2131297160 and 2131297355; the rest are one above
     * their D counterparts.
     */
    public static int viewResE0 = 2131297100;
    public static int viewResE1 = 2131297160;
    public static int viewResE2 = 2131297219;
    public static int viewResE3 = 2131297283;
    public static int viewResE4 = 2131297355;
    public static int viewResE5 = 2131297430;
    public static int viewResE6 = 2131297495;
    public static int viewResE7 = 2131297556;
    public static int viewResE8 = 2131297613;

    /**
     * Only F6, at 2131297497, is two above its E counterpart, so 2131297496 is held by no literal
     * field here.
     */
    public static int viewResF0 = 2131297101;
    public static int viewResF1 = 2131297161;
    public static int viewResF2 = 2131297220;
    public static int viewResF3 = 2131297284;
    public static int viewResF4 = 2131297356;
    public static int viewResF5 = 2131297431;
    public static int viewResF6 = 2131297497;
    public static int viewResF7 = 2131297557;
    public static int viewResF8 = 2131297614;

    /**
     * G5 and G6 step two past F5 and F6, to 2131297433 and 2131297499; every other G field is F
     * plus one.
     */
    public static int viewResG0 = 2131297102;
    public static int viewResG1 = 2131297162;
    public static int viewResG2 = 2131297221;
    public static int viewResG3 = 2131297285;
    public static int viewResG4 = 2131297357;
    public static int viewResG5 = 2131297433;
    public static int viewResG6 = 2131297499;
    public static int viewResG7 = 2131297558;
    public static int viewResG8 = 2131297615;

    /**
     * Only H1, at 2131297164, steps two past its G counterpart; the other H fields are G plus one.
     */
    public static int viewResH0 = 2131297103;
    public static int viewResH1 = 2131297164;
    public static int viewResH2 = 2131297222;
    public static int viewResH3 = 2131297286;
    public static int viewResH4 = 2131297358;
    public static int viewResH5 = 2131297434;
    public static int viewResH6 = 2131297500;
    public static int viewResH7 = 2131297559;
    public static int viewResH8 = 2131297616;

    /**
     * I6 and I8 each step two past H6 and H8; I8 at 2131297618 leaves 2131297617 to no literal
     * field.
     */
    public static int viewResI0 = 2131297104;
    public static int viewResI1 = 2131297165;
    public static int viewResI2 = 2131297223;
    public static int viewResI3 = 2131297287;
    public static int viewResI4 = 2131297359;
    public static int viewResI5 = 2131297435;
    public static int viewResI6 = 2131297502;
    public static int viewResI7 = 2131297560;
    public static int viewResI8 = 2131297618;

    public static int viewResJ0 = 2131297105;
    public static int viewResJ1 = 2131297166;
    public static int viewResJ2 = 2131297224;
    public static int viewResJ3 = 2131297288;
    public static int viewResJ4 = 2131297360;
    public static int viewResJ5 = 2131297436;
    public static int viewResJ6 = 2131297503;
    public static int viewResJ7 = 2131297561;
    public static int viewResJ8 = 2131297619;

    /**
     * Only K4, 2131297362, steps two past J4; the other K fields are J plus one.
     */
    public static int viewResK0 = 2131297106;
    public static int viewResK1 = 2131297167;
    public static int viewResK2 = 2131297225;
    public static int viewResK3 = 2131297289;
    public static int viewResK4 = 2131297362;
    public static int viewResK5 = 2131297437;
    public static int viewResK6 = 2131297504;
    public static int viewResK7 = 2131297562;
    public static int viewResK8 = 2131297620;

    /**
     * L4 again steps two past its neighbour, to 2131297364; the other L fields are K plus one.
     */
    public static int viewResL0 = 2131297107;
    public static int viewResL1 = 2131297168;
    public static int viewResL2 = 2131297226;
    public static int viewResL3 = 2131297290;
    public static int viewResL4 = 2131297364;
    public static int viewResL5 = 2131297438;
    public static int viewResL6 = 2131297505;
    public static int viewResL7 = 2131297563;
    public static int viewResL8 = 2131297621;

    /**
     * Every M field is one above its L counterpart, ending at 2131297622 for M8.
     */
    public static int viewResM0 = 2131297108;
    public static int viewResM1 = 2131297169;
    public static int viewResM2 = 2131297227;
    public static int viewResM3 = 2131297291;
    public static int viewResM4 = 2131297365;
    public static int viewResM5 = 2131297439;
    public static int viewResM6 = 2131297506;
    public static int viewResM7 = 2131297564;
    public static int viewResM8 = 2131297622;

    /**
     * Only N1, at 2131297171, steps two past M1; the rest are M plus one.
     */
    public static int viewResN0 = 2131297109;
    public static int viewResN1 = 2131297171;
    public static int viewResN2 = 2131297228;
    public static int viewResN3 = 2131297292;
    public static int viewResN4 = 2131297366;
    public static int viewResN5 = 2131297440;
    public static int viewResN6 = 2131297507;
    public static int viewResN7 = 2131297565;
    public static int viewResN8 = 2131297623;

    /**
     * All nine O fields are exactly one above the N fields.
     */
    public static int viewResO0 = 2131297110;
    public static int viewResO1 = 2131297172;
    public static int viewResO2 = 2131297229;
    public static int viewResO3 = 2131297293;
    public static int viewResO4 = 2131297367;
    public static int viewResO5 = 2131297441;
    public static int viewResO6 = 2131297508;
    public static int viewResO7 = 2131297566;
    public static int viewResO8 = 2131297624;

    /**
     * All nine P fields are exactly one above the O fields, from 2131297111 to 2131297625.
     */
    public static int viewResP0 = 2131297111;
    public static int viewResP1 = 2131297173;
    public static int viewResP2 = 2131297230;
    public static int viewResP3 = 2131297294;
    public static int viewResP4 = 2131297368;
    public static int viewResP5 = 2131297442;
    public static int viewResP6 = 2131297509;
    public static int viewResP7 = 2131297567;
    public static int viewResP8 = 2131297625;

    /**
     * Q4 is the outlier: 2131297376, eight above P4; the other Q fields are P plus one.
     */
    public static int viewResQ0 = 2131297112;
    public static int viewResQ1 = 2131297174;
    public static int viewResQ2 = 2131297231;
    public static int viewResQ3 = 2131297295;
    public static int viewResQ4 = 2131297376;
    public static int viewResQ5 = 2131297443;
    public static int viewResQ6 = 2131297510;
    public static int viewResQ7 = 2131297568;
    public static int viewResQ8 = 2131297626;

    /**
     * R1 and R5 step two past Q1 and Q5, to 2131297176 and 2131297445.
     */
    public static int viewResR0 = 2131297113;
    public static int viewResR1 = 2131297176;
    public static int viewResR2 = 2131297232;
    public static int viewResR3 = 2131297296;
    public static int viewResR4 = 2131297377;
    public static int viewResR5 = 2131297445;
    public static int viewResR6 = 2131297511;
    public static int viewResR7 = 2131297569;
    public static int viewResR8 = 2131297627;

    /**
     * S1, S3 and S4 each step two past their R counterparts, to 2131297178, 2131297298 and
     * 2131297379.
     */
    public static int viewResS0 = 2131297114;
    public static int viewResS1 = 2131297178;
    public static int viewResS2 = 2131297233;
    public static int viewResS3 = 2131297298;
    public static int viewResS4 = 2131297379;
    public static int viewResS5 = 2131297446;
    public static int viewResS6 = 2131297512;
    public static int viewResS7 = 2131297570;
    public static int viewResS8 = 2131297628;

    /**
     * T4 steps five past S4, to 2131297384, and T8 two past S8, to 2131297630, the last value
     * before the jump at U8.
     */
    public static int viewResT0 = 2131297115;
    public static int viewResT1 = 2131297179;
    public static int viewResT2 = 2131297234;
    public static int viewResT3 = 2131297299;
    public static int viewResT4 = 2131297384;
    public static int viewResT5 = 2131297447;
    public static int viewResT6 = 2131297513;
    public static int viewResT7 = 2131297571;
    public static int viewResT8 = 2131297630;

    /**
     * U4 is four above T4, at 2131297388, and U8 is 64 above T8, at 2131297694.
     */
    public static int viewResU0 = 2131297116;
    public static int viewResU1 = 2131297180;
    public static int viewResU2 = 2131297235;
    public static int viewResU3 = 2131297300;
    public static int viewResU4 = 2131297388;
    public static int viewResU5 = 2131297448;
    public static int viewResU6 = 2131297514;
    public static int viewResU7 = 2131297572;
    public static int viewResU8 = 2131297694;

    /**
     * V0 is two above U0, at 2131297118, the only gap in the uppercase 0 column; V8 likewise steps
     * two, to 2131297696.
     */
    public static int viewResV0 = 2131297118;
    public static int viewResV1 = 2131297181;
    public static int viewResV2 = 2131297236;
    public static int viewResV3 = 2131297301;
    public static int viewResV4 = 2131297389;
    public static int viewResV5 = 2131297449;
    public static int viewResV6 = 2131297515;
    public static int viewResV7 = 2131297573;
    public static int viewResV8 = 2131297696;

    /**
     * Only W1, at 2131297183, steps two past V1; the other W fields are V plus one.
     */
    public static int viewResW0 = 2131297119;
    public static int viewResW1 = 2131297183;
    public static int viewResW2 = 2131297237;
    public static int viewResW3 = 2131297302;
    public static int viewResW4 = 2131297390;
    public static int viewResW5 = 2131297450;
    public static int viewResW6 = 2131297516;
    public static int viewResW7 = 2131297574;
    public static int viewResW8 = 2131297697;

    /**
     * Only X7, at 2131297576, steps two past W7; the other X fields are W plus one.
     */
    public static int viewResX0 = 2131297120;
    public static int viewResX1 = 2131297184;
    public static int viewResX2 = 2131297238;
    public static int viewResX3 = 2131297303;
    public static int viewResX4 = 2131297391;
    public static int viewResX5 = 2131297451;
    public static int viewResX6 = 2131297517;
    public static int viewResX7 = 2131297576;
    public static int viewResX8 = 2131297698;

    /**
     * Only Y3, at 2131297305, steps two past X3; the other Y fields are X plus one.
     */
    public static int viewResY0 = 2131297121;
    public static int viewResY1 = 2131297185;
    public static int viewResY2 = 2131297239;
    public static int viewResY3 = 2131297305;
    public static int viewResY4 = 2131297392;
    public static int viewResY5 = 2131297452;
    public static int viewResY6 = 2131297518;
    public static int viewResY7 = 2131297577;
    public static int viewResY8 = 2131297699;

    /**
     * Every Z field is one above its Y counterpart, and each is the largest value in its uppercase
     * column; viewResZ8, 2131297700, is below every 9-suffixed field.
     */
    public static int viewResZ0 = 2131297122;
    public static int viewResZ1 = 2131297186;
    public static int viewResZ2 = 2131297240;
    public static int viewResZ3 = 2131297306;
    public static int viewResZ4 = 2131297393;
    public static int viewResZ5 = 2131297453;
    public static int viewResZ6 = 2131297519;
    public static int viewResZ7 = 2131297578;
    public static int viewResZ8 = 2131297700;

    /**
     * Lowercase groups A to E carry ten fields, suffixes 0 to 9, and groups F to Z nine. Each
     * lowercase column sits below the uppercase column of the same digit, as the A0 note above
     * shows.
     */
    public static int viewResLowA0 = 2131297067;
    public static int viewResLowA1 = 2131297124;
    public static int viewResLowA2 = 2131297187;
    public static int viewResLowA3 = 2131297241;
    public static int viewResLowA4 = 2131297307;
    public static int viewResLowA5 = 2131297394;
    public static int viewResLowA6 = 2131297454;
    public static int viewResLowA7 = 2131297520;
    public static int viewResLowA8 = 2131297579;
    /**
     * The 9-suffixed fields lie above every other literal in the class and are unevenly spaced: A9
     * 2131297708, B9 2131297718, C9 2131297739, D9 2131297740, E9 2131297742.
     */
    public static int viewResLowA9 = 2131297708;

    /**
     * B5, 2131297396, is two above LowA5; the other lowercase B fields are one above their A
     * counterparts.
     */
    public static int viewResLowB0 = 2131297068;
    public static int viewResLowB1 = 2131297125;
    public static int viewResLowB2 = 2131297188;
    public static int viewResLowB3 = 2131297242;
    public static int viewResLowB4 = 2131297308;
    public static int viewResLowB5 = 2131297396;
    public static int viewResLowB6 = 2131297455;
    public static int viewResLowB7 = 2131297521;
    public static int viewResLowB8 = 2131297580;
    public static int viewResLowB9 = 2131297718;

    /**
     * Only C7, at 2131297523, steps two past LowB7; the other C fields are B plus one.
     */
    public static int viewResLowC0 = 2131297069;
    public static int viewResLowC1 = 2131297126;
    public static int viewResLowC2 = 2131297189;
    public static int viewResLowC3 = 2131297243;
    public static int viewResLowC4 = 2131297309;
    public static int viewResLowC5 = 2131297397;
    public static int viewResLowC6 = 2131297456;
    public static int viewResLowC7 = 2131297523;
    public static int viewResLowC8 = 2131297581;
    public static int viewResLowC9 = 2131297739;

    /**
     * Only D1, at 2131297128, steps two past LowC1.
     */
    public static int viewResLowD0 = 2131297070;
    public static int viewResLowD1 = 2131297128;
    public static int viewResLowD2 = 2131297190;
    public static int viewResLowD3 = 2131297244;
    public static int viewResLowD4 = 2131297310;
    public static int viewResLowD5 = 2131297398;
    public static int viewResLowD6 = 2131297457;
    public static int viewResLowD7 = 2131297524;
    public static int viewResLowD8 = 2131297582;
    public static int viewResLowD9 = 2131297740;

    /**
     * E4 steps four past LowD4, from 2131297310 to 2131297314; the other E fields, including E9 at
     * 2131297742, are close to D.
     */
    public static int viewResLowE0 = 2131297071;
    public static int viewResLowE1 = 2131297129;
    public static int viewResLowE2 = 2131297191;
    public static int viewResLowE3 = 2131297245;
    public static int viewResLowE4 = 2131297314;
    public static int viewResLowE5 = 2131297399;
    public static int viewResLowE6 = 2131297458;
    public static int viewResLowE7 = 2131297525;
    public static int viewResLowE8 = 2131297583;
    public static int viewResLowE9 = 2131297742;

    /**
     * F is the first lowercase group with no 9-suffixed field; each of its nine values is one
     * above LowE's, from 2131297072 to 2131297584.
     */
    public static int viewResLowF0 = 2131297072;
    public static int viewResLowF1 = 2131297130;
    public static int viewResLowF2 = 2131297192;
    public static int viewResLowF3 = 2131297246;
    public static int viewResLowF4 = 2131297315;
    public static int viewResLowF5 = 2131297400;
    public static int viewResLowF6 = 2131297459;
    public static int viewResLowF7 = 2131297526;
    public static int viewResLowF8 = 2131297584;

    /**
     * Only G6, at 2131297463, steps past LowF6 by more than one, by four.
     */
    public static int viewResLowG0 = 2131297073;
    public static int viewResLowG1 = 2131297131;
    public static int viewResLowG2 = 2131297193;
    public static int viewResLowG3 = 2131297247;
    public static int viewResLowG4 = 2131297316;
    public static int viewResLowG5 = 2131297401;
    public static int viewResLowG6 = 2131297463;
    public static int viewResLowG7 = 2131297527;
    public static int viewResLowG8 = 2131297585;

    /**
     * H has the most gaps of the lowercase groups: H0 skips 2131297074, H2 and H4 step two and
     * four, H7 four and H8 three past G.
     */
    public static int viewResLowH0 = 2131297075;
    public static int viewResLowH1 = 2131297132;
    public static int viewResLowH2 = 2131297195;
    public static int viewResLowH3 = 2131297248;
    public static int viewResLowH4 = 2131297320;
    public static int viewResLowH5 = 2131297402;
    public static int viewResLowH6 = 2131297464;
    public static int viewResLowH7 = 2131297531;
    public static int viewResLowH8 = 2131297588;

    /**
     * I2 and I8 step two past LowH2 and LowH8, to 2131297197 and 2131297590.
     */
    public static int viewResLowI0 = 2131297076;
    public static int viewResLowI1 = 2131297133;
    public static int viewResLowI2 = 2131297197;
    public static int viewResLowI3 = 2131297249;
    public static int viewResLowI4 = 2131297321;
    public static int viewResLowI5 = 2131297403;
    public static int viewResLowI6 = 2131297465;
    public static int viewResLowI7 = 2131297532;
    public static int viewResLowI8 = 2131297590;

    public static int viewResLowJ0 = 2131297077;
    public static int viewResLowJ1 = 2131297134;
    public static int viewResLowJ2 = 2131297198;
    public static int viewResLowJ3 = 2131297250;
    public static int viewResLowJ4 = 2131297322;
    public static int viewResLowJ5 = 2131297404;
    public static int viewResLowJ6 = 2131297466;
    public static int viewResLowJ7 = 2131297533;
    public static int viewResLowJ8 = 2131297591;

    /**
     * K1 and K7 step two past LowJ1 and LowJ7, to 2131297136 and 2131297535.
     */
    public static int viewResLowK0 = 2131297078;
    public static int viewResLowK1 = 2131297136;
    public static int viewResLowK2 = 2131297199;
    public static int viewResLowK3 = 2131297251;
    public static int viewResLowK4 = 2131297323;
    public static int viewResLowK5 = 2131297405;
    public static int viewResLowK6 = 2131297467;
    public static int viewResLowK7 = 2131297535;
    public static int viewResLowK8 = 2131297592;

    /**
     * L4 steps two, L5 three and L7 two past their K counterparts, to 2131297325, 2131297408 and
     * 2131297537.
     */
    public static int viewResLowL0 = 2131297079;
    public static int viewResLowL1 = 2131297137;
    public static int viewResLowL2 = 2131297200;
    public static int viewResLowL3 = 2131297252;
    public static int viewResLowL4 = 2131297325;
    public static int viewResLowL5 = 2131297408;
    public static int viewResLowL6 = 2131297468;
    public static int viewResLowL7 = 2131297537;
    public static int viewResLowL8 = 2131297593;

    /**
     * All nine M fields are exactly one above the lowercase L fields.
     */
    public static int viewResLowM0 = 2131297080;
    public static int viewResLowM1 = 2131297138;
    public static int viewResLowM2 = 2131297201;
    public static int viewResLowM3 = 2131297253;
    public static int viewResLowM4 = 2131297326;
    public static int viewResLowM5 = 2131297409;
    public static int viewResLowM6 = 2131297469;
    public static int viewResLowM7 = 2131297538;
    public static int viewResLowM8 = 2131297594;

    /**
     * Only N1, at 2131297140, steps two past LowM1.
     */
    public static int viewResLowN0 = 2131297081;
    public static int viewResLowN1 = 2131297140;
    public static int viewResLowN2 = 2131297202;
    public static int viewResLowN3 = 2131297254;
    public static int viewResLowN4 = 2131297327;
    public static int viewResLowN5 = 2131297410;
    public static int viewResLowN6 = 2131297470;
    public static int viewResLowN7 = 2131297539;
    public static int viewResLowN8 = 2131297595;

    /**
     * Only O3, at 2131297258, steps past LowN3 by more than one, by four.
     */
    public static int viewResLowO0 = 2131297082;
    public static int viewResLowO1 = 2131297141;
    public static int viewResLowO2 = 2131297203;
    public static int viewResLowO3 = 2131297258;
    public static int viewResLowO4 = 2131297328;
    public static int viewResLowO5 = 2131297411;
    public static int viewResLowO6 = 2131297471;
    public static int viewResLowO7 = 2131297540;
    public static int viewResLowO8 = 2131297596;

    /**
     * All nine P fields are exactly one above the lowercase O fields.
     */
    public static int viewResLowP0 = 2131297083;
    public static int viewResLowP1 = 2131297142;
    public static int viewResLowP2 = 2131297204;
    public static int viewResLowP3 = 2131297259;
    public static int viewResLowP4 = 2131297329;
    public static int viewResLowP5 = 2131297412;
    public static int viewResLowP6 = 2131297472;
    public static int viewResLowP7 = 2131297541;
    public static int viewResLowP8 = 2131297597;

    /**
     * Q3, Q4, Q5 and Q8 each step two past their P counterparts, to 2131297261, 2131297331,
     * 2131297414 and 2131297599.
     */
    public static int viewResLowQ0 = 2131297084;
    public static int viewResLowQ1 = 2131297143;
    public static int viewResLowQ2 = 2131297205;
    public static int viewResLowQ3 = 2131297261;
    public static int viewResLowQ4 = 2131297331;
    public static int viewResLowQ5 = 2131297414;
    public static int viewResLowQ6 = 2131297473;
    public static int viewResLowQ7 = 2131297542;
    public static int viewResLowQ8 = 2131297599;

    /**
     * R0 is 2131297086, skipping 2131297085; R3, R4 and R5 also step two past Q.
     */
    public static int viewResLowR0 = 2131297086;
    public static int viewResLowR1 = 2131297144;
    public static int viewResLowR2 = 2131297206;
    public static int viewResLowR3 = 2131297263;
    public static int viewResLowR4 = 2131297333;
    public static int viewResLowR5 = 2131297416;
    public static int viewResLowR6 = 2131297474;
    public static int viewResLowR7 = 2131297543;
    public static int viewResLowR8 = 2131297600;

    /**
     * S3 steps three past LowR3, to 2131297266, and S4 two, to 2131297335.
     */
    public static int viewResLowS0 = 2131297087;
    public static int viewResLowS1 = 2131297145;
    public static int viewResLowS2 = 2131297207;
    public static int viewResLowS3 = 2131297266;
    public static int viewResLowS4 = 2131297335;
    public static int viewResLowS5 = 2131297417;
    public static int viewResLowS6 = 2131297475;
    public static int viewResLowS7 = 2131297544;
    public static int viewResLowS8 = 2131297601;

    /**
     * T3 and T4 step two past their S counterparts, to 2131297268 and 2131297337.
     */
    public static int viewResLowT0 = 2131297088;
    public static int viewResLowT1 = 2131297146;
    public static int viewResLowT2 = 2131297208;
    public static int viewResLowT3 = 2131297268;
    public static int viewResLowT4 = 2131297337;
    public static int viewResLowT5 = 2131297418;
    public static int viewResLowT6 = 2131297476;
    public static int viewResLowT7 = 2131297545;
    public static int viewResLowT8 = 2131297602;

    /**
     * Only U6, at 2131297480, steps past LowT6 by more than one, by four.
     */
    public static int viewResLowU0 = 2131297089;
    public static int viewResLowU1 = 2131297147;
    public static int viewResLowU2 = 2131297209;
    public static int viewResLowU3 = 2131297269;
    public static int viewResLowU4 = 2131297338;
    public static int viewResLowU5 = 2131297419;
    public static int viewResLowU6 = 2131297480;
    public static int viewResLowU7 = 2131297546;
    public static int viewResLowU8 = 2131297603;

    /**
     * V4 steps two past LowU4, to 2131297340, and V6 four, to 2131297484.
     */
    public static int viewResLowV0 = 2131297090;
    public static int viewResLowV1 = 2131297148;
    public static int viewResLowV2 = 2131297210;
    public static int viewResLowV3 = 2131297270;
    public static int viewResLowV4 = 2131297340;
    public static int viewResLowV5 = 2131297420;
    public static int viewResLowV6 = 2131297484;
    public static int viewResLowV7 = 2131297547;
    public static int viewResLowV8 = 2131297604;

    /**
     * Only W4, at 2131297342, steps two past LowV4.
     */
    public static int viewResLowW0 = 2131297091;
    public static int viewResLowW1 = 2131297149;
    public static int viewResLowW2 = 2131297211;
    public static int viewResLowW3 = 2131297271;
    public static int viewResLowW4 = 2131297342;
    public static int viewResLowW5 = 2131297421;
    public static int viewResLowW6 = 2131297485;
    public static int viewResLowW7 = 2131297548;
    public static int viewResLowW8 = 2131297605;

    /**
     * X3 steps four past LowW3, to 2131297275, and X6 two, to 2131297487.
     */
    public static int viewResLowX0 = 2131297092;
    public static int viewResLowX1 = 2131297150;
    public static int viewResLowX2 = 2131297212;
    public static int viewResLowX3 = 2131297275;
    public static int viewResLowX4 = 2131297343;
    public static int viewResLowX5 = 2131297422;
    public static int viewResLowX6 = 2131297487;
    public static int viewResLowX7 = 2131297549;
    public static int viewResLowX8 = 2131297606;

    /**
     * Only Y3, at 2131297277, steps two past LowX3.
     */
    public static int viewResLowY0 = 2131297093;
    public static int viewResLowY1 = 2131297151;
    public static int viewResLowY2 = 2131297213;
    public static int viewResLowY3 = 2131297277;
    public static int viewResLowY4 = 2131297344;
    public static int viewResLowY5 = 2131297423;
    public static int viewResLowY6 = 2131297488;
    public static int viewResLowY7 = 2131297550;
    public static int viewResLowY8 = 2131297607;

    /**
     * Z closes each lowercase column and lies below the uppercase column of the same digit:
     * viewResLowZ2 is 2131297214 and viewResA2 is 2131297215.
     */
    public static int viewResLowZ0 = 2131297094;
    public static int viewResLowZ1 = 2131297152;
    public static int viewResLowZ2 = 2131297214;
    public static int viewResLowZ3 = 2131297278;
    public static int viewResLowZ4 = 2131297345;
    public static int viewResLowZ5 = 2131297424;
    public static int viewResLowZ6 = 2131297490;
    public static int viewResLowZ7 = 2131297551;
    public static int viewResLowZ8 = 2131297608;

    // the names the cards use
    public static int displayCardImage = com.zoho.livechat.android.R.id.displayCardImage;
    /**
     * From here on each field copies an R.id entry when this class is initialized, so its value
     * follows that R class rather than a literal; the field name usually matches the entry, though
     * not in every case below.
     */
    public static int emailInputField = com.zoho.livechat.android.R.id.emailInputField;
    public static int emailInputLayout = com.zoho.livechat.android.R.id.emailInputLayout;
    public static int inputSendButton = com.zoho.livechat.android.R.id.inputSendButton;
    public static int inputErrorText = com.zoho.livechat.android.R.id.inputErrorText;
    public static int emailStatusText = com.zoho.livechat.android.R.id.emailStatusText;
    /**
     * card_image reads R.id.card_image, a different entry from the R.id.cardImage that cardImage
     * reads further down.
     */
    public static int card_image = com.zoho.livechat.android.R.id.card_image;
    public static int name_input_field = com.zoho.livechat.android.R.id.name_input_field;
    public static int name_input_layout = com.zoho.livechat.android.R.id.name_input_layout;
    public static int submit_layout = com.zoho.livechat.android.R.id.submit_layout;
    public static int forward_icon = com.zoho.livechat.android.R.id.forward_icon;
    public static int error_text = com.zoho.livechat.android.R.id.error_text;
    public static int nameTimestampTextView = com.zoho.livechat.android.R.id.nameTimestampTextView;
    public static int password_card_layout = com.zoho.livechat.android.R.id.password_card_layout;
    public static int password_input_layout = com.zoho.livechat.android.R.id.password_input_layout;
    public static int password_input_field = com.zoho.livechat.android.R.id.password_input_field;
    public static int submit_btn = com.zoho.livechat.android.R.id.submit_btn;
    public static int labelText = com.zoho.livechat.android.R.id.labelText;
    public static int password_toggle = com.zoho.livechat.android.R.id.password_toggle;
    public static int password_icon = com.zoho.livechat.android.R.id.password_icon;
    public static int passwordTimestampTextView = com.zoho.livechat.android.R.id.passwordTimestampTextView;
    public static int chatActionButton = com.zoho.livechat.android.R.id.chatActionButton;
    public static int iv_banner = com.zoho.livechat.android.R.id.iv_banner;
    public static int rating_container = com.zoho.livechat.android.R.id.rating_container;
    /**
     * Ten rating positions, each with a layout id and a star id; the number in the name is the
     * only link between the two ids of a pair.
     */
    public static int option1_layout = com.zoho.livechat.android.R.id.option1_layout;
    public static int option1_star = com.zoho.livechat.android.R.id.option1_star;
    public static int option2_layout = com.zoho.livechat.android.R.id.option2_layout;
    public static int option2_star = com.zoho.livechat.android.R.id.option2_star;
    public static int option3_layout = com.zoho.livechat.android.R.id.option3_layout;
    public static int option3_star = com.zoho.livechat.android.R.id.option3_star;
    public static int option4_layout = com.zoho.livechat.android.R.id.option4_layout;
    public static int option4_star = com.zoho.livechat.android.R.id.option4_star;
    public static int option5_layout = com.zoho.livechat.android.R.id.option5_layout;
    public static int option5_star = com.zoho.livechat.android.R.id.option5_star;
    public static int option6_layout = com.zoho.livechat.android.R.id.option6_layout;
    public static int option6_star = com.zoho.livechat.android.R.id.option6_star;
    public static int option7_layout = com.zoho.livechat.android.R.id.option7_layout;
    public static int option7_star = com.zoho.livechat.android.R.id.option7_star;
    public static int option8_layout = com.zoho.livechat.android.R.id.option8_layout;
    public static int option8_star = com.zoho.livechat.android.R.id.option8_star;
    public static int option9_layout = com.zoho.livechat.android.R.id.option9_layout;
    public static int option9_star = com.zoho.livechat.android.R.id.option9_star;
    public static int option10_layout = com.zoho.livechat.android.R.id.option10_layout;
    public static int option10_star = com.zoho.livechat.android.R.id.option10_star;
    public static int rating_time = com.zoho.livechat.android.R.id.rating_time;
    /**
     * container, title and time copy R.id entries of the same short names, so a search by field
     * name finds each entry.
     */
    public static int container = com.zoho.livechat.android.R.id.container;
    public static int options_container = com.zoho.livechat.android.R.id.options_container;
    public static int submit_container = com.zoho.livechat.android.R.id.submit_container;
    public static int title = com.zoho.livechat.android.R.id.title;
    /**
     * single_slider and range_slider are separate ids, and min_value and max_value are separate
     * from slider_value.
     */
    public static int single_slider = com.zoho.livechat.android.R.id.single_slider;
    public static int range_slider = com.zoho.livechat.android.R.id.range_slider;
    public static int slider_value_container = com.zoho.livechat.android.R.id.slider_value_container;
    public static int slider_value = com.zoho.livechat.android.R.id.slider_value;
    public static int min_value = com.zoho.livechat.android.R.id.min_value;
    public static int max_value = com.zoho.livechat.android.R.id.max_value;
    public static int time = com.zoho.livechat.android.R.id.time;
    /**
     * The country-code picker ids; the dialog and item layouts they live in are held in
     * StringResourceIds.
     */
    public static int countryCodeLayout = com.zoho.livechat.android.R.id.countryCodeLayout;
    public static int countryCodeText = com.zoho.livechat.android.R.id.countryCodeText;
    public static int countryCodeDropdownIcon = com.zoho.livechat.android.R.id.countryCodeDropdownIcon;
    public static int phoneInputField = com.zoho.livechat.android.R.id.phoneInputField;
    public static int phoneInputLayout = com.zoho.livechat.android.R.id.phoneInputLayout;
    public static int phoneStatusText = com.zoho.livechat.android.R.id.phoneStatusText;
    public static int countrySearchField = com.zoho.livechat.android.R.id.countrySearchField;
    public static int countryCodeList = com.zoho.livechat.android.R.id.countryCodeList;
    public static int countryItemLayout = com.zoho.livechat.android.R.id.countryItemLayout;
    public static int countryItemText = com.zoho.livechat.android.R.id.countryItemText;
    public static int button_bg = com.zoho.livechat.android.R.id.button_bg;
    /**
     * fragment_container, fragmentContainer and cardBackContainer all copy
     * R.id.livechat_chat_container, so all three start equal and a view found by one is found by
     * the others; only an assignment to one of the fields would make them differ.
     */
    public static int fragment_container = com.zoho.livechat.android.R.id.livechat_chat_container;
    public static int fragmentContainer = com.zoho.livechat.android.R.id.livechat_chat_container;
    public static int cardBackContainer = com.zoho.livechat.android.R.id.livechat_chat_container;
    /**
     * cardImage reads R.id.cardImage, not the R.id.card_image entry that card_image reads above.
     */
    public static int cardImage = com.zoho.livechat.android.R.id.cardImage;
    public static int cardActionContainer = com.zoho.livechat.android.R.id.cardActionContainer;
    public static int cardSubtitle = com.zoho.livechat.android.R.id.cardSubtitle;
    public static int cardActionLabel = com.zoho.livechat.android.R.id.cardActionLabel;
    public static int cardActionIcon = com.zoho.livechat.android.R.id.cardActionIcon;
    public static int cardInputLayout = com.zoho.livechat.android.R.id.cardInputLayout;
    public static int inputLabel = com.zoho.livechat.android.R.id.inputLabel;
    public static int tintedIcon = com.zoho.livechat.android.R.id.tintedIcon;
    public static int optionsContainer = com.zoho.livechat.android.R.id.optionsContainer;
    public static int videoLayout = com.zoho.livechat.android.R.id.videoLayout;
    public static int videoContainer = com.zoho.livechat.android.R.id.videoContainer;
    public static int playIcon = com.zoho.livechat.android.R.id.playIcon;
    /**
     * submitButton and submitText read different entries from submit_btn, submit_layout and
     * submit_container above.
     */
    public static int submitButton = com.zoho.livechat.android.R.id.submitButton;
    public static int submitText = com.zoho.livechat.android.R.id.submitText;
    public static int messageTime = com.zoho.livechat.android.R.id.messageTime;
    public static int placeholderView = com.zoho.livechat.android.R.id.placeholderView;
    public static int dropdownTrigger = com.zoho.livechat.android.R.id.dropdownTrigger;
    public static int dropdownArrow = com.zoho.livechat.android.R.id.dropdownArrow;
    public static int statusView = com.zoho.livechat.android.R.id.statusView;
    public static int optPlaceHolder = com.zoho.livechat.android.R.id.optPlaceHolder;
    public static int chip_container = com.zoho.livechat.android.R.id.chip_container;
    public static int messagePrompt = com.zoho.livechat.android.R.id.messagePrompt;
    public static int clear_selection = com.zoho.livechat.android.R.id.clear_selection;
    public static int search_bar = com.zoho.livechat.android.R.id.search_bar;
    public static int search_border = com.zoho.livechat.android.R.id.search_border;
    public static int no_options = com.zoho.livechat.android.R.id.no_options;
    public static int options_list = com.zoho.livechat.android.R.id.options_list;
    public static int chip = com.zoho.livechat.android.R.id.chip;
    public static int removeChip = com.zoho.livechat.android.R.id.removeChip;
    public static int chip_label = com.zoho.livechat.android.R.id.chip_label;
    public static int checkBox = com.zoho.livechat.android.R.id.checkBox;
    public static int label = com.zoho.livechat.android.R.id.label;
    public static int feedbackLabel = com.zoho.livechat.android.R.id.feedbackLabel;

    /**
     * The three typing dots and their label are four separate ids.
     */
    public static int typingDotFirst = com.zoho.livechat.android.R.id.typingDotFirst;
    public static int typingDotSecond = com.zoho.livechat.android.R.id.typingDotSecond;
    public static int typingDotThird = com.zoho.livechat.android.R.id.typingDotThird;
    public static int typingLabel = com.zoho.livechat.android.R.id.typingLabel;
    public static int message_text = com.zoho.livechat.android.R.id.message_text;
    public static int email_card_layout = com.zoho.livechat.android.R.id.email_card_layout;
    /**
     * email_input_field, email_input_layout and email_card_layout read separate R.id entries from
     * emailInputField and emailInputLayout near the top of this section.
     */
    public static int email_input_field = com.zoho.livechat.android.R.id.email_input_field;
    public static int email_input_layout = com.zoho.livechat.android.R.id.email_input_layout;
    public static int emailTimestampTextView = com.zoho.livechat.android.R.id.emailTimestampTextView;
    public static int resourceItemContainer = com.zoho.livechat.android.R.id.resourceItemContainer;
    public static int resourceItemIcon = com.zoho.livechat.android.R.id.resourceItemIcon;
    public static int resourceItemTitle = com.zoho.livechat.android.R.id.resourceItemTitle;
    public static int resourceItemStats = com.zoho.livechat.android.R.id.resourceItemStats;

    // the file and audio messages
    public static int attachmentContentLayout = com.zoho.livechat.android.R.id.attachment_content_layout;
    /**
     * From here the Java names are camel case while the R.id entries they copy are snake case,
     * such as attachmentContainer from R.id.attachment_container, so a search of the layouts by
     * Java name will not find them.
     */
    public static int attachmentContainer = com.zoho.livechat.android.R.id.attachment_container;
    public static int attachmentMessageText = com.zoho.livechat.android.R.id.attachment_message_text;
    public static int attachmentCaptionText = com.zoho.livechat.android.R.id.attachment_caption_text;
    public static int attachmentThumbnail = com.zoho.livechat.android.R.id.attachment_thumbnail;
    public static int attachmentFileName = com.zoho.livechat.android.R.id.attachment_file_name;
    public static int attachmentFileSize = com.zoho.livechat.android.R.id.attachment_file_size;
    public static int attachmentDownloadLayout = com.zoho.livechat.android.R.id.attachment_download_layout;
    public static int attachmentUploadedLayout = com.zoho.livechat.android.R.id.attachment_uploaded_layout;
    public static int attachmentStatusIcon = com.zoho.livechat.android.R.id.attachment_status_icon;
    public static int attachmentProgress = com.zoho.livechat.android.R.id.attachment_progress;
    public static int attachmentRoot = com.zoho.livechat.android.R.id.attachment_root;
    public static int attachmentFileExtension = com.zoho.livechat.android.R.id.attachment_file_extension;
    public static int attachmentActionArea = com.zoho.livechat.android.R.id.attachment_action_area;
    public static int attachmentSideImage = com.zoho.livechat.android.R.id.attachment_side_image;
    /**
     * The audio fields, by contrast, keep the R.id entry names unchanged.
     */
    public static int txt_audio_sender_name = com.zoho.livechat.android.R.id.txt_audio_sender_name;
    public static int ll_audio_content = com.zoho.livechat.android.R.id.ll_audio_content;
    public static int img_play_pause = com.zoho.livechat.android.R.id.img_play_pause;
    public static int rl_play = com.zoho.livechat.android.R.id.rl_play;
    public static int rl_download = com.zoho.livechat.android.R.id.rl_download;
    public static int rl_player = com.zoho.livechat.android.R.id.rl_player;
    public static int pb_audio_download = com.zoho.livechat.android.R.id.pb_audio_download;
    public static int img_audio_download = com.zoho.livechat.android.R.id.img_audio_download;
    public static int audio_progress = com.zoho.livechat.android.R.id.audio_progress;
    public static int text_duration = com.zoho.livechat.android.R.id.text_duration;
    public static int cl_text_time = com.zoho.livechat.android.R.id.cl_text_time;
    public static int txt_audio_time = com.zoho.livechat.android.R.id.txt_audio_time;
    public static int img_audio_error = com.zoho.livechat.android.R.id.img_audio_error;
    /**
     * toolbarTitleItem copies R.id.siq_toolbar_title_item, whose name has a prefix that the field
     * name drops.
     */
    public static int toolbarTitleItem = com.zoho.livechat.android.R.id.siq_toolbar_title_item;
    public static int articleCard = com.zoho.livechat.android.R.id.articleCard;
    public static int articleDivider = com.zoho.livechat.android.R.id.articleDivider;
    public static int articleTitle = com.zoho.livechat.android.R.id.articleTitle;
    public static int articleSubtitle = com.zoho.livechat.android.R.id.articleSubtitle;
    public static int articleAvatar = com.zoho.livechat.android.R.id.articleAvatar;
    public static int articleAuthor = com.zoho.livechat.android.R.id.articleAuthor;
    public static int articleTime = com.zoho.livechat.android.R.id.articleTime;
    public static int imageContainer = com.zoho.livechat.android.R.id.imageContainer;
    public static int displayCardContainer = com.zoho.livechat.android.R.id.displayCardContainer;
    public static int phraseContainer = com.zoho.livechat.android.R.id.phraseContainer;
    public static int phraseLayout = com.zoho.livechat.android.R.id.phraseLayout;
    public static int phraseClickable = com.zoho.livechat.android.R.id.phraseClickable;
    public static int phraseText = com.zoho.livechat.android.R.id.phraseText;
    public static int messageLayout = com.zoho.livechat.android.R.id.messageLayout;
    public static int displayElementsAttachmentLayout = com.zoho.livechat.android.R.id.displayElementsAttachmentLayout;
    public static int footerLayout = com.zoho.livechat.android.R.id.footerLayout;
    public static int elements_recycler = com.zoho.livechat.android.R.id.elements_recycler;
    public static int displayCardTitleLabel = com.zoho.livechat.android.R.id.displayCardTitleLabel;
    public static int displayCardSubtitleLabel = com.zoho.livechat.android.R.id.displayCardSubtitleLabel;
    public static int card_action_recycler = com.zoho.livechat.android.R.id.card_action_recycler;
    public static int displayCardTimelabel = com.zoho.livechat.android.R.id.displayCardTimelabel;
    public static int indicator = com.zoho.livechat.android.R.id.indicator;
    public static int card_view = com.zoho.livechat.android.R.id.card_view;
    public static int element_image = com.zoho.livechat.android.R.id.element_image;
    public static int actionLayout = com.zoho.livechat.android.R.id.actionLayout;
    public static int separator = com.zoho.livechat.android.R.id.separator;
    /**
     * progress, actionProgress and circularProgressbar read three different R.id entries.
     */
    public static int progress = com.zoho.livechat.android.R.id.progress;
    public static int imageview = com.zoho.livechat.android.R.id.imageview;
    public static int card_title = com.zoho.livechat.android.R.id.card_title;
    public static int card_desc = com.zoho.livechat.android.R.id.card_desc;
    public static int card_articles_container = com.zoho.livechat.android.R.id.card_articles_container;
    public static int txt_card_article = com.zoho.livechat.android.R.id.txt_card_article;
    public static int card_articles = com.zoho.livechat.android.R.id.card_articles;
    public static int card_actions_container = com.zoho.livechat.android.R.id.card_actions_container;
    public static int card_actions = com.zoho.livechat.android.R.id.card_actions;
    public static int article_layout = com.zoho.livechat.android.R.id.article_layout;
    public static int article_title = com.zoho.livechat.android.R.id.article_title;
    /**
     * action_item_container, action_item_value, action_item_divider and action_progress copy the
     * same entries as actionLayout, label, separator and progress above, so each pair starts equal
     * and either name finds the same view.
     */
    public static int action_item_container = com.zoho.livechat.android.R.id.actionLayout;
    public static int action_item_value = com.zoho.livechat.android.R.id.label;
    public static int action_item_divider = com.zoho.livechat.android.R.id.separator;
    public static int action_progress = com.zoho.livechat.android.R.id.progress;
    /**
     * displayCardElementsContainer and displayCardDetailsContainer are separate entries from
     * displayCardContainer above.
     */
    public static int displayCardElementsContainer = com.zoho.livechat.android.R.id.displayCardElementsContainer;
    public static int displayCardDetailsContainer = com.zoho.livechat.android.R.id.displayCardDetailsContainer;
    public static int elementCardLayout = com.zoho.livechat.android.R.id.elementCardLayout;
    public static int footer = com.zoho.livechat.android.R.id.footer;
    public static int subtitle = com.zoho.livechat.android.R.id.subtitle;
    public static int actionsList = com.zoho.livechat.android.R.id.actionsList;
    public static int actionContainer = com.zoho.livechat.android.R.id.actionContainer;
    public static int circularProgressbar = com.zoho.livechat.android.R.id.circularProgressbar;
    // the rich card (CardMessageHolder), its links and its actions
    public static int cardLayout = com.zoho.livechat.android.R.id.cardLayout;
    /**
     * linksList through actionProgress serve the rich card; actionLabel here is the same entry
     * that actionTitle reads at the end of the class.
     */
    public static int linksList = com.zoho.livechat.android.R.id.linksList;
    public static int actionsContainer = com.zoho.livechat.android.R.id.actionsContainer;
    public static int actionsHeader = com.zoho.livechat.android.R.id.actionsHeader;
    public static int linkContainer = com.zoho.livechat.android.R.id.linkContainer;
    public static int linkIcon = com.zoho.livechat.android.R.id.linkIcon;
    public static int linkText = com.zoho.livechat.android.R.id.linkText;
    public static int linkDivider = com.zoho.livechat.android.R.id.linkDivider;
    public static int actionLabel = com.zoho.livechat.android.R.id.actionLabel;
    public static int actionDivider = com.zoho.livechat.android.R.id.actionDivider;
    public static int actionProgress = com.zoho.livechat.android.R.id.actionProgress;
    // the link or video preview card (CardMessageViewHolder); its actions are the rich card's rows
    public static int cardView = com.zoho.livechat.android.R.id.cardView;
    /**
     * thumbnailContainer through favIcon are the preview card's own ids.
     */
    public static int thumbnailContainer = com.zoho.livechat.android.R.id.thumbnailContainer;
    public static int providerContainer = com.zoho.livechat.android.R.id.providerContainer;
    public static int providerLink = com.zoho.livechat.android.R.id.providerLink;
    public static int providerName = com.zoho.livechat.android.R.id.providerName;
    public static int titleContainer = com.zoho.livechat.android.R.id.titleContainer;
    public static int favIcon = com.zoho.livechat.android.R.id.favIcon;
    /**
     * actionTitle reads R.id.actionLabel, the same entry as actionLabel above, so code using
     * either name looks up the same view.
     */
    public static int actionTitle = com.zoho.livechat.android.R.id.actionLabel;
}
