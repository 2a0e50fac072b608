/*
 * Declares a fixed table of int constants, one per name, inside a nested class, with no methods,
 * no mutable state and no call order to keep. There are 475 constants. They are listed in
 * ascending character order of their names, and their values rise by one per constant in that
 * order, from 0x7f080002 for the first name to 0x7f0801dc for the last. Each value is a
 * compile-time constant, so code that reads one gets the number copied in when that code is
 * compiled.
 */
package app.resources.tzdata;

/**
 * Raw resource identifiers for the Joda-Time timezone data files.
 */
public final class TzdataResources {

	/**
	 * Raw is a static nested class, so callers read its constants as TzdataResources.Raw.name
	 * without an instance of either class. Each field is public static final int with a literal
	 * initializer, which makes it a compile-time constant: callers inline the number, a changed
	 * value reaches them only after they are recompiled, and the names can serve as switch case
	 * labels. No two values are equal, so such a switch has no duplicate labels. The constant at
	 * zero-based position n holds 0x7f080002 + n; africa_cairo sits at position 13 and holds
	 * 0x7f08000f.
	 */
	public static final class Raw {

		/**
		 * Opens the africa_ group and holds the lowest value in the table, 0x7f080002, which
		 * prints as 2131230722 when shown as a plain decimal int. Every value in the table is
		 * below 0x80000000, so none of them turns negative when treated as a signed int.
		 */
		public static final int joda_time_android_tzdata_africa_abidjan = 0x7f080002;

		public static final int joda_time_android_tzdata_africa_accra = 0x7f080003;

		public static final int joda_time_android_tzdata_africa_addis_ababa = 0x7f080004;

		public static final int joda_time_android_tzdata_africa_algiers = 0x7f080005;

		public static final int joda_time_android_tzdata_africa_asmara = 0x7f080006;

		/**
		 * africa_asmera follows africa_asmara and holds the next value, 0x7f080007. The two names
		 * differ by one letter but are separate constants with separate values, and nothing in
		 * this class relates one to the other.
		 */
		public static final int joda_time_android_tzdata_africa_asmera = 0x7f080007;

		public static final int joda_time_android_tzdata_africa_bamako = 0x7f080008;

		public static final int joda_time_android_tzdata_africa_bangui = 0x7f080009;

		public static final int joda_time_android_tzdata_africa_banjul = 0x7f08000a;

		public static final int joda_time_android_tzdata_africa_bissau = 0x7f08000b;

		public static final int joda_time_android_tzdata_africa_blantyre = 0x7f08000c;

		public static final int joda_time_android_tzdata_africa_brazzaville = 0x7f08000d;

		public static final int joda_time_android_tzdata_africa_bujumbura = 0x7f08000e;

		public static final int joda_time_android_tzdata_africa_cairo = 0x7f08000f;

		public static final int joda_time_android_tzdata_africa_casablanca = 0x7f080010;

		public static final int joda_time_android_tzdata_africa_ceuta = 0x7f080011;

		public static final int joda_time_android_tzdata_africa_conakry = 0x7f080012;

		public static final int joda_time_android_tzdata_africa_dakar = 0x7f080013;

		public static final int joda_time_android_tzdata_africa_dar_es_salaam = 0x7f080014;

		public static final int joda_time_android_tzdata_africa_djibouti = 0x7f080015;

		public static final int joda_time_android_tzdata_africa_douala = 0x7f080016;

		public static final int joda_time_android_tzdata_africa_el_aaiun = 0x7f080017;

		public static final int joda_time_android_tzdata_africa_freetown = 0x7f080018;

		public static final int joda_time_android_tzdata_africa_gaborone = 0x7f080019;

		public static final int joda_time_android_tzdata_africa_harare = 0x7f08001a;

		public static final int joda_time_android_tzdata_africa_johannesburg = 0x7f08001b;

		public static final int joda_time_android_tzdata_africa_juba = 0x7f08001c;

		public static final int joda_time_android_tzdata_africa_kampala = 0x7f08001d;

		public static final int joda_time_android_tzdata_africa_khartoum = 0x7f08001e;

		public static final int joda_time_android_tzdata_africa_kigali = 0x7f08001f;

		public static final int joda_time_android_tzdata_africa_kinshasa = 0x7f080020;

		public static final int joda_time_android_tzdata_africa_lagos = 0x7f080021;

		public static final int joda_time_android_tzdata_africa_libreville = 0x7f080022;

		public static final int joda_time_android_tzdata_africa_lome = 0x7f080023;

		public static final int joda_time_android_tzdata_africa_luanda = 0x7f080024;

		public static final int joda_time_android_tzdata_africa_lubumbashi = 0x7f080025;

		public static final int joda_time_android_tzdata_africa_lusaka = 0x7f080026;

		public static final int joda_time_android_tzdata_africa_malabo = 0x7f080027;

		public static final int joda_time_android_tzdata_africa_maputo = 0x7f080028;

		public static final int joda_time_android_tzdata_africa_maseru = 0x7f080029;

		public static final int joda_time_android_tzdata_africa_mbabane = 0x7f08002a;

		public static final int joda_time_android_tzdata_africa_mogadishu = 0x7f08002b;

		public static final int joda_time_android_tzdata_africa_monrovia = 0x7f08002c;

		public static final int joda_time_android_tzdata_africa_nairobi = 0x7f08002d;

		public static final int joda_time_android_tzdata_africa_ndjamena = 0x7f08002e;

		public static final int joda_time_android_tzdata_africa_niamey = 0x7f08002f;

		public static final int joda_time_android_tzdata_africa_nouakchott = 0x7f080030;

		public static final int joda_time_android_tzdata_africa_ouagadougou = 0x7f080031;

		public static final int joda_time_android_tzdata_africa_porto_novo = 0x7f080032;

		public static final int joda_time_android_tzdata_africa_sao_tome = 0x7f080033;

		public static final int joda_time_android_tzdata_africa_timbuktu = 0x7f080034;

		public static final int joda_time_android_tzdata_africa_tripoli = 0x7f080035;

		public static final int joda_time_android_tzdata_africa_tunis = 0x7f080036;

		/**
		 * Closes the africa_ group at 0x7f080037. The group spans 0x7f080002 through 0x7f080037,
		 * which is 0x37 - 0x02 + 1 = 54 constants.
		 */
		public static final int joda_time_android_tzdata_africa_windhoek = 0x7f080037;

