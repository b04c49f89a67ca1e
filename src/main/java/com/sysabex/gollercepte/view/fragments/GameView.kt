/*
 * Defines a shared contract that links game screens to one GameViewModel and supplies default
 * helpers. obtainViewModelFromActivity takes the view model scoped to the host activity, so all
 * fragments of that activity share one instance, and registers the caller as its current view.
 * Several members are empty defaults for implementers to override. Others act only when the
 * implementer is a Fragment or DialogFragment and do nothing otherwise. sendEvent maps the
 * concrete screen type to an analytics screen name.
 */
package com.sysabex.gollercepte.view.fragments

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.sysabex.gaming.library.common.exceptions.QuizException
import com.sysabex.gollercepte.view.widgets.BaseView
import com.sysabex.gollercepte.viewmodel.GameViewModel
import com.sysabex.utils.navigateDestination
import com.sysabex.utils.sendScreenViewEvent

interface GameView: BaseView {
    var mGameViewModel: GameViewModel?

    fun switchView(){
        // The view model keeps a single mGameView reference, so the last screen to call this or
        // obtainViewModelFromActivity overwrites it.
        mGameViewModel?.mGameView = this
    }
    fun obtainViewModelFromActivity(){
        if(this is Fragment){
            mGameViewModel = ViewModelProvider(requireActivity()).get(GameViewModel::class.java)
            mGameViewModel?.mGameView = this
        }
    }

    fun navigateToDirect(target: Int){
        when(this){
            is Fragment -> navigateDestination(target)
        }
    }

    fun loadRewarded(){

    }
    fun doPostActionAfterRewarded(){

    }

    fun showRewarded(f: () -> Unit){

    }

    fun checkProgress(): Boolean{
        // Returns false when the view model, its progress LiveData or that LiveData's value is
        // null.
        return mGameViewModel?.progressStatus?.value ?: false
    }

    fun dismissFragment(){
        when(this){
            is DialogFragment -> dismissAllowingStateLoss()
        }
    }

    fun onErrorMessage(exception: QuizException){

    }

    fun sendEvent(mActivity : FragmentActivity){
        // A screen of any type not listed here sends no event.
        when(this){
            is GameSelectFragment-> mActivity.sendScreenViewEvent(
                "Eğlence/Bilgi Ligi")
            is GameProfileFragment-> mActivity.sendScreenViewEvent(
                "Eğlence/Bilgi Ligi/Oyuncu Profili")
            is GameLeaderBoardFragment-> mActivity.sendScreenViewEvent(
                "Eğlence/Bilgi Ligi/Puan Tablosu")
            is GameSettingsFragment-> mActivity.sendScreenViewEvent(
                "Eğlence/Bilgi Ligi/Oyun Menüsü")
            is GameAwardFragment-> mActivity.sendScreenViewEvent(
                "Eğlence/Bilgi Ligi/Hediyeler")
            is GameLoadingFragment-> mActivity.sendScreenViewEvent(
                "Eğlence/Bilgi Ligi/Oyun Başlıyor")
            is GameCorrectAnswerFragment-> mActivity.sendScreenViewEvent(
                "Eğlence/Bilgi Ligi/Soru/Doğru Cevap")
            is GameQuestionFragment-> mActivity.sendScreenViewEvent(
                "Eğlence/Bilgi Ligi/Soru")
            is GameRecordFragment-> mActivity.sendScreenViewEvent(
                "Eğlence/Bilgi Ligi/Soru/Oyun Bitti")
        }

    }

    fun onTimeOutEvent(mActivity : FragmentActivity){
        mActivity.sendScreenViewEvent("Eğlence/Bilgi Ligi/Soru/Süren Bitti")
    }

    fun onWrongAnswer(mActivity : FragmentActivity){
        mActivity.sendScreenViewEvent("Eğlence/Bilgi Ligi/Soru/Yanlış Cevap")
    }
}
