package com.sysabex.utils

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager

/** Ties the kept list banners to a screen: they are destroyed when its lifecycle ends. */
class AdManager(owner: LifecycleOwner) : DefaultLifecycleObserver {
    init {
        owner.lifecycle.addObserver(this)
    }

    override fun onDestroy(owner: LifecycleOwner) = AdvertisementManager.getInstance().destroyBanners()
}