		/**
		 * Opens the america_ group at 0x7f080038, one past the last africa_ value. The group runs
		 * to 0x7f0800ce, so it holds 0xce - 0x38 + 1 = 151 constants, the most of any prefix
		 * group.
		 */
		public static final int joda_time_android_tzdata_america_adak = 0x7f080038;

		public static final int joda_time_android_tzdata_america_anchorage = 0x7f080039;

		public static final int joda_time_android_tzdata_america_anguilla = 0x7f08003a;

		public static final int joda_time_android_tzdata_america_antigua = 0x7f08003b;

		public static final int joda_time_android_tzdata_america_araguaina = 0x7f08003c;

		/**
		 * The america_argentina_ names form an unbroken run of 13 values, 0x7f08003d through
		 * 0x7f080049. They come before america_aruba because, after the shared "ar", 'g' sorts
		 * before 'u'.
		 */
		public static final int joda_time_android_tzdata_america_argentina_buenos_aires = 0x7f08003d;

		public static final int joda_time_android_tzdata_america_argentina_catamarca = 0x7f08003e;

		public static final int joda_time_android_tzdata_america_argentina_comodrivadavia = 0x7f08003f;

		public static final int joda_time_android_tzdata_america_argentina_cordoba = 0x7f080040;

		public static final int joda_time_android_tzdata_america_argentina_jujuy = 0x7f080041;

		public static final int joda_time_android_tzdata_america_argentina_la_rioja = 0x7f080042;

		public static final int joda_time_android_tzdata_america_argentina_mendoza = 0x7f080043;

		public static final int joda_time_android_tzdata_america_argentina_rio_gallegos = 0x7f080044;

		public static final int joda_time_android_tzdata_america_argentina_salta = 0x7f080045;

		public static final int joda_time_android_tzdata_america_argentina_san_juan = 0x7f080046;

		public static final int joda_time_android_tzdata_america_argentina_san_luis = 0x7f080047;

		public static final int joda_time_android_tzdata_america_argentina_tucuman = 0x7f080048;

		public static final int joda_time_android_tzdata_america_argentina_ushuaia = 0x7f080049;

		public static final int joda_time_android_tzdata_america_aruba = 0x7f08004a;

		public static final int joda_time_android_tzdata_america_asuncion = 0x7f08004b;

		public static final int joda_time_android_tzdata_america_atikokan = 0x7f08004c;

		/**
		 * america_bahia precedes america_bahia_banderas because a name that is a prefix of another
		 * sorts first. The pair holds 0x7f08004d and 0x7f08004e.
		 */
		public static final int joda_time_android_tzdata_america_bahia = 0x7f08004d;

		public static final int joda_time_android_tzdata_america_bahia_banderas = 0x7f08004e;

		public static final int joda_time_android_tzdata_america_barbados = 0x7f08004f;

		public static final int joda_time_android_tzdata_america_belem = 0x7f080050;

		public static final int joda_time_android_tzdata_america_belize = 0x7f080051;

		public static final int joda_time_android_tzdata_america_blanc_sablon = 0x7f080052;

		public static final int joda_time_android_tzdata_america_boa_vista = 0x7f080053;

		public static final int joda_time_android_tzdata_america_bogota = 0x7f080054;

		public static final int joda_time_android_tzdata_america_boise = 0x7f080055;

		public static final int joda_time_android_tzdata_america_cambridge_bay = 0x7f080056;

		public static final int joda_time_android_tzdata_america_campo_grande = 0x7f080057;

		public static final int joda_time_android_tzdata_america_cancun = 0x7f080058;

		public static final int joda_time_android_tzdata_america_caracas = 0x7f080059;

		public static final int joda_time_android_tzdata_america_cayenne = 0x7f08005a;

		public static final int joda_time_android_tzdata_america_cayman = 0x7f08005b;

		public static final int joda_time_android_tzdata_america_chicago = 0x7f08005c;

		public static final int joda_time_android_tzdata_america_chihuahua = 0x7f08005d;

		public static final int joda_time_android_tzdata_america_coral_harbour = 0x7f08005e;

		public static final int joda_time_android_tzdata_america_costa_rica = 0x7f08005f;

		public static final int joda_time_android_tzdata_america_creston = 0x7f080060;

		public static final int joda_time_android_tzdata_america_cuiaba = 0x7f080061;

		public static final int joda_time_android_tzdata_america_curacao = 0x7f080062;

		public static final int joda_time_android_tzdata_america_danmarkshavn = 0x7f080063;

		/**
		 * The same prefix rule puts america_dawson at 0x7f080064 just before america_dawson_creek
		 * at 0x7f080065.
		 */
		public static final int joda_time_android_tzdata_america_dawson = 0x7f080064;

		public static final int joda_time_android_tzdata_america_dawson_creek = 0x7f080065;

		public static final int joda_time_android_tzdata_america_denver = 0x7f080066;

		public static final int joda_time_android_tzdata_america_detroit = 0x7f080067;

		public static final int joda_time_android_tzdata_america_dominica = 0x7f080068;

		public static final int joda_time_android_tzdata_america_edmonton = 0x7f080069;

		public static final int joda_time_android_tzdata_america_eirunepe = 0x7f08006a;

		public static final int joda_time_android_tzdata_america_el_salvador = 0x7f08006b;

		public static final int joda_time_android_tzdata_america_ensenada = 0x7f08006c;

		public static final int joda_time_android_tzdata_america_fortaleza = 0x7f08006d;

		public static final int joda_time_android_tzdata_america_glace_bay = 0x7f08006e;

		public static final int joda_time_android_tzdata_america_godthab = 0x7f08006f;

		public static final int joda_time_android_tzdata_america_goose_bay = 0x7f080070;

		public static final int joda_time_android_tzdata_america_grand_turk = 0x7f080071;

		public static final int joda_time_android_tzdata_america_grenada = 0x7f080072;

		public static final int joda_time_android_tzdata_america_guadeloupe = 0x7f080073;

		public static final int joda_time_android_tzdata_america_guatemala = 0x7f080074;

		public static final int joda_time_android_tzdata_america_guayaquil = 0x7f080075;

		public static final int joda_time_android_tzdata_america_guyana = 0x7f080076;

		public static final int joda_time_android_tzdata_america_halifax = 0x7f080077;

