/*
 * Validates strings against regular expressions, mostly by passing a fixed pattern and the value
 * to Tools.IsMatches and returning its answer; email checks go to Tools.isEmail instead. The
 * methods keep no state and do not call one another, so call order does not matter and one
 * instance can serve any number of checks. IsPhone is the only check built from many patterns: it
 * walks a per-country list and stops at the first match. A few helpers test for null or blank
 * input, trim strings and check the leading header of a byte array.
 */
package nl.beldelix;

public class DataValidate {

    public final static String def_asc = "asc";
    public final static String def_desc = "desc";

    public boolean IsName(String value) {
        String pat = "^([\\u4e00-\\u9fa5a-zA-Z-z0-9\\w]+)$";
        return Tools.IsMatches(pat, value);
    }
    public boolean IsPassWord(String value) {
        // One leading ASCII letter plus 5 to 19 word characters gives a total length of 6 to 20,
        // so "a12345" passes while "1abcde" and "abcde" do not.
        return Tools.IsMatches("^[a-zA-Z]\\w{5,19}$", value);
    }

    public boolean IsChinaPhone(String value) {
        // An optional "86" prefix, then "1", then exactly ten digits, so both "13812345678" and
        // "8613812345678" pass.
        return Tools.IsMatches("^(86){0,1}1\\d{10}$", value);
    }
    
