/*
 * Robolectric tests that build movies from JSON relative to today's noon and check three rule
 * sets. They check which moments each time range accepts and whether a filter matches a movie by
 * range, attribute, title and genre, or by starting date when the movie has no performances. They
 * also check which icons the default rule provider lists for a movie's attributes.
 */
package com.bravenix.pmkino3;

import com.bravenix.pmkino3.controllers.rules.DefaultRuleProvider;
import com.bravenix.pmkino3.models.Genre;
import com.bravenix.pmkino3.models.Movie;
import com.bravenix.pmkino3.models.PerformanceAttr;
import com.bravenix.pmkino3.models.TimeRange;
import com.bravenix.pmkino3.models.rules.PattrIcon;
import com.bravenix.pmkino3.testing.StandIn;
import com.bravenix.pmkino3.utils.Json;
import com.bravenix.pmkino3.utils.MovieFilters;

import de.drivein.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the programme rests on: time ranges, movie filters and attribute icons. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammeRulesTest {

    /**
     * Noon today in the system zone; performances whole days from it stay clear of midnight, so
     * range checks do not depend on the hour the test runs.
     */
    private static final ZonedDateTime NOON = LocalDate.now().atTime(12, 0).atZone(ZoneId.systemDefault());

    /** A movie as the server sends it; performances are "daysFromToday:attributeId:attributeName". */
    private static Movie movie(String genre, LocalDate start, String... performances) {
        StringBuilder json = new StringBuilder();
        for (String performance : performances) {
            // "1:1088:3D" gives id "1", a time one day after NOON, and attribute id 1088, inserted
            // unquoted as a number, with the name 3D.
            String[] p = performance.split(":");
            // A comma is added only once something has been written, so none comes before the
            // first performance.
            json.append(json.length() > 0 ? "," : "").append(String.format("{\"id\":\"%s\",\"theatreID\":\"1\",\"timeUtc\":%d,"
                    + "\"attributes\":[{\"id\":%s,\"name\":\"%s\"}]}", p[0], NOON.plusDays(Long.parseLong(p[0])).toEpochSecond(), p[1], p[2]));
        }
        // The starting date goes in as LocalDate.toString, an ISO date such as 2000-01-31.
        return Json.from(String.format("{\"id\":1,\"title\":\"Die Nordsee-Saga\",\"genres\":[\"%s\"],\"startingDate\":\"%s\","
                + "\"performances\":[%s]}", genre, start, json), Movie.class);
    }

    /**
     * A null attribute or genre passes null for that list; the title is always passed, and the
     * tests use "" to accept any title.
     */
    private static MovieFilters filters(TimeRange range, PerformanceAttr attr, String title, Genre genre) {
        return MovieFilters.newBuilder().withPerformancesInTimeRange(range)
                .withPerformanceAttributes(attr != null ? List.of(attr) : null)
                .withMovieTitleContaining(title)
                .withGenreIn(genre != null ? List.of(genre) : null).build();
    }

    @Test
    public void timeRangesCoverTheirDaysAndNoPast() {
        // A time one minute ago is outside TODAY, so past times of the current day do not count.
        assertFalse(TimeRange.TODAY.isContained(ZonedDateTime.now().minusMinutes(1)));
        // The midnight that starts tomorrow is inside TOMORROW, but the midnight after it is not.
        assertTrue(TimeRange.TOMORROW.isContained(NOON.plusDays(1).withHour(0)));
        assertFalse(TimeRange.TOMORROW.isContained(NOON.plusDays(2).withHour(0)));
        // Day 6 ends THIS_WEEK and day 7 starts NEXT_WEEK, so day 7 belongs only to NEXT_WEEK.
        assertTrue(TimeRange.THIS_WEEK.isContained(NOON.plusDays(6)));
        assertFalse(TimeRange.THIS_WEEK.isContained(NOON.plusDays(7)));
        assertTrue(TimeRange.NEXT_WEEK.isContained(NOON.plusDays(7)));
        assertTrue(TimeRange.NEXT_WEEK.isContained(NOON.plusDays(13)));
        assertFalse(TimeRange.NEXT_WEEK.isContained(NOON.plusDays(14)));
        // COMING_SOON begins after NEXT_WEEK: day 13 is outside it and day 400 is inside.
        assertTrue(TimeRange.COMING_SOON.isContained(NOON.plusDays(400)));
        assertFalse(TimeRange.COMING_SOON.isContained(NOON.plusDays(13)));
    }

    @Test
    public void filtersMatchTitleGenreAttributesInTheRangeAndStartingDate() {
        // The movie has a 3D performance on day 1 and a D-BOX performance on day 8.
        Movie saga = movie("DRAMA", LocalDate.now(), "1:1088:3D", "8:1666:D-BOX");
        PerformanceAttr threeD = saga.getPerformances().get(0).getAttributes().get(0);
        PerformanceAttr dbox = saga.getPerformances().get(1).getAttributes().get(0);

        // The search text is upper case while the title is mixed case, so the title match ignores
        // case.
        assertTrue(filters(TimeRange.TOMORROW, threeD, "NORDSEE", new Genre("DRAMA")).match(saga));
        // D-BOX plays only on day 8, which is outside TOMORROW, while NEXT_WEEK contains day 8.
        assertFalse(filters(TimeRange.TOMORROW, dbox, "", null).match(saga));
        assertTrue(filters(TimeRange.NEXT_WEEK, dbox, "", null).match(saga));
        assertFalse(filters(TimeRange.TOMORROW, null, "hafen", null).match(saga));
        assertFalse(filters(TimeRange.TOMORROW, null, "", new Genre("COMEDY")).match(saga));
        // Nothing plays today, so TODAY fails even with no other criteria.
        assertFalse(filters(TimeRange.TODAY, null, "", null).match(saga));

        // announced without performances: counts for the range its starting date is in
        Movie announced = movie("ACTION", LocalDate.now().plusDays(20));
        // The start is 20 days away, past NEXT_WEEK's last day 13, so only COMING_SOON accepts it.
        assertTrue(filters(TimeRange.COMING_SOON, null, "", null).match(announced));
        assertFalse(filters(TimeRange.NEXT_WEEK, null, "", null).match(announced));
    }

    @Test
    public void iconsFollowTheAttributesWithDboxOnlyByItsName() {
        DefaultRuleProvider rules = new DefaultRuleProvider(StandIn.component().cinemaInfoProvider());
        Movie movie = movie("THRILLER", LocalDate.now(), "1:1522:Atmos", "2:1087:2D", "3:1666:4DX");
        Movie dbox = movie("THRILLER", LocalDate.now(), "1:1666:D-BOX");

        // The icons come in a different order from the performances. Attribute 1666 named 4DX
        // gives no icon, while 1666 named D-BOX gives ic_dbox, so D-BOX is recognised by its name
        // and not by its id.
        assertEquals(List.of(R.drawable.ic_2d, R.drawable.ic_atmos), icons(rules, movie));
        assertEquals(List.of(R.drawable.ic_dbox), icons(rules, dbox));
    }

    private static List<Integer> icons(DefaultRuleProvider rules, Movie movie) {
        // Only the icon resources are compared, in list order.
        return rules.listIcons(movie).stream().map(PattrIcon::getIcon).collect(Collectors.toList());
    }
}