		public static final int joda_time_android_tzdata_america_havana = 0x7f080078;

		public static final int joda_time_android_tzdata_america_hermosillo = 0x7f080079;

		/**
		 * The eight america_indiana_ names hold 0x7f08007a through 0x7f080081. They sit before
		 * america_inuvik because 'd' sorts before 'u' after the shared "in".
		 */
		public static final int joda_time_android_tzdata_america_indiana_indianapolis = 0x7f08007a;

		public static final int joda_time_android_tzdata_america_indiana_knox = 0x7f08007b;

		public static final int joda_time_android_tzdata_america_indiana_marengo = 0x7f08007c;

		public static final int joda_time_android_tzdata_america_indiana_petersburg = 0x7f08007d;

		public static final int joda_time_android_tzdata_america_indiana_tell_city = 0x7f08007e;

		public static final int joda_time_android_tzdata_america_indiana_vevay = 0x7f08007f;

		public static final int joda_time_android_tzdata_america_indiana_vincennes = 0x7f080080;

		public static final int joda_time_android_tzdata_america_indiana_winamac = 0x7f080081;

		public static final int joda_time_android_tzdata_america_inuvik = 0x7f080082;

		public static final int joda_time_android_tzdata_america_iqaluit = 0x7f080083;

		public static final int joda_time_android_tzdata_america_jamaica = 0x7f080084;

		public static final int joda_time_android_tzdata_america_juneau = 0x7f080085;

		/**
		 * The two america_kentucky_ names take 0x7f080086 and 0x7f080087.
		 */
		public static final int joda_time_android_tzdata_america_kentucky_louisville = 0x7f080086;

		public static final int joda_time_android_tzdata_america_kentucky_monticello = 0x7f080087;

		public static final int joda_time_android_tzdata_america_kralendijk = 0x7f080088;

		/**
		 * america_la_paz (0x7f080089) precedes america_lima (0x7f08008a) because 'a' sorts before
		 * 'i' after the shared "l".
		 */
		public static final int joda_time_android_tzdata_america_la_paz = 0x7f080089;

		public static final int joda_time_android_tzdata_america_lima = 0x7f08008a;

		public static final int joda_time_android_tzdata_america_los_angeles = 0x7f08008b;

		public static final int joda_time_android_tzdata_america_lower_princes = 0x7f08008c;

		public static final int joda_time_android_tzdata_america_maceio = 0x7f08008d;

		public static final int joda_time_android_tzdata_america_managua = 0x7f08008e;

		public static final int joda_time_android_tzdata_america_manaus = 0x7f08008f;

		public static final int joda_time_android_tzdata_america_marigot = 0x7f080090;

		public static final int joda_time_android_tzdata_america_martinique = 0x7f080091;

		public static final int joda_time_android_tzdata_america_matamoros = 0x7f080092;

		public static final int joda_time_android_tzdata_america_mazatlan = 0x7f080093;

		public static final int joda_time_android_tzdata_america_menominee = 0x7f080094;

		public static final int joda_time_android_tzdata_america_merida = 0x7f080095;

		public static final int joda_time_android_tzdata_america_metlakatla = 0x7f080096;

		public static final int joda_time_android_tzdata_america_mexico_city = 0x7f080097;

		public static final int joda_time_android_tzdata_america_miquelon = 0x7f080098;

		public static final int joda_time_android_tzdata_america_moncton = 0x7f080099;

		public static final int joda_time_android_tzdata_america_monterrey = 0x7f08009a;

		public static final int joda_time_android_tzdata_america_montevideo = 0x7f08009b;

		public static final int joda_time_android_tzdata_america_montreal = 0x7f08009c;

		public static final int joda_time_android_tzdata_america_montserrat = 0x7f08009d;

		public static final int joda_time_android_tzdata_america_nassau = 0x7f08009e;

		/**
		 * america_new_york holds 0x7f08009f. Subtracting the first value gives 0x9f - 0x02 = 157,
		 * which is its zero-based position in the list, as the position rule on Raw predicts.
		 */
		public static final int joda_time_android_tzdata_america_new_york = 0x7f08009f;

		public static final int joda_time_android_tzdata_america_nipigon = 0x7f0800a0;

		public static final int joda_time_android_tzdata_america_nome = 0x7f0800a1;

		/**
		 * america_noronha (0x7f0800a2) precedes the three america_north_dakota_ names, 0x7f0800a3
		 * through 0x7f0800a5, because 'o' sorts before 't' after the shared "nor".
		 */
		public static final int joda_time_android_tzdata_america_noronha = 0x7f0800a2;

		public static final int joda_time_android_tzdata_america_north_dakota_beulah = 0x7f0800a3;

		public static final int joda_time_android_tzdata_america_north_dakota_center = 0x7f0800a4;

		public static final int joda_time_android_tzdata_america_north_dakota_new_salem = 0x7f0800a5;

		public static final int joda_time_android_tzdata_america_ojinaga = 0x7f0800a6;

		public static final int joda_time_android_tzdata_america_panama = 0x7f0800a7;

		public static final int joda_time_android_tzdata_america_pangnirtung = 0x7f0800a8;

		public static final int joda_time_android_tzdata_america_paramaribo = 0x7f0800a9;

		public static final int joda_time_android_tzdata_america_phoenix = 0x7f0800aa;

		/**
		 * america_port_au_prince and america_port_of_spain come before america_porto_velho because
		 * '_' (0x5F) sorts before 'o' (0x6F). The same rule holds throughout the table, and it
		 * gives these three 0x7f0800ab, 0x7f0800ac and 0x7f0800ad.
		 */
		public static final int joda_time_android_tzdata_america_port_au_prince = 0x7f0800ab;

		public static final int joda_time_android_tzdata_america_port_of_spain = 0x7f0800ac;

		public static final int joda_time_android_tzdata_america_porto_velho = 0x7f0800ad;

		public static final int joda_time_android_tzdata_america_puerto_rico = 0x7f0800ae;

		public static final int joda_time_android_tzdata_america_rainy_river = 0x7f0800af;

		public static final int joda_time_android_tzdata_america_rankin_inlet = 0x7f0800b0;

		public static final int joda_time_android_tzdata_america_recife = 0x7f0800b1;

		public static final int joda_time_android_tzdata_america_regina = 0x7f0800b2;

		public static final int joda_time_android_tzdata_america_resolute = 0x7f0800b3;

