/*
 * Shows one team's row of the standings table from an NStanding. setTeam stores the team and marks
 * the binding stale through LayoutBinding.changed, and bindViews then writes the zone colour and
 * each number into its view. inflate and bind build the binding the same way as the header binding
 * does.
 */
package com.weltato.sysabexGollerCepte.databinding;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltato.sysabexGollerCepte.R;
import com.weltato.sysabexGollerCepte.network.services.fixture.standingresponse.NStanding;

/**
 * Binding of nd_standing_item, one team's row of the standings; the zone bar takes the team's
 * descColor.
 */
public class NdStandingItemBinding extends LayoutBinding {

    public final View standingColor;
    public final TextView standingPosition;
    public final TextView standingName;
    public final TextView standingPlayed;
    public final TextView standingWon;
    public final TextView standingDraw;
    public final TextView standingLost;
    public final TextView standingAverage;
    public final TextView standingPoints;

    private Context mContext;
    private NStanding mTeam;

    NdStandingItemBinding(View root) {
        super(root, 0);
        standingColor = root.findViewById(R.id.standing_color);
        standingPosition = root.findViewById(R.id.standing_position);
        standingName = root.findViewById(R.id.standing_name);
        standingPlayed = root.findViewById(R.id.standing_played);
        standingWon = root.findViewById(R.id.standing_won);
        standingDraw = root.findViewById(R.id.standing_draw);
        standingLost = root.findViewById(R.id.standing_lost);
        standingAverage = root.findViewById(R.id.standing_average);
        standingPoints = root.findViewById(R.id.standing_points);
    }

    public static NdStandingItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return bind(inflate(inflater, R.layout.nd_standing_item, parent, attachToParent));
    }

    public static NdStandingItemBinding bind(View view) {
        return new NdStandingItemBinding(view);
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
        changed();
    }

    public NStanding getTeam() {
        return mTeam;
    }

    public void setTeam(NStanding team) {
        mTeam = team;
        changed();
    }

    @Override
    void bindViews() {
        // The team is read once into a local, so every view in one pass is filled from the same
        // object.
        NStanding team = mTeam;
        // With no team, the views keep whatever they showed before, since nothing is cleared.
        if (team == null) return;
        // A missing descColor leaves the bar transparent. Otherwise the string must be one
        // Color.parseColor accepts; for example, "#FF0000" gives opaque red, and an unknown format
        // throws IllegalArgumentException.
        standingColor.setBackgroundColor(team.getDescColor() == null ? Color.TRANSPARENT : Color.parseColor(team.getDescColor()));
        // String.valueOf turns each value into text, so a position of 3 shows "3"; an int passed
        // straight to setText would be read as a string resource id.
        standingPosition.setText(String.valueOf(team.getPosition()));
        standingName.setText(team.getName());
        standingPlayed.setText(String.valueOf(team.getPlayed()));
        standingWon.setText(String.valueOf(team.getWon()));
        standingDraw.setText(String.valueOf(team.getDraw()));
        standingLost.setText(String.valueOf(team.getLost()));
        standingAverage.setText(String.valueOf(team.getAverage()));
        standingPoints.setText(String.valueOf(team.getPoints()));
    }
}
