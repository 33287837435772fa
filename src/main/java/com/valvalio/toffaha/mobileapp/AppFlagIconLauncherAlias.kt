package com.valvalio.toffaha.mobileapp

/**
 * Name of the launcher entry with the alternative (flag) icon: the manifest declares it as an
 * activity-alias of SplashActivity. SplashActivity enables it or AppIconLauncherAlias through
 * ComponentName(context, AppFlagIconLauncherAlias::class.java), which only reads this class's
 * name; nothing ever creates one.
 */
class AppFlagIconLauncherAlias