		public static final int joda_time_android_tzdata_america_rio_branco = 0x7f0800b4;

		public static final int joda_time_android_tzdata_america_rosario = 0x7f0800b5;

		/**
		 * america_santa_isabel (0x7f0800b6) precedes america_santarem (0x7f0800b7) because '_'
		 * sorts before 'r'. Both precede america_santiago (0x7f0800b8) because "santa" sorts
		 * before "santi".
		 */
		public static final int joda_time_android_tzdata_america_santa_isabel = 0x7f0800b6;

		public static final int joda_time_android_tzdata_america_santarem = 0x7f0800b7;

		public static final int joda_time_android_tzdata_america_santiago = 0x7f0800b8;

		public static final int joda_time_android_tzdata_america_santo_domingo = 0x7f0800b9;

		public static final int joda_time_android_tzdata_america_sao_paulo = 0x7f0800ba;

		public static final int joda_time_android_tzdata_america_scoresbysund = 0x7f0800bb;

		/**
		 * america_sitka (0x7f0800bc) comes before the six america_st_ names, 0x7f0800bd through
		 * 0x7f0800c2, because 'i' sorts before 't' after the shared "s".
		 */
		public static final int joda_time_android_tzdata_america_sitka = 0x7f0800bc;

		public static final int joda_time_android_tzdata_america_st_barthelemy = 0x7f0800bd;

		public static final int joda_time_android_tzdata_america_st_johns = 0x7f0800be;

		public static final int joda_time_android_tzdata_america_st_kitts = 0x7f0800bf;

		public static final int joda_time_android_tzdata_america_st_lucia = 0x7f0800c0;

		public static final int joda_time_android_tzdata_america_st_thomas = 0x7f0800c1;

		public static final int joda_time_android_tzdata_america_st_vincent = 0x7f0800c2;

		public static final int joda_time_android_tzdata_america_swift_current = 0x7f0800c3;

		public static final int joda_time_android_tzdata_america_tegucigalpa = 0x7f0800c4;

		public static final int joda_time_android_tzdata_america_thule = 0x7f0800c5;

		public static final int joda_time_android_tzdata_america_thunder_bay = 0x7f0800c6;

		public static final int joda_time_android_tzdata_america_tijuana = 0x7f0800c7;

		public static final int joda_time_android_tzdata_america_toronto = 0x7f0800c8;

		public static final int joda_time_android_tzdata_america_tortola = 0x7f0800c9;

		public static final int joda_time_android_tzdata_america_vancouver = 0x7f0800ca;

		public static final int joda_time_android_tzdata_america_whitehorse = 0x7f0800cb;

		public static final int joda_time_android_tzdata_america_winnipeg = 0x7f0800cc;

		public static final int joda_time_android_tzdata_america_yakutat = 0x7f0800cd;

		/**
		 * Closes the america_ group at 0x7f0800ce. The next value, 0x7f0800cf, starts the
		 * following group.
		 */
		public static final int joda_time_android_tzdata_america_yellowknife = 0x7f0800ce;

		/**
		 * Opens the antarctica_ group. Its 12 constants hold 0x7f0800cf through 0x7f0800da.
		 */
		public static final int joda_time_android_tzdata_antarctica_casey = 0x7f0800cf;

		public static final int joda_time_android_tzdata_antarctica_davis = 0x7f0800d0;

		public static final int joda_time_android_tzdata_antarctica_dumontdurville = 0x7f0800d1;

		public static final int joda_time_android_tzdata_antarctica_macquarie = 0x7f0800d2;

		public static final int joda_time_android_tzdata_antarctica_mawson = 0x7f0800d3;

		public static final int joda_time_android_tzdata_antarctica_mcmurdo = 0x7f0800d4;

		public static final int joda_time_android_tzdata_antarctica_palmer = 0x7f0800d5;

		public static final int joda_time_android_tzdata_antarctica_rothera = 0x7f0800d6;

		public static final int joda_time_android_tzdata_antarctica_south_pole = 0x7f0800d7;

		public static final int joda_time_android_tzdata_antarctica_syowa = 0x7f0800d8;

		public static final int joda_time_android_tzdata_antarctica_troll = 0x7f0800d9;

		public static final int joda_time_android_tzdata_antarctica_vostok = 0x7f0800da;

		/**
		 * Opens the asia_ group at 0x7f0800db. The group runs to 0x7f08012f, which is 0x12f - 0xdb
		 * + 1 = 85 constants.
		 */
		public static final int joda_time_android_tzdata_asia_aden = 0x7f0800db;

		public static final int joda_time_android_tzdata_asia_almaty = 0x7f0800dc;

		public static final int joda_time_android_tzdata_asia_amman = 0x7f0800dd;

		public static final int joda_time_android_tzdata_asia_anadyr = 0x7f0800de;

		public static final int joda_time_android_tzdata_asia_aqtau = 0x7f0800df;

		public static final int joda_time_android_tzdata_asia_aqtobe = 0x7f0800e0;

		public static final int joda_time_android_tzdata_asia_ashgabat = 0x7f0800e1;

		public static final int joda_time_android_tzdata_asia_baghdad = 0x7f0800e2;

		public static final int joda_time_android_tzdata_asia_bahrain = 0x7f0800e3;

		public static final int joda_time_android_tzdata_asia_baku = 0x7f0800e4;

		public static final int joda_time_android_tzdata_asia_bangkok = 0x7f0800e5;

		public static final int joda_time_android_tzdata_asia_beirut = 0x7f0800e6;

		public static final int joda_time_android_tzdata_asia_bishkek = 0x7f0800e7;

		public static final int joda_time_android_tzdata_asia_brunei = 0x7f0800e8;

		public static final int joda_time_android_tzdata_asia_chita = 0x7f0800e9;

		public static final int joda_time_android_tzdata_asia_choibalsan = 0x7f0800ea;

		/**
		 * asia_chongqing (0x7f0800eb) and asia_chungking (0x7f0800ec) are separate constants with
		 * separate values. They are ordered by 'o' before 'u' in the third letter.
		 */
		public static final int joda_time_android_tzdata_asia_chongqing = 0x7f0800eb;

		public static final int joda_time_android_tzdata_asia_chungking = 0x7f0800ec;

		public static final int joda_time_android_tzdata_asia_colombo = 0x7f0800ed;

