/*
 * Maps ISO-style three-letter currency codes to display symbols through one static lookup table
 * that is filled once when the class loads. Several codes share a symbol (for example SEK, NOK,
 * DKK and ISK all map to "kr"), so a symbol cannot be mapped back to a single currency.
 */
package com.hl.paymethub.utils;

import java.util.HashMap;
import java.util.Map;

public class CurrencySymbols {

    /**
     * Double-brace initialisation creates an anonymous HashMap subclass whose instance initializer
     * runs the put calls once, at class load.
     */
    public static final Map<String, String> CURRENCY_SYMBOL_MAP = new HashMap<String, String>() {{
        put("USD", "$");
        put("EUR", "€");
        put("GBP", "£");
        put("JPY", "¥");
        put("CNY", "¥");
        put("AUD", "A$");
        put("CAD", "C$");
        put("INR", "₹");
        put("KRW", "₩");
        put("RUB", "₽");
        put("BRL", "R$");
        put("MXN", "Mex$");
        put("SGD", "S$");
        put("HKD", "HK$");
        put("CHF", "CHF");
        put("SEK", "kr");
        put("NOK", "kr");
        put("DKK", "kr");
        put("TRY", "₺");
        put("ZAR", "R");
        put("AED", "د.إ");
        put("SAR", "﷼");
        put("PLN", "zł");
        put("THB", "฿");
        put("IDR", "Rp");
        put("VND", "₫");
        put("PHP", "₱");
        put("MYR", "RM");
        put("ILS", "₪");
        put("CLP", "CLP$");
        put("ARS", "ARS$");
        put("NZD", "NZ$");
        put("TWD", "NT$");
        put("HUF", "Ft");
        put("CZK", "Kč");
        put("EGP", "E£");
        put("PKR", "₨");
        put("BDT", "৳");
        put("NGN", "₦");
        put("UAH", "₴");
        put("KZT", "₸");
        put("MAD", "د.م.");
        put("COP", "COL$");
        put("PEN", "S/.");
        put("UYU", "$U");
        put("RON", "lei");
        put("HRK", "kn");
        put("LKR", "Rs");
        put("ISK", "kr");
        put("BGN", "лв");
        put("DZD", "دج");
        put("QAR", "ر.ق");
        put("JOD", "JD");
        put("KWD", "د.ك");
        put("BHD", ".د.ب");
        put("OMR", "ر.ع.");
        put("SYP", "£S");
        put("TND", "د.ت");
        put("LBP", "£L");
        put("SDG", "ج.س.");
        put("MOP", "MOP$");
        put("SRD", "$");
        put("GTQ", "Q");
        put("CRC", "₡");
        put("SVC", "₡");
        put("BOB", "Bs.");
        put("PYG", "₲");
    }};

    /**
     * Lookup is exact and case-sensitive, so "usd" or a code not in the table returns the empty
     * string rather than null; a null code also returns "" because containsKey(null) is false for
     * these keys.
     */
    public static String getCurrencySymbol(String currencyCode) {
        return CURRENCY_SYMBOL_MAP.containsKey(currencyCode) ? CURRENCY_SYMBOL_MAP.get(currencyCode) : "";
    }
}
