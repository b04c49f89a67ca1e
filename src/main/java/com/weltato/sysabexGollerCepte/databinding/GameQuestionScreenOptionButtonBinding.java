/*
 * Holds the views of one answer option and the Answer shown in it. setAnswer stores the answer and
 * asks for a rebind, and bind then copies the answer's text into answerTv.
 */
package com.weltato.sysabexGollerCepte.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.databinding.DataBindingUtil;

import com.sysabex.gaming.library.api.model.ws.response.Answer;
import com.weltato.sysabexGollerCepte.R;

/** Binding of layout game_question_screen_option_button: one answer of the question. */
public class GameQuestionScreenOptionButtonBinding extends GameBindingBase {

    public final LinearLayout containerGame;
    public final AppCompatRadioButton questionScreenOptiontv;
    public final TextView answerTv;
    public final ImageView chooseIv;
    private Answer answer;

    public GameQuestionScreenOptionButtonBinding(View root) {
        super(root, 0);
        // The root view itself is the container, so the layout's top element has to be a
        // LinearLayout or this cast throws ClassCastException.
        containerGame = (LinearLayout) root;
        questionScreenOptiontv = root.findViewById(R.id.questionScreenOptiontv);
        answerTv = root.findViewById(R.id.answerTv);
        chooseIv = root.findViewById(R.id.chooseIv);
    }

    public static GameQuestionScreenOptionButtonBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.game_question_screen_option_button, parent, attachToParent);
    }

    public Answer getAnswer() {
        return answer;
    }

    public void setAnswer(Answer answer) {
        this.answer = answer;
        requestRebind();
    }

    @Override
    void bind() {
        // A null answer clears the text, so a reused option does not keep the previous answer's
        // text.
        answerTv.setText(answer == null ? null : answer.getText());
    }
}