		public static final int joda_time_android_tzdata_asia_damascus = 0x7f0800ee;

		public static final int joda_time_android_tzdata_asia_dhaka = 0x7f0800ef;

		public static final int joda_time_android_tzdata_asia_dili = 0x7f0800f0;

		public static final int joda_time_android_tzdata_asia_dubai = 0x7f0800f1;

		public static final int joda_time_android_tzdata_asia_dushanbe = 0x7f0800f2;

		public static final int joda_time_android_tzdata_asia_gaza = 0x7f0800f3;

		public static final int joda_time_android_tzdata_asia_hanoi = 0x7f0800f4;

		public static final int joda_time_android_tzdata_asia_harbin = 0x7f0800f5;

		public static final int joda_time_android_tzdata_asia_hebron = 0x7f0800f6;

		/**
		 * asia_ho_chi_minh (0x7f0800f7) falls between asia_hebron and asia_hong_kong because '_'
		 * sorts before 'n' after the shared "ho".
		 */
		public static final int joda_time_android_tzdata_asia_ho_chi_minh = 0x7f0800f7;

		public static final int joda_time_android_tzdata_asia_hong_kong = 0x7f0800f8;

		public static final int joda_time_android_tzdata_asia_hovd = 0x7f0800f9;

		public static final int joda_time_android_tzdata_asia_irkutsk = 0x7f0800fa;

		/**
		 * asia_istanbul holds 0x7f0800fb, and europe_istanbul further down holds 0x7f08017b. The
		 * shared last word does not give them a shared value: they are 0x80, or 128, positions
		 * apart.
		 */
		public static final int joda_time_android_tzdata_asia_istanbul = 0x7f0800fb;

		public static final int joda_time_android_tzdata_asia_jakarta = 0x7f0800fc;

		public static final int joda_time_android_tzdata_asia_jayapura = 0x7f0800fd;

		public static final int joda_time_android_tzdata_asia_jerusalem = 0x7f0800fe;

		public static final int joda_time_android_tzdata_asia_kabul = 0x7f0800ff;

		public static final int joda_time_android_tzdata_asia_kamchatka = 0x7f080100;

		public static final int joda_time_android_tzdata_asia_karachi = 0x7f080101;

		public static final int joda_time_android_tzdata_asia_kashgar = 0x7f080102;

		public static final int joda_time_android_tzdata_asia_kathmandu = 0x7f080103;

		public static final int joda_time_android_tzdata_asia_khandyga = 0x7f080104;

		public static final int joda_time_android_tzdata_asia_kolkata = 0x7f080105;

		public static final int joda_time_android_tzdata_asia_krasnoyarsk = 0x7f080106;

		public static final int joda_time_android_tzdata_asia_kuala_lumpur = 0x7f080107;

		public static final int joda_time_android_tzdata_asia_kuching = 0x7f080108;

		public static final int joda_time_android_tzdata_asia_kuwait = 0x7f080109;

		public static final int joda_time_android_tzdata_asia_macau = 0x7f08010a;

		public static final int joda_time_android_tzdata_asia_magadan = 0x7f08010b;

		public static final int joda_time_android_tzdata_asia_makassar = 0x7f08010c;

		public static final int joda_time_android_tzdata_asia_manila = 0x7f08010d;

		public static final int joda_time_android_tzdata_asia_muscat = 0x7f08010e;

		/**
		 * asia_nicosia holds 0x7f08010f and europe_nicosia holds 0x7f080189. They are separate
		 * values 0x7a, or 122, positions apart, placed by their group prefixes.
		 */
		public static final int joda_time_android_tzdata_asia_nicosia = 0x7f08010f;

		public static final int joda_time_android_tzdata_asia_novokuznetsk = 0x7f080110;

		public static final int joda_time_android_tzdata_asia_novosibirsk = 0x7f080111;

		public static final int joda_time_android_tzdata_asia_omsk = 0x7f080112;

		public static final int joda_time_android_tzdata_asia_oral = 0x7f080113;

		public static final int joda_time_android_tzdata_asia_phnom_penh = 0x7f080114;

		public static final int joda_time_android_tzdata_asia_pontianak = 0x7f080115;

		public static final int joda_time_android_tzdata_asia_pyongyang = 0x7f080116;

		public static final int joda_time_android_tzdata_asia_qatar = 0x7f080117;

		public static final int joda_time_android_tzdata_asia_qyzylorda = 0x7f080118;

		public static final int joda_time_android_tzdata_asia_rangoon = 0x7f080119;

		public static final int joda_time_android_tzdata_asia_riyadh = 0x7f08011a;

		public static final int joda_time_android_tzdata_asia_sakhalin = 0x7f08011b;

		public static final int joda_time_android_tzdata_asia_samarkand = 0x7f08011c;

		public static final int joda_time_android_tzdata_asia_seoul = 0x7f08011d;

		public static final int joda_time_android_tzdata_asia_shanghai = 0x7f08011e;

		public static final int joda_time_android_tzdata_asia_singapore = 0x7f08011f;

		public static final int joda_time_android_tzdata_asia_srednekolymsk = 0x7f080120;

		public static final int joda_time_android_tzdata_asia_taipei = 0x7f080121;

		public static final int joda_time_android_tzdata_asia_tashkent = 0x7f080122;

		public static final int joda_time_android_tzdata_asia_tbilisi = 0x7f080123;

		public static final int joda_time_android_tzdata_asia_tehran = 0x7f080124;

		public static final int joda_time_android_tzdata_asia_tel_aviv = 0x7f080125;

		public static final int joda_time_android_tzdata_asia_thimphu = 0x7f080126;

		public static final int joda_time_android_tzdata_asia_tokyo = 0x7f080127;

		public static final int joda_time_android_tzdata_asia_ulaanbaatar = 0x7f080128;

		public static final int joda_time_android_tzdata_asia_urumqi = 0x7f080129;

		public static final int joda_time_android_tzdata_asia_ust_nera = 0x7f08012a;

		public static final int joda_time_android_tzdata_asia_vientiane = 0x7f08012b;

		public static final int joda_time_android_tzdata_asia_vladivostok = 0x7f08012c;

		public static final int joda_time_android_tzdata_asia_yakutsk = 0x7f08012d;

		public static final int joda_time_android_tzdata_asia_yekaterinburg = 0x7f08012e;

