/*
 * Shows a question's answer options as buttons and, once a result arrives, recolours them to mark
 * the right answer and a wrong pick. Each row binds an Answer, sets its height from mHeight and
 * passes taps to answerClick. update stores the correct answer and the player's answer, then
 * rebinds every row so that bind can compare them against each Answer's answer field.
 */
package com.sysabex.gollercepte.view.adapters

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltato.sysabexGollerCepte.databinding.GameQuestionScreenOptionButtonBinding
import com.sysabex.gaming.library.api.model.ws.response.Answer
import com.sysabex.gaming.library.api.model.ws.response.QuestionResult
import com.sysabex.resourcemodule.R
import com.sysabex.utils.setAnswerOption
import com.sysabex.utils.setButtonTint

class GameAnswerAdapter(
    var list: List<Answer>,
    val answerClick: ((Answer, GameQuestionScreenOptionButtonBinding) -> Unit)? = null,
    val mHeight: Int = 50
) :
    RecyclerView.Adapter<GameAnswerAdapter.MyHolder>() {
    companion object {
        /**
         * Shared by all instances. It starts at -8, and onCreateViewHolder overwrites it only with
         * an mHeight that differs from that value.
         */
        @JvmField
        var lastHeight: Int = -8
        /**
         * Built when the companion initialises, while lastHeight still holds -8, so its mHeight is
         * -8. Its rows have no click handler.
         */
        val emptyAnswer = GameAnswerAdapter(
            listOf(
                Answer(1L, "", -9, false),
                Answer(1L, "", -9, false),
                Answer(1L, "", -9, false)

            ), null, lastHeight
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Both indices are compared with Answer.answer, not with the row position.
     */
    var trueIndex: Int = -7
    var currentAnsweredIndex = -1

    /**
     * If result or its correctAnswer is null, nothing changes and no redraw happens. Otherwise
     * every row is rebound and restyled at once.
     */
    fun update(result: QuestionResult?, currentAnswer: Int) {
        if (result == null)
            return
        result.correctAnswer?.let {
            trueIndex = it
            currentAnsweredIndex = currentAnswer
            notifyDataSetChanged()
        }
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.bind(list[position], position)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        if (mHeight != -8)
            lastHeight = mHeight
        val binding = GameQuestionScreenOptionButtonBinding.inflate(
            LayoutInflater.from(parent.context),
            parent, false
        )
        return MyHolder(binding)
    }


    inner class MyHolder(private val binding: GameQuestionScreenOptionButtonBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(it: Answer, position: Int) {
            binding.answer = it
            binding.containerGame.layoutParams.height = mHeight

            // Branches are tried in order. A row whose answer equals trueIndex gets the correct
            // style and icon, whether or not it was picked. A row matching only
            // currentAnsweredIndex gets the wrong background and no icon. For example, trueIndex 2
            // with currentAnsweredIndex 3 turns row 2 green with the icon and row 3 wrong, and
            // leaves the other rows unchanged.
            when {
                currentAnsweredIndex == trueIndex && it.answer == trueIndex -> {
                    binding.containerGame.setBackgroundResource(R.drawable.game_correct_answer)
                    binding.questionScreenOptiontv.setButtonTint(ColorStateList.valueOf(Color.WHITE))
                    binding.answerTv.setTextColor(Color.WHITE)
                    binding.chooseIv.visibility = View.VISIBLE
                    binding.chooseIv.setImageResource(R.drawable.game_correct)
                }
                trueIndex == it.answer -> {
                    binding.containerGame.setBackgroundResource(R.drawable.game_correct_answer)
                    binding.questionScreenOptiontv.setButtonTint(ColorStateList.valueOf(Color.WHITE))
                    binding.answerTv.setTextColor(Color.WHITE)
                    binding.chooseIv.visibility = View.VISIBLE
                    binding.chooseIv.setImageResource(R.drawable.game_correct)
                }
                currentAnsweredIndex == it.answer -> {
                    binding.containerGame.setBackgroundResource(R.drawable.game_wrong_answer_bg)
                    binding.questionScreenOptiontv.setButtonTint(ColorStateList.valueOf(Color.WHITE))
                    binding.answerTv.setTextColor(Color.WHITE)
                    binding.chooseIv.visibility = View.VISIBLE
                }
            }
            binding.questionScreenOptiontv.setAnswerOption(position)
            // The listener captures this row's Answer and binding, so the callback can restyle the
            // tapped button. If answerClick is null, taps do nothing.
            binding.containerGame.setOnClickListener { _ ->
                answerClick?.invoke(it, binding)
            }
            binding.executePendingBindings()
        }
    }

}