    /// <summary>
    /// 验证手机号码格式
    /// </summary>
    public boolean IsPhone(String value){
        // Each entry allows an optional "00" international prefix, then a country code, then a
        // country-specific digit pattern. No entry accepts a leading "+", so callers must strip it
        // or use "00". For example, "00447123456789" matches the United Kingdom entry as 00, 44, 7
        // and nine digits. Because any single match is enough, the order of entries changes only
        // how many patterns are tried, not the result.
        String[] pat = new String[] {
        	"^(86){0,1}1\\d{10}$"
        	,"^(00){0,1}(886){1}0{0,1}[6,7,9](?:\\d{7}|\\d{8}|\\d{10})$"
            ,"^(00){0,1}(852){1}0{0,1}[1,5,6,9](?:\\d{7}|\\d{8}|\\d{12})$"
            ,"^(00){0,1}(60){1}1\\d{8,9}$"
            ,"^(00){0,1}(65){1}[13689]\\d{6,7}$"
        	
            ,"^(00){0,1}(81){1}0{0,1}[7,8,9](?:\\d{8}|\\d{9})$"//JP
            ,"^(00){0,1}(82){1}0{0,1}[7,1](?:\\d{8}|\\d{9})$"//KR
            ,"^(00){0,1}(1){1}\\d{10,12}$"//US
            ,"^(00){0,1}(1){1}\\d{10}$"//美加
            ,"^(00){0,1}(61){1}4\\d{8,9}$"//Australian
            ,"^(00){0,1}(64){1}[278]\\d{7,9}$"//New Zealand
            ,"^(00){0,1}(355){1}\\d{6,15}$"//Albanian
            ,"^(00){0,1}(244){1}\\d{6,15}$"//Angolan
            
            ,"^(00){0,1}(54){1}\\d{6,12}$"//Argentinian
            ,"^(00){0,1}(43){1}\\d{6,12}$"//Austrian
            ,"^(00){0,1}(994){1}\\d{6,15}$"//Azerbaijani
            ,"^(00){0,1}(1242){1}\\d{6,12}$"//Bahamian
            ,"^(00){0,1}(973){1}\\d{6,15}$"//Bahraini
            ,"^(00){0,1}(375){1}\\d{6,12}$"//Belarusian
            ,"^(00){0,1}(32){1}\\d{6,12}$"//Belgian
            ,"^(00){0,1}(501){1}\\d{6,12}$"//Belizian
            ,"^(00){0,1}(229){1}\\d{6,15}$"//Beninese
            ,"^(00){0,1}(591){1}\\d{6,15}$"//Boliviana
            ,"^(00){0,1}(55){1}\\d{6,12}$"//Brazilian
            ,"^(00){0,1}(673){1}\\d{6,15}$"//Bruneian
            
            ,"^(00){0,1}(359){1}\\d{6,12}$"//Bulgarian
            ,"^(00){0,1}(226){1}\\d{6,15}$"//Burkinabe
            ,"^(00){0,1}(855){1}\\d{6,12}$"//Cambodian
            ,"^(00){0,1}(237){1}\\d{6,15}$"//Cameroonian
            ,"^(00){0,1}(238){1}\\d{6,15}$"//Cape Verdian
            ,"^(00){0,1}(1345){1}\\d{6,15}$"//Caymanian
            ,"^(00){0,1}(235){1}\\d{6,15}$"//Chadian
            ,"^(00){0,1}(56){1}\\d{6,12}$"//Chilean
            
            ,"^(00){0,1}(57){1}\\d{6,12}$"//Colombian
            ,"^(00){0,1}(269){1}\\d{6,15}$"//Comorian
            ,"^(00){0,1}(506){1}\\d{6,15}$"//Costa Rican
            ,"^(00){0,1}(385){1}\\d{6,15}$"//Croatian
            ,"^(00){0,1}(357){1}\\d{6,15}$"//Cypriot
            ,"^(00){0,1}(45){1}\\d{6,12}$"//Danish
            ,"^(00){0,1}(253){1}\\d{6,15}$"//Djiboutian
            ,"^(00){0,1}(20){1}\\d{6,12}$"//Egyptian
            
            ,"^(00){0,1}(503){1}\\d{6,15}$"//Salvadoran
            ,"^(00){0,1}(240){1}\\d{6,15}$"//Equatorial Guinean
            ,"^(00){0,1}(372){1}\\d{6,12}$"//Estonian
            ,"^(00){0,1}(358){1}\\d{6,12}$"//Finnish
            ,"^(00){0,1}(33){1}(\\d{6}|\\d{8,9})$"//French
            ,"^(00){0,1}(241){1}\\d{6,15}$"//Gabonese
            ,"^(00){0,1}(220){1}\\d{6,15}$"//Gambian
            ,"^(00){0,1}(995){1}\\d{6,15}$"//Georgian
            ,"^(00){0,1}(49){1}1(\\d{5,6}|\\d{9,12})$"//German
            ,"^(00){0,1}(30){1}\\d{6,12}$"//Greek
            ,"^(00){0,1}(1473){1}\\d{6,15}$"//Grenadan
            ,"^(00){0,1}(502){1}\\d{6,15}$"//Guatemalan
            
	
	        ,"^(00){0,1}(224){1}\\d{6,15}$"//Guinean
            ,"^(00){0,1}(245){1}\\d{6,15}$"//Guinea–Bissau
            ,"^(00){0,1}(592){1}\\d{6,15}$"//Guyanese
            ,"^(00){0,1}(504){1}\\d{6,15}$"//Honduran
            ,"^(00){0,1}(36){1}\\d{6,12}$"//Hungarian
            ,"^(00){0,1}(91){1}\\d{6,12}$"//Indian
            ,"^(00){0,1}(62){1}[2-9]\\d{7,11}$"//Indonesian
            ,"^(00){0,1}(353){1}\\d{6,12}$"//Irish
            
	      	,"^(00){0,1}(972){1}\\d{6,12}$"//Israeli
            ,"^(00){0,1}(39){1}[37]\\d{8,11}$"//Italian
            ,"^(00){0,1}(1876){1}\\d{6,15}$"//Jamaican
            ,"^(00){0,1}(962){1}\\d{6,12}$"//Jordanian
            ,"^(00){0,1}(254){1}\\d{6,15}$"//Kenyan
            ,"^(00){0,1}(965){1}\\d{6,15}$"//Kuwaiti
            ,"^(00){0,1}(996){1}\\d{6,12}$"//Kyrgyz
            ,"^(00){0,1}(371){1}\\d{6,15}$"//Latvian
            
	        ,"^(00){0,1}(266){1}\\d{6,15}$"//Lesotho
	        ,"^(00){0,1}(370){1}\\d{6,12}$"//Lithuanian
            ,"^(00){0,1}(352){1}\\d{6,12}$"//Luxembourg
            ,"^(00){0,1}(853){1}6\\d{7}$"//Macanese
            ,"^(00){0,1}(261){1}\\d{6,15}$"//Malagasy
            ,"^(00){0,1}(265){1}\\d{6,15}$"//Malawian
            ,"^(00){0,1}(960){1}\\d{6,12}$"//Maldivian
            ,"^(00){0,1}(223){1}\\d{6,15}$"//Malian
            
       	    ,"^(00){0,1}(222){1}\\d{6,15}$"//Mauritanian
            ,"^(00){0,1}(230){1}\\d{6,15}$"//Mauritian
            ,"^(00){0,1}(52){1}\\d{6,12}$"//Mexican
            ,"^(00){0,1}(373){1}\\d{6,15}$"//Moldovan
            ,"^(00){0,1}(976){1}\\d{6,12}$"//Mongolian
            ,"^(00){0,1}(212){1}\\d{6,12}$"//Moroccan
            ,"^(00){0,1}(258){1}\\d{6,15}$"//Mozambican
            ,"^(00){0,1}(264){1}\\d{6,15}$"//Namibian
            
      	    ,"^(00){0,1}(31){1}6\\d{8}$"//Dutch
            ,"^(00){0,1}(505){1}\\d{6,15}$"//Nicaraguan
            ,"^(00){0,1}(227){1}\\d{6,15}$"//Nigerien
            ,"^(00){0,1}(234){1}\\d{6,12}$"//Nigerian
            ,"^(00){0,1}(47){1}\\d{6,12}$"//Norwegian
            ,"^(00){0,1}(968){1}\\d{6,15}$"//Omani
            ,"^(00){0,1}(970){1}\\d{6,15}$"//Palestinian
            ,"^(00){0,1}(507){1}\\d{6,12}$"//Panamanian
            
       	    ,"^(00){0,1}(675){1}\\d{6,15}$"//Papua New Guinea
            ,"^(00){0,1}(51){1}\\d{6,12}$"//Peruvian
            ,"^(00){0,1}(63){1}[24579](\\d{7,9}|\\d{12})$"//Philippines
            ,"^(00){0,1}(48){1}\\d{6,12}$"//Polish
            ,"^(00){0,1}(351){1}\\d{6,12}$"//Portuguese
            ,"^(00){0,1}(974){1}\\d{6,12}$"//Qatari
            ,"^(00){0,1}(40){1}\\d{6,12}$"//Romanian
            ,"^(00){0,1}(7){1}[13489]\\d{9,11}$"//Russian
        
      	    ,"^(00){0,1}(250){1}\\d{6,15}$"//Rwandan
            ,"^(00){0,1}(966){1}\\d{6,12}$"//Saudi_Arabian
            ,"^(00){0,1}(221){1}\\d{6,15}$"//Senegalese
            ,"^(00){0,1}(381){1}\\d{6,12}$"//Serbian
            ,"^(00){0,1}(248){1}\\d{6,12}$"//Seychellois
            ,"^(00){0,1}(232){1}\\d{6,15}$"//SierraLeonean
            ,"^(00){0,1}(421){1}\\d{6,15}$"//Slovakian
            ,"^(00){0,1}(386){1}\\d{6,15}$"//Slovenian
     
    	    ,"^(00){0,1}(27){1}\\d{6,12}$"//South Africa
            ,"^(00){0,1}(34){1}\\d{6,12}$"//Spanish
            ,"^(00){0,1}(94){1}\\d{6,12}$"//Sri Lankan
            ,"^(00){0,1}(597){1}\\d{6,15}$"//Surinamese
            ,"^(00){0,1}(268){1}\\d{6,15}$"//Swaziland
            ,"^(00){0,1}(46){1}[124-7](\\d{8}|\\d{10}|\\d{12})$"//Swedish
            ,"^(00){0,1}(41){1}\\d{6,12}$"//Switzerland
            ,"^(00){0,1}(992){1}\\d{6,15}$"//Tajikistani
            
     	    ,"^(00){0,1}(255){1}\\d{6,15}$"//Tanzanian
            ,"^(00){0,1}(66){1}[13456789]\\d{7,8}$"//Thailand
            ,"^(00){0,1}(228){1}\\d{6,15}$"//Togolese
            ,"^(00){0,1}(1868){1}\\d{6,15}$"//Trinidadean
            ,"^(00){0,1}(216){1}\\d{6,12}$"//Tunisian
            ,"^(00){0,1}(90){1}\\d{6,12}$"//Turkish
            ,"^(00){0,1}(993){1}\\d{6,15}$"//Turkmen
            ,"^(00){0,1}(256){1}\\d{6,15}$"//Ugandan
            
      	    ,"^(00){0,1}(380){1}[3-79]\\d{8,9}$"//Ukrainian
            ,"^(00){0,1}(971){1}\\d{6,12}$"//United Arab Emirates
            ,"^(00){0,1}(44){1}[347-9](\\d{8,9}|\\d{11,12})$"//United Kingdom
            ,"^(00){0,1}(598){1}\\d{6,15}$"//Uruguayan
            ,"^(00){0,1}(998){1}\\d{6,15}$"//Uzbekistan
            ,"^(00){0,1}(58){1}\\d{6,12}$"//Venezuelan
            ,"^(00){0,1}(84){1}[1-9]\\d{6,9}$"//Vietnam
            ,"^(00){0,1}(1284){1}\\d{6,12}$"//British Virgin Islands
            
      	    ,"^(00){0,1}(967){1}\\d{6,15}$"//Yemen
            ,"^(00){0,1}(260){1}\\d{6,15}$"//Zambian
            ,"^(00){0,1}(263){1}\\d{6,15}$"//Zimbabwe      
        };
        // The starting value is returned only if the array is empty; otherwise the first loop pass
        // overwrites it.
        boolean res = true;
        for (int i = 0; i < pat.length; i++) {
	        // After the loop, res holds the result of the last pattern tried: true as soon as any
	        // pattern matches, and false only when every pattern has failed.
	        res = Tools.IsMatches(pat[i], value);
	        if (res) {
	            break;
	        }
        }
        return res;
    }


