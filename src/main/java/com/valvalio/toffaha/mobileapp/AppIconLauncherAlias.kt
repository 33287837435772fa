package com.valvalio.toffaha.mobileapp

/**
 * Name of the launcher entry with the plain app icon: the manifest declares it as an
 * activity-alias of SplashActivity. SplashActivity enables it or AppFlagIconLauncherAlias through
 * ComponentName(context, AppIconLauncherAlias::class.java), which only reads this class's name;
 * nothing ever creates one.
 */
class AppIconLauncherAlias
