/*
 * Builds the common Forge config spec with two switches under "partyhud": whether the party
 * teleport button is limited to operators or creative players (default true), and whether parties
 * sync with FTB Teams when it is installed (default false).
 */
package com.talvevio.partyhud.config;

import net.minecraftforge.common.ForgeConfigSpec;

public class CommonConfig {

    public static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.BooleanValue TP_ONLY_OPS;
    public static final ForgeConfigSpec.BooleanValue ENABLE_FTB_TEAMS_COMPAT;

    static {
        // Sekcja partyhud
        BUILDER.push("partyhud");

        TP_ONLY_OPS = BUILDER
                .comment("true = party teleport button only for OPs/creatives. false = everyone can use it.")
                .define("tpOnlyOps", true);

        ENABLE_FTB_TEAMS_COMPAT = BUILDER
                .comment("true = if FTB Teams is installed, PartyHud syncs parties with FTB Teams. false = PartyHud uses only vanilla scoreboard teams.")
                .define("enableFtbTeamsCompat", false);

        BUILDER.pop();

        // SPEC is built only after both values are defined and the section is popped.
        SPEC = BUILDER.build();
    }
}