    /// <summary>
    /// 验证IP地址
    /// </summary>
    public boolean IsIPV4(String value) {
        return Tools.IsMatches("^\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}$", value);
    }

    public boolean IsIPV4OrDomain(String value) {
        // The domain branch uses a lookahead to limit the whole text to 3-255 characters. It
        // requires labels of up to 63 characters that start with a letter or digit, and at least
        // one dot, as in "example.com". The other branch is the same digit-group shape that IsIPV4
        // uses.
        return Tools.IsMatches("^((?=^.{3,255}$)[a-zA-Z0-9][-a-zA-Z0-9]{0,62}(\\.[a-zA-Z0-9][-a-zA-Z0-9]{0,62})+)|(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})$", value);
    }

    /**
     * 正浮点数
     */
    public boolean IsFloatPlus(String value) {
        // The three alternatives cover a number such as "12." or "12.5", a fraction such as "0.05"
        // that has a non-zero digit after the point, and a whole number such as "7" with no
        // leading zero.
        return Tools.IsMatches("^[1-9]\\d*\\.\\d*|0\\.\\d*[1-9]\\d*|[1-9]\\d*$", value);
    }

    /**
     * 正浮点数和0
     */
    public boolean IsFloatPlusOrZero(String value) {
        return Tools.IsMatches("^([1-9]\\d*\\.\\d*|0\\.\\d*[1-9]\\d*|[1-9]\\d*)|(0)$", value);
    }

