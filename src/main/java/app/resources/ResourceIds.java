/*
 * Holds a flat table of integer data and nothing else: there are no methods, no constructor code
 * and no logic that reads or combines these values. The INDEX_ fields hold small integers from
 * 0x00 to 0x49, many of them repeated. The STYLEABLE_ arrays hold larger integers from two
 * separate bands: values around 16.8 million and values around 2.13 billion. Arrays that contain
 * both bands list the smaller values first. Every field is static and none is final, so the whole
 * table is process-wide shared state: any caller can reassign a field or overwrite an array
 * element, and every later reader sees the change.
 */
package app.resources;

/**
 * Declared abstract, so it cannot be instantiated with new. It has no instance members, so every
 * access goes through the class name, for example ResourceIds.INDEX_1 or ResourceIds.STYLEABLE_19.
 */
public abstract class ResourceIds
{
	/**
	 * The INDEX_ fields are numbered INDEX_1 to INDEX_426 with no gaps, and their values are
	 * written in hexadecimal, so 0x06 here is 6. Because the fields are not final, they are not
	 * compile-time constants. They cannot be used as case labels in a switch, and the compiler
	 * does not inline them, so a reassignment at run time is seen by every later read.
	 */
	public static int INDEX_1 = 0x06;
	/**
	 * 0x1d is 29 in decimal. Hex digits above 9 use the letters a to f, so 0x1d is 1×16 + 13.
	 */
	public static int INDEX_2 = 0x1d;
	public static int INDEX_3 = 0x03;
	public static int INDEX_4 = 0x02;
	public static int INDEX_5 = 0x0a;
	public static int INDEX_6 = 0x0b;
	/**
	 * 0x13 is 19 in decimal. Values that look alike in hex and decimal, such as 0x13 and 13, are
	 * different numbers, so edits must keep the 0x prefix.
	 */
	public static int INDEX_7 = 0x13;
	/**
	 * 0x49 is 73, the largest value held by any INDEX_ field. The next largest is 0x48 (72), held
	 * by INDEX_426. Any code that uses these values as array positions needs an array of at least
	 * 74 elements to reach 73.
	 */
	public static int INDEX_8 = 0x49;
	public static int INDEX_9 = 0x07;
	public static int INDEX_10 = 0x1e;
	public static int INDEX_11 = 0x04;
	/**
	 * 0x03 is also the value of INDEX_3, and duplicates like this are common in the table. A value
	 * therefore cannot be mapped back to a single field name. A lookup keyed by value would
	 * collide, for example INDEX_3 and INDEX_12 both giving 3.
	 */
	public static int INDEX_12 = 0x03;
	public static int INDEX_13 = 0x0b;
	public static int INDEX_14 = 0x0c;
	public static int INDEX_15 = 0x14;
	public static int INDEX_16 = 0x08;
	public static int INDEX_17 = 0x1f;
	public static int INDEX_18 = 0x05;
	public static int INDEX_19 = 0x04;
	/**
	 * Zero is a real value here and the smallest in the table. It recurs at INDEX_24, INDEX_30,
	 * INDEX_48 and many others, so a test that treats 0 as unset would misread these fields.
	 */
	public static int INDEX_20 = 0x00;
	public static int INDEX_21 = 0x0c;
	public static int INDEX_22 = 0x0d;
	public static int INDEX_23 = 0x15;
	public static int INDEX_24 = 0x00;
	public static int INDEX_25 = 0x09;
	public static int INDEX_26 = 0x20;
	public static int INDEX_27 = 0x06;
	public static int INDEX_28 = 0x05;
	public static int INDEX_29 = 0x01;
	public static int INDEX_30 = 0x00;
	public static int INDEX_31 = 0x0d;
	public static int INDEX_32 = 0x0e;
	public static int INDEX_33 = 0x16;
	public static int INDEX_34 = 0x01;
	public static int INDEX_35 = 0x0a;
	public static int INDEX_36 = 0x21;
	public static int INDEX_37 = 0x07;
	public static int INDEX_38 = 0x06;
	public static int INDEX_39 = 0x02;
	public static int INDEX_40 = 0x0e;
	public static int INDEX_41 = 0x0f;
	public static int INDEX_42 = 0x17;
	public static int INDEX_43 = 0x02;
	public static int INDEX_44 = 0x0b;
	/**
	 * 0x22 is 34. Further down, one field in each short run holds a value that climbs by one from
	 * run to run: 0x23 at INDEX_54, 0x24 at INDEX_64, 0x25 at INDEX_74.
	 */
	public static int INDEX_45 = 0x22;
	public static int INDEX_46 = 0x08;
	public static int INDEX_47 = 0x03;
	public static int INDEX_48 = 0x00;
	public static int INDEX_49 = 0x0f;
	public static int INDEX_50 = 0x10;
	public static int INDEX_51 = 0x18;
	public static int INDEX_52 = 0x00;
	public static int INDEX_53 = 0x0c;
	public static int INDEX_54 = 0x23;
	public static int INDEX_55 = 0x09;
	public static int INDEX_56 = 0x00;
	public static int INDEX_57 = 0x04;
	public static int INDEX_58 = 0x01;
	public static int INDEX_59 = 0x10;
	public static int INDEX_60 = 0x11;
	public static int INDEX_61 = 0x19;
	public static int INDEX_62 = 0x01;
	public static int INDEX_63 = 0x0d;
	public static int INDEX_64 = 0x24;
	public static int INDEX_65 = 0x0a;
	public static int INDEX_66 = 0x01;
	public static int INDEX_67 = 0x06;
	public static int INDEX_68 = 0x11;
	public static int INDEX_69 = 0x12;
	public static int INDEX_70 = 0x1a;
	public static int INDEX_71 = 0x00;
	public static int INDEX_72 = 0x02;
	public static int INDEX_73 = 0x0e;
	public static int INDEX_74 = 0x25;
	public static int INDEX_75 = 0x0b;
	public static int INDEX_76 = 0x02;
	public static int INDEX_77 = 0x07;
	public static int INDEX_78 = 0x12;
	public static int INDEX_79 = 0x13;
	public static int INDEX_80 = 0x1b;
	public static int INDEX_81 = 0x01;
	public static int INDEX_82 = 0x03;
	public static int INDEX_83 = 0x0f;
	/**
	 * 0x27 is 39. Between INDEX_74 (0x25) and here, 0x26 is passed over; 0x26 is held by INDEX_179
	 * further down.
	 */
	public static int INDEX_84 = 0x27;
	public static int INDEX_85 = 0x0c;
	public static int INDEX_86 = 0x03;
	public static int INDEX_87 = 0x08;
	public static int INDEX_88 = 0x00;
	public static int INDEX_89 = 0x13;
	public static int INDEX_90 = 0x14;
	public static int INDEX_91 = 0x1c;
	public static int INDEX_92 = 0x02;
	public static int INDEX_93 = 0x04;
	public static int INDEX_94 = 0x10;
	public static int INDEX_95 = 0x28;
	public static int INDEX_96 = 0x0f;
	public static int INDEX_97 = 0x04;
	public static int INDEX_98 = 0x09;
	public static int INDEX_99 = 0x14;
	public static int INDEX_100 = 0x15;
	public static int INDEX_101 = 0x1d;
	public static int INDEX_102 = 0x03;
	public static int INDEX_103 = 0x05;
	public static int INDEX_104 = 0x11;
	public static int INDEX_105 = 0x29;
	public static int INDEX_106 = 0x10;
	public static int INDEX_107 = 0x05;
	public static int INDEX_108 = 0x0a;
	public static int INDEX_109 = 0x15;
	public static int INDEX_110 = 0x16;
	public static int INDEX_111 = 0x1e;
	public static int INDEX_112 = 0x04;
	public static int INDEX_113 = 0x06;
	public static int INDEX_114 = 0x12;
	public static int INDEX_115 = 0x06;
	public static int INDEX_116 = 0x00;
	public static int INDEX_117 = 0x16;
	public static int INDEX_118 = 0x17;
	public static int INDEX_119 = 0x1f;
	public static int INDEX_120 = 0x05;
	public static int INDEX_121 = 0x07;
	public static int INDEX_122 = 0x13;
	public static int INDEX_123 = 0x00;
	public static int INDEX_124 = 0x00;
	public static int INDEX_125 = 0x07;
	public static int INDEX_126 = 0x17;
	public static int INDEX_127 = 0x18;
	public static int INDEX_128 = 0x20;
	public static int INDEX_129 = 0x06;
	public static int INDEX_130 = 0x08;
	public static int INDEX_131 = 0x14;
	public static int INDEX_132 = 0x01;
	public static int INDEX_133 = 0x08;
	public static int INDEX_134 = 0x18;
	public static int INDEX_135 = 0x19;
	public static int INDEX_136 = 0x21;
	public static int INDEX_137 = 0x07;
	public static int INDEX_138 = 0x09;
	public static int INDEX_139 = 0x15;
	public static int INDEX_140 = 0x02;
	public static int INDEX_141 = 0x00;
	public static int INDEX_142 = 0x09;
	public static int INDEX_143 = 0x00;
	public static int INDEX_144 = 0x19;
	public static int INDEX_145 = 0x1a;
	public static int INDEX_146 = 0x22;
	public static int INDEX_147 = 0x08;
	public static int INDEX_148 = 0x0a;
	public static int INDEX_149 = 0x17;
	public static int INDEX_150 = 0x03;
	public static int INDEX_151 = 0x01;
	public static int INDEX_152 = 0x0a;
	public static int INDEX_153 = 0x01;
	public static int INDEX_154 = 0x00;
	public static int INDEX_155 = 0x1a;
	public static int INDEX_156 = 0x23;
	public static int INDEX_157 = 0x0b;
	public static int INDEX_158 = 0x04;
	public static int INDEX_159 = 0x0b;
	public static int INDEX_160 = 0x01;
	public static int INDEX_161 = 0x1b;
	public static int INDEX_162 = 0x00;
	public static int INDEX_163 = 0x24;
	public static int INDEX_164 = 0x0c;
	public static int INDEX_165 = 0x05;
	public static int INDEX_166 = 0x0c;
	public static int INDEX_167 = 0x00;
	public static int INDEX_168 = 0x02;
	public static int INDEX_169 = 0x1c;
	public static int INDEX_170 = 0x01;
	public static int INDEX_171 = 0x25;
	public static int INDEX_172 = 0x0d;
	public static int INDEX_173 = 0x06;
	public static int INDEX_174 = 0x0d;
	public static int INDEX_175 = 0x01;
	public static int INDEX_176 = 0x03;
	public static int INDEX_177 = 0x1d;
	public static int INDEX_178 = 0x02;
	public static int INDEX_179 = 0x26;
	public static int INDEX_180 = 0x0e;
	/**
	 * 0x00 again. Unlike the large values nearby, zero and other small values repeat many times,
	 * so reordering or renumbering these fields changes which name yields which number.
	 */
	public static int INDEX_181 = 0x00;
	public static int INDEX_182 = 0x0e;
	public static int INDEX_183 = 0x04;
	public static int INDEX_184 = 0x03;
	public static int INDEX_185 = 0x27;
	public static int INDEX_186 = 0x0f;
	public static int INDEX_187 = 0x00;
	public static int INDEX_188 = 0x00;
	public static int INDEX_189 = 0x01;
	public static int INDEX_190 = 0x0f;
	public static int INDEX_191 = 0x05;
	public static int INDEX_192 = 0x04;
	public static int INDEX_193 = 0x28;
	public static int INDEX_194 = 0x10;
	public static int INDEX_195 = 0x01;
	public static int INDEX_196 = 0x02;
	public static int INDEX_197 = 0x10;
	public static int INDEX_198 = 0x00;
	public static int INDEX_199 = 0x06;
	public static int INDEX_200 = 0x00;
	public static int INDEX_201 = 0x05;
	public static int INDEX_202 = 0x29;
	public static int INDEX_203 = 0x11;
	public static int INDEX_204 = 0x02;
	public static int INDEX_205 = 0x13;
	public static int INDEX_206 = 0x01;
	public static int INDEX_207 = 0x07;
	public static int INDEX_208 = 0x01;
	public static int INDEX_209 = 0x06;
	public static int INDEX_210 = 0x2a;
	public static int INDEX_211 = 0x12;
	public static int INDEX_212 = 0x00;
	public static int INDEX_213 = 0x14;
	public static int INDEX_214 = 0x02;
	public static int INDEX_215 = 0x08;
	public static int INDEX_216 = 0x02;
	public static int INDEX_217 = 0x07;
	public static int INDEX_218 = 0x2b;
	public static int INDEX_219 = 0x13;
	public static int INDEX_220 = 0x01;
	public static int INDEX_221 = 0x00;
	public static int INDEX_222 = 0x15;
	public static int INDEX_223 = 0x09;
	public static int INDEX_224 = 0x03;
	public static int INDEX_225 = 0x08;
	public static int INDEX_226 = 0x2c;
	public static int INDEX_227 = 0x14;
	public static int INDEX_228 = 0x03;
	public static int INDEX_229 = 0x01;
	public static int INDEX_230 = 0x00;
	public static int INDEX_231 = 0x04;
	public static int INDEX_232 = 0x09;
	public static int INDEX_233 = 0x2d;
	public static int INDEX_234 = 0x15;
	public static int INDEX_235 = 0x04;
	public static int INDEX_236 = 0x00;
	public static int INDEX_237 = 0x01;
	public static int INDEX_238 = 0x00;
	public static int INDEX_239 = 0x05;
	public static int INDEX_240 = 0x0a;
	public static int INDEX_241 = 0x2e;
	public static int INDEX_242 = 0x16;
	public static int INDEX_243 = 0x05;
	public static int INDEX_244 = 0x00;
	public static int INDEX_245 = 0x01;
	public static int INDEX_246 = 0x02;
	public static int INDEX_247 = 0x01;
	public static int INDEX_248 = 0x06;
	public static int INDEX_249 = 0x0c;
	public static int INDEX_250 = 0x2f;
	public static int INDEX_251 = 0x17;
	public static int INDEX_252 = 0x06;
	public static int INDEX_253 = 0x01;
	public static int INDEX_254 = 0x02;
	public static int INDEX_255 = 0x02;
	public static int INDEX_256 = 0x07;
	public static int INDEX_257 = 0x0e;
	/**
	 * 0x30 is 48. From here on, the climbing values step one at a time through 0x31, 0x32 and
	 * upward, roughly every seven fields.
	 */
	public static int INDEX_258 = 0x30;
	public static int INDEX_259 = 0x18;
	public static int INDEX_260 = 0x07;
	public static int INDEX_261 = 0x02;
	public static int INDEX_262 = 0x03;
	public static int INDEX_263 = 0x03;
	public static int INDEX_264 = 0x08;
	public static int INDEX_265 = 0x31;
	public static int INDEX_266 = 0x19;
	public static int INDEX_267 = 0x08;
	public static int INDEX_268 = 0x00;
	public static int INDEX_269 = 0x04;
	public static int INDEX_270 = 0x09;
	public static int INDEX_271 = 0x00;
	public static int INDEX_272 = 0x32;
	public static int INDEX_273 = 0x1a;
	public static int INDEX_274 = 0x09;
	public static int INDEX_275 = 0x01;
	public static int INDEX_276 = 0x01;
	public static int INDEX_277 = 0x05;
	public static int INDEX_278 = 0x33;
	public static int INDEX_279 = 0x0a;
	public static int INDEX_280 = 0x02;
	public static int INDEX_281 = 0x02;
	public static int INDEX_282 = 0x06;
	public static int INDEX_283 = 0x00;
	public static int INDEX_284 = 0x34;
	public static int INDEX_285 = 0x01;
	public static int INDEX_286 = 0x0b;
	public static int INDEX_287 = 0x03;
	public static int INDEX_288 = 0x03;
	public static int INDEX_289 = 0x09;
	public static int INDEX_290 = 0x01;
	public static int INDEX_291 = 0x35;
	public static int INDEX_292 = 0x02;
	public static int INDEX_293 = 0x0c;
	public static int INDEX_294 = 0x04;
	public static int INDEX_295 = 0x04;
	public static int INDEX_296 = 0x0a;
	public static int INDEX_297 = 0x02;
	public static int INDEX_298 = 0x36;
	public static int INDEX_299 = 0x03;
	public static int INDEX_300 = 0x0d;
	public static int INDEX_301 = 0x05;
	public static int INDEX_302 = 0x03;
	public static int INDEX_303 = 0x37;
	public static int INDEX_304 = 0x00;
	public static int INDEX_305 = 0x04;
	public static int INDEX_306 = 0x0e;
	public static int INDEX_307 = 0x07;
	public static int INDEX_308 = 0x02;
	public static int INDEX_309 = 0x04;
	public static int INDEX_310 = 0x38;
	public static int INDEX_311 = 0x01;
	public static int INDEX_312 = 0x05;
	public static int INDEX_313 = 0x0f;
	public static int INDEX_314 = 0x00;
	public static int INDEX_315 = 0x08;
	public static int INDEX_316 = 0x03;
	public static int INDEX_317 = 0x05;
	public static int INDEX_318 = 0x39;
	public static int INDEX_319 = 0x02;
	public static int INDEX_320 = 0x06;
	public static int INDEX_321 = 0x10;
	public static int INDEX_322 = 0x01;
	public static int INDEX_323 = 0x09;
	public static int INDEX_324 = 0x04;
	public static int INDEX_325 = 0x06;
	public static int INDEX_326 = 0x3a;
	public static int INDEX_327 = 0x03;
	public static int INDEX_328 = 0x07;
	public static int INDEX_329 = 0x11;
	public static int INDEX_330 = 0x02;
	public static int INDEX_331 = 0x0a;
	public static int INDEX_332 = 0x05;
	public static int INDEX_333 = 0x07;
	public static int INDEX_334 = 0x3b;
	public static int INDEX_335 = 0x04;
	public static int INDEX_336 = 0x08;
	public static int INDEX_337 = 0x12;
	public static int INDEX_338 = 0x06;
	public static int INDEX_339 = 0x00;
	public static int INDEX_340 = 0x08;
	public static int INDEX_341 = 0x3c;
	public static int INDEX_342 = 0x05;
	public static int INDEX_343 = 0x09;
	public static int INDEX_344 = 0x13;
	public static int INDEX_345 = 0x00;
	public static int INDEX_346 = 0x01;
	public static int INDEX_347 = 0x09;
	public static int INDEX_348 = 0x3d;
	public static int INDEX_349 = 0x06;
	public static int INDEX_350 = 0x14;
	public static int INDEX_351 = 0x00;
	public static int INDEX_352 = 0x01;
	public static int INDEX_353 = 0x00;
	public static int INDEX_354 = 0x02;
	public static int INDEX_355 = 0x0a;
	/**
	 * 0x40 is 64. The climbing values go from 0x3d at INDEX_348 straight to 0x40. No INDEX_ field
	 * holds 0x3e or 0x3f, so code that assumes every value from 0 to 73 occurs somewhere would be
	 * wrong.
	 */
	public static int INDEX_356 = 0x40;
	public static int INDEX_357 = 0x07;
	public static int INDEX_358 = 0x15;
	public static int INDEX_359 = 0x01;
	public static int INDEX_360 = 0x02;
	public static int INDEX_361 = 0x02;
	public static int INDEX_362 = 0x03;
	public static int INDEX_363 = 0x0b;
	public static int INDEX_364 = 0x41;
	public static int INDEX_365 = 0x08;
	public static int INDEX_366 = 0x16;
	public static int INDEX_367 = 0x02;
	public static int INDEX_368 = 0x03;
	public static int INDEX_369 = 0x03;
	public static int INDEX_370 = 0x04;
	public static int INDEX_371 = 0x0c;
	public static int INDEX_372 = 0x42;
	public static int INDEX_373 = 0x00;
	public static int INDEX_374 = 0x17;
	public static int INDEX_375 = 0x00;
	public static int INDEX_376 = 0x03;
	public static int INDEX_377 = 0x04;
	public static int INDEX_378 = 0x04;
	public static int INDEX_379 = 0x05;
	public static int INDEX_380 = 0x0d;
	public static int INDEX_381 = 0x43;
	public static int INDEX_382 = 0x01;
	public static int INDEX_383 = 0x18;
	public static int INDEX_384 = 0x01;
	public static int INDEX_385 = 0x04;
	public static int INDEX_386 = 0x05;
	public static int INDEX_387 = 0x05;
	public static int INDEX_388 = 0x06;
	public static int INDEX_389 = 0x0e;
	public static int INDEX_390 = 0x44;
	public static int INDEX_391 = 0x00;
	public static int INDEX_392 = 0x02;
	public static int INDEX_393 = 0x19;
	public static int INDEX_394 = 0x06;
	public static int INDEX_395 = 0x06;
	public static int INDEX_396 = 0x07;
	public static int INDEX_397 = 0x0f;
	public static int INDEX_398 = 0x45;
	public static int INDEX_399 = 0x01;
	public static int INDEX_400 = 0x03;
	public static int INDEX_401 = 0x1a;
	public static int INDEX_402 = 0x00;
	public static int INDEX_403 = 0x07;
	public static int INDEX_404 = 0x07;
	public static int INDEX_405 = 0x08;
	public static int INDEX_406 = 0x10;
	public static int INDEX_407 = 0x46;
	public static int INDEX_408 = 0x02;
	public static int INDEX_409 = 0x04;
	public static int INDEX_410 = 0x1b;
	public static int INDEX_411 = 0x01;
	public static int INDEX_412 = 0x00;
	public static int INDEX_413 = 0x08;
	public static int INDEX_414 = 0x08;
	public static int INDEX_415 = 0x09;
	public static int INDEX_416 = 0x11;
	public static int INDEX_417 = 0x47;
	public static int INDEX_418 = 0x05;
	public static int INDEX_419 = 0x1c;
	public static int INDEX_420 = 0x02;
	public static int INDEX_421 = 0x01;
	public static int INDEX_422 = 0x09;
	public static int INDEX_423 = 0x09;
	public static int INDEX_424 = 0x0a;
	public static int INDEX_425 = 0x12;
	/**
	 * INDEX_426 is the last INDEX_ field. Its 0x48 (72) continues the climbing series that ends
	 * one below INDEX_8's 0x49.
	 */
	public static int INDEX_426 = 0x48;
	/**
	 * The STYLEABLE_ arrays are numbered STYLEABLE_1 to STYLEABLE_143. This one has 29 elements,
	 * so the valid positions are 0 to 28, and its values ascend. Each field holds a reference to
	 * one mutable array: writing STYLEABLE_1[0] changes what every holder of that reference sees,
	 * while assigning a new array to the field leaves old references unchanged.
	 */
	public static int[] STYLEABLE_1 = 
	{
		2130968660,	2130968667,	2130968668,	2130968945,	2130968946,	2130968947,	2130968948,	2130968949,
		2130968950,	2130969004,	2130969031,	2130969032,	2130969071,	2130969415,	2130969423,	2130969429,
		2130969430,	2130969434,	2130969454,	2130969479,	2130969625,	2130969777,	2130969832,	2130969851,
		2130969852,	2130970397,	2130970401,	2130970549,	2130970563
	};
	/**
	 * Single element, so only position 0 is valid. The same value, 16842931, is also the first
	 * element of STYLEABLE_44, STYLEABLE_69 and STYLEABLE_102. Each array literal still creates
	 * its own array object, so no storage is shared.
	 */
	public static int[] STYLEABLE_2 = 
	{
		16842931
	};
	/**
	 * Single element. 16843071 also appears inside STYLEABLE_27, STYLEABLE_39, STYLEABLE_40,
	 * STYLEABLE_42, STYLEABLE_133 and STYLEABLE_136, each time at a different position.
	 */
	public static int[] STYLEABLE_3 = 
	{
		16843071
	};
	/**
	 * Empty array of length 0. The field is not null, so STYLEABLE_4.length is 0, a for-each loop
	 * over it runs zero times, and any indexed read throws ArrayIndexOutOfBoundsException.
	 */
	public static int[] STYLEABLE_4 = 
	{
		
	};
	/**
	 * Six elements, five of which also occur in STYLEABLE_1, but at different positions. For
	 * example, 2130969415 sits at position 3 here and at position 13 in STYLEABLE_1, so a position
	 * that is right for one array does not carry over to another.
	 */
	public static int[] STYLEABLE_5 = 
	{
		2130968660,	2130968667,	2130968838,	2130969415,	2130970401,	2130970563
	};
	public static int[] STYLEABLE_6 = 
	{
		2130969102,	2130969461
	};
	/**
	 * Eight elements: one value from the smaller band first, then seven from the larger band, in
	 * ascending order.
	 */
	public static int[] STYLEABLE_7 = 
	{
		16842994,	2130968738,	2130968741,	2130969612,	2130969613,	2130969773,	2130969939,	2130969947
	};
	/**
	 * Same six values in the same order as STYLEABLE_124, but the two are separate objects.
	 * STYLEABLE_8 == STYLEABLE_124 is false, Arrays.equals on them is true, and writing to one
	 * does not change the other.
	 */
	public static int[] STYLEABLE_8 = 
	{
		16843036,	16843156,	16843157,	16843158,	16843532,	16843533
	};
	public static int[] STYLEABLE_9 = 
	{
		16842960,	16843161
	};
	/**
	 * Four elements. The first, 16843161, is also the whole of STYLEABLE_125 and the second
	 * element of STYLEABLE_9.
	 */
	public static int[] STYLEABLE_10 = 
	{
		16843161,	16843849,	16843850,	16843851
	};
	/**
	 * Nine elements, so positions 0 to 8: three smaller-band values followed by six larger-band
	 * values.
	 */
	public static int[] STYLEABLE_11 = 
	{
		16842964,	16843919,	16844096,	2130969071,	2130969103,	2130969601,	2130969602,	2130969603,
		2130970386
	};
	public static int[] STYLEABLE_12 = 
	{
		2130970377,	2130970378,	2130970382,	2130970383
	};
	public static int[] STYLEABLE_13 = 
	{
		2130969596,	2130969597,	2130969598
	};
	/**
	 * Another empty array, like STYLEABLE_4. The two are distinct objects, so comparing them with
	 * == gives false even though both have length 0.
	 */
	public static int[] STYLEABLE_14 = 
	{
		
	};
	public static int[] STYLEABLE_15 = 
	{
		16843033,	2130970365,	2130970546,	2130970547
	};
	public static int[] STYLEABLE_16 = 
	{
		16843074,	2130970540,	2130970541,	2130970542
	};
	/**
	 * Seven elements, all from the smaller band, ascending from 16842804 to 16843667.
	 */
	public static int[] STYLEABLE_17 = 
	{
		16842804,	16843117,	16843118,	16843119,	16843120,	16843666,	16843667
	};
	/**
	 * 22 elements, so positions 0 to 21: 16842804 first, then 21 larger-band values.
	 */
	public static int[] STYLEABLE_18 = 
	{
		16842804,	2130968653,	2130968654,	2130968655,	2130968656,	2130968657,	2130969047,	2130969048,
		2130969049,	2130969050,	2130969052,	2130969053,	2130969054,	2130969055,	2130969075,	2130969141,
		2130969179,	2130969188,	2130969512,	2130969605,	2130970453,	2130970509
	};
	/**
	 * With 127 elements (positions 0 to 126), this is the longest array here. Two smaller-band
	 * values come first. Its values ascend throughout, so java.util.Arrays.binarySearch can find a
	 * value in it, and it returns a negative number when the value is absent.
	 */
	public static int[] STYLEABLE_19 = 
	{
		16842839,	16842926,	2130968578,	2130968579,	2130968580,	2130968581,	2130968582,	2130968583,
		2130968584,	2130968585,	2130968586,	2130968587,	2130968588,	2130968589,	2130968590,	2130968592,
		2130968593,	2130968594,	2130968595,	2130968596,	2130968597,	2130968598,	2130968599,	2130968600,
		2130968601,	2130968602,	2130968603,	2130968604,	2130968605,	2130968606,	2130968607,	2130968608,
		2130968609,	2130968610,	2130968616,	2130968620,	2130968621,	2130968622,	2130968623,	2130968651,
		2130968708,	2130968730,	2130968731,	2130968732,	2130968733,	2130968734,	2130968743,	2130968744,
		2130968780,	2130968791,	2130968851,	2130968852,	2130968853,	2130968855,	2130968856,	2130968857,
		2130968858,	2130968883,	2130968885,	2130968907,	2130968960,	2130969022,	2130969027,	2130969028,
		2130969037,	2130969042,	2130969060,	2130969061,	2130969065,	2130969066,	2130969070,	2130969429,
		2130969448,	2130969608,	2130969609,	2130969610,	2130969611,	2130969614,	2130969615,	2130969616,
		2130969617,	2130969618,	2130969619,	2130969620,	2130969621,	2130969622,	2130969807,	2130969808,
		2130969809,	2130969831,	2130969833,	2130969865,	2130969867,	2130969868,	2130969869,	2130969900,
		2130969905,	2130969907,	2130969908,	2130970350,	2130970351,	2130970415,	2130970476,	2130970478,
		2130970479,	2130970480,	2130970482,	2130970483,	2130970484,	2130970485,	2130970496,	2130970497,
		2130970566,	2130970567,	2130970569,	2130970570,	2130970620,	2130970641,	2130970642,	2130970643,
		2130970644,	2130970645,	2130970646,	2130970647,	2130970648,	2130970649,	2130970650
	};
	/**
	 * 27 elements, all from the larger band, so positions 0 to 26. The first 18 run from
	 * 2130968649 to 2130968687 with small gaps.
	 */
	public static int[] STYLEABLE_20 = 
	{
		2130968649,	2130968661,	2130968671,	2130968672,	2130968673,	2130968674,	2130968675,	2130968677,
		2130968678,	2130968679,	2130968680,	2130968681,	2130968682,	2130968683,	2130968684,	2130968685,
		2130968686,	2130968687,	2130969431,	2130969432,	2130969511,	2130969686,	2130969691,	2130969784,
		2130969786,	2130970618,	2130970619
	};
	public static int[] STYLEABLE_21 = 
	{
		16843065,	2130969420,	2130969455,	2130969460,	2130969717,	2130969927,	2130969929,	2130970578,
		2130970581,	2130970588
	};
	/**
	 * 17 elements, including seven consecutive values from 2130969121 to 2130969127 at positions 3
	 * to 9.
	 */
	public static int[] STYLEABLE_22 = 
	{
		2130968618,	2130968669,	2130969071,	2130969121,	2130969122,	2130969123,	2130969124,	2130969125,
		2130969126,	2130969127,	2130969424,	2130969696,	2130969776,	2130969799,	2130969801,	2130969802,
		2130969879
	};
	public static int[] STYLEABLE_23 = 
	{
		16843072,	2130968928,	2130969473,	2130969913,	2130969921
	};
	/**
	 * 24 elements: three smaller-band values at positions 0 to 2, then 21 larger-band values.
	 */
	public static int[] STYLEABLE_24 = 
	{
		16843039,	16843040,	16843840,	2130968669,	2130968694,	2130968695,	2130968696,	2130968697,
		2130968698,	2130968700,	2130968701,	2130968702,	2130968703,	2130969398,	2130969633,	2130969634,
		2130969635,	2130969799,	2130969801,	2130969802,	2130969806,	2130969913,	2130969921,	2130969926
	};
	public static int[] STYLEABLE_25 = 
	{
		2130968629
	};
	public static int[] STYLEABLE_26 = 
	{
		2130969858,	2130969924
	};
	/**
	 * 13 elements. It ends with 2130968951, 952, 954, 955 and 957. STYLEABLE_117 holds the full
	 * run 951 to 957, so the two arrays differ where 953 and 956 would fall.
	 */
	public static int[] STYLEABLE_27 = 
	{
		16843071,	16843072,	2130968755,	2130968756,	2130968757,	2130968759,	2130968760,	2130968761,
		2130968951,	2130968952,	2130968954,	2130968955,	2130968957
	};
	/**
	 * Eleven elements holding exactly the consecutive values 2130968763 through 2130968773, so the
	 * element at position i equals 2130968763 + i. For example, position 4 holds 2130968767.
	 */
	public static int[] STYLEABLE_28 = 
	{
		2130968763,	2130968764,	2130968765,	2130968766,	2130968767,	2130968768,	2130968769,	2130968770,
		2130968771,	2130968772,	2130968773
	};
	public static int[] STYLEABLE_29 = 
	{
		16843016,	2130968777,	2130968778,	2130968779
	};
	/**
	 * 42 elements, so positions 0 to 41: seven smaller-band values first, then 35 larger-band
	 * values.
	 */
	public static int[] STYLEABLE_30 = 
	{
		16842804,	16842901,	16842904,	16842923,	16843039,	16843087,	16843237,	2130968783,
		2130968784,	2130968788,	2130968789,	2130968792,	2130968793,	2130968794,	2130968796,	2130968797,
		2130968798,	2130968799,	2130968800,	2130968801,	2130968802,	2130968807,	2130968808,	2130968809,
		2130968811,	2130968831,	2130968832,	2130968833,	2130968834,	2130968835,	2130968836,	2130968837,
		2130969089,	2130969421,	2130969435,	2130969440,	2130969881,	2130969913,	2130969921,	2130969935,
		2130970498,	2130970514
	};
	public static int[] STYLEABLE_31 = 
	{
		2130968782,	2130968803,	2130968804,	2130968805,	2130969909,	2130969948,	2130969950
	};
	public static int[] STYLEABLE_32 = 
	{
		2130969456,	2130969458,	2130969459
	};
	public static int[] STYLEABLE_33 = 
	{
		2130968827,	2130968830
	};
	public static int[] STYLEABLE_34 = 
	{
		2130968828,	2130969664,	2130969910
	};
	/**
	 * 24 elements, all from the larger band, ascending from 2130968842 to 2130970565.
	 */
	public static int[] STYLEABLE_35 = 
	{
		2130968842,	2130968843,	2130968844,	2130968958,	2130969105,	2130969106,	2130969107,	2130969108,
		2130969109,	2130969110,	2130969111,	2130969112,	2130969120,	2130969190,	2130969690,	2130969894,
		2130969896,	2130970387,	2130970549,	2130970551,	2130970552,	2130970559,	2130970562,	2130970565
	};
	public static int[] STYLEABLE_36 = 
	{
		2130969526,	2130969527
	};
	public static int[] STYLEABLE_37 = 
	{
		16843173,	16843551,	16844359,	2130968630,	2130969507
	};
	public static int[] STYLEABLE_38 = 
	{
		16843015,	2130968735,	2130968746,	2130968747
	};
	/**
	 * 124 elements, the second longest array: 27 smaller-band values at positions 0 to 26, then 97
	 * larger-band values. Near 2130969528 it holds long consecutive runs that STYLEABLE_40,
	 * STYLEABLE_42 and STYLEABLE_67 largely repeat.
	 */
	public static int[] STYLEABLE_39 = 
	{
		16842948,	16842960,	16842972,	16842996,	16842997,	16842999,	16843000,	16843001,
		16843002,	16843039,	16843040,	16843071,	16843072,	16843551,	16843552,	16843553,
		16843554,	16843555,	16843556,	16843557,	16843558,	16843559,	16843560,	16843701,
		16843702,	16843770,	16843840,	2130968635,	2130968638,	2130968689,	2130968690,	2130968691,
		2130968775,	2130968940,	2130968941,	2130969046,	2130969159,	2130969160,	2130969161,	2130969162,
		2130969163,	2130969164,	2130969165,	2130969166,	2130969167,	2130969168,	2130969169,	2130969170,
		2130969171,	2130969173,	2130969174,	2130969175,	2130969176,	2130969177,	2130969411,	2130969528,
		2130969529,	2130969530,	2130969531,	2130969532,	2130969533,	2130969534,	2130969535,	2130969536,
		2130969537,	2130969538,	2130969539,	2130969540,	2130969541,	2130969542,	2130969543,	2130969544,
		2130969545,	2130969546,	2130969547,	2130969548,	2130969549,	2130969550,	2130969551,	2130969552,
		2130969553,	2130969554,	2130969555,	2130969556,	2130969557,	2130969558,	2130969559,	2130969560,
		2130969561,	2130969562,	2130969563,	2130969564,	2130969565,	2130969566,	2130969567,	2130969568,
		2130969569,	2130969570,	2130969571,	2130969572,	2130969573,	2130969575,	2130969576,	2130969580,
		2130969581,	2130969582,	2130969583,	2130969584,	2130969585,	2130969586,	2130969589,	2130969600,
		2130969767,	2130969768,	2130969815,	2130969823,	2130969829,	2130969853,	2130969854,	2130969855,
		2130970591,	2130970593,	2130970595,	2130970631
	};
	/**
	 * 115 elements: 25 smaller-band values at positions 0 to 24, then 90 larger-band values. It
	 * contains 2130969519 and 2130969594, which STYLEABLE_39 does not.
	 */
	public static int[] STYLEABLE_40 = 
	{
		16842948,	16842965,	16842966,	16842967,	16842968,	16842969,	16842972,	16842996,
		16842997,	16842998,	16842999,	16843000,	16843001,	16843002,	16843039,	16843040,
		16843071,	16843072,	16843699,	16843700,	16843701,	16843702,	16843840,	16844091,
		16844092,	2130968689,	2130968690,	2130968691,	2130968775,	2130968815,	2130968816,	2130968817,
		2130968818,	2130968819,	2130968937,	2130968940,	2130968941,	2130969159,	2130969160,	2130969161,
		2130969162,	2130969163,	2130969164,	2130969165,	2130969166,	2130969167,	2130969168,	2130969169,
		2130969170,	2130969171,	2130969173,	2130969174,	2130969175,	2130969176,	2130969177,	2130969411,
		2130969519,	2130969528,	2130969529,	2130969530,	2130969531,	2130969532,	2130969533,	2130969534,
		2130969535,	2130969536,	2130969537,	2130969538,	2130969539,	2130969540,	2130969541,	2130969542,
		2130969543,	2130969544,	2130969545,	2130969546,	2130969547,	2130969548,	2130969549,	2130969550,
		2130969551,	2130969552,	2130969553,	2130969554,	2130969555,	2130969556,	2130969557,	2130969558,
		2130969559,	2130969560,	2130969561,	2130969562,	2130969563,	2130969564,	2130969565,	2130969566,
		2130969567,	2130969568,	2130969569,	2130969570,	2130969571,	2130969572,	2130969573,	2130969575,
		2130969576,	2130969580,	2130969581,	2130969582,	2130969583,	2130969584,	2130969585,	2130969586,
		2130969589,	2130969594,	2130969600
	};
	public static int[] STYLEABLE_41 = 
	{
		2130968943,	2130969828
	};
	/**
	 * 123 elements: 29 smaller-band values, then 94 larger-band values. It looks like
	 * STYLEABLE_39, but it skips 2130969546 and 2130969569, which STYLEABLE_39 has, so positions
	 * after those points do not line up between the two.
	 */
	public static int[] STYLEABLE_42 = 
	{
		16842948,	16842960,	16842972,	16842996,	16842997,	16842999,	16843000,	16843001,
		16843002,	16843039,	16843040,	16843071,	16843072,	16843189,	16843190,	16843551,
		16843552,	16843553,	16843554,	16843555,	16843556,	16843557,	16843558,	16843559,
		16843560,	16843701,	16843702,	16843770,	16843840,	2130968635,	2130968638,	2130968689,
		2130968690,	2130968691,	2130968775,	2130968936,	2130968940,	2130968941,	2130969021,	2130969046,
		2130969159,	2130969160,	2130969161,	2130969162,	2130969163,	2130969164,	2130969165,	2130969166,
		2130969167,	2130969168,	2130969169,	2130969170,	2130969171,	2130969173,	2130969174,	2130969175,
		2130969176,	2130969177,	2130969411,	2130969528,	2130969529,	2130969530,	2130969531,	2130969532,
		2130969533,	2130969534,	2130969535,	2130969536,	2130969537,	2130969538,	2130969539,	2130969540,
		2130969541,	2130969542,	2130969543,	2130969544,	2130969545,	2130969547,	2130969548,	2130969549,
		2130969550,	2130969551,	2130969552,	2130969553,	2130969554,	2130969555,	2130969556,	2130969557,
		2130969558,	2130969559,	2130969560,	2130969561,	2130969562,	2130969563,	2130969564,	2130969565,
		2130969566,	2130969567,	2130969568,	2130969570,	2130969571,	2130969572,	2130969573,	2130969575,
		2130969576,	2130969580,	2130969581,	2130969582,	2130969583,	2130969584,	2130969585,	2130969586,
		2130969589,	2130969600,	2130969767,	2130969768,	2130969815,	2130969823,	2130969829,	2130969855,
		2130970375,	2130970593,	2130970595
	};
	public static int[] STYLEABLE_43 = 
	{
		2130969506,	2130970385
	};
	public static int[] STYLEABLE_44 = 
	{
		16842931,	2130969523,	2130969524,	2130969525,	2130969574,	2130969587,	2130969588
	};
	/**
	 * Eleven elements. Positions 1 to 6 hold the consecutive values 2130968998 to 2130969003.
	 */
	public static int[] STYLEABLE_45 = 
	{
		2130968648,	2130968998,	2130968999,	2130969000,	2130969001,	2130969002,	2130969003,	2130969005,
		2130969006,	2130969007,	2130969714
	};
	public static int[] STYLEABLE_46 = 
	{
		2130968644,	2130968645,	2130968688,	2130968850,	2130969051,	2130969397,	2130970349,	2130970521
	};
	/**
	 * Single element. 2130969071 also appears in STYLEABLE_1, STYLEABLE_48, STYLEABLE_50 and
	 * several other arrays, at a different position in each.
	 */
	public static int[] STYLEABLE_47 = 
	{
		2130969071
	};
	public static int[] STYLEABLE_48 = 
	{
		2130968841,	2130969071,	2130969113,	2130969114,	2130969421,	2130969935,	2130969940
	};
	public static int[] STYLEABLE_49 = 
	{
		2130968692,	2130968693
	};
	public static int[] STYLEABLE_50 = 
	{
		16842766,	2130968669,	2130968670,	2130968707,	2130969071,	2130969089,	2130969128,	2130969129,
		2130969421,	2130969433,	2130969688,	2130969849,	2130969881,	2130969913,	2130969921,	2130969935,
		2130970612
	};
	/**
	 * Single element, equal to the first element of STYLEABLE_49, whose second element is one
	 * larger at 2130968693.
	 */
	public static int[] STYLEABLE_51 = 
	{
		2130968692
	};
	public static int[] STYLEABLE_52 = 
	{
		2130969490,	2130969606
	};
	/**
	 * Seven consecutive values from 2130969180 to 2130969186, so position i holds 2130969180 + i.
	 */
	public static int[] STYLEABLE_53 = 
	{
		2130969180,	2130969181,	2130969182,	2130969183,	2130969184,	2130969185,	2130969186
	};
	public static int[] STYLEABLE_54 = 
	{
		16844082,	16844083,	16844095,	16844143,	16844144,	2130969178,	2130969187,	2130969188,
		2130969189,	2130970600
	};
	public static int[] STYLEABLE_55 = 
	{
		16843017,	16843264,	2130969192
	};
	/**
	 * Three smaller-band values. STYLEABLE_57 below holds the same first and last values without
	 * the middle one, so 16842961 is at position 2 here and at position 1 there.
	 */
	public static int[] STYLEABLE_56 = 
	{
		16842755,	16842960,	16842961
	};
	public static int[] STYLEABLE_57 = 
	{
		16842755,	16842961
	};
	/**
	 * Twelve elements, all from the smaller band, ascending from 16843165 to 16844051.
	 */
	public static int[] STYLEABLE_58 = 
	{
		16843165,	16843166,	16843169,	16843170,	16843171,	16843172,	16843265,	16843275,
		16844048,	16844049,	16844050,	16844051
	};
	public static int[] STYLEABLE_59 = 
	{
		16843173,	16844052
	};
	public static int[] STYLEABLE_60 = 
	{
		2130968632,	2130968704,	2130968729,	2130968959,	2130968992,	2130969449,	2130969450,	2130969451,
		2130969452,	2130969797,	2130969883,	2130969884,	2130969891,	2130970633
	};
	public static int[] STYLEABLE_61 = 
	{
		2130969633,	2130969634,	2130969635,	2130969799,	2130969801,	2130969802,	2130969804,	2130969806
	};
	/**
	 * 19 elements. The first ten are the consecutive values 16843551 to 16843560, followed by two
	 * more smaller-band values and seven larger-band values.
	 */
	public static int[] STYLEABLE_62 = 
	{
		16843551,	16843552,	16843553,	16843554,	16843555,	16843556,	16843557,	16843558,
		16843559,	16843560,	16843770,	16843840,	2130968997,	2130969195,	2130969767,	2130969769,
		2130970591,	2130970593,	2130970595
	};
	/**
	 * 21 elements. The first 16 match STYLEABLE_65 exactly, but the tail here runs from 2130970635
	 * to 2130970639, while STYLEABLE_65 runs from 2130970634 to 2130970638. Position 16 therefore
	 * holds 2130970635 here and 2130970634 there.
	 */
	public static int[] STYLEABLE_63 = 
	{
		16843551,	16843554,	16843555,	16843556,	16843557,	16843558,	16843559,	16843560,
		16843770,	16843840,	2130968997,	2130969195,	2130969767,	2130969769,	2130970593,	2130970595,
		2130970635,	2130970636,	2130970637,	2130970638,	2130970639
	};
	public static int[] STYLEABLE_64 = 
	{
		2130968997,	2130969046,	2130969195,	2130969504,	2130969769,	2130969815,	2130969817,	2130969818,
		2130969819,	2130969820,	2130970343,	2130970593
	};
	/**
	 * 21 elements that share their first 16 with STYLEABLE_63. Its tail starts one value lower, at
	 * 2130970634, so the last element here is 2130970638.
	 */
	public static int[] STYLEABLE_65 = 
	{
		16843551,	16843554,	16843555,	16843556,	16843557,	16843558,	16843559,	16843560,
		16843770,	16843840,	2130968997,	2130969195,	2130969767,	2130969769,	2130970593,	2130970595,
		2130970634,	2130970635,	2130970636,	2130970637,	2130970638
	};
	public static int[] STYLEABLE_66 = 
	{
		2130969195,	2130969769,	2130969770,	2130969771,	2130969787,	2130969789,	2130969790,	2130970597,
		2130970598,	2130970599,	2130970628,	2130970629,	2130970630
	};
	/**
	 * 76 elements, so positions 0 to 75: nine smaller-band values, then 67 larger-band values.
	 */
	public static int[] STYLEABLE_67 = 
	{
		16842948,	16842996,	16842997,	16842999,	16843000,	16843001,	16843002,	16843701,
		16843702,	2130968689,	2130968690,	2130968691,	2130968775,	2130968940,	2130968941,	2130969411,
		2130969528,	2130969529,	2130969530,	2130969531,	2130969532,	2130969533,	2130969534,	2130969535,
		2130969536,	2130969537,	2130969538,	2130969539,	2130969540,	2130969541,	2130969542,	2130969543,
		2130969544,	2130969545,	2130969546,	2130969547,	2130969548,	2130969549,	2130969550,	2130969551,
		2130969552,	2130969553,	2130969554,	2130969555,	2130969556,	2130969557,	2130969558,	2130969559,
		2130969560,	2130969561,	2130969563,	2130969564,	2130969565,	2130969566,	2130969567,	2130969568,
		2130969569,	2130969570,	2130969571,	2130969572,	2130969573,	2130969575,	2130969576,	2130969580,
		2130969581,	2130969582,	2130969583,	2130969584,	2130969585,	2130969586,	2130969589,	2130969600,
		2130969687,	2130969693,	2130969716,	2130969720
	};
	/**
	 * Nine elements: five smaller-band values, then four larger-band values.
	 */
	public static int[] STYLEABLE_68 = 
	{
		16842927,	16842948,	16843046,	16843047,	16843048,	2130969032,	2130969040,	2130969694,
		2130969933
	};
	public static int[] STYLEABLE_69 = 
	{
		16842931,	16842996,	16842997,	16843137
	};
	public static int[] STYLEABLE_70 = 
	{
		2130969453,	2130969457,	2130970587
	};
	public static int[] STYLEABLE_71 = 
	{
		16843436,	16843437
	};
	public static int[] STYLEABLE_72 = 
	{
		2130968662,	2130968663,	2130968664,	2130968665,	2130968669
	};
	public static int[] STYLEABLE_73 = 
	{
		2130969636,	2130969637,	2130969638,	2130969639,	2130969640,	2130969641
	};
	public static int[] STYLEABLE_74 = 
	{
		16843296,	16843916,	2130969059,	2130969943,	2130969944,	2130969945,	2130969946
	};
	/**
	 * 22 elements: six smaller-band values at positions 0 to 5, then 16 larger-band values.
	 */
	public static int[] STYLEABLE_75 = 
	{
		16842964,	16843191,	16843192,	16843193,	16843194,	16843237,	2130968669,	2130968670,
		2130968980,	2130969071,	2130969434,	2130969436,	2130969437,	2130969438,	2130969441,	2130969442,
		2130969881,	2130969913,	2130969921,	2130970389,	2130970390,	2130970564
	};
	public static int[] STYLEABLE_76 = 
	{
		16842766,	2130968781,	2130969909,	2130969950
	};
	/**
	 * Eleven elements. Its last value, 2130970653, is the largest in the table. It lies 16,512,994
	 * below Integer.MAX_VALUE (2147483647), so adding more than that to it in int arithmetic wraps
	 * around to a negative number.
	 */
	public static int[] STYLEABLE_77 = 
	{
		16843277,	2130968669,	2130969008,	2130969009,	2130969010,	2130969011,	2130969783,	2130969866,
		2130970651,	2130970652,	2130970653
	};
	public static int[] STYLEABLE_78 = 
	{
		16843191,	16843192,	16843193,	16843194,	2130969471,	2130969483,	2130969484,	2130969491,
		2130969492,	2130969499
	};
	public static int[] STYLEABLE_79 = 
	{
		16843237,	2130968758,	2130968783,	2130968785,	2130968786,	2130968787,	2130968788,	2130969881,
		2130969913,	2130969921,	2130970379,	2130970389,	2130970390
	};
	public static int[] STYLEABLE_80 = 
	{
		16843015,	2130968735,	2130968737,	2130968739,	2130968740,	2130968746,	2130968774,	2130968790,
		2130969092,	2130969099,	2130970614
	};
	public static int[] STYLEABLE_81 = 
	{
		2130970380,	2130970381
	};
	public static int[] STYLEABLE_82 = 
	{
		2130969033,	2130969038,	2130969039,	2130969041,	2130969513
	};
	public static int[] STYLEABLE_83 = 
	{
		2130968746,	2130970614
	};
	public static int[] STYLEABLE_84 = 
	{
		2130969913,	2130969921
	};
	/**
	 * Seven elements, in two consecutive runs: 2130970525 to 2130970528, and 2130970582 to
	 * 2130970584.
	 */
	public static int[] STYLEABLE_85 = 
	{
		2130970525,	2130970526,	2130970527,	2130970528,	2130970582,	2130970583,	2130970584
	};
	/**
	 * Three elements. It differs from STYLEABLE_87 only at position 0: 16843958 here, 16842804
	 * there.
	 */
	public static int[] STYLEABLE_86 = 
	{
		16843958,	16844159,	2130969605
	};
	public static int[] STYLEABLE_87 = 
	{
		16842804,	16844159,	2130969605
	};
	public static int[] STYLEABLE_88 = 
	{
		2130968669,	2130968829,	2130969505
	};
	public static int[] STYLEABLE_89 = 
	{
		2130969626,	2130969628,	2130969776,	2130970398,	2130970550
	};
	public static int[] STYLEABLE_90 = 
	{
		16842766,	16842960,	16843156,	16843230,	16843231,	16843232
	};
	/**
	 * 23 elements: 13 smaller-band values at positions 0 to 12, then ten larger-band values.
	 */
	public static int[] STYLEABLE_91 = 
	{
		16842754,	16842766,	16842960,	16843014,	16843156,	16843230,	16843231,	16843233,
		16843234,	16843235,	16843236,	16843237,	16843375,	2130968591,	2130968611,	2130968613,
		2130968631,	2130968944,	2130969441,	2130969442,	2130969785,	2130969928,	2130970572
	};
	public static int[] STYLEABLE_92 = 
	{
		16842926,	16843052,	16843053,	16843054,	16843055,	16843056,	16843057,	2130969848,
		2130970391
	};
	public static int[] STYLEABLE_93 = 
	{
		2130969721,	2130969722,	2130969723,	2130969724,	2130969725,	2130969726
	};
	public static int[] STYLEABLE_94 = 
	{
		2130968635,	2130968638,	2130969046,	2130969766,	2130969768,	2130969815,	2130969853,	2130969854,
		2130969855,	2130970593
	};
	public static int[] STYLEABLE_95 = 
	{
		2130969788,	2130969791
	};
	public static int[] STYLEABLE_96 = 
	{
		2130968642,	2130968994,	2130969519,	2130969727,	2130969767,	2130969936
	};
	public static int[] STYLEABLE_97 = 
	{
		2130969012,	2130969520
	};
	public static int[] STYLEABLE_98 = 
	{
		2130970450,	2130970451,	2130970452
	};
	public static int[] STYLEABLE_99 = 
	{
		16843093,	16843097,	16843173,	2130969632,	2130969913
	};
	/**
	 * 16 elements, all from the larger band, so positions 0 to 15.
	 */
	public static int[] STYLEABLE_100 = 
	{
		2130968614,	2130968669,	2130969071,	2130969469,	2130969470,	2130969475,	2130969476,	2130969480,
		2130969481,	2130969482,	2130969496,	2130969497,	2130969498,	2130969499,	2130969510,	2130969695
	};
	public static int[] STYLEABLE_101 = 
	{
		2130969414,	2130969478,	2130969697,	2130969799,	2130969804,	2130969806,	2130969913,	2130969921
	};
	/**
	 * 36 elements: four smaller-band values, then 32 larger-band values.
	 */
	public static int[] STYLEABLE_102 = 
	{
		16842931,	16842964,	16842973,	16843039,	2130968710,	2130969038,	2130969039,	2130969057,
		2130969071,	2130969414,	2130969470,	2130969472,	2130969474,	2130969475,	2130969476,	2130969477,
		2130969482,	2130969483,	2130969484,	2130969485,	2130969486,	2130969487,	2130969488,	2130969489,
		2130969495,	2130969497,	2130969499,	2130969501,	2130969695,	2130969913,	2130969921,	2130970392,
		2130970393,	2130970394,	2130970395,	2130970573
	};
	public static int[] STYLEABLE_103 = 
	{
		2130968826,	2130970449
	};
	/**
	 * 19 elements. Positions 11 to 15 hold the consecutive values 2130970360 to 2130970364.
	 */
	public static int[] STYLEABLE_104 = 
	{
		2130968650,	2130969043,	2130969044,	2130969045,	2130969604,	2130969683,	2130969692,	2130969772,
		2130969781,	2130969793,	2130969882,	2130970360,	2130970361,	2130970362,	2130970363,	2130970364,
		2130970574,	2130970575,	2130970576
	};
	public static int[] STYLEABLE_105 = 
	{
		16843126,	16843465,	2130969796
	};
	public static int[] STYLEABLE_106 = 
	{
		2130970376
	};
	public static int[] STYLEABLE_107 = 
	{
		16842972,	16843551,	2130969562,	2130969767,	2130970631
	};
	public static int[] STYLEABLE_108 = 
	{
		2130969664
	};
	public static int[] STYLEABLE_109 = 
	{
		2130969718,	2130970617
	};
	public static int[] STYLEABLE_110 = 
	{
		2130969798,	2130969805
	};
	public static int[] STYLEABLE_111 = 
	{
		16842948,	16842987,	16842993,	2130969130,	2130969131,	2130969132,	2130969133,	2130969134,
		2130969521,	2130969880,	2130970348,	2130970366
	};
	public static int[] STYLEABLE_112 = 
	{
		2130969463
	};
	public static int[] STYLEABLE_113 = 
	{
		2130968699
	};
	/**
	 * 13 elements: three smaller-band values, then ten larger-band values.
	 */
	public static int[] STYLEABLE_114 = 
	{
		16842804,	16843087,	16843088,	2130968669,	2130969013,	2130969015,	2130969071,	2130969191,
		2130969422,	2130969776,	2130970389,	2130970390,	2130970548
	};
	/**
	 * 29 elements: seven smaller-band values at positions 0 to 6, then 22 larger-band values.
	 */
	public static int[] STYLEABLE_115 = 
	{
		16842804,	16842970,	16843039,	16843087,	16843088,	16843296,	16843364,	2130968636,
		2130968637,	2130968652,	2130968659,	2130968669,	2130968831,	2130968927,	2130969014,	2130969399,
		2130969414,	2130969422,	2130969443,	2130969518,	2130969856,	2130969857,	2130969897,	2130969898,
		2130969899,	2130970396,	2130970405,	2130970613,	2130970632
	};
	public static int[] STYLEABLE_116 = 
	{
		2130968975,	2130968976,	2130968977,	2130968978,	2130968979,	2130968981,	2130968982,	2130968983,
		2130968984,	2130968985
	};
	public static int[] STYLEABLE_117 = 
	{
		2130968951,	2130968952,	2130968953,	2130968954,	2130968955,	2130968956,	2130968957,	2130969913,
		2130969921,	2130970389,	2130970390
	};
	public static int[] STYLEABLE_118 = 
	{
		16843039,	16843040,	16843840,	2130968669,	2130968694,	2130968974,	2130969913,	2130969921
	};
	/**
	 * 30 elements, so positions 0 to 29: five smaller-band values, then 25 larger-band values.
	 */
	public static int[] STYLEABLE_119 = 
	{
		16842766,	16842788,	16843078,	16843486,	16843487,	2130969412,	2130969413,	2130969508,
		2130969509,	2130969719,	2130970522,	2130970523,	2130970524,	2130970529,	2130970530,	2130970531,
		2130970535,	2130970536,	2130970537,	2130970538,	2130970539,	2130970543,	2130970544,	2130970545,
		2130970578,	2130970579,	2130970580,	2130970585,	2130970586,	2130970587
	};
	public static int[] STYLEABLE_120 = 
	{
		2130970345,	2130970346,	2130970347
	};
	public static int[] STYLEABLE_121 = 
	{
		16843039,	2130968612,	2130968640,	2130968666,	2130968669,	2130968670,	2130969071,	2130969684,
		2130969913,	2130969921
	};
	public static int[] STYLEABLE_122 = 
	{
		16842930,	16843126,	16843131,	16843362,	2130969832
	};
	public static int[] STYLEABLE_123 = 
	{
		16842960,	2130968942
	};
	/**
	 * Same contents as STYLEABLE_8 but a separate array, so the two can drift apart if either is
	 * written to.
	 */
	public static int[] STYLEABLE_124 = 
	{
		16843036,	16843156,	16843157,	16843158,	16843532,	16843533
	};
	/**
	 * Single element. 16843161 is also the first element of STYLEABLE_10.
	 */
	public static int[] STYLEABLE_125 = 
	{
		16843161
	};
	public static int[] STYLEABLE_126 = 
	{
		2130969016
	};
	public static int[] STYLEABLE_127 = 
	{
		16843044,	16843045,	16843074,	2130969938,	2130970359,	2130970411,	2130970412,	2130970416,
		2130970532,	2130970533,	2130970534,	2130970577,	2130970589,	2130970590
	};
	public static int[] STYLEABLE_128 = 
	{
		2130970614
	};
	public static int[] STYLEABLE_129 = 
	{
		16842754,	16842994,	16843087
	};
	/**
	 * 27 elements, covering 2130970419 to 2130970447 except 2130970441 and 2130970444. Position i
	 * equals 2130970419 + i only up to position 21; after that the gaps shift each value by one or
	 * two.
	 */
	public static int[] STYLEABLE_130 = 
	{
		2130970419,	2130970420,	2130970421,	2130970422,	2130970423,	2130970424,	2130970425,	2130970426,
		2130970427,	2130970428,	2130970429,	2130970430,	2130970431,	2130970432,	2130970433,	2130970434,
		2130970435,	2130970436,	2130970437,	2130970438,	2130970439,	2130970440,	2130970442,	2130970443,
		2130970445,	2130970446,	2130970447
	};
	/**
	 * 16 elements: twelve smaller-band values at positions 0 to 11, then four larger-band values.
	 */
	public static int[] STYLEABLE_131 = 
	{
		16842901,	16842902,	16842903,	16842904,	16842906,	16842907,	16843105,	16843106,
		16843107,	16843108,	16843692,	16844165,	2130969179,	2130969188,	2130970453,	2130970509
	};
	public static int[] STYLEABLE_132 = 
	{
		2130970503
	};
	/**
	 * 74 elements, so positions 0 to 73: seven smaller-band values, then 67 larger-band values,
	 * including several consecutive runs.
	 */
	public static int[] STYLEABLE_133 = 
	{
		16842766,	16842906,	16843039,	16843071,	16843088,	16843095,	16843098,	2130968718,
		2130968719,	2130968720,	2130968721,	2130968722,	2130968723,	2130968724,	2130968725,	2130968726,
		2130968727,	2130968728,	2130968986,	2130968987,	2130968988,	2130968989,	2130968990,	2130968991,
		2130968995,	2130968996,	2130969079,	2130969080,	2130969081,	2130969082,	2130969083,	2130969084,
		2130969085,	2130969086,	2130969093,	2130969094,	2130969095,	2130969096,	2130969097,	2130969098,
		2130969100,	2130969101,	2130969104,	2130969416,	2130969417,	2130969418,	2130969419,	2130969425,
		2130969426,	2130969427,	2130969428,	2130969810,	2130969811,	2130969812,	2130969813,	2130969814,
		2130969825,	2130969826,	2130969827,	2130969845,	2130969846,	2130969847,	2130969913,	2130969921,
		2130970368,	2130970369,	2130970370,	2130970371,	2130970372,	2130970373,	2130970374,	2130970402,
		2130970403,	2130970404
	};
	public static int[] STYLEABLE_134 = 
	{
		16842804,	2130969087,	2130969088
	};
	/**
	 * 30 elements: two smaller-band values, then 28 larger-band values.
	 */
	public static int[] STYLEABLE_135 = 
	{
		16842927,	16843072,	2130968736,	2130968839,	2130968840,	2130968945,	2130968946,	2130968947,
		2130968948,	2130968949,	2130968950,	2130969625,	2130969627,	2130969685,	2130969695,	2130969774,
		2130969775,	2130969832,	2130970397,	2130970399,	2130970400,	2130970549,	2130970553,	2130970554,
		2130970555,	2130970556,	2130970557,	2130970558,	2130970560,	2130970561
	};
	public static int[] STYLEABLE_136 = 
	{
		16842804,	16842904,	16842965,	16842998,	16843071,	16843072,	16843087,	2130968669,
		2130969934
	};
	/**
	 * Twelve elements. The first nine are the consecutive values 16843552 to 16843560, then
	 * 16843770, 16843840 and a single larger-band value at position 11.
	 */
	public static int[] STYLEABLE_137 = 
	{
		16843552,	16843553,	16843554,	16843555,	16843556,	16843557,	16843558,	16843559,
		16843560,	16843770,	16843840,	2130970591
	};
	public static int[] STYLEABLE_138 = 
	{
		16842960,	2130968658,	2130968938,	2130968939,	2130969063,	2130969520,	2130969764,	2130969815,
		2130970367,	2130970592,	2130970594
	};
	public static int[] STYLEABLE_139 = 
	{
		2130968942,	2130969875,	2130969876,	2130969877,	2130969878
	};
	/**
	 * Five elements. Its first value, 16842752, is the smallest value in any array here.
	 */
	public static int[] STYLEABLE_140 = 
	{
		16842752,	16842970,	2130969800,	2130969803,	2130970520
	};
	public static int[] STYLEABLE_141 = 
	{
		16842964,	2130968669,	2130968670
	};
	public static int[] STYLEABLE_142 = 
	{
		16842948
	};
	/**
	 * STYLEABLE_143 is the last field in the class. It holds three smaller-band values, so its
	 * positions are 0 to 2.
	 */
	public static int[] STYLEABLE_143 = 
	{
		16842960,	16842994,	16842995
	};
}
