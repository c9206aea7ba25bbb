/*
 * Holds an id and the number of servings of each drink kind for one day, and maps each Drinks
 * constant to its field so callers can read or write counts generically. The counts are boxed
 * Integers that isZeroConsumption and getAlcoholContent unbox, so all four must be set before
 * either of those is called, or a NullPointerException results.
 */
package cz.brirarex.redalc.datasource.dto;

import cz.brirarex.redalc.util.Drinks;

public class DayRecordDTO {
	private Integer id;
	private Integer wine;
	private Integer wineGlass;
	private Integer beer;
	private Integer drink;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getWine() {
		return wine;
	}

	public void setWine(Integer wine) {
		this.wine = wine;
	}

	public Integer getWineGlass() {
		return wineGlass;
	}

	public void setWineGlass(Integer wineGlass) {
		this.wineGlass = wineGlass;
	}

	public Integer getBeer() {
		return beer;
	}

	public void setBeer(Integer beer) {
		this.beer = beer;
	}

	public Integer getDrink() {
		return drink;
	}

	public void setDrink(Integer drink) {
		this.drink = drink;
	}

	/**
	 * Returns the count for the given kind; any constant other than the four handled here throws
	 * IllegalArgumentException, and setByType uses the same mapping.
	 */
	public Integer getByType(Drinks d) {
		Integer res;
		switch (d) {
		case BEER:
			res = getBeer();
			break;
		case DRINK:
			res = getDrink();
			break;
		case WINE_BOTTLE:
			res = getWine();
			break;
		case WINE_GLASS:
			res = getWineGlass();
			break;
		default:
			throw new IllegalArgumentException("Unknown Drinks constant " + d);
		}
		return res;
	}

	public void setByType(Drinks d, Integer ammount) {
		switch (d) {
		case BEER:
			setBeer(ammount);
			break;
		case DRINK:
			setDrink(ammount);
			break;
		case WINE_BOTTLE:
			setWine(ammount);
			break;
		case WINE_GLASS:
			setWineGlass(ammount);
			break;
		default:
			throw new IllegalArgumentException("Unknown Drinks constant " + d);
		}
	}

	/**
	 * True only when all four counts are zero; for example, one beer and nothing else gives false.
	 */
	public boolean isZeroConsumption() {
		return beer == 0 && drink == 0 && wine == 0 && wineGlass == 0;
	}

	/**
	 * Sums the alcohol of all recorded servings.
	 */
	public int getAlcoholContent() {
		// Each count is weighted by its kind's per-serving alcohol, so 2 beers and 1 glass of wine
		// give twice the beer rate plus the glass rate.
		return Drinks.WINE_BOTTLE.getAlcoholPerServing() * wine +
				Drinks.WINE_GLASS.getAlcoholPerServing() * wineGlass + 
				Drinks.BEER.getAlcoholPerServing() * beer +
				Drinks.DRINK.getAlcoholPerServing() * drink;
	}
}
