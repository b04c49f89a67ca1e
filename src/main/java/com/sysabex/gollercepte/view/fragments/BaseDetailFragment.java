package com.sysabex.gollercepte.view.fragments;

import com.weltato.sysabexGollerCepte.component.BaseFragment;

/**
 * Base of the match detail pages. Java, as the pages' own fields show: MatchEventsFragment fills
 * these team names, while MatchAnalysisFragment keeps private ones of the same names.
 */
public abstract class BaseDetailFragment extends BaseFragment {

    protected String homeTeam;
    protected String awayTeam;

    /** Loads the page's data again. */
    public abstract void onRefreshFragment();
}
