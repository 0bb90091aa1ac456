package app.resources2;

/**
 * Each field name is the hex spelling of its int value, with a shared prefix of 0x7f08. For
 * example, drawable7f08010c is 0x7f08010c, which is 2131230988. Entries are in ascending order. A
 * new entry must keep its name and number in step, or name-based lookup and value-based lookup
 * will disagree.
 */
public abstract class DrawableResources {
    /**
     * Fields are public static and not final, so they can be reassigned from anywhere.
     */
    public static int drawable7f08010c = 2131230988;
    public static int drawable7f08010d = 2131230989;
    public static int drawable7f0801a2 = 2131231138;
    public static int drawable7f0801a3 = 2131231139;
    public static int drawable7f0801a6 = 2131231142;
    public static int drawable7f0801ba = 2131231162;
    public static int drawable7f0801bd = 2131231165;
    public static int drawable7f0801c1 = 2131231169;
    public static int drawable7f0801c2 = 2131231170;
    public static int drawable7f0801c3 = 2131231171;
    public static int drawable7f0801c4 = 2131231172;
    public static int drawable7f0801c5 = 2131231173;
    public static int drawable7f0801cb = 2131231179;
    public static int drawable7f0801cc = 2131231180;
    public static int drawable7f0801cd = 2131231181;
    public static int drawable7f0801cf = 2131231183;
    public static int drawable7f0801d0 = 2131231184;
    public static int drawable7f0801d1 = 2131231185;
    public static int drawable7f0801d2 = 2131231186;
    public static int drawable7f0801d3 = 2131231187;
    public static int drawable7f0801d4 = 2131231188;
    public static int drawable7f0801d5 = 2131231189;
    public static int drawable7f0801d6 = 2131231190;
    public static int drawable7f0801d7 = 2131231191;
    public static int drawable7f0801d8 = 2131231192;
    public static int drawable7f0801d9 = 2131231193;
    public static int drawable7f0801da = 2131231194;
    public static int drawable7f0801db = 2131231195;
    public static int drawable7f0801dc = 2131231196;
    public static int drawable7f0801df = 2131231199;
    public static int drawable7f0801e1 = 2131231201;
    public static int drawable7f0801e2 = 2131231202;
    public static int drawable7f0801e3 = 2131231203;
    public static int drawable7f0801e4 = 2131231204;
    public static int drawable7f0801e5 = 2131231205;
    public static int drawable7f0801e6 = 2131231206;
    public static int drawable7f0801e7 = 2131231207;
    public static int drawable7f0801e8 = 2131231208;
    public static int drawable7f0801e9 = 2131231209;
    public static int drawable7f0801ea = 2131231210;
    /**
     * Here the sequence jumps from 0x01ea to 0x0293, a difference of 169. This matches 2131231379
     * minus 2131231210. Gaps like this occur throughout, so no entry's value can be inferred from
     * its position.
     */
    public static int drawable7f080293 = 2131231379;
    public static int drawable7f0802a6 = 2131231398;
    public static int drawable7f0802a7 = 2131231399;
    public static int drawable7f0802a8 = 2131231400;
    public static int drawable7f0802a9 = 2131231401;
    public static int drawable7f0802aa = 2131231402;
    public static int drawable7f0802ab = 2131231403;
    public static int drawable7f0802ac = 2131231404;
    public static int drawable7f0802ae = 2131231406;
    public static int drawable7f0802b0 = 2131231408;
    public static int drawable7f0802b1 = 2131231409;
    public static int drawable7f0802b3 = 2131231411;
    public static int drawable7f0802b4 = 2131231412;
    public static int drawable7f0802b5 = 2131231413;
    public static int drawable7f0802b6 = 2131231414;
    public static int drawable7f0802b7 = 2131231415;
    public static int drawable7f0802b8 = 2131231416;
    public static int drawable7f0802b9 = 2131231417;
    public static int drawable7f0802bc = 2131231420;
    public static int drawable7f0802bd = 2131231421;
    public static int drawable7f0802be = 2131231422;
    public static int drawable7f0802bf = 2131231423;
    public static int drawable7f0802c0 = 2131231424;
    public static int drawable7f0802c1 = 2131231425;
    public static int drawable7f0802c2 = 2131231426;
    public static int drawable7f0802c3 = 2131231427;
    public static int drawable7f0802c4 = 2131231428;
    public static int drawable7f0802c5 = 2131231429;
    public static int drawable7f0802c6 = 2131231430;
    public static int drawable7f0802c7 = 2131231431;
    public static int drawable7f0802c8 = 2131231432;
    public static int drawable7f0802c9 = 2131231433;
    public static int drawable7f0802ca = 2131231434;
    public static int drawable7f0802cc = 2131231436;
    public static int drawable7f0802cd = 2131231437;
    public static int drawable7f0802ce = 2131231438;
    public static int drawable7f0802d3 = 2131231443;
    public static int drawable7f0802d4 = 2131231444;
    public static int drawable7f0802d5 = 2131231445;
    public static int drawable7f0802d6 = 2131231446;
    public static int drawable7f0802d7 = 2131231447;
    public static int drawable7f0802d8 = 2131231448;
    public static int drawable7f0802d9 = 2131231449;
    public static int drawable7f0802db = 2131231451;
    public static int drawable7f0802dd = 2131231453;
    public static int drawable7f0802de = 2131231454;
    public static int drawable7f0802df = 2131231455;
    public static int drawable7f0802e0 = 2131231456;
    public static int drawable7f0802e1 = 2131231457;
    public static int drawable7f0802e2 = 2131231458;
    public static int drawable7f0802e3 = 2131231459;
    public static int drawable7f0802e5 = 2131231461;
    public static int drawable7f0802e6 = 2131231462;
    public static int drawable7f0802e7 = 2131231463;
    public static int drawable7f0802e8 = 2131231464;
    public static int drawable7f0802e9 = 2131231465;
    public static int drawable7f0802ea = 2131231466;
    public static int drawable7f0802ed = 2131231469;
    public static int drawable7f0802ee = 2131231470;
    public static int drawable7f0802ef = 2131231471;
    public static int drawable7f0802f0 = 2131231472;
    public static int drawable7f0802f1 = 2131231473;
    public static int drawable7f0802f2 = 2131231474;
    public static int drawable7f0802f3 = 2131231475;
    public static int drawable7f0802f4 = 2131231476;
    public static int drawable7f0802f5 = 2131231477;
    public static int drawable7f0802f7 = 2131231479;
    public static int drawable7f0802f8 = 2131231480;
    public static int drawable7f0802f9 = 2131231481;
    public static int drawable7f0802fa = 2131231482;
    public static int drawable7f0802fb = 2131231483;
    public static int drawable7f0802fc = 2131231484;
    public static int drawable7f0802fd = 2131231485;
    public static int drawable7f0802fe = 2131231486;
    public static int drawable7f0802ff = 2131231487;
    /**
     * 0x7f080300 is 2131231488, one more than the preceding 0x02ff at 2131231487. The low bytes
     * roll over with no break in the integer sequence.
     */
    public static int drawable7f080300 = 2131231488;
    public static int drawable7f080301 = 2131231489;
    public static int drawable7f080302 = 2131231490;
    public static int drawable7f080303 = 2131231491;
    public static int drawable7f080304 = 2131231492;
    public static int drawable7f080305 = 2131231493;
    public static int drawable7f080306 = 2131231494;
    public static int drawable7f080307 = 2131231495;
    public static int drawable7f080308 = 2131231496;
    public static int drawable7f080309 = 2131231497;
    public static int drawable7f08030a = 2131231498;
    public static int drawable7f08030b = 2131231499;
    public static int drawable7f08030c = 2131231500;
    public static int drawable7f08030d = 2131231501;
    public static int drawable7f08030e = 2131231502;
    public static int drawable7f08030f = 2131231503;
    public static int drawable7f080310 = 2131231504;
    public static int drawable7f080311 = 2131231505;
    public static int drawable7f080312 = 2131231506;
    public static int drawable7f080313 = 2131231507;
    public static int drawable7f080314 = 2131231508;
    public static int drawable7f080315 = 2131231509;
    public static int drawable7f080318 = 2131231512;
    public static int drawable7f080319 = 2131231513;
    public static int drawable7f08031b = 2131231515;
    public static int drawable7f08031c = 2131231516;
    public static int drawable7f08031d = 2131231517;
    public static int drawable7f08031e = 2131231518;
    public static int drawable7f08031f = 2131231519;
    public static int drawable7f080320 = 2131231520;
    public static int drawable7f080321 = 2131231521;
    public static int drawable7f080322 = 2131231522;
    public static int drawable7f080323 = 2131231523;
    public static int drawable7f080324 = 2131231524;
    public static int drawable7f080325 = 2131231525;
    public static int drawable7f080327 = 2131231527;
    public static int drawable7f080328 = 2131231528;
    public static int drawable7f080329 = 2131231529;
    public static int drawable7f08032a = 2131231530;
    public static int drawable7f08032b = 2131231531;
    public static int drawable7f08032c = 2131231532;
    public static int drawable7f08032d = 2131231533;
    public static int drawable7f08032e = 2131231534;
    public static int drawable7f08032f = 2131231535;
    public static int drawable7f080330 = 2131231536;
    public static int drawable7f080331 = 2131231537;
    public static int drawable7f080334 = 2131231540;
    public static int drawable7f080335 = 2131231541;
    public static int drawable7f080336 = 2131231542;
    public static int drawable7f080337 = 2131231543;
    public static int drawable7f080338 = 2131231544;
    public static int drawable7f08033a = 2131231546;
    public static int drawable7f08033b = 2131231547;
    public static int drawable7f08033c = 2131231548;
    public static int drawable7f08033d = 2131231549;
    public static int drawable7f08033e = 2131231550;
    public static int drawable7f08033f = 2131231551;
    public static int drawable7f080340 = 2131231552;
    public static int drawable7f080341 = 2131231553;
    public static int drawable7f080342 = 2131231554;
    public static int drawable7f080343 = 2131231555;
    public static int drawable7f080344 = 2131231556;
    public static int drawable7f080345 = 2131231557;
    public static int drawable7f080346 = 2131231558;
    public static int drawable7f080348 = 2131231560;
    public static int drawable7f080349 = 2131231561;
    public static int drawable7f08034a = 2131231562;
    public static int drawable7f08034b = 2131231563;
    public static int drawable7f08034c = 2131231564;
    public static int drawable7f08034e = 2131231566;
    public static int drawable7f080350 = 2131231568;
    public static int drawable7f080351 = 2131231569;
    public static int drawable7f080352 = 2131231570;
    public static int drawable7f080353 = 2131231571;
    public static int drawable7f080354 = 2131231572;
    public static int drawable7f080357 = 2131231575;
    public static int drawable7f080358 = 2131231576;
    public static int drawable7f080359 = 2131231577;
    public static int drawable7f08035a = 2131231578;
    public static int drawable7f08035b = 2131231579;
    public static int drawable7f08035c = 2131231580;
    public static int drawable7f08035d = 2131231581;
    public static int drawable7f08035e = 2131231582;
    public static int drawable7f08035f = 2131231583;
    public static int drawable7f080360 = 2131231584;
    public static int drawable7f080361 = 2131231585;
    public static int drawable7f080362 = 2131231586;
    public static int drawable7f080363 = 2131231587;
    public static int drawable7f080364 = 2131231588;
    public static int drawable7f080365 = 2131231589;
    public static int drawable7f080366 = 2131231590;
    public static int drawable7f080368 = 2131231592;
    public static int drawable7f080369 = 2131231593;
    public static int drawable7f08036b = 2131231595;
    public static int drawable7f08036c = 2131231596;
    public static int drawable7f08036d = 2131231597;
    public static int drawable7f08036e = 2131231598;
    public static int drawable7f08036f = 2131231599;
    public static int drawable7f080370 = 2131231600;
    public static int drawable7f080371 = 2131231601;
    public static int drawable7f080372 = 2131231602;
    public static int drawable7f080373 = 2131231603;
    public static int drawable7f080374 = 2131231604;
    public static int drawable7f080376 = 2131231606;
    public static int drawable7f080377 = 2131231607;
    public static int drawable7f080379 = 2131231609;
    public static int drawable7f08037a = 2131231610;
    public static int drawable7f08037c = 2131231612;
    public static int drawable7f08037d = 2131231613;
    public static int drawable7f08037f = 2131231615;
    public static int drawable7f080381 = 2131231617;
    public static int drawable7f080383 = 2131231619;
    public static int drawable7f080385 = 2131231621;
    public static int drawable7f080386 = 2131231622;
    public static int drawable7f080387 = 2131231623;
    public static int drawable7f080389 = 2131231625;
    public static int drawable7f08038b = 2131231627;
    public static int drawable7f08038f = 2131231631;
    public static int drawable7f080390 = 2131231632;
    public static int drawable7f080391 = 2131231633;
    public static int drawable7f080392 = 2131231634;
    public static int drawable7f080393 = 2131231635;
    public static int drawable7f080394 = 2131231636;
    public static int drawable7f080395 = 2131231637;
    public static int drawable7f080396 = 2131231638;
    public static int drawable7f080397 = 2131231639;
    public static int drawable7f080398 = 2131231640;
    public static int drawable7f08039a = 2131231642;
    public static int drawable7f08039b = 2131231643;
    public static int drawable7f08039c = 2131231644;
    public static int drawable7f08039d = 2131231645;
    public static int drawable7f08039e = 2131231646;
    public static int drawable7f08039f = 2131231647;
    public static int drawable7f0803a0 = 2131231648;
    public static int drawable7f0803a1 = 2131231649;
    public static int drawable7f0803ad = 2131231661;
    public static int drawable7f0803ae = 2131231662;
    public static int drawable7f0803af = 2131231663;
    public static int drawable7f0803b4 = 2131231668;
    public static int drawable7f0803b5 = 2131231669;
    /**
     * This is the largest value in the class, 0x7f0803e9 or 2131231721. It sits 52 above the
     * previous entry, 0x03b5.
     */
    public static int drawable7f0803e9 = 2131231721;

