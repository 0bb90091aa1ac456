package app.resources2;

/**
 * Each field's name is its value written in hex. For example, attr7f040560 holds 0x7f040560, which
 * is 2130969952. Renaming a field or changing a value breaks that match, and a lookup by name
 * would then find a different number.
 */
public abstract class AttrResources {
    /**
     * The high byte is 0x7f and the second byte is 0x04 for every entry in this class. Only the
     * low 16 bits differ, and they rise with the name: 0x0560 here, up to 0x06e4 at the end.
     */
    public static int attr7f040560 = 2130969952;
    public static int attr7f040561 = 2130969953;
    public static int attr7f040562 = 2130969954;
    public static int attr7f040565 = 2130969957;
    public static int attr7f04056a = 2130969962;
    public static int attr7f04056f = 2130969967;
    public static int attr7f040575 = 2130969973;
    public static int attr7f040577 = 2130969975;
    public static int attr7f04057a = 2130969978;
    /**
     * The sequence has gaps. After 0x057f comes 0x0580 and then 0x0581 with no skip, but 0x057a
     * jumps to 0x057f. Entries may be absent, so code must not step from one value to the next by
     * arithmetic.
     */
    public static int attr7f04057f = 2130969983;
    public static int attr7f040580 = 2130969984;
    public static int attr7f040581 = 2130969985;
    public static int attr7f040582 = 2130969986;
    public static int attr7f040584 = 2130969988;
    public static int attr7f040585 = 2130969989;
    public static int attr7f040586 = 2130969990;
    public static int attr7f040587 = 2130969991;
    public static int attr7f040588 = 2130969992;
    public static int attr7f040589 = 2130969993;
    public static int attr7f04058a = 2130969994;
    public static int attr7f04058b = 2130969995;
    public static int attr7f04058c = 2130969996;
    public static int attr7f04058d = 2130969997;
    public static int attr7f04058e = 2130969998;
    public static int attr7f04058f = 2130969999;
    /**
     * 0x7f040590 is 2130970000, which equals 2130969999 plus one. Consecutive names map to
     * consecutive integers.
     */
    public static int attr7f040590 = 2130970000;
    public static int attr7f040591 = 2130970001;
    public static int attr7f040592 = 2130970002;
    public static int attr7f040593 = 2130970003;
    public static int attr7f040594 = 2130970004;
    public static int attr7f040595 = 2130970005;
    public static int attr7f040596 = 2130970006;
    public static int attr7f040597 = 2130970007;
    public static int attr7f04059d = 2130970013;
    public static int attr7f04059e = 2130970014;
    public static int attr7f0405ab = 2130970027;
    public static int attr7f0405ad = 2130970029;
    public static int attr7f0405b3 = 2130970035;
    public static int attr7f0405b4 = 2130970036;
    public static int attr7f0405b5 = 2130970037;
    public static int attr7f0405b6 = 2130970038;
    public static int attr7f0405b7 = 2130970039;
    public static int attr7f0405b8 = 2130970040;
    public static int attr7f0405bd = 2130970045;
    public static int attr7f0405be = 2130970046;
    public static int attr7f0405bf = 2130970047;
    public static int attr7f0405c0 = 2130970048;
    public static int attr7f0405c1 = 2130970049;
    public static int attr7f0405c2 = 2130970050;
    public static int attr7f0405c3 = 2130970051;
    public static int attr7f0405c4 = 2130970052;
    public static int attr7f0405c7 = 2130970055;
    /**
     * These fields are public static and not final. Code that reads them later sees any
     * reassignment made in between.
     */
    public static int attr7f0405ca = 2130970058;
    public static int attr7f0405cb = 2130970059;
    public static int attr7f0405cc = 2130970060;
    public static int attr7f0405ce = 2130970062;
    public static int attr7f0405cf = 2130970063;
    public static int attr7f0405d4 = 2130970068;
    public static int attr7f0405d5 = 2130970069;
    public static int attr7f0405d6 = 2130970070;
    public static int attr7f0405d7 = 2130970071;
    public static int attr7f0405d8 = 2130970072;
    public static int attr7f0405d9 = 2130970073;
    public static int attr7f0405db = 2130970075;
    public static int attr7f0405dd = 2130970077;
    public static int attr7f0405e0 = 2130970080;
    public static int attr7f0405e5 = 2130970085;
    public static int attr7f0405e6 = 2130970086;
    public static int attr7f0405e7 = 2130970087;
    public static int attr7f0405e8 = 2130970088;
    public static int attr7f0405ed = 2130970093;
    public static int attr7f0405ee = 2130970094;
    public static int attr7f0405f3 = 2130970099;
    public static int attr7f0405f4 = 2130970100;
    public static int attr7f0405f5 = 2130970101;
    public static int attr7f0405f6 = 2130970102;
    public static int attr7f0405f7 = 2130970103;
    public static int attr7f0405f8 = 2130970104;
    public static int attr7f0405f9 = 2130970105;
    public static int attr7f0405fa = 2130970106;
    public static int attr7f0405fb = 2130970107;
    public static int attr7f0405fd = 2130970109;
    public static int attr7f0405fe = 2130970110;
    public static int attr7f040601 = 2130970113;
    public static int attr7f040602 = 2130970114;
    public static int attr7f040603 = 2130970115;
    public static int attr7f040606 = 2130970118;
    public static int attr7f040607 = 2130970119;
    public static int attr7f040609 = 2130970121;
    public static int attr7f04060a = 2130970122;
    public static int attr7f04060b = 2130970123;
    public static int attr7f04060c = 2130970124;
    public static int attr7f04060d = 2130970125;
    public static int attr7f04060e = 2130970126;
    public static int attr7f04060f = 2130970127;
    public static int attr7f040610 = 2130970128;
    public static int attr7f040612 = 2130970130;
    public static int attr7f040613 = 2130970131;
    public static int attr7f040614 = 2130970132;
    public static int attr7f040616 = 2130970134;
    public static int attr7f04061b = 2130970139;
    public static int attr7f04061c = 2130970140;
    public static int attr7f04061f = 2130970143;
    public static int attr7f040620 = 2130970144;
    public static int attr7f040621 = 2130970145;
    public static int attr7f040622 = 2130970146;
    public static int attr7f040624 = 2130970148;
    public static int attr7f040625 = 2130970149;
    public static int attr7f040626 = 2130970150;
    public static int attr7f040627 = 2130970151;
    public static int attr7f040628 = 2130970152;
    public static int attr7f04062a = 2130970154;
    public static int attr7f04062b = 2130970155;
    public static int attr7f04062c = 2130970156;
    public static int attr7f04062d = 2130970157;
    public static int attr7f04062e = 2130970158;
    public static int attr7f040630 = 2130970160;
    public static int attr7f040631 = 2130970161;
    public static int attr7f040632 = 2130970162;
    public static int attr7f040633 = 2130970163;
    public static int attr7f040634 = 2130970164;
    public static int attr7f040635 = 2130970165;
    public static int attr7f040636 = 2130970166;
    public static int attr7f040637 = 2130970167;
    public static int attr7f040639 = 2130970169;
    public static int attr7f04063a = 2130970170;
    public static int attr7f04063b = 2130970171;
    public static int attr7f04063c = 2130970172;
    public static int attr7f04063f = 2130970175;
    public static int attr7f040640 = 2130970176;
    public static int attr7f040641 = 2130970177;
    public static int attr7f040643 = 2130970179;
    public static int attr7f040644 = 2130970180;
    public static int attr7f040645 = 2130970181;
    public static int attr7f040647 = 2130970183;
    public static int attr7f040648 = 2130970184;
    public static int attr7f040649 = 2130970185;
    public static int attr7f04064b = 2130970187;
    public static int attr7f04064c = 2130970188;
    public static int attr7f04064e = 2130970190;
    public static int attr7f040650 = 2130970192;
    public static int attr7f040651 = 2130970193;
    public static int attr7f040652 = 2130970194;
    public static int attr7f040655 = 2130970197;
    public static int attr7f040656 = 2130970198;
    public static int attr7f040657 = 2130970199;
    public static int attr7f040658 = 2130970200;
    public static int attr7f040659 = 2130970201;
    public static int attr7f04065a = 2130970202;
    public static int attr7f040660 = 2130970208;
    public static int attr7f040661 = 2130970209;
    public static int attr7f040663 = 2130970211;
    public static int attr7f040664 = 2130970212;
    public static int attr7f040665 = 2130970213;
    public static int attr7f04066b = 2130970219;
    public static int attr7f04066c = 2130970220;
    public static int attr7f04066d = 2130970221;
    public static int attr7f04066f = 2130970223;
    public static int attr7f040671 = 2130970225;
    public static int attr7f04067b = 2130970235;
    public static int attr7f04067d = 2130970237;
    public static int attr7f04067f = 2130970239;
    public static int attr7f040680 = 2130970240;
    public static int attr7f040683 = 2130970243;
    public static int attr7f040685 = 2130970245;
    public static int attr7f040686 = 2130970246;
    public static int attr7f04068b = 2130970251;
    public static int attr7f04068c = 2130970252;
    public static int attr7f04068d = 2130970253;
    public static int attr7f04068e = 2130970254;
    public static int attr7f04068f = 2130970255;
    public static int attr7f040690 = 2130970256;
    public static int attr7f040692 = 2130970258;
    public static int attr7f040693 = 2130970259;
    public static int attr7f040694 = 2130970260;
    public static int attr7f04069b = 2130970267;
    public static int attr7f04069c = 2130970268;
    public static int attr7f04069d = 2130970269;
    public static int attr7f04069e = 2130970270;
    public static int attr7f04069f = 2130970271;
    public static int attr7f0406a3 = 2130970275;
    public static int attr7f0406a4 = 2130970276;
    public static int attr7f0406a8 = 2130970280;
    public static int attr7f0406aa = 2130970282;
    public static int attr7f0406ab = 2130970283;
    public static int attr7f0406ac = 2130970284;
    public static int attr7f0406ad = 2130970285;
    public static int attr7f0406af = 2130970287;
    public static int attr7f0406b0 = 2130970288;
    public static int attr7f0406b3 = 2130970291;
    public static int attr7f0406b7 = 2130970295;
    public static int attr7f0406b8 = 2130970296;
    public static int attr7f0406ba = 2130970298;
    public static int attr7f0406bb = 2130970299;
    public static int attr7f0406bc = 2130970300;
    public static int attr7f0406bd = 2130970301;
    public static int attr7f0406be = 2130970302;
    public static int attr7f0406bf = 2130970303;
    public static int attr7f0406c0 = 2130970304;
    public static int attr7f0406c1 = 2130970305;
    public static int attr7f0406c2 = 2130970306;
    public static int attr7f0406c3 = 2130970307;
    public static int attr7f0406c5 = 2130970309;
    public static int attr7f0406c6 = 2130970310;
    public static int attr7f0406c7 = 2130970311;
    public static int attr7f0406cc = 2130970316;
    public static int attr7f0406cd = 2130970317;
    public static int attr7f0406ce = 2130970318;
    public static int attr7f0406d0 = 2130970320;
    public static int attr7f0406d2 = 2130970322;
    public static int attr7f0406d3 = 2130970323;
    public static int attr7f0406d4 = 2130970324;
    public static int attr7f0406d5 = 2130970325;
    public static int attr7f0406d6 = 2130970326;
    public static int attr7f0406d7 = 2130970327;
    public static int attr7f0406d8 = 2130970328;
    public static int attr7f0406d9 = 2130970329;
    public static int attr7f0406da = 2130970330;
    public static int attr7f0406dd = 2130970333;
    public static int attr7f0406df = 2130970335;
    /**
     * This is the largest value in the class, 0x7f0406e4 or 2130970340. Every value lies between
     * 2130969952 and this one.
     */
    public static int attr7f0406e4 = 2130970340;

