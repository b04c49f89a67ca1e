/*
 * Holds one RepoManager that the view models share. RepoManager creates each repository on its
 * first access by asking ServiceGenerator for the matching service interface. It then keeps that
 * instance for the life of the process. Repositories that keep state are given separate instances
 * where two screens use them differently.
 */
package com.sysabex.gollercepte

import com.sysabex.gollercepte.data.ExtraClaimConfirmationRepo
import com.sysabex.gollercepte.data.FixtureRepository
import com.sysabex.gollercepte.data.NewsRepository
import com.sysabex.gollercepte.data.PlayGoalConfirmationRepo
import com.sysabex.gollercepte.data.PurchaseRepository
import com.sysabex.gollercepte.data.PushRepository
import com.sysabex.gollercepte.data.VideoRepository
import com.sysabex.gollercepte.data.invitefriend.InviteFriendRepository
import com.sysabex.gollercepte.data.onboarding.OnBoardingRepo
import com.sysabex.gollercepte.data.paycell.PaycellRepository
import com.weltato.sysabexGollerCepte.network.api.ServiceGenerator
import com.weltato.sysabexGollerCepte.network.services.entertainment.EntertainmentService
import com.weltato.sysabexGollerCepte.network.services.fixture.FixtureService
import com.weltato.sysabexGollerCepte.network.services.news.NewsService
import com.weltato.sysabexGollerCepte.network.services.obsalio.ObsalioService
import com.weltato.sysabexGollerCepte.network.services.premium.PremiumService
import com.weltato.sysabexGollerCepte.network.services.video.VideoService

/** The app's one RepoManager, built on first use. */
object Injection {
    /**
     * Default lazy is synchronized, so concurrent first calls still build a single RepoManager.
     */
    val repo: RepoManager by lazy { RepoManager() }
}

/**
 * The repositories the view models are built with. Each is created on first use, so its service
 * takes the base URL in force at that time.
 */
class RepoManager {
    val fixtureRepo by lazy { FixtureRepository(ServiceGenerator.createService(FixtureService::class.java)) }
    val newsRepo by lazy { NewsRepository(ServiceGenerator.createService(NewsService::class.java)) }
    /**
     * A separate NewsRepository from newsRepo, so the pages gathered in one allNews list never
     * show up in the other.
     */
    val newsDetailRepo by lazy { NewsRepository(ServiceGenerator.createService(NewsService::class.java)) }
    val videoRepo by lazy { VideoRepository(ServiceGenerator.createService(VideoService::class.java)) }
    /**
     * A second VideoRepository instance, separate from videoRepo.
     */
    val storyVideoRepo by lazy { VideoRepository(ServiceGenerator.createService(VideoService::class.java)) }
    val purchaseRepo by lazy { PurchaseRepository(ServiceGenerator.createService(PremiumService::class.java)) }
    /**
     * These three repositories each make their own createService call for EntertainmentService.
     */
    val playGoalConfirmationRepo by lazy { PlayGoalConfirmationRepo(ServiceGenerator.createService(EntertainmentService::class.java)) }
    val extraClaimConfirmationRepo by lazy { ExtraClaimConfirmationRepo(ServiceGenerator.createService(EntertainmentService::class.java)) }
    val inviteFriendRepo by lazy { InviteFriendRepository(ServiceGenerator.createService(EntertainmentService::class.java)) }
    val pushRepo by lazy { PushRepository(ServiceGenerator.createService(ObsalioService::class.java)) }
    /**
     * Both of these are built without a service.
     */
    val onBoardRepo by lazy { OnBoardingRepo() }
    val paycellRepo by lazy { PaycellRepository() }
}
