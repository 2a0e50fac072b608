/*
 * Maps two-letter country codes to international dialling prefixes. A static initializer fills one
 * private HashMap when the class is first initialized, and prefixFor is the only reader. prefixFor
 * upper-cases the code, looks it up, and either returns the stored prefix or throws. Some prefixes
 * contain a hyphen, such as "1-268" or "358-18", and are returned exactly as stored, so callers
 * that need digits only must strip the hyphen themselves.
 */
package com.norsanix.Utilities;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CountryToPhonePrefix {
	
	/**
	 * The map is private and written only by the static block below, so after class initialization
	 * its contents are fixed for every call to prefixFor. Keys are upper-case two-letter codes.
	 * Values are strings rather than numbers so that hyphens are kept as given.
	 */
	private static Map<String, String> phonePrefixes;

	static { 
		// Entries are added in order with put, and for a key given twice the later call replaces
		// the earlier one. AZ ends as "994", CY as "357" and MD as "373", while SO keeps "252"
		// either way.
		phonePrefixes= new HashMap<String,String>();
		phonePrefixes.put("AC","247");
		phonePrefixes.put("AD","376");
		phonePrefixes.put("AE","971");
		phonePrefixes.put("AF","93");
		phonePrefixes.put("AG","1-268");
		phonePrefixes.put("AI","1-264");
		phonePrefixes.put("AL","355");
		phonePrefixes.put("AM","374");
		phonePrefixes.put("AN","599");
		phonePrefixes.put("AO","244");
		phonePrefixes.put("AR","54");
		phonePrefixes.put("AS","1-684");
		phonePrefixes.put("AT","43");
		phonePrefixes.put("AU","61");
		phonePrefixes.put("AW","297");
		phonePrefixes.put("AX","358-18");
		phonePrefixes.put("AZ","374-97");
		phonePrefixes.put("AZ","994");
		phonePrefixes.put("BA","387");
		phonePrefixes.put("BB","1-246");
		phonePrefixes.put("BD","880");
		phonePrefixes.put("BE","32");
		phonePrefixes.put("BF","226");
		phonePrefixes.put("BG","359");
		phonePrefixes.put("BH","973");
		phonePrefixes.put("BI","257");
		phonePrefixes.put("BJ","229");
		phonePrefixes.put("BM","1-441");
		phonePrefixes.put("BN","673");
		phonePrefixes.put("BO","591");
		phonePrefixes.put("BR","55");
		phonePrefixes.put("BS","1-242");
		phonePrefixes.put("BT","975");
		phonePrefixes.put("BW","267");
		phonePrefixes.put("BY","375");
		phonePrefixes.put("BZ","501");
		// Several codes share a prefix: CA and US both map to "1", and GB, GG, IM and JE all map
		// to "44". The map therefore cannot be inverted to find a single country from a prefix.
		phonePrefixes.put("CA","1");
		phonePrefixes.put("CC","61");
		phonePrefixes.put("CD","243");
		phonePrefixes.put("CF","236");
		phonePrefixes.put("CG","242");
		phonePrefixes.put("CH","41");
		phonePrefixes.put("CI","225");
		phonePrefixes.put("CK","682");
		phonePrefixes.put("CL","56");
		phonePrefixes.put("CM","237");
		phonePrefixes.put("CN","86");
		phonePrefixes.put("CO","57");
		phonePrefixes.put("CR","506");
		phonePrefixes.put("CS","381");
		phonePrefixes.put("CU","53");
		phonePrefixes.put("CV","238");
		phonePrefixes.put("CX","61");
		phonePrefixes.put("CY","90-392");
		phonePrefixes.put("CY","357");
		phonePrefixes.put("CZ","420");
		phonePrefixes.put("DE","49");
		phonePrefixes.put("DJ","253");
		phonePrefixes.put("DK","45");
		phonePrefixes.put("DM","1-767");
		phonePrefixes.put("DO","1-809");
		phonePrefixes.put("DZ","213");
		phonePrefixes.put("EC","593");
		phonePrefixes.put("EE","372");
		phonePrefixes.put("EG","20");
		phonePrefixes.put("EH","212");
		phonePrefixes.put("ER","291");
		phonePrefixes.put("ES","34");
		phonePrefixes.put("ET","251");
		phonePrefixes.put("FI","358");
		phonePrefixes.put("FJ","679");
		phonePrefixes.put("FK","500");
		phonePrefixes.put("FM","691");
		phonePrefixes.put("FO","298");
		phonePrefixes.put("FR","33");
		phonePrefixes.put("GA","241");
		phonePrefixes.put("GB","44");
		phonePrefixes.put("GD","1-473");
		phonePrefixes.put("GE","995");
		phonePrefixes.put("GF","594");
		phonePrefixes.put("GG","44");
		phonePrefixes.put("GH","233");
		phonePrefixes.put("GI","350");
		phonePrefixes.put("GL","299");
		phonePrefixes.put("GM","220");
		phonePrefixes.put("GN","224");
		phonePrefixes.put("GP","590");
		phonePrefixes.put("GQ","240");
		phonePrefixes.put("GR","30");
		phonePrefixes.put("GT","502");
		phonePrefixes.put("GU","1-671");
		phonePrefixes.put("GW","245");
		phonePrefixes.put("GY","592");
		phonePrefixes.put("HK","852");
		phonePrefixes.put("HN","504");
		phonePrefixes.put("HR","385");
		phonePrefixes.put("HT","509");
		phonePrefixes.put("HU","36");
		phonePrefixes.put("ID","62");
		phonePrefixes.put("IE","353");
		phonePrefixes.put("IL","972");
		phonePrefixes.put("IM","44");
		phonePrefixes.put("IN","91");
		phonePrefixes.put("IO","246");
		phonePrefixes.put("IQ","964");
		phonePrefixes.put("IR","98");
		phonePrefixes.put("IS","354");
		phonePrefixes.put("IT","39");
		phonePrefixes.put("JE","44");
		phonePrefixes.put("JM","1-876");
		phonePrefixes.put("JO","962");
		phonePrefixes.put("JP","81");
		phonePrefixes.put("KE","254");
		phonePrefixes.put("KG","996");
		phonePrefixes.put("KH","855");
		phonePrefixes.put("KI","686");
		phonePrefixes.put("KM","269");
		phonePrefixes.put("KN","1-869");
		phonePrefixes.put("KP","850");
		phonePrefixes.put("KR","82");
		phonePrefixes.put("KW","965");
		phonePrefixes.put("KY","1-345");
		phonePrefixes.put("KZ","7");
		phonePrefixes.put("LA","856");
		phonePrefixes.put("LB","961");
		phonePrefixes.put("LC","1-758");
		phonePrefixes.put("LI","423");
		phonePrefixes.put("LK","94");
		phonePrefixes.put("LR","231");
		phonePrefixes.put("LS","266");
		phonePrefixes.put("LT","370");
		phonePrefixes.put("LU","352");
		phonePrefixes.put("LV","371");
		phonePrefixes.put("LY","218");
		phonePrefixes.put("MA","212");
		phonePrefixes.put("MC","377");
		phonePrefixes.put("MD","373-533");
		phonePrefixes.put("MD","373");
		phonePrefixes.put("ME","382");
		phonePrefixes.put("MG","261");
		phonePrefixes.put("MH","692");
		phonePrefixes.put("MK","389");
		phonePrefixes.put("ML","223");
		phonePrefixes.put("MM","95");
		phonePrefixes.put("MN","976");
		phonePrefixes.put("MO","853");
		phonePrefixes.put("MP","1-670");
		phonePrefixes.put("MQ","596");
		phonePrefixes.put("MR","222");
		phonePrefixes.put("MS","1-664");
		phonePrefixes.put("MT","356");
		phonePrefixes.put("MU","230");
		phonePrefixes.put("MV","960");
		phonePrefixes.put("MW","265");
		phonePrefixes.put("MX","52");
		phonePrefixes.put("MY","60");
		phonePrefixes.put("MZ","258");
		phonePrefixes.put("NA","264");
		phonePrefixes.put("NC","687");
		phonePrefixes.put("NE","227");
		phonePrefixes.put("NF","672");
		phonePrefixes.put("NG","234");
		phonePrefixes.put("NI","505");
		phonePrefixes.put("NL","31");
		phonePrefixes.put("NO","47");
		phonePrefixes.put("NP","977");
		phonePrefixes.put("NR","674");
		phonePrefixes.put("NU","683");
		phonePrefixes.put("NZ","64");
		phonePrefixes.put("OM","968");
		phonePrefixes.put("PA","507");
		phonePrefixes.put("PE","51");
		phonePrefixes.put("PF","689");
		phonePrefixes.put("PG","675");
		phonePrefixes.put("PH","63");
		phonePrefixes.put("PK","92");
		phonePrefixes.put("PL","48");
		phonePrefixes.put("PM","508");
		phonePrefixes.put("PR","1-787");
		phonePrefixes.put("PS","970");
		phonePrefixes.put("PT","351");
		phonePrefixes.put("PW","680");
		phonePrefixes.put("PY","595");
		phonePrefixes.put("QA","974");
		phonePrefixes.put("RE","262");
		phonePrefixes.put("RO","40");
		phonePrefixes.put("RS","381");
		phonePrefixes.put("RU","7");
		phonePrefixes.put("RW","250");
		phonePrefixes.put("SA","966");
		phonePrefixes.put("SB","677");
		phonePrefixes.put("SC","248");
		phonePrefixes.put("SD","249");
		phonePrefixes.put("SE","46");
		phonePrefixes.put("SG","65");
		phonePrefixes.put("SH","290");
		phonePrefixes.put("SI","386");
		phonePrefixes.put("SJ","47");
		phonePrefixes.put("SK","421");
		phonePrefixes.put("SL","232");
		phonePrefixes.put("SM","378");
		phonePrefixes.put("SN","221");
		phonePrefixes.put("SO","252");
		phonePrefixes.put("SO","252");
		phonePrefixes.put("SR","597");
		phonePrefixes.put("ST","239");
		phonePrefixes.put("SV","503");
		phonePrefixes.put("SY","963");
		phonePrefixes.put("SZ","268");
		phonePrefixes.put("TA","290");
		phonePrefixes.put("TC","1-649");
		phonePrefixes.put("TD","235");
		phonePrefixes.put("TG","228");
		phonePrefixes.put("TH","66");
		phonePrefixes.put("TJ","992");
		phonePrefixes.put("TK","690");
		phonePrefixes.put("TL","670");
		phonePrefixes.put("TM","993");
		phonePrefixes.put("TN","216");
		phonePrefixes.put("TO","676");
		phonePrefixes.put("TR","90");
		phonePrefixes.put("TT","1-868");
		phonePrefixes.put("TV","688");
		phonePrefixes.put("TW","886");
		phonePrefixes.put("TZ","255");
		phonePrefixes.put("UA","380");
		phonePrefixes.put("UG","256");
		phonePrefixes.put("US","1");
		phonePrefixes.put("UY","598");
		phonePrefixes.put("UZ","998");
		phonePrefixes.put("VA","379");
		phonePrefixes.put("VC","1-784");
		phonePrefixes.put("VE","58");
		phonePrefixes.put("VG","1-284");
		phonePrefixes.put("VI","1-340");
		phonePrefixes.put("VN","84");
		phonePrefixes.put("VU","678");
		phonePrefixes.put("WF","681");
		phonePrefixes.put("WS","685");
		phonePrefixes.put("YE","967");
		phonePrefixes.put("YT","262");
		phonePrefixes.put("ZA","27");
		phonePrefixes.put("ZM","260");
		phonePrefixes.put("ZW","263");
	}
	
	/**
	 * Returns the prefix for a country code given in any letter case. For example, "in" becomes
	 * "IN" and yields "91", and "ag" yields "1-268". "xx" has no entry and throws
	 * IllegalArgumentException with the code as the caller gave it. Input that TextUtils.isEmpty
	 * reports as empty never reaches the map and gets the default instead.
	 */
	public static String prefixFor(String country) {
		String prefix;
		// The emptiness check comes first, so toUpperCase is reached only for input that the check
		// lets through.
		if (TextUtils.isEmpty(country))
			// no country given: fall back to India's prefix
			prefix = "91";
		else {
			prefix = phonePrefixes.get(country.toUpperCase(Locale.US));
			// A null from get can only mean the code is absent, because none of the stored values
			// is null. The method throws rather than returning a fallback, so unknown codes
			// surface as an exception at the caller.
			if (prefix == null)
				throw new IllegalArgumentException("Unknown country code "+country);
		}

		return prefix;
	}
}