    // cards (#9): the names the cards use
    public static int inputBackgroundColor = com.zoho.livechat.android.R.attr.colorSurface;
    public static int buttonBackgroundColor = com.zoho.livechat.android.R.attr.colorAccent;
    public static int messageBubbleColor = com.zoho.livechat.android.R.attr.colorControlHighlight;
    public static int input_accent_color = com.zoho.livechat.android.R.attr.colorControlHighlight;
    public static int icon_tint_color = com.zoho.livechat.android.R.attr.colorControlNormal;
    public static int submit_color = com.zoho.livechat.android.R.attr.colorAccent;
    public static int password_icon_color = com.zoho.livechat.android.R.attr.colorControlNormal;
    public static int card_background_color = com.zoho.livechat.android.R.attr.colorSurface;
    public static int chatActionBackground = com.zoho.livechat.android.R.attr.colorAccent;
    public static int ratingInactiveColor = com.zoho.livechat.android.R.attr.colorControlNormal;
    public static int ratingActiveColor = com.zoho.livechat.android.R.attr.colorAccent;
    public static int sliderAccentColor = com.zoho.livechat.android.R.attr.colorAccent;
    public static int sliderValueBackgroundColor = com.zoho.livechat.android.R.attr.colorControlHighlight;
    public static int cardBackgroundColor = com.zoho.livechat.android.R.attr.colorSurface;
    public static int dropdownIconColor = com.zoho.livechat.android.R.attr.colorControlNormal;
    public static int listItemTextColor = android.R.attr.textColorPrimary;
    public static int colorCardBackground = com.zoho.livechat.android.R.attr.colorSurface;
    public static int colorCardIcon = com.zoho.livechat.android.R.attr.colorControlNormal;
    public static int attrTintColor = com.zoho.livechat.android.R.attr.colorSurface;
    public static int submitButtonBackground = com.zoho.livechat.android.R.attr.colorAccent;
    public static int singleSelectionBackground = com.zoho.livechat.android.R.attr.colorControlHighlight;
    public static int optionBackground = com.zoho.livechat.android.R.attr.colorControlHighlight;
    public static int singleSelectionText = com.zoho.livechat.android.R.attr.colorAccent;
    public static int optionText = com.zoho.livechat.android.R.attr.colorAccent;
    public static int selectedOptionBackground = com.zoho.livechat.android.R.attr.colorAccent;
    public static int selectedOptionText = com.zoho.livechat.android.R.attr.colorOnSecondary;
    public static int colorSurface = com.zoho.livechat.android.R.attr.colorSurface;
    public static int colorIconTint = com.zoho.livechat.android.R.attr.colorControlNormal;
    public static int colorBorder = com.zoho.livechat.android.R.attr.colorControlNormal;
    public static int colorCheckTint = com.zoho.livechat.android.R.attr.colorControlNormal;
    public static int colorTextPrimary = android.R.attr.textColorPrimary;
    public static int colorAccent = com.zoho.livechat.android.R.attr.colorAccent;
    public static int feedbackButtonColor = com.zoho.livechat.android.R.attr.colorAccent;
    public static int ratingOneIcon = com.zoho.livechat.android.R.attr.siq_rating_one_icon;
    public static int ratingTwoIcon = com.zoho.livechat.android.R.attr.siq_rating_two_icon;
    public static int ratingThreeIcon = com.zoho.livechat.android.R.attr.siq_rating_three_icon;
    public static int ratingIconBackgroundColor = com.zoho.livechat.android.R.attr.colorSurface;

