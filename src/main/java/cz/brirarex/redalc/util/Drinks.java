/*
 * Each constant ties a drink kind to grams of alcohol per serving, an alcohol percentage, a name
 * resolved through Resources, and a database column name.
 */
package cz.brirarex.redalc.util;

import android.content.res.Resources;

import cz.brirarex.redalc.R;

/**
 * Options of the drinks and its counts of alcohol in grams per serving
 */
public enum Drinks {

    /**
     * A wine bottle counts 80 per serving, eight times a wine glass at the same 12 percent.
     */
    WINE_BOTTLE(80, 12, R.string.drink_wine, "wine"),
    WINE_GLASS(10, 12, R.string.drink_wineglass, "wine_glass"),
    BEER(10, 4, R.string.drink_beer, "beer"),
    DRINK(10, 40, R.string.drink_drink, "drink");

    private final int alcoholPerServing;
    private final int alcoholPercentage;
    private final int nameTextId;
    /**
     * Renaming a constant does not change this string, so the column name stays fixed to these
     * literals.
     */
    private final String dbColumnName;

    Drinks(int alcoholPerServing, int alcoholPercentage, int nameTextId, String dbColumnName) {
        this.alcoholPerServing = alcoholPerServing;
        this.alcoholPercentage = alcoholPercentage;
        this.nameTextId = nameTextId;
        this.dbColumnName = dbColumnName;
    }

    public String getName(Resources res) {
        return res.getString(nameTextId);
    }

    public int getAlcoholPerServing() {
        return alcoholPerServing;
    }

    public String getDbColumnName() {
        return dbColumnName;
    }

    public int getAlcoholPercentage() {
        return alcoholPercentage;
    }
}
