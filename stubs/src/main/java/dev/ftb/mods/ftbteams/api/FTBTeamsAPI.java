// Stand-in for FTB Teams' API entry point.
package dev.ftb.mods.ftbteams.api;

import dev.ftb.mods.ftbteams.data.TeamManagerImpl;

public class FTBTeamsAPI {
    private static final API INSTANCE = new API();

    public static API api() {
        return INSTANCE;
    }

    public static class API {
        private final TeamManagerImpl manager = new TeamManagerImpl();

        public TeamManagerImpl getManager() {
            return manager;
        }
    }
}
