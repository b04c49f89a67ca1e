/*
 * Shows the current question from GameViewModel. bind observes the media LiveData in slot 0 and
 * the question LiveData in slot 1, hands each new media object to the video, song and image views,
 * and sets the question text. shownMedia keeps the last media handed out, so later runs of bind do
 * not load it again.
 */
package com.weltato.sysabexGollerCepte.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.sysabex.gaming.library.api.model.ws.response.Question;
import com.sysabex.gollercepte.view.widgets.QVideoView;
import com.sysabex.gollercepte.view.widgets.SongView;
import com.sysabex.gollercepte.viewmodel.GameViewModel;
import com.sysabex.gollercepte.viewmodel.MQuestion;
import com.sysabex.utils.GameExtensions;
import com.weltato.sysabexGollerCepte.R;

/**
 * Binding of layout game_question_screen: the question's media goes to the view of its type (once
 * for each media the model hands out) and the question's text is shown.
 */
public class GameQuestionScreenBinding extends GameBindingBase {

    public final TextView questionTitle;
    public final GameLiveBinding live;
    public final QVideoView video;
    public final SongView song;
    public final AppCompatImageView image;
    public final TextView questionText;
    private GameViewModel model;
    private MQuestion shownMedia;

    public GameQuestionScreenBinding(View root) {
        // Two slots, filled in the order bind calls live(): media first, then question.
        super(root, 2);
        questionTitle = root.findViewById(R.id.questionTitle);
        // The included lives layout is bound by hand through GameLiveBinding; liveTv is not set
        // here.
        live = new GameLiveBinding(root.findViewById(R.id.live));
        video = root.findViewById(R.id.video);
        song = root.findViewById(R.id.song);
        image = root.findViewById(R.id.image);
        questionText = root.findViewById(R.id.questionText);
    }

    public GameViewModel getModel() {
        return model;
    }

    public void setModel(GameViewModel model) {
        this.model = model;
        requestRebind();
    }

    @Override
    void bind() {
        // With no model neither live() runs, so earlier registrations and views stay as they were.
        if (model == null) return;
        MQuestion media = live(model.getQuestionMediaLive());
        // The check is by identity: a question change reruns bind with the same media, which is
        // skipped, while a null media after a real one is passed on once.
        if (media != shownMedia) {
            shownMedia = media;
            GameExtensions.loadVideo(video, media);
            GameExtensions.loadVideo(song, media);
            GameExtensions.loadVideo(image, media);
        }
        Question question = live(model.getNewQuestionData());
        questionText.setText(question == null ? null : question.getText());
    }
}
