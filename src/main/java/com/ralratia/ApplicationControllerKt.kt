/*
 * Top-level lazy shortcuts to the ApplicationController companion singletons; each caches its
 * first read, and reading one before onCreate assigns it throws.
 */
package com.ralratia

import com.ralratia.helper.AppSharedPreference

val sharedPreference:AppSharedPreference by lazy{
    ApplicationController.appSharedPreference
}

val applicationController: ApplicationController by lazy{
    ApplicationController.applicationController
}

val currentGame: Game by lazy{
    ApplicationController.game
}

