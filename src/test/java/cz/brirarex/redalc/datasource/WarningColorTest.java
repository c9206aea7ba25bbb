package cz.brirarex.redalc.datasource;

import static org.junit.Assert.assertEquals;

import cz.brirarex.redalc.AppTestCase;
import cz.brirarex.redalc.datasource.dto.WarningColor;
import cz.brirarex.redalc.util.DateHelper;
import cz.brirarex.redalc.util.Drinks;

import org.junit.Test;

import java.util.Date;

/**
 * The header shows a day's grams from {@code DayRecordDTO.getAlcoholContent} and its colour from
 * the target rule: both must count every drink alike.
 */
public class WarningColorTest extends AppTestCase {

	@Test
	public void everyDrinkCountsAlikeForGramsAndColour() {
		StartAmountDataSource start = DataSourceFactory.getDataSource(StartAmountDataSource.class, context());
		TargetAmountDataSource target = DataSourceFactory.getDataSource(TargetAmountDataSource.class, context());
		MainDataSource main = DataSourceFactory.getDataSource(MainDataSource.class, context());
		Date today = new Date();
		for (Drinks drink : Drinks.values()) {
			int[] servings = new int[4];
			servings[drink.ordinal()] = 1;
			main.saveAmount(DateHelper.formatDate(today), servings[0], servings[1], servings[2], servings[3]);
			int grams = main.getDayRecordByDate(today).getAlcoholContent();
			assertEquals(drink.name(), drink.getAlcoholPerServing(), grams);

			// The plan is made of another drink, worth one serving of this one every weekday:
			// today's target is exactly these grams.
			Drinks other = drink == Drinks.BEER ? Drinks.WINE_GLASS : Drinks.BEER;
			int[] week = new int[4];
			week[other.ordinal()] = grams / other.getAlcoholPerServing();
			for (int day = 0; day < 7; day++) {
				start.saveStartAmountDayRecord(day, week[0], week[1], week[2], week[3]);
			}
			target.prepareDays(context(), 0, 1, true);
			assertEquals(drink.name(), WarningColor.GREEN, main.getWarningColorByDate(today));

			// Six of seven: today's target is 6/7 of these grams, which are then over 110 %.
			start.saveStartAmountDayRecord(6, 0, 0, 0, 0);
			target.prepareDays(context(), 0, 1, true);
			assertEquals(drink.name(), WarningColor.RED, main.getWarningColorByDate(today));
		}
	}
}
