package com.sysabex.gollercepte.data.onboarding

import com.sysabex.gollercepte.data.BaseResponseK

typealias OnBoardingResponse = BaseResponseK<OnBoarding>

data class OnBoarding(val onboardings: List<Item>)
