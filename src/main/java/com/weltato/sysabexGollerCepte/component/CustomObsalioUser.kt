package com.weltato.sysabexGollerCepte.component

import com.obsalio.ObsalioUser

/**
 * The app's push user: the external id (signed-in user or device) set with setUserId.
 */
class CustomObsalioUser : ObsalioUser()