		/**
		 * Closes the asia_ group at 0x7f08012f.
		 */
		public static final int joda_time_android_tzdata_asia_yerevan = 0x7f08012f;

		/**
		 * Opens the atlantic_ group. Its 11 constants hold 0x7f080130 through 0x7f08013a.
		 */
		public static final int joda_time_android_tzdata_atlantic_azores = 0x7f080130;

		public static final int joda_time_android_tzdata_atlantic_bermuda = 0x7f080131;

		public static final int joda_time_android_tzdata_atlantic_canary = 0x7f080132;

		public static final int joda_time_android_tzdata_atlantic_cape_verde = 0x7f080133;

		public static final int joda_time_android_tzdata_atlantic_faroe = 0x7f080134;

		public static final int joda_time_android_tzdata_atlantic_jan_mayen = 0x7f080135;

		public static final int joda_time_android_tzdata_atlantic_madeira = 0x7f080136;

		public static final int joda_time_android_tzdata_atlantic_reykjavik = 0x7f080137;

		public static final int joda_time_android_tzdata_atlantic_south_georgia = 0x7f080138;

		public static final int joda_time_android_tzdata_atlantic_st_helena = 0x7f080139;

		public static final int joda_time_android_tzdata_atlantic_stanley = 0x7f08013a;

		/**
		 * Opens the australia_ group. Its 12 constants hold 0x7f08013b through 0x7f080146.
		 */
		public static final int joda_time_android_tzdata_australia_adelaide = 0x7f08013b;

		public static final int joda_time_android_tzdata_australia_brisbane = 0x7f08013c;

		public static final int joda_time_android_tzdata_australia_broken_hill = 0x7f08013d;

		public static final int joda_time_android_tzdata_australia_currie = 0x7f08013e;

		public static final int joda_time_android_tzdata_australia_darwin = 0x7f08013f;

		public static final int joda_time_android_tzdata_australia_eucla = 0x7f080140;

		public static final int joda_time_android_tzdata_australia_hobart = 0x7f080141;

		public static final int joda_time_android_tzdata_australia_lindeman = 0x7f080142;

		public static final int joda_time_android_tzdata_australia_lord_howe = 0x7f080143;

		public static final int joda_time_android_tzdata_australia_melbourne = 0x7f080144;

		public static final int joda_time_android_tzdata_australia_perth = 0x7f080145;

		public static final int joda_time_android_tzdata_australia_sydney = 0x7f080146;

		/**
		 * Starts five names without a region-style prefix: cet, cst6cdt, eet, est and est5edt.
		 * They hold 0x7f080147 through 0x7f08014b and sort by their own letters, which lands them
		 * between australia_ and etc_.
		 */
		public static final int joda_time_android_tzdata_cet = 0x7f080147;

		public static final int joda_time_android_tzdata_cst6cdt = 0x7f080148;

		public static final int joda_time_android_tzdata_eet = 0x7f080149;

		public static final int joda_time_android_tzdata_est = 0x7f08014a;

		/**
		 * est5edt follows est because est is its prefix. It precedes etc_gmt because 's' sorts
		 * before 't' after the shared "e".
		 */
		public static final int joda_time_android_tzdata_est5edt = 0x7f08014b;

		/**
		 * Opens the etc_ group with 29 constants, 0x7f08014c through 0x7f080168. etc_gmt comes
		 * first because it is a prefix of all the names that follow in the group.
		 */
		public static final int joda_time_android_tzdata_etc_gmt = 0x7f08014c;

		/**
		 * Names are ordered character by character, not by the number at their end. etc_gmt_1
		 * (0x7f08014d) is a prefix of etc_gmt_10, so it comes first. etc_gmt_10 through etc_gmt_14
		 * (0x7f08014e to 0x7f080152) then precede etc_gmt_2 because '1' sorts before '2'. As a
		 * result etc_gmt_2 holds 0x7f080153, and the trailing digits cannot be used to compute a
		 * value.
		 */
		public static final int joda_time_android_tzdata_etc_gmt_1 = 0x7f08014d;

		public static final int joda_time_android_tzdata_etc_gmt_10 = 0x7f08014e;

		public static final int joda_time_android_tzdata_etc_gmt_11 = 0x7f08014f;

		public static final int joda_time_android_tzdata_etc_gmt_12 = 0x7f080150;

		public static final int joda_time_android_tzdata_etc_gmt_13 = 0x7f080151;

		public static final int joda_time_android_tzdata_etc_gmt_14 = 0x7f080152;

		/**
		 * etc_gmt_2 through etc_gmt_9 take 0x7f080153 through 0x7f08015a. The fourteen etc_gmt_
		 * names therefore span 0x7f08014d to 0x7f08015a.
		 */
		public static final int joda_time_android_tzdata_etc_gmt_2 = 0x7f080153;

		public static final int joda_time_android_tzdata_etc_gmt_3 = 0x7f080154;

		public static final int joda_time_android_tzdata_etc_gmt_4 = 0x7f080155;

		public static final int joda_time_android_tzdata_etc_gmt_5 = 0x7f080156;

		public static final int joda_time_android_tzdata_etc_gmt_6 = 0x7f080157;

		public static final int joda_time_android_tzdata_etc_gmt_7 = 0x7f080158;

		public static final int joda_time_android_tzdata_etc_gmt_8 = 0x7f080159;

		public static final int joda_time_android_tzdata_etc_gmt_9 = 0x7f08015a;

		/**
		 * The etc_gmtplus names all sort after the etc_gmt_ names because '_' (0x5F) comes before
		 * 'p' (0x70). They repeat the 1, 10, 11, 12, 2 to 9 order and hold 12 values, 0x7f08015b
		 * through 0x7f080166.
		 */
		public static final int joda_time_android_tzdata_etc_gmtplus1 = 0x7f08015b;

		public static final int joda_time_android_tzdata_etc_gmtplus10 = 0x7f08015c;

		public static final int joda_time_android_tzdata_etc_gmtplus11 = 0x7f08015d;

		public static final int joda_time_android_tzdata_etc_gmtplus12 = 0x7f08015e;

		public static final int joda_time_android_tzdata_etc_gmtplus2 = 0x7f08015f;

		public static final int joda_time_android_tzdata_etc_gmtplus3 = 0x7f080160;

		public static final int joda_time_android_tzdata_etc_gmtplus4 = 0x7f080161;