    // cards (#9): the names the cards use
    public static int ic_password_hidden = com.zoho.livechat.android.R.drawable.siq_ic_password_hidden;
    public static int ic_password_visible = com.zoho.livechat.android.R.drawable.siq_ic_password_visible;
    public static int ic_star = com.zoho.livechat.android.R.drawable.siq_ic_star;
    public static int videoPlayIcon = com.zoho.livechat.android.R.drawable.siq_ic_play;
    public static int dialogBackground = com.zoho.livechat.android.R.drawable.siq_rounded_box;

    // cards (#10)
    public static int resourceIconDark = com.zoho.livechat.android.R.drawable.siq_ic_article_dark;
    public static int resourceIconLight = com.zoho.livechat.android.R.drawable.siq_ic_article_light;

    // s3 media
    public static int attachmentIcon = com.zoho.livechat.android.R.drawable.siq_ic_attachment_file;
    public static int loadingIcon = com.zoho.livechat.android.R.drawable.siq_ic_loading;
    public static int downloadIcon = com.zoho.livechat.android.R.drawable.siq_ic_download;
    public static int retryIcon = com.zoho.livechat.android.R.drawable.siq_ic_retry;
    public static int ic_downloading = com.zoho.livechat.android.R.drawable.siq_ic_download;
    public static int ic_failed = com.zoho.livechat.android.R.drawable.siq_ic_retry;
    public static int ic_play = com.zoho.livechat.android.R.drawable.siq_ic_play;
    public static int ic_pause = com.zoho.livechat.android.R.drawable.siq_ic_pause;
    // chat screen E
    public static int ic_attachment_screenshot = com.zoho.livechat.android.R.drawable.siq_ic_attachment_screenshot;
    public static int ic_attachment_media = com.zoho.livechat.android.R.drawable.siq_ic_attachment_media;
    public static int ic_attachment_file = com.zoho.livechat.android.R.drawable.siq_ic_attachment_file;
    public static int callIcon = com.zoho.livechat.android.R.drawable.siq_ic_call;
    // cards2
    public static int avatarPlaceholderDark = com.zoho.livechat.android.R.drawable.siq_avatar_placeholder_dark;
    public static int avatarPlaceholderLight = com.zoho.livechat.android.R.drawable.siq_avatar_placeholder_light;
    // chat screen D
    public static int replyImageIcon = com.zoho.livechat.android.R.drawable.siq_ic_reply_image;
    public static int replyVideoIcon = com.zoho.livechat.android.R.drawable.siq_ic_reply_video;
    public static int replyVoiceNoteIcon = com.zoho.livechat.android.R.drawable.siq_ic_reply_voice_note;
    public static int replyAudioIcon = com.zoho.livechat.android.R.drawable.siq_ic_reply_audio;
    public static int replyArticleIcon = com.zoho.livechat.android.R.drawable.siq_ic_reply_article;
    public static int replyFileIcon = com.zoho.livechat.android.R.drawable.siq_ic_reply_file;
    // s3 cards4
    public static int cardDrawable = com.zoho.livechat.android.R.drawable.siq_rounded_box;
    public static int linkIconPlaceholder = com.zoho.livechat.android.R.drawable.siq_ic_card_link;
}
