package com.sysabex.gollercepte.data.onboarding

/** Open, like the Java models OnBoardingRepo's BaseResponseK check was written against. */
open class OnBoardingResponse(val data: OnBoarding) {

    class OnBoarding(val onboardings: List<Item>)
}