		public static final int joda_time_android_tzdata_etc_gmtplus5 = 0x7f080162;

		public static final int joda_time_android_tzdata_etc_gmtplus6 = 0x7f080163;

		public static final int joda_time_android_tzdata_etc_gmtplus7 = 0x7f080164;

		public static final int joda_time_android_tzdata_etc_gmtplus8 = 0x7f080165;

		public static final int joda_time_android_tzdata_etc_gmtplus9 = 0x7f080166;

		/**
		 * etc_uct (0x7f080167) precedes etc_utc (0x7f080168) because 'c' sorts before 't'. These
		 * two close the etc_ group: 1 + 14 + 12 + 2 = 29 constants.
		 */
		public static final int joda_time_android_tzdata_etc_uct = 0x7f080167;

		public static final int joda_time_android_tzdata_etc_utc = 0x7f080168;

		/**
		 * Opens the europe_ group at 0x7f080169. It runs to 0x7f0801a3, which is 0x1a3 - 0x169 + 1
		 * = 59 constants.
		 */
		public static final int joda_time_android_tzdata_europe_amsterdam = 0x7f080169;

		public static final int joda_time_android_tzdata_europe_andorra = 0x7f08016a;

		public static final int joda_time_android_tzdata_europe_athens = 0x7f08016b;

		public static final int joda_time_android_tzdata_europe_belfast = 0x7f08016c;

		public static final int joda_time_android_tzdata_europe_belgrade = 0x7f08016d;

		public static final int joda_time_android_tzdata_europe_berlin = 0x7f08016e;

		public static final int joda_time_android_tzdata_europe_bratislava = 0x7f08016f;

		public static final int joda_time_android_tzdata_europe_brussels = 0x7f080170;

		public static final int joda_time_android_tzdata_europe_bucharest = 0x7f080171;

		public static final int joda_time_android_tzdata_europe_budapest = 0x7f080172;

		public static final int joda_time_android_tzdata_europe_busingen = 0x7f080173;

		public static final int joda_time_android_tzdata_europe_chisinau = 0x7f080174;

		public static final int joda_time_android_tzdata_europe_copenhagen = 0x7f080175;

		public static final int joda_time_android_tzdata_europe_dublin = 0x7f080176;

		public static final int joda_time_android_tzdata_europe_gibraltar = 0x7f080177;

		public static final int joda_time_android_tzdata_europe_guernsey = 0x7f080178;

		public static final int joda_time_android_tzdata_europe_helsinki = 0x7f080179;

		public static final int joda_time_android_tzdata_europe_isle_of_man = 0x7f08017a;

		/**
		 * europe_istanbul sits in the europe_ group at 0x7f08017b, apart from the asia_ entry with
		 * the same last word.
		 */
		public static final int joda_time_android_tzdata_europe_istanbul = 0x7f08017b;

		public static final int joda_time_android_tzdata_europe_jersey = 0x7f08017c;

		public static final int joda_time_android_tzdata_europe_kaliningrad = 0x7f08017d;

		public static final int joda_time_android_tzdata_europe_kiev = 0x7f08017e;

		public static final int joda_time_android_tzdata_europe_lisbon = 0x7f08017f;

		public static final int joda_time_android_tzdata_europe_ljubljana = 0x7f080180;

		public static final int joda_time_android_tzdata_europe_london = 0x7f080181;

		public static final int joda_time_android_tzdata_europe_luxembourg = 0x7f080182;

		public static final int joda_time_android_tzdata_europe_madrid = 0x7f080183;

		public static final int joda_time_android_tzdata_europe_malta = 0x7f080184;

		public static final int joda_time_android_tzdata_europe_mariehamn = 0x7f080185;

		public static final int joda_time_android_tzdata_europe_minsk = 0x7f080186;

		public static final int joda_time_android_tzdata_europe_monaco = 0x7f080187;

		public static final int joda_time_android_tzdata_europe_moscow = 0x7f080188;

		public static final int joda_time_android_tzdata_europe_nicosia = 0x7f080189;

		public static final int joda_time_android_tzdata_europe_oslo = 0x7f08018a;

		public static final int joda_time_android_tzdata_europe_paris = 0x7f08018b;

		public static final int joda_time_android_tzdata_europe_podgorica = 0x7f08018c;

		public static final int joda_time_android_tzdata_europe_prague = 0x7f08018d;

		public static final int joda_time_android_tzdata_europe_riga = 0x7f08018e;

		public static final int joda_time_android_tzdata_europe_rome = 0x7f08018f;

		public static final int joda_time_android_tzdata_europe_samara = 0x7f080190;

		public static final int joda_time_android_tzdata_europe_san_marino = 0x7f080191;

		public static final int joda_time_android_tzdata_europe_sarajevo = 0x7f080192;

		public static final int joda_time_android_tzdata_europe_simferopol = 0x7f080193;

		public static final int joda_time_android_tzdata_europe_skopje = 0x7f080194;

		public static final int joda_time_android_tzdata_europe_sofia = 0x7f080195;

		public static final int joda_time_android_tzdata_europe_stockholm = 0x7f080196;

		public static final int joda_time_android_tzdata_europe_tallinn = 0x7f080197;

		public static final int joda_time_android_tzdata_europe_tirane = 0x7f080198;

		public static final int joda_time_android_tzdata_europe_tiraspol = 0x7f080199;

		public static final int joda_time_android_tzdata_europe_uzhgorod = 0x7f08019a;

		public static final int joda_time_android_tzdata_europe_vaduz = 0x7f08019b;

		public static final int joda_time_android_tzdata_europe_vatican = 0x7f08019c;

		public static final int joda_time_android_tzdata_europe_vienna = 0x7f08019d;

		public static final int joda_time_android_tzdata_europe_vilnius = 0x7f08019e;

		public static final int joda_time_android_tzdata_europe_volgograd = 0x7f08019f;

		public static final int joda_time_android_tzdata_europe_warsaw = 0x7f0801a0;

		public static final int joda_time_android_tzdata_europe_zagreb = 0x7f0801a1;

		public static final int joda_time_android_tzdata_europe_zaporozhye = 0x7f0801a2;

		/**
		 * Closes the europe_ group at 0x7f0801a3.
		 */
		public static final int joda_time_android_tzdata_europe_zurich = 0x7f0801a3;