    // cards (#10)
    public static int resourceItemBackground = com.zoho.livechat.android.R.attr.colorSurface;

    // s3 media: the file and audio messages (own: the visitor's; left: the other side's)
    public static int colorOwnBackground = com.zoho.livechat.android.R.attr.colorAccent;
    public static int colorOtherBackground = com.zoho.livechat.android.R.attr.colorControlHighlight;
    public static int colorCommentText = android.R.attr.textColorPrimary;
    public static int colorCommentBorder = com.zoho.livechat.android.R.attr.colorControlNormal;
    public static int colorOwnMessageText = android.R.attr.textColorPrimaryInverse;
    public static int colorOwnIcon = android.R.attr.textColorPrimaryInverse;
    public static int colorOwnFileName = android.R.attr.textColorPrimaryInverse;
    public static int colorOwnFileSize = android.R.attr.textColorPrimaryInverse;
    public static int colorOwnActionArea = com.zoho.livechat.android.R.attr.colorSurface;
    public static int colorOwnFileExt = com.zoho.livechat.android.R.attr.colorAccent;
    public static int colorOwnBorder = android.R.attr.textColorPrimaryInverse;
    public static int colorOtherMessageText = android.R.attr.textColorPrimary;
    public static int colorOtherIcon = com.zoho.livechat.android.R.attr.colorAccent;
    public static int colorOtherFileName = android.R.attr.textColorPrimary;
    public static int colorOtherFileSize = android.R.attr.textColorSecondary;
    public static int colorOtherActionArea = com.zoho.livechat.android.R.attr.colorSurface;
    public static int colorOtherFileExt = com.zoho.livechat.android.R.attr.colorAccent;
    public static int colorOtherBorder = com.zoho.livechat.android.R.attr.colorAccent;
    public static int leftAudioIconColor = com.zoho.livechat.android.R.attr.colorAccent;
    public static int rightAudioIconColor = android.R.attr.textColorPrimaryInverse;
    public static int leftCommentAudioIconColor = com.zoho.livechat.android.R.attr.colorAccent;
    public static int rightCommentAudioIconColor = com.zoho.livechat.android.R.attr.colorAccent;
    public static int leftSeekProgressColor = com.zoho.livechat.android.R.attr.colorAccent;
    public static int rightSeekProgressColor = android.R.attr.textColorPrimaryInverse;
    public static int leftCommentSeekProgressColor = com.zoho.livechat.android.R.attr.colorAccent;
    public static int rightCommentSeekProgressColor = com.zoho.livechat.android.R.attr.colorAccent;
    public static int leftPlayBackgroundColor = com.zoho.livechat.android.R.attr.colorSurface;
    public static int rightPlayBackgroundColor = com.zoho.livechat.android.R.attr.colorSurface;
    public static int leftCommentPlayBackgroundColor = com.zoho.livechat.android.R.attr.colorSurface;
    public static int rightCommentPlayBackgroundColor = com.zoho.livechat.android.R.attr.colorSurface;
    public static int leftTimeColor = android.R.attr.textColorSecondary;
    public static int rightTimeColor = android.R.attr.textColorPrimaryInverse;
    public static int leftDurationColor = android.R.attr.textColorSecondary;
    public static int rightDurationColor = android.R.attr.textColorPrimaryInverse;
    public static int leftCommentDurationColor = android.R.attr.textColorSecondary;
    public static int rightCommentDurationColor = android.R.attr.textColorSecondary;
    public static int leftSeekThumbColor = com.zoho.livechat.android.R.attr.colorAccent;
    public static int rightSeekThumbColor = android.R.attr.textColorPrimaryInverse;
    public static int leftCommentSeekThumbColor = com.zoho.livechat.android.R.attr.colorAccent;
    public static int rightCommentSeekThumbColor = com.zoho.livechat.android.R.attr.colorAccent;
    public static int rightCommentTextColor = android.R.attr.textColorPrimary;
    public static int commentBackgroundColor = com.zoho.livechat.android.R.attr.colorSurface;
    public static int commentIconColor = com.zoho.livechat.android.R.attr.colorAccent;
    // chat screen E
    public static int toolbar_background_color = com.zoho.livechat.android.R.attr.colorPrimary;
    public static int actionBarBackground = com.zoho.livechat.android.R.attr.colorPrimary;
    public static int menuIconColor = com.zoho.livechat.android.R.attr.colorControlNormal;
    public static int timerHighlightColor = com.zoho.livechat.android.R.attr.colorAccent;
    public static int recordingIconColor = com.zoho.livechat.android.R.attr.colorError;
    public static int queue_position_reconnecting_color = android.R.attr.textColorSecondary;
    public static int queue_position_color = android.R.attr.textColorPrimary;
    public static int dialog_positive_button_color = com.zoho.livechat.android.R.attr.colorAccent;
    // chat screen F
    public static int k1 = com.zoho.livechat.android.R.attr.colorAccent;
    public static int w1 = com.zoho.livechat.android.R.attr.colorAccent;
    public static int chatAccent = com.zoho.livechat.android.R.attr.colorAccent;
    public static int deleteDialogPositiveColor = com.zoho.livechat.android.R.attr.colorError;
    // chat screen B
    public static int positiveButtonColor = com.zoho.livechat.android.R.attr.colorAccent;
    // chat screen C
    public static int ATTACH_ICON_ENABLED = com.zoho.livechat.android.R.attr.colorAccent;
    public static int ATTACH_ICON_DISABLED = android.R.attr.textColorSecondary;
    public static int dialogButtonTextColor = com.zoho.livechat.android.R.attr.colorAccent;
    public static int startButtonActiveColor = com.zoho.livechat.android.R.attr.colorAccent;
    public static int startButtonInactiveColor = android.R.attr.textColorSecondary;
    public static int sendButtonColor = com.zoho.livechat.android.R.attr.colorAccent;
    // cards2
    public static int cardColor = com.zoho.livechat.android.R.attr.colorSurface;
    public static int timeTextColor = android.R.attr.textColorSecondary;
    public static int displayCardBackground = com.zoho.livechat.android.R.attr.colorSurface;
    public static int phraseBackground = com.zoho.livechat.android.R.attr.colorSurface;
    public static int phraseStroke = com.zoho.livechat.android.R.attr.colorAccent;
    public static int cardFooterColor = com.zoho.livechat.android.R.attr.colorSurface;
    public static int cardActionsColor = com.zoho.livechat.android.R.attr.colorSurface;
    public static int cardElementColor = com.zoho.livechat.android.R.attr.colorSurface;
    public static int actionTextColor = com.zoho.livechat.android.R.attr.colorAccent;
    public static int actionsBackgroundColor = com.zoho.livechat.android.R.attr.colorSurface;
    public static int linkTextColor = android.R.attr.textColorLink;
    public static int attrCardBackground = com.zoho.livechat.android.R.attr.colorSurface;
    public static int attrTextColor = com.zoho.livechat.android.R.attr.colorAccent;
    // chat screen D
    public static int consentNegativeButtonColor = android.R.attr.textColorSecondary;
    public static int replyIconTint = com.zoho.livechat.android.R.attr.colorControlNormal;
    // s3 cards4: the rich card's own background, its link and action rows, a link's icon
    public static int cardBackground = com.zoho.livechat.android.R.attr.colorSurface;
    public static int secondaryColor = android.R.attr.colorBackground;
    public static int linkIconColor = com.zoho.livechat.android.R.attr.colorAccent;
    // s3 cards5: the link preview card's action rows, its provider row, the provider's and the page title's text
    public static int tintColor = com.zoho.livechat.android.R.attr.colorSurface;
    public static int providerBackgroundColor = android.R.attr.colorBackground;
    public static int titleTextColor = android.R.attr.textColorSecondary;
    public static int subtitleTextColor = android.R.attr.textColorPrimary;
}