    /**
     * 正整数
     */
    public boolean IsNumberPlus(String value) {
        // A leading zero is not allowed, so "0" and "007" fail and "7" passes.
        return Tools.IsMatches("^[1-9]\\d*$", value);
    }

    /**
     * 正整数和0
     */
    public boolean IsNumberPlusOrZero(String value) {
        // Leading zeros and an optional "+" are accepted, so "0", "+0" and "+007" all pass; a "-"
        // sign does not.
        return Tools.IsMatches("^([+]?)\\d+$", value);
    }

    /**
     * 是数字（可带正负号和小数点）
     */
    public boolean IsNumber(String value) {
        // The digits before the point are optional but at least one digit must follow, so "-.5"
        // and "3.14" pass while "5." and "-" fail.
        return Tools.IsMatches("^([+-]?)\\d*\\.?\\d+$", value);
    }

    /**
     * 验证邮箱地址
     */
    public boolean IsEmail(String value) {
        return Tools.isEmail(value);
    }

    public boolean IsEmptyString(String value) {
        // Whitespace-only input counts as empty, so "   " returns true.
        if (value == null || value.trim().isEmpty()) {
            return true;
        }
        return false;
    }

    public boolean IsEmptyStringArray(String[] values) {
        // Only the array itself is checked, not its elements, so an array that holds one null or
        // blank string is reported as non-empty.
        if (values == null || values.length == 0) {
            return true;
        }
        return false;
    }

    /**
     * 取字符串的值，除去前后空格，为null则返回null
     */
    public String getString(String value) {
        // Null passes through unchanged, so callers still need a null check after trimming.
        if (value == null) {
            return null;
        }
        return value.trim();
    }

    // 判断数据是否以 "Map\0" 开头且至少128字节
    public boolean isSor(byte[] data) {

        // The length check comes first, which keeps the reads of bytes 0 to 3 below in bounds and
        // rejects short data even if it begins with the header.
        if (data == null || data.length < 128) {
            return false;
        }
        // Only the first four bytes are inspected; the content past the header is not validated.
        if (data[0] == 'M' && data[1] == 'a' && data[2] == 'p' && data[3] == 0x0) {
            return true;
        }
        return false;
    }
}