		/**
		 * hst is a single unprefixed name. It falls between the europe_ and indian_ groups because
		 * 'h' sorts between 'e' and 'i', which gives it 0x7f0801a4.
		 */
		public static final int joda_time_android_tzdata_hst = 0x7f0801a4;

		/**
		 * Opens the indian_ group. Its 11 constants hold 0x7f0801a5 through 0x7f0801af.
		 */
		public static final int joda_time_android_tzdata_indian_antananarivo = 0x7f0801a5;

		public static final int joda_time_android_tzdata_indian_chagos = 0x7f0801a6;

		public static final int joda_time_android_tzdata_indian_christmas = 0x7f0801a7;

		public static final int joda_time_android_tzdata_indian_cocos = 0x7f0801a8;

		public static final int joda_time_android_tzdata_indian_comoro = 0x7f0801a9;

		public static final int joda_time_android_tzdata_indian_kerguelen = 0x7f0801aa;

		public static final int joda_time_android_tzdata_indian_mahe = 0x7f0801ab;

		public static final int joda_time_android_tzdata_indian_maldives = 0x7f0801ac;

		public static final int joda_time_android_tzdata_indian_mauritius = 0x7f0801ad;

		public static final int joda_time_android_tzdata_indian_mayotte = 0x7f0801ae;

		public static final int joda_time_android_tzdata_indian_reunion = 0x7f0801af;

		/**
		 * met, mst and mst7mdt take 0x7f0801b0 through 0x7f0801b2. They sit between indian_ and
		 * pacific_ by their first letter, and mst precedes mst7mdt because mst is its prefix.
		 */
		public static final int joda_time_android_tzdata_met = 0x7f0801b0;

		public static final int joda_time_android_tzdata_mst = 0x7f0801b1;

		public static final int joda_time_android_tzdata_mst7mdt = 0x7f0801b2;

		/**
		 * Opens the pacific_ group. Its 39 constants hold 0x7f0801b3 through 0x7f0801d9.
		 */
		public static final int joda_time_android_tzdata_pacific_apia = 0x7f0801b3;

		public static final int joda_time_android_tzdata_pacific_auckland = 0x7f0801b4;

		public static final int joda_time_android_tzdata_pacific_bougainville = 0x7f0801b5;

		public static final int joda_time_android_tzdata_pacific_chatham = 0x7f0801b6;

		public static final int joda_time_android_tzdata_pacific_chuuk = 0x7f0801b7;

		public static final int joda_time_android_tzdata_pacific_easter = 0x7f0801b8;

		public static final int joda_time_android_tzdata_pacific_efate = 0x7f0801b9;

		public static final int joda_time_android_tzdata_pacific_enderbury = 0x7f0801ba;

		public static final int joda_time_android_tzdata_pacific_fakaofo = 0x7f0801bb;

		public static final int joda_time_android_tzdata_pacific_fiji = 0x7f0801bc;

		public static final int joda_time_android_tzdata_pacific_funafuti = 0x7f0801bd;

		public static final int joda_time_android_tzdata_pacific_galapagos = 0x7f0801be;

		public static final int joda_time_android_tzdata_pacific_gambier = 0x7f0801bf;

		public static final int joda_time_android_tzdata_pacific_guadalcanal = 0x7f0801c0;

		public static final int joda_time_android_tzdata_pacific_guam = 0x7f0801c1;

		public static final int joda_time_android_tzdata_pacific_honolulu = 0x7f0801c2;

		public static final int joda_time_android_tzdata_pacific_johnston = 0x7f0801c3;

		public static final int joda_time_android_tzdata_pacific_kiritimati = 0x7f0801c4;

		public static final int joda_time_android_tzdata_pacific_kosrae = 0x7f0801c5;

		public static final int joda_time_android_tzdata_pacific_kwajalein = 0x7f0801c6;

		public static final int joda_time_android_tzdata_pacific_majuro = 0x7f0801c7;

		public static final int joda_time_android_tzdata_pacific_marquesas = 0x7f0801c8;

		public static final int joda_time_android_tzdata_pacific_midway = 0x7f0801c9;

		public static final int joda_time_android_tzdata_pacific_nauru = 0x7f0801ca;

		public static final int joda_time_android_tzdata_pacific_niue = 0x7f0801cb;

		public static final int joda_time_android_tzdata_pacific_norfolk = 0x7f0801cc;

		public static final int joda_time_android_tzdata_pacific_noumea = 0x7f0801cd;

		public static final int joda_time_android_tzdata_pacific_pago_pago = 0x7f0801ce;

		public static final int joda_time_android_tzdata_pacific_palau = 0x7f0801cf;

		public static final int joda_time_android_tzdata_pacific_pitcairn = 0x7f0801d0;

		public static final int joda_time_android_tzdata_pacific_pohnpei = 0x7f0801d1;

		public static final int joda_time_android_tzdata_pacific_port_moresby = 0x7f0801d2;

		public static final int joda_time_android_tzdata_pacific_rarotonga = 0x7f0801d3;

		public static final int joda_time_android_tzdata_pacific_saipan = 0x7f0801d4;

		public static final int joda_time_android_tzdata_pacific_tahiti = 0x7f0801d5;

		public static final int joda_time_android_tzdata_pacific_tarawa = 0x7f0801d6;

		public static final int joda_time_android_tzdata_pacific_tongatapu = 0x7f0801d7;

		public static final int joda_time_android_tzdata_pacific_wake = 0x7f0801d8;

		public static final int joda_time_android_tzdata_pacific_wallis = 0x7f0801d9;

		/**
		 * pst8pdt follows the pacific_ group because 's' sorts after 'a' in the second letter,
		 * which gives it 0x7f0801da. wet follows at 0x7f0801db.
		 */
		public static final int joda_time_android_tzdata_pst8pdt = 0x7f0801da;

		public static final int joda_time_android_tzdata_wet = 0x7f0801db;

		/**
		 * Last constant in the table, holding the highest value, 0x7f0801dc (2131231196 in
		 * decimal). From 0x7f080002 to here is 0x1dc - 0x002 + 1 = 475 values. The group counts
		 * add up to the same total: 54 + 151 + 12 + 85 + 11 + 12 + 5 + 29 + 59 + 1 + 11 + 3 + 39 +
		 * 3 = 475.
		 */
		public static final int joda_time_android_tzdata_zoneinfomap = 0x7f0801dc;

	}
}
