/*
 * Builds the table of operator code prefixes and display names used by DeviceInfo.getOperator and
 * getSimOperator. Those methods match the subscriber id or SIM operator code against the keys with
 * startsWith. Keys are five- or seven-digit strings, and several names appear under more than one
 * key.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class OperatorNames {
    public static Map<String, String> getOperatorMap() {
        // A new HashMap is built on every call, so a caller may change its copy without affecting
        // later calls. No key is a prefix of another, so the unspecified iteration order in the
        // lookups cannot change which name is returned. Adding a key that prefixes an existing one
        // would make the result depend on that order.
        Map<String, String> operatorMap = new HashMap<String, String>();
        operatorMap.put("46000", "中国移动");
        operatorMap.put("46002", "中国移动");
        operatorMap.put("46007", "中国移动");
        operatorMap.put("46003", "中国电信");
        operatorMap.put("46005", "中国电信");
        operatorMap.put("46011", "中国电信");
        operatorMap.put("46001", "中国联通");
        operatorMap.put("46006", "中国联通");

        operatorMap.put("3026103", "Bell");
        operatorMap.put("3023703", "Fido");
        operatorMap.put("3027204", "Rogers");
        operatorMap.put("3032200", "Telus");
        operatorMap.put("3104101", "AT&T");
        operatorMap.put("3160100", "Sprint");
        operatorMap.put("2040438", "Verizon");
        operatorMap.put("3102605", "T-Mobile");
        operatorMap.put("2620125", "T-Mobile");
        operatorMap.put("2620608", "T-Mobile");

        operatorMap.put("2620208", "Vodafone");
        operatorMap.put("2342091", "3");
        operatorMap.put("2341091", "O2");
        operatorMap.put("2343343", "Orange");
        operatorMap.put("2343320", "Orange");
        operatorMap.put("2343091", "T-Mobile");
        operatorMap.put("2341590", "Vodafone");
        operatorMap.put("2082031", "Bouygues");
        operatorMap.put("2080131", "Orange");
        operatorMap.put("2081031", "SFR");

        operatorMap.put("5050234", "Optus");
        operatorMap.put("5050134", "Telstra");
        operatorMap.put("5050379", "Vodafone");

        operatorMap.put("4540492", "au");
        operatorMap.put("4405014", "au");
        operatorMap.put("4402081", "SoftBank");
        operatorMap.put("4401020", "docomo");
        operatorMap.put("4500818", "olleh");
        operatorMap.put("5150201", "Globe");

        operatorMap.put("2140731", "Movistar");
        operatorMap.put("2140785", "Movistar");
        operatorMap.put("2140333", "Orange");
        operatorMap.put("2140130", "Vodafone");

        operatorMap.put("2400232", "3");
        operatorMap.put("24007", "TELE2");
        operatorMap.put("2400885", "Telenor");
        operatorMap.put("2400680", "Telenor");
        operatorMap.put("24001", "Telia");

        operatorMap.put("22803", "Orange");
        operatorMap.put("22802", "Sunrise");
        operatorMap.put("2720231", "O2");
        operatorMap.put("2720161", "Vodafone");
        operatorMap.put("26003", "Orange");
        operatorMap.put("26002", "T-Mobile");
        operatorMap.put("21630", "T-Mobile");
        operatorMap.put("21670", "Vodafone");
        operatorMap.put("2320588", "Orange");
        operatorMap.put("2320328", "T-Mobile");
        operatorMap.put("23201", "A1 Telekom");


        return operatorMap;
    }
}
