/*
 * Shows a player card from a PlayerViewModel. inflate or bind look the views up once, and setModel
 * stores the model. bindViews then reads the model's four LiveData values to fill the name,
 * number, tournament list, match and goal line, progress and error, and points the three info
 * views at model.onClick. Each LiveData is registered under a fixed slot from 0 to 3, and the
 * count of slots is given to the base constructor.
 */
package com.weltato.sysabexGollerCepte.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.databinding.adapters.AbsSpinnerBindingAdapter;

import com.sysabex.gollercepte.data.player.PlayerData;
import com.sysabex.gollercepte.data.player.PlayerInfoWithTournaments;
import com.sysabex.gollercepte.viewmodel.PlayerViewModel;
import com.weltato.sysabexGollerCepte.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Binding of fragment_player, the player card. It follows the model's LiveData (with the
 * lifecycle owner set): the card, the progress, the error text ("00" means none) and the numbers
 * of the tournament picked in spinnerS; the three info buttons go to model.onClick.
 */
public class FragmentPlayerBinding extends LayoutBinding {

    /**
     * Only some of these views are filled below; playerImage, tvPlayer and the three stat rows are
     * never set by this binding.
     */
    public final ImageView playerImage;
    public final TextView tvPlayer;
    public final TextView playerName;
    public final TextView playerNumberTv;
    public final ProgressBar playerProgress;
    public final TextView playerError;
    public final Spinner spinnerS;
    public final TextView playerTournamentInfo;
    public final PlayerStatItemBinding p1;
    public final PlayerStatItemBinding p2;
    public final PlayerStatItemBinding p3;
    public final View infoFirstEleven;
    public final View infoGoal;
    public final View infoTime;

    private PlayerViewModel mModel;

    FragmentPlayerBinding(View root) {
        // Four LiveData slots, for player, progress, error and tournament, numbered 0 to 3 in
        // bindViews; observing one more value needs a new slot and a larger count here.
        super(root, 4);
        playerImage = root.findViewById(R.id.player_image);
        tvPlayer = root.findViewById(R.id.tv_player);
        playerName = root.findViewById(R.id.player_name);
        playerNumberTv = root.findViewById(R.id.player_number_tv);
        playerProgress = root.findViewById(R.id.player_progress);
        playerError = root.findViewById(R.id.player_error);
        spinnerS = root.findViewById(R.id.spinner_s);
        playerTournamentInfo = root.findViewById(R.id.player_tournament_info);
        // Each stat row is an included layout, bound through its own binding from the include's
        // root view.
        p1 = PlayerStatItemBinding.bind(root.findViewById(R.id.p1));
        p2 = PlayerStatItemBinding.bind(root.findViewById(R.id.p2));
        p3 = PlayerStatItemBinding.bind(root.findViewById(R.id.p3));
        infoFirstEleven = root.findViewById(R.id.info_first_eleven);
        infoGoal = root.findViewById(R.id.info_goal);
        infoTime = root.findViewById(R.id.info_time);
    }

    public static FragmentPlayerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return bind(inflate(inflater, R.layout.fragment_player, parent, attachToParent));
    }

    public static FragmentPlayerBinding bind(View view) {
        return new FragmentPlayerBinding(view);
    }

    public PlayerViewModel getModel() {
        return mModel;
    }

    /**
     * changed() follows the store so the base class learns of the new model; bindViews reads
     * mModel afresh on each pass.
     */
    public void setModel(PlayerViewModel model) {
        mModel = model;
        changed();
    }

    @Override
    void bindViews() {
        // With no model every local stays null, which clears the texts, empties the spinner, hides
        // progress and error, and removes the click listeners.
        PlayerViewModel model = mModel;
        PlayerData player = null;
        Boolean loading = null;
        String error = null;
        PlayerInfoWithTournaments tournament = null;
        if (model != null) {
            // Slots keep this order and the same LiveData per slot; each value is read right after
            // its registration.
            updateLiveDataRegistration(0, model.getPlayerLiveData());
            updateLiveDataRegistration(1, model.getProgressStatus());
            updateLiveDataRegistration(2, model.getErrorLiveMessage());
            updateLiveDataRegistration(3, model.getTournamentsLiveData());
            player = model.getPlayerLiveData().getValue();
            loading = model.getProgressStatus().getValue();
            error = model.getErrorLiveMessage().getValue();
            tournament = model.getTournamentsLiveData().getValue();
        }
        playerName.setText(player == null ? null : player.getPlayerName());
        playerNumberTv.setText(player == null ? null : player.getPlayerNumber());
        // The spinner's entries are the names of the player's tournaments in list order; a player
        // with no tournament list gives an empty spinner.
        List<String> names = new ArrayList<>();
        if (player != null && player.getPlayerInfoWithTournaments() != null) {
            for (PlayerInfoWithTournaments t : player.getPlayerInfoWithTournaments()) names.add(t.getTournamentName());
        }
        AbsSpinnerBindingAdapter.setEntries(spinnerS, names);
        // Example: matchCount 12 and goalCount 5 give "Maç: 12   Gol: 5"; the text comes from the
        // tournaments LiveData value, and null gives no text.
        playerTournamentInfo.setText(tournament == null ? null
                : "Maç: " + tournament.getMatchCount() + "   Gol: " + tournament.getGoalCount());
        // Boolean.TRUE.equals treats a null progress value as not loading, so the bar is GONE.
        playerProgress.setVisibility(Boolean.TRUE.equals(loading) ? View.VISIBLE : View.GONE);
        // A null error or the marker "00" hides the error view; the text is still set, so "00"
        // stays in the view while it is hidden.
        playerError.setVisibility(error == null || error.equals("00") ? View.GONE : View.VISIBLE);
        playerError.setText(error);
        // One method reference serves all three info views; with no model it is null, which
        // removes any earlier listener.
        View.OnClickListener onClick = model == null ? null : model::onClick;
        infoFirstEleven.setOnClickListener(onClick);
        infoGoal.setOnClickListener(onClick);
        infoTime.setOnClickListener(onClick);
    }
}
