/*
 * Creates the app's view models, passing each one the repositories it needs from a single shared
 * RepoManager. One factory is built lazily from Injection.repo and then reused. create tests the
 * requested class against a fixed list and throws IllegalArgumentException for any class that is
 * not on it.
 */
package com.sysabex.gollercepte

import android.annotation.SuppressLint
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.sysabex.gollercepte.viewmodel.CommentaryViewModel
import com.sysabex.gollercepte.viewmodel.ExtraClaimConfirmationViewModel
import com.sysabex.gollercepte.viewmodel.FixtureViewModel
import com.sysabex.gollercepte.viewmodel.InviteFriendViewModel
import com.sysabex.gollercepte.viewmodel.NewsDetailViewModel
import com.sysabex.gollercepte.viewmodel.NewsViewModel
import com.sysabex.gollercepte.viewmodel.OnBoardViewModel
import com.sysabex.gollercepte.viewmodel.PaycellViewModel
import com.sysabex.gollercepte.viewmodel.PlayGoalConfirmationViewModel
import com.sysabex.gollercepte.viewmodel.PurchaseViewModel
import com.sysabex.gollercepte.viewmodel.PushViewModel
import com.sysabex.gollercepte.viewmodel.StoryViewModel
import com.sysabex.gollercepte.viewmodel.VideoViewModel

/**
 * The constructor is private, so every caller gets the shared instance through getInstance.
 */
class ViewModelFactory private constructor(private val repoManager: RepoManager) :
    ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        when {
            modelClass.isAssignableFrom(CommentaryViewModel::class.java) -> CommentaryViewModel(
                repoManager.fixtureRepo
            )
            modelClass.isAssignableFrom(FixtureViewModel::class.java) -> FixtureViewModel(
                repoManager.fixtureRepo
            )
            modelClass.isAssignableFrom(VideoViewModel::class.java) -> VideoViewModel(
                repoManager.videoRepo
            )
            modelClass.isAssignableFrom(PurchaseViewModel::class.java) -> PurchaseViewModel(
                repoManager.purchaseRepo
            )
            // Repositories are shared between view models. For example, fixtureRepo goes to
            // Commentary, Fixture and News, so they all use the same repository object.
            modelClass.isAssignableFrom(NewsViewModel::class.java) -> NewsViewModel(
                repoManager.newsRepo, repoManager.videoRepo, repoManager.fixtureRepo
            )
            modelClass.isAssignableFrom(StoryViewModel::class.java) -> StoryViewModel(
                repoManager.storyVideoRepo
            )
            modelClass.isAssignableFrom(PlayGoalConfirmationViewModel::class.java) -> PlayGoalConfirmationViewModel(
                repoManager.playGoalConfirmationRepo
            )
            modelClass.isAssignableFrom(ExtraClaimConfirmationViewModel::class.java) -> ExtraClaimConfirmationViewModel(
                repoManager.extraClaimConfirmationRepo
            )
            modelClass.isAssignableFrom(NewsDetailViewModel::class.java) -> NewsDetailViewModel(repoManager.newsDetailRepo)
            modelClass.isAssignableFrom(PushViewModel::class.java) -> PushViewModel(repoManager.pushRepo)

            modelClass.isAssignableFrom(OnBoardViewModel::class.java) -> OnBoardViewModel(repoManager.onBoardRepo)
            modelClass.isAssignableFrom(PaycellViewModel::class.java) -> PaycellViewModel(repoManager.paycellRepo)
            modelClass.isAssignableFrom(InviteFriendViewModel::class.java) -> InviteFriendViewModel(repoManager.inviteFriendRepo)
            
            else -> {
                throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
            }
        } as T

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var mInstance: ViewModelFactory? = null

        /**
         * Double-checked locking is used. The volatile field is read once without the lock, then
         * read again inside it, so two threads that arrive together cannot both build a factory.
         */
        fun getInstance(): ViewModelFactory =
            mInstance ?: synchronized(ViewModelFactory::class.java) {
                mInstance ?: ViewModelFactory(Injection.repo).also { mInstance = it }
            }

        fun x() {

        }
    }
}
