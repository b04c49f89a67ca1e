/*
 * Turns a layout resource id and the root view inflated from it into that layout's binding object.
 * The single-view getDataBinder switches on the id. Fourteen layouts get a new binding built on
 * the view, fragment_player goes through its bind factory, and any other id yields null. The
 * multi-view overload, tag lookup and BR-id naming return null or 0 whatever the input, so only
 * single-root layouts are bound here and no tag ever resolves to a layout.
 */
package androidx.databinding;

import android.view.View;

import com.weltato.sysabexGollerCepte.R;
import com.weltato.sysabexGollerCepte.databinding.FragmentGameLoadingBinding;
import com.weltato.sysabexGollerCepte.databinding.FragmentPlayerBinding;
import com.weltato.sysabexGollerCepte.databinding.GameAwardBinding;
import com.weltato.sysabexGollerCepte.databinding.GameContinueDialogBinding;
import com.weltato.sysabexGollerCepte.databinding.GameCorrectAnswerBinding;
import com.weltato.sysabexGollerCepte.databinding.GameLeaderBoardItemBinding;
import com.weltato.sysabexGollerCepte.databinding.GamePackBinding;
import com.weltato.sysabexGollerCepte.databinding.GameProfileBinding;
import com.weltato.sysabexGollerCepte.databinding.GameQuestionScreenBinding;
import com.weltato.sysabexGollerCepte.databinding.GameQuestionScreenOptionButtonBinding;
import com.weltato.sysabexGollerCepte.databinding.GameRecordBinding;
import com.weltato.sysabexGollerCepte.databinding.GameSelectScreenBinding;
import com.weltato.sysabexGollerCepte.databinding.GameSettingsBinding;
import com.weltato.sysabexGollerCepte.databinding.GameWrongAnswerTakeOverBinding;
import com.weltato.sysabexGollerCepte.databinding.ItemGameSelectionBinding;

/**
 * What the data-binding compiler generates for the app (DataBindingUtil looks it up by this
 * name): the binding class of each data-binding layout.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        switch (layoutId) {
            case R.layout.fragment_game_loading: return new FragmentGameLoadingBinding(view);
            case R.layout.game_award: return new GameAwardBinding(view);
            case R.layout.game_continue_dialog: return new GameContinueDialogBinding(view);
            case R.layout.game_correct_answer: return new GameCorrectAnswerBinding(view);
            case R.layout.game_leader_board_item: return new GameLeaderBoardItemBinding(view);
            case R.layout.game_pack: return new GamePackBinding(view);
            case R.layout.game_profile: return new GameProfileBinding(view);
            case R.layout.game_question_screen: return new GameQuestionScreenBinding(view);
            case R.layout.game_question_screen_option_button: return new GameQuestionScreenOptionButtonBinding(view);
            case R.layout.game_record: return new GameRecordBinding(view);
            case R.layout.game_select_screen: return new GameSelectScreenBinding(view);
            case R.layout.game_settings: return new GameSettingsBinding(view);
            case R.layout.game_wrong_answer_take_over: return new GameWrongAnswerTakeOverBinding(view);
            case R.layout.item_game_selection: return new ItemGameSelectionBinding(view);
            // Unlike the cases above, this layout's binding comes from the class's static bind
            // factory, not from a constructor taking the view.
            case R.layout.fragment_player: return FragmentPlayerBinding.bind(view);
            // Any id not listed gives null, so a caller must be ready to get no binding.
            default: return null;
        }
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Layouts with several root views are never bound: null whatever the views or id.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Every tag maps to 0, so no layout is ever found by tag.
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // No BR id gets a name; null for every input.
        return null;
    }
}
