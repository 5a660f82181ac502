/*
 * Short string constants held in static fields that are public and not final, so code anywhere
 * could reassign them at run time.
 */
package app.ui;

/**
 * KEYS for  short name
 */
public abstract class PrefKeys {

    public static String bvKey = "wc";
    public static String tnKey = "c";
    public static String wKey = "w";
    public static String fcKey = "_ifeature";
    public static String wCntKey = "if";
    public static String declaredCardsKey = "Dcards";
    public static String doKey = "cp";
    public static String dataKey = "data";
    public static String pointsKey = "ps";
    public static String unKey = "un";

    public static String hpKey = "uid";

    public static String tKey = "t";
    /**
     * Same value as GameHelper.idKey; unKey and avatarKey also equal the un and pp fields that
     * GameHelper.loadLeaderboard reads.
     */
    public static String trKey = "_id";
    public static String lwKey = "ui";
    /**
     * Same value as declaredCardsKey, so both address the same entry.
     */
    public static String jKey = "Dcards";
    public static String invalidKey = "invalid";

    public static String pureKey = "pure";

    public static String sequenceKey = "seq";

    public static String setKey = "set";
    public static String phKey = "k";

    /**
     * The capital C makes it differ from the lowercase chip field and chips map key used in
     * GameHelper.loadLeaderboard.
     */
    public static String chipsKey = "Chips";
    public static String siKey = "si";

    public static String avatarKey = "pp";
    public static String oeKey = "cap";

    public static String nbKey = "_ivip";

    public static String piKey = "pi";

    public static String gnKey = "cn";
    public static String eoKey = "minbv";

    public static String gsKey = "nt";

    public static String tfKey = "pc";

    public static String cardKey = "card";

}
