/*
 * Offers helpers for phone-number text: a carrier lookup by the first three digits, punctuation
 * stripping, and a list of every substring of two or more characters. The prefix table is a JSON
 * literal that the singleton's constructor parses once into a static JSONObject, which getOperator
 * reads.
 */
package com.quavador.libbase.operator;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneOperator {
    /**
     * Maps three-digit number prefixes to carrier labels; a prefix not listed here has no entry.
     */
    private static String json = "{\n" +
            "    \"operator\":{\n" +
            "        \"130\":\"联通\",\n" +
            "        \"131\":\"联通\",\n" +
            "        \"132\":\"联通\",\n" +
            "        \"133\":\"电信\",\n" +
            "        \"134\":\"移动\",\n" +
            "        \"135\":\"移动\",\n" +
            "        \"136\":\"移动\",\n" +
            "        \"137\":\"移动\",\n" +
            "        \"138\":\"移动\",\n" +
            "        \"139\":\"移动\",\n" +
            "        \"145\":\"联通\",\n" +
            "        \"147\":\"移动\",\n" +
            "        \"149\":\"电信\",\n" +
            "        \"150\":\"移动\",\n" +
            "        \"151\":\"移动\",\n" +
            "        \"152\":\"移动\",\n" +
            "        \"153\":\"电信\",\n" +
            "        \"155\":\"联通\",\n" +
            "        \"156\":\"联通\",\n" +
            "        \"157\":\"移动\",\n" +
            "        \"158\":\"移动\",\n" +
            "        \"159\":\"移动\",\n" +
            "        \"170\":\"虚拟\",\n" +
            "        \"171\":\"联通\",\n" +
            "        \"173\":\"电信\",\n" +
            "        \"175\":\"联通\",\n" +
            "        \"176\":\"联通\",\n" +
            "        \"177\":\"电信\",\n" +
            "        \"178\":\"移动\",\n" +
            "        \"180\":\"电信\",\n" +
            "        \"181\":\"电信\",\n" +
            "        \"182\":\"移动\",\n" +
            "        \"183\":\"移动\",\n" +
            "        \"184\":\"移动\",\n" +
            "        \"185\":\"联通\",\n" +
            "        \"186\":\"联通\",\n" +
            "        \"187\":\"移动\",\n" +
            "        \"188\":\"移动\",\n" +
            "        \"189\":\"电信\"\n" +
            "    }\n" +
            "}";
    private static volatile PhoneOperator instance;
    private static JSONObject operatorMap;

    private PhoneOperator() {
        try {
            // A JSONException here is only printed, leaving operatorMap null.
            operatorMap = new JSONObject(json).optJSONObject("operator");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public static PhoneOperator getInstance() {
        if (instance == null) {
            synchronized (PhoneOperator.class) {
                if (instance == null) {
                    instance = new PhoneOperator();
                }
            }
        }
        return instance;
    }


    public String getOperator(String phone) {
        // The phone must have at least three characters or substring throws. An unknown prefix
        // gives an empty string from optString.
        String key = phone.substring(0, 3);
        return operatorMap.optString(key);
    }

    public String removePunctuation(String s) {
        // The character class covers ASCII and full-width punctuation. Every match is removed, and
        // then leading and trailing whitespace is trimmed.
        Pattern p = Pattern.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");
        Matcher m = p.matcher(s);
        return m.replaceAll("").trim();
    }

    public List<String> splitPrefixes(String phone) {
        List<String> list = new LinkedList<>();
        // Collects every substring of length two or more, grouped by start index. For example, 123
        // gives 12, 123 and 23. A string of length n gives n(n-1)/2 entries, and single characters
        // never appear.
        for (int i = 0; i < phone.length(); i++) {
            int j = i + 1;
            // j starts one past i and is incremented before each substring is taken, so the
            // shortest piece has two characters.
            while (j < phone.length()) {
                j++;
                list.add(phone.substring(i, j));
            }
        }
        return list;
    }
}
