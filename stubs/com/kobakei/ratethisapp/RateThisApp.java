// Stand-in for the unserved RateThisApp library (com.kobakei.ratethisapp): only the members this
// app calls. The app only sets the rating prompt up (it never asks for it to be shown), so init
// keeps the config and nothing more.
package com.kobakei.ratethisapp;

public class RateThisApp {

    private static Config config;

    private RateThisApp() {
    }

    public static void init(Config config) {
        RateThisApp.config = config;
    }

    /** When the prompt may come: after this many days from install and this many launches. */
    public static class Config {
        final int criteriaInstallDays;
        final int criteriaLaunchTimes;

        public Config(int criteriaInstallDays, int criteriaLaunchTimes) {
            this.criteriaInstallDays = criteriaInstallDays;
            this.criteriaLaunchTimes = criteriaLaunchTimes;
        }
    }
}
