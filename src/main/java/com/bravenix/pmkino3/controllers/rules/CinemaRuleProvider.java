package com.bravenix.pmkino3.controllers.rules;

import com.annimon.stream.Optional;
import com.bravenix.pmkino3.models.Movie;
import com.bravenix.pmkino3.models.Performance;
import com.bravenix.pmkino3.models.rules.PattrIcon;

import java.util.List;

/**
 * Cinema specific rules for the performance attribute icons. The four slots are the icon
 * positions of a performance.
 */
public interface CinemaRuleProvider {

    Optional<PattrIcon> getFirstIcon(Performance performance);

    Optional<PattrIcon> getSecondIcon(Performance performance);

    Optional<PattrIcon> getThirdIcon(Performance performance);

    Optional<PattrIcon> getFourthIcon(Performance performance);

    /**
     * The distinct icons of all performances of the movie, highest priority first.
     */
    List<PattrIcon> listIcons(Movie movie);
}
