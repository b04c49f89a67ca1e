package com.sysabex.gollercepte.viewmodel

import androidx.lifecycle.ViewModel

import com.sysabex.gollercepte.data.FixtureRepository

/** The fixture screens' model in ViewModelFactory; it holds the fixture repository it is given. */
class FixtureViewModel(private val fixtureRepository: FixtureRepository) : ViewModel()
